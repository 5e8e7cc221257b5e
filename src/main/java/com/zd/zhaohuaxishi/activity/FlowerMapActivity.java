/*
 * Shows flowers found around a given point on a Baidu map, paired with a swipeable pager of flower
 * cards. initData reads the point, name and city from the launching intent and requests one page
 * of results. When results arrive, the shared flowers list is replaced, one marker per flower is
 * drawn, the pager is refreshed and the map pans to the first flower. Changing the pager page
 * moves the map and its info bubble to that flower, and tapping a marker selects the matching
 * page. FlowerEvent messages from EventBus update identification and like state in the list and
 * refresh the cards.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;

import model.FlowerInfo;
import model.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import analytics.AppUtils2;

import de.greenrobot.event.EventBus;

import util.DateUtils;
import util.StringUtils;

import java.util.ArrayList;

/**
 * initViews creates pagerAdapter and baiduMap, and the result callback, moveMapTo and the event
 * handler all use them, so initViews must have run before results or events arrive.
 */
public class FlowerMapActivity extends BaseStatActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by start and read back by initData; both sides must use these same
     * constants.
     */
    public static final String EXTRA_LAT = "KEY_LAT";
    public static final String EXTRA_LNG = "KEY_LNG";
    public static final String EXTRA_CITY = "KEY_CITY";
    public static final String EXTRA_NAME = "KEY_NAME";
    public static final String EXTRA_DATA = "KEY_DATA";
    public static final String EXTRA_POSITION = "KEY_POSITION";
    CustomTitleView titleView;
    FlowerPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Search center taken from the intent; instantiateItem measures each card's distance from it,
     * and a value of (0,0) is treated as unknown, so no distance is shown.
     */
    LatLng centerPoint;//中心点
    FlowerInfo initialFlower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers for FlowerEvent delivery; onDestroy unregisters, so each onCreate is paired
        // with exactly one unregister.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.stop();

        }
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        // Nulling mapView after destroying it makes LocationListener ignore any location fix that
        // arrives later, because it checks mapView before touching the map.
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name. Only the first
     * flower whose id matches is updated. For an identification event the count grows only when
     * the chosen name equals the flower's own name: flowerName "rose" with selectedName "rose"
     * turns a count of 3 into 4, while any other name leaves it at 3.
     */
    public void onEventMainThread(FlowerEvent event) {
        if (event.type == FlowerEvent.EventType.FLOWER_ADD_TAG || event.type == FlowerEvent.EventType.SUCCESS_CHECK) {
            //认证发生变化
            if (flowers != null && flowers.size() > 0) {
                for (int i = 0; i < flowers.size(); i++) {
                    FlowerInfo flower = flowers.get(i);
                    if (flower.flowerId.equals(event.flowerId)) {
                        flower.identifyStatus = 1;
                        flower.selectedName = event.selectedName;
                        if (flower.flowerName.equals(event.selectedName)) {
                            flower.identifyCount++;
                        }
                        break;
                    }

                }
            }
            // Refreshes the count text on cards that are already built, because the pager does not
            // rebuild existing pages.
            pagerAdapter.notifyDataSetChanged();
        } else if (event.type == FlowerEvent.EventType.LIKE_STATUS) {
            //对花点赞
            if (flowers != null && flowers.size() > 0) {
                for (int i = 0; i < flowers.size(); i++) {
                    FlowerInfo flower = flowers.get(i);
                    if (flower.flowerId.equals(event.flowerId)) {
                        flower.likeStatus = 1;
                        break;
                    }
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flower_map;
    }

    @Override
    protected void initViews() {
        mapView = (TextureMapView) findViewById(R.id.mapView);
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        titleView.setTitleText("附近的花");
        pagerAdapter = new FlowerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Every map call in this class goes through baiduMap, so it is only usable after this
        // assignment.
        baiduMap = mapView.getMap();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Selecting a page, by swiping or through setCurrentItem from a marker tap,
                // re-centres the map on that flower.
                moveMapTo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 移动地图到指定位置 并显示infowindow
     *
     * @param position
     */
    private void moveMapTo(int position) {
        // Hiding the old bubble first keeps at most one info window on screen.
        baiduMap.hideInfoWindow();
        LatLng point = showFlowerWindow(position);

        // Only the target changes; the current zoom is read back and reused, so the user's zoom
        // level survives the pan.
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(point).zoom(
                        baiduMap.getMapStatus().zoom)
                        .build());
        baiduMap.animateMapStatus(update);
    }

    @NonNull
    private LatLng showFlowerWindow(int position) {
        // position must be a valid index into flowers; the pager page, the marker bundle's
        // "position" and this index all refer to the same list order.
        FlowerInfo flowerInfo = flowers.get(position);
        double lat = flowerInfo.latitude;
        double lng = flowerInfo.longitude;
        LatLng point = new LatLng(lat, lng);
        // The Button is never added to a layout; it only serves as a styled label that fromView
        // turns into the bubble bitmap.
        Button button = new Button(context);
        button.setTextColor(getResources().getColor(R.color.black_lightxxx));
        button.setBackgroundResource(R.drawable.popup);

        button.setText(flowerInfo.address);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromView(button);
        // Tapping the bubble simply closes it.
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                baiduMap.hideInfoWindow();
            }
        };
        InfoWindow mInfoWindow = new InfoWindow(bitmapDescriptor, point, -47, listener);
        baiduMap.showInfoWindow(mInfoWindow);
        return point;
    }

    @Override
    protected void initData() {
        // Missing coordinates default to 0, which leaves centerPoint at (0,0) and suppresses
        // distance text on the cards.
        double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
        double lng = getIntent().getDoubleExtra(EXTRA_LNG, 0);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        String city = getIntent().getStringExtra(EXTRA_CITY);
        initialFlower = (FlowerInfo) getIntent().getSerializableExtra(EXTRA_DATA);
        initialPosition= getIntent().getIntExtra(EXTRA_POSITION,0);
        // Requests page 1 with a page size of 20; no other page is requested here.
        loadFlowers(lat, lng, name, city, 1, 20);

        centerPoint = new LatLng(lat, lng);
    }

    /**
     * Launcher for this screen; flowerInfo is read back with getSerializableExtra, so it travels
     * as a Serializable.
     */
    public static void start(Activity context, double lat, double lng, String name, String city, FlowerInfo flowerInfo, int position) {
        Intent intent = new Intent(context, FlowerMapActivity.class);
        intent.putExtra(EXTRA_LAT, lat);
        intent.putExtra(EXTRA_LNG, lng);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_CITY, city);
        intent.putExtra(EXTRA_DATA, flowerInfo);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void loadFlowers(double lat, double lng, String name, String city, int page, int size) {
        ApiRequests.FlowerApi.searchFlowersGeo(lat, lng, name, city, page, size, new ResultCallback<ArrayList<FlowerInfo>>() {
            @Override
            public void onSuccess(ArrayList<FlowerInfo> flowerInfos) {
                // A null or empty result leaves the previous list, markers and cards untouched.
                if (flowerInfos != null && flowerInfos.size() > 0) {
                    // The list must be replaced before addMarkers and notifyDataSetChanged,
                    // because showFlowerWindow and getCount both read flowers.
                    flowers.clear();
                    flowers.addAll(flowerInfos);
                    addMarkers(flowerInfos);
                    pagerAdapter.notifyDataSetChanged();
                    // Pans to the first flower and redraws its bubble, so the map starts on the
                    // same flower as the first card.
                    moveMapTo(0);
                }
            }

            @Override
            public void onStatus(int status) {
            }
        });
    }

    private void addMarkers(ArrayList<FlowerInfo> flowerInfos) {
        // Removes the previous markers so a new result set does not stack on top of the old one.
        baiduMap.clear();
        for (int i = 0; i < flowerInfos.size(); i++) {
            FlowerInfo flowerInfo= flowerInfos.get(i);
            LatLng point = new LatLng(flowerInfo.latitude, flowerInfo.longitude);
            BitmapDescriptor bitmapDescriptor =BitmapDescriptorFactory.fromResource(R.drawable.finds);
            // The bundle carries the address and list index so a marker tap can pick the page and
            // label the bubble without searching the list.
            Bundle extraBundle= new Bundle();
            extraBundle.putString("address",flowerInfo.address);
            extraBundle.putString("image_url",flowerInfo.imageUrl);
            extraBundle.putInt("position",i);
            MarkerOptions option = new MarkerOptions().position(point)
                    .icon(bitmapDescriptor).extraInfo(extraBundle);
            baiduMap.addOverlay(option);
            if(i==0){
                // Shows the first flower's bubble straight away; this reads flowers, which already
                // holds the new list at this point.
                showFlowerWindow(i);
            }

            // The map keeps a single marker-click listener, so the one set on the last pass is the
            // one used; it reads each marker's own bundle, so it serves every marker.
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                /**
                 * 地图 Marker 覆盖物点击事件监听函数
                 *
                 * @param marker 被点击的 marker
                 */
                public boolean onMarkerClick(Marker marker) {
                    final  String address=marker.getExtraInfo().getString("address");
                    int position =marker.getExtraInfo().getInt("position");
                    // If the page actually changes, onPageSelected calls moveMapTo, which hides
                    // and redraws the bubble; the bubble built below is then shown at the marker's
                    // own position.
                    viewPager.setCurrentItem(position);

                    Button button = new Button(context);
                    button.setTextColor(getResources().getColor(R.color.black_lightxxx));
                    button.setBackgroundResource(R.drawable.popup);

                    button.setText(address);
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                            .fromView(button);
                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                        public void onInfoWindowClick() {
                            baiduMap.hideInfoWindow();
                        }
                    };
                    LatLng ll = marker.getPosition();
                    InfoWindow mInfoWindow = new InfoWindow(
                            bitmapDescriptor, ll, -47, listener);
                    baiduMap.showInfoWindow(mInfoWindow);
                    // Returning true tells the map the tap was handled.
                    return true;
                }
            });
        }
    }

    /**
     * Keeps each live page view in views by position, so notifyDataSetChanged can rewrite the
     * count text on pages that stay on screen.
     */
    private class FlowerPagerAdapter extends PagerAdapter {

        private int count = 0;


        SparseArray<View> views = new SparseArray<View>();

        @Override
        public void notifyDataSetChanged() {
            count = getCount();

            // Only the identification count text is rewritten; every other card field keeps what
            // instantiateItem set.
            for (int i = 0; i < views.size(); i++) {
                final int viewKey = views.keyAt(i);
                View view = views.get(viewKey);
                bindCheckCount(view, viewKey);

            }
            super.notifyDataSetChanged();
        }

        private void bindCheckCount(View view, int position) {
            TextView tvCheck = (TextView) view.findViewById(R.id.tvCheck);
            tvCheck.setText(" " + flowers.get(position).identifyCount + "人认定为");
        }


        @Override
        public int getCount() {
            return flowers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is also the key object returned by instantiateItem, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand below, as PagerAdapter
            // expects.
            View view = LayoutInflater.from(context).inflate(R.layout.item_map, null);
            RoundImageView ivHead = (RoundImageView) view.findViewById(R.id.ivHead);
            TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
            final TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            TextView tvCheck = (TextView) view.findViewById(R.id.tvCheck);
            TextView tvFlowerName = (TextView) view.findViewById(R.id.tvFlowerName);
            ImageView ivFlower = (ImageView) view.findViewById(R.id.ivFlower);
            final FlowerInfo flowerInfo = flowers.get(position);
            final UserInfo userInfo = flowerInfo.publisher;
            // The mask is written back into the shared UserInfo, so a rebuilt card starts from the
            // already masked name.
            if (StringUtils.needsMasking(userInfo.nickname)) {
                userInfo.nickname = StringUtils.maskName(userInfo.nickname);
            }
            tvUserName.setText(userInfo.nickname);
            // An empty URL leaves the layout's default image; a non-empty but invalid URL shows
            // the avatar placeholder.
            if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                if (StringUtils.isValidUrl(userInfo.avatarUrl)) {
                    ImageLoaderUtils.getInstance().loadImage(userInfo.avatarUrl, ivHead);
                } else {
                    ivHead.setImageResource(R.drawable.avatar);
                }

            }

            // The guest nickname "游客" gets the logged-out head image and no click action; anyone
            // else opens MyFlowerActivity with their userId as a string.
            if ("游客".equals(userInfo.nickname)) {
                ivHead.setImageResource(R.drawable.un_login_head);
                ivHead.setOnClickListener(null);
            } else {
                ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyFlowerActivity.start(context, userInfo.userId + "");
                    }
                });
            }
            try {
                String dateStr = DateUtils.formatDate(
                        flowerInfo.createTime, "yyyy-MM");
                // The formatted date is four year digits, a dash and two month digits;
                // substring(5) takes the month, so "04" parses to 4 and shows "上传于4月". Any failure
                // leaves the time text as the layout had it.
                tvTime.setText("上传于" + Integer.parseInt(dateStr.substring(5, dateStr.length())) + "月");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String distance = "";
            // Distance is computed only when neither the flower nor the center sits at (0,0),
            // which stands for a missing position.
            if ((flowerInfo.latitude != 0 || flowerInfo.longitude != 0) && centerPoint != null && (centerPoint.latitude != 0 || centerPoint.longitude != 0)) {
                distance = "距" + AppUtils2.formatDistance(centerPoint, new LatLng(flowerInfo.latitude, flowerInfo.longitude));
            }

            // With no address the whole line is hidden, so the distance is not shown either.
            if (!TextUtils.isEmpty(flowerInfo.address)) {
                tvAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(flowerInfo.address + " " + distance);

            } else {
                tvAddress.setVisibility(View.GONE);
            }

            tvCheck.setText(" " + flowerInfo.identifyCount + "人认定为");

            tvFlowerName.setText(flowerInfo.flowerName);
            ImageLoaderUtils.getInstance().loadImage(flowerInfo.imageUrl, ivFlower);
            container.addView(view);
            // Registers the view so notifyDataSetChanged can reach it; destroyItem removes it
            // again.
            views.put(position, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere on the card opens the detail screen for that flower.
                    MyCheckDetailActivity.start(context, flowerInfo.flowerId, "鉴定识花");
                }
            });
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropping the entry keeps notifyDataSetChanged from binding pages that have left the
            // container.
            views.remove(position);
        }
    }

    /**
     * Filled only by the loadFlowers callback and read by the pager, the map helpers and the event
     * handler; its indices match pager pages and marker "position" values.
     */
    ArrayList<FlowerInfo> flowers = new ArrayList<>();

    private int initialPosition=0;
    /**
     * Puts each received fix on the map's my-location layer, centres the map at zoom 15 on the
     * first fix only, then stops the client.
     */
    public class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mapView is null after onDestroy, so a fix that arrives after teardown is dropped.
            if (location != null && mapView != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();

                baiduMap.setMyLocationData(locData);
                // firstLocation makes the camera jump happen once, so later fixes do not pull the
                // map away from where the user moved it.
                if (firstLocation) {
                    firstLocation = false;

                    LatLng latLng = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latLng).zoom(15f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()));
                }

                if (locationClient != null) {
                    // Stopping here means location updates end after this fix is handled.
                    locationClient.stop();

                }

            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

        public void onLocationUpdate(BDLocation location) {
        }
    }

    // 定位相关
    private LocationClient locationClient;
    public LocationListener locationListener = new LocationListener();
    private BaiduMap baiduMap;
    private TextureMapView mapView;
    /**
     * Stays true until the first fix has centred the map.
     */
    boolean firstLocation = true;

}
