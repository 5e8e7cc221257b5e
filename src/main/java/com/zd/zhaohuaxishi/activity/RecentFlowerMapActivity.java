/*
 * Shows nearby flower posts on a Baidu map, with a swipeable card pager below it, and keeps the
 * two in step. initData reads the caller's coordinates, name and city from the intent and requests
 * the first page of up to 20 nearby flowers. On success the shared flowers list is replaced, each
 * flower gets a marker, the pager is refreshed and the map pans to the first flower. Swiping a
 * card pans the map to that flower and opens its address popup, and tapping a marker selects the
 * matching card. EventBus events patch entries of the same list and refresh the visible cards,
 * while the first location fix shows the user's position dot and centers the map on it.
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

import analytics.AppUtils2;

import model.FlowerInfo;
import model.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import de.greenrobot.event.EventBus;

import util.DateUtils;
import util.StringUtils;

import java.util.ArrayList;

public class RecentFlowerMapActivity extends BaseStatActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by start and read back by initData, so both sides always agree on
     * the names.
     */
    public static final String LAT_KEY = "KEY_LAT";
    public static final String LNG_KEY = "KEY_LNG";
    public static final String CITY_KEY = "KEY_CITY";
    public static final String NAME_KEY = "KEY_NAME";
    public static final String DATA_KEY = "KEY_DATA";
    public static final String POSITION_KEY = "KEY_POSITION";
    CustomTitleView titleView;
    FlowerPagerAdapter adapter;
    ViewPager viewPager;
    /**
     * Built in initData from the intent's coordinates, not from the location fix; instantiateItem
     * uses it for the distance text and treats (0,0) as unknown.
     */
    LatLng userLocation;
    FlowerInfo flowerInfo;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    public MyLocationListener locationListener = new MyLocationListener();
    /**
     * Cleared on the first location fix so the map is centered on the user only once.
     */
    boolean firstLocate = true;
    /**
     * The one list behind the pager, the markers and the event handler; each marker stores its
     * index into this list, so entries must stay in loaded order for marker taps to select the
     * right card.
     */
    ArrayList<FlowerInfo> flowers = new ArrayList<>();
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; EventBus delivers FlowerEvent to onEventMainThread
        // on the main thread.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Baidu MapView must be told about each lifecycle step, so onPause, onResume and
        // onDestroy are forwarded to it.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.stop();
        }
        // Location is stopped first, then the position layer is turned off and the map destroyed;
        // nulling mapView lets MyLocationListener drop any fix that still arrives.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    /**
     * Only the first flower whose id matches is changed, because of the break, and other event
     * types are ignored without a refresh. Example: a card showing " 3人认定为" for a flower named
     * Rose, given SUCCESS_CHECK with selectedName Rose, becomes " 4人认定为" after the refresh below.
     */
    public void onEventMainThread(FlowerEvent event) {
        if (event.type == FlowerEvent.EventType.FLOWER_ADD_TAG
                || event.type == FlowerEvent.EventType.SUCCESS_CHECK) {
            //认同联动.绑定到相应的数据
            if (flowers != null && flowers.size() > 0) {
                for (int i = 0; i < flowers.size(); i++) {
                    FlowerInfo flowerInfo = flowers.get(i);
                    // Every listed flower needs a non-null flowerId, since equals is called on the
                    // list entry.
                    if (flowerInfo.flowerId.equals(event.flowerId)) {
                        flowerInfo.identifyStatus = 1;
                        flowerInfo.selectedName = event.selectedName;
                        // identifyCount goes up only when the tag matches the flower's own name. Any
                        // other tag just marks the flower as tagged and stores the tag.
                        if (flowerInfo.flowerName.equals(event.selectedName)) {
                            flowerInfo.identifyCount++;
                        }
                        break;
                    }
                }
            }
            // Runs even when no id matched; the overridden notifyDataSetChanged rewrites the count
            // text on every live page.
            adapter.notifyDataSetChanged();
        } else if (event.type == FlowerEvent.EventType.LIKE_STATUS) {
            if (flowers != null && flowers.size() > 0) {
                for (int i = 0; i < flowers.size(); i++) {
                    FlowerInfo flowerInfo = flowers.get(i);
                    if (flowerInfo.flowerId.equals(event.flowerId)) {
                        // This handler only ever sets likeStatus to 1 and never clears it.
                        flowerInfo.likeStatus = 1;
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flower_map;
    }

    @Override
    protected void initViews() {
        // baiduMap must be taken from mapView before startLocation, which enables the position
        // layer on it.
        mapView = (MapView) findViewById(R.id.mapView);
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titleView.setTitleText("附近的花");
        adapter = new FlowerPagerAdapter();
        viewPager.setAdapter(adapter);
        baiduMap = mapView.getMap();
        startLocation();
        // A marker tap calls setCurrentItem, which also reaches onPageSelected whenever the page
        // actually changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                moveMapToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Hides any open popup, opens the one for this flower, then animates the map center to it. The
     * current zoom is kept so swiping cards does not undo the user's zoom. position must be a
     * valid index into flowers.
     */
    private void moveMapToPosition(int position) {
        baiduMap.hideInfoWindow();
        LatLng target = showInfoWindowAt(position);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(
                        target
                ).zoom(
                        baiduMap.getMapStatus().zoom
                ).build()
        );

        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * Requests fixes in bd09ll, Baidu's own latitude/longitude system, which matches the map's
     * coordinates, so fixes need no conversion. The scan span asks for a fix every 1000 ms, but
     * the listener stops the client after its first fix.
     */
    private void startLocation() {
        //开启定位功能
        baiduMap.setMyLocationEnabled(true);
        //定位初始化
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        //声明LocationClientOption对象
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");//设置坐标类型
        option.setScanSpan(1000);/*设置发起定位请求的间隔时间为1000ms*/
        locationClient.setLocOption(option);
        //开启定位
        locationClient.start();
    }

    @NonNull
    private LatLng showInfoWindowAt(int position) {
        FlowerInfo flowerInfo = flowers.get(position);
        double lat = flowerInfo.latitude;
        double lng = flowerInfo.longitude;
        LatLng point = new LatLng(lat, lng);
        TextView infoButton = new Button(context);
        infoButton.setTextColor(getResources().getColor(R.color.black_lightxxx));
        infoButton.setBackgroundResource(R.drawable.popup);
        //定位地址
        infoButton.setText(flowerInfo.address);

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(infoButton);
        InfoWindow infoWindow = new InfoWindow(descriptor,
                point,
                -47,
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        baiduMap.hideInfoWindow();
                    }
                });
        baiduMap.showInfoWindow(infoWindow);
        return point;
    }

    @Override
    protected void initData() {
        // Missing extras fall back to 0 for coordinates and position; name and city may be null.
        // The request asks for page 1 with 20 items.
        double lat = getIntent().getDoubleExtra(LAT_KEY, 0);
        double lng = getIntent().getDoubleExtra(LNG_KEY, 0);
        String name = getIntent().getStringExtra(NAME_KEY);
        String city = getIntent().getStringExtra(CITY_KEY);
        flowerInfo = ((FlowerInfo) getIntent().getSerializableExtra(DATA_KEY));
        position = getIntent().getIntExtra(POSITION_KEY, 0);
        // The request is asynchronous, so flowers stays empty and the pager shows no cards until
        // onSuccess runs.
        loadNearbyFlowers(lat, lng, name, city, 1, 20);
        userLocation = new LatLng(lat, lng);
    }

    /**
     * Callers open this screen through this method so the extras match the keys initData reads.
     */
    public static void start(Activity activity, double lat, double lng, String name, String city, FlowerInfo flowerInfo, int position) {
        Intent intent = new Intent(activity, RecentFlowerMapActivity.class);
        intent.putExtra(LAT_KEY, lat);
        intent.putExtra(LNG_KEY, lng);
        intent.putExtra(NAME_KEY, name);
        intent.putExtra(CITY_KEY, city);
        intent.putExtra(DATA_KEY, flowerInfo);
        intent.putExtra(POSITION_KEY, position);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    private void loadNearbyFlowers(double lat, double lng, String name, String city, int curPage, int pageSize) {
        ApiRequests.FlowerApi.getRecentFlowerDetails(lat, lng, name, city, curPage, pageSize, new ResultCallback<ArrayList<FlowerInfo>>() {
            @Override
            public void onSuccess(ArrayList<FlowerInfo> result) {
                // A null or empty result leaves the previous list, markers and map untouched.
                if (result != null && result.size() > 0) {
                    // Replacing the contents in place, rather than assigning a new list, keeps the
                    // adapter and the marker indexes working on the same object.
                    // moveMapToPosition(0) is safe here only because the check above guarantees at
                    // least one flower.
                    flowers.clear();
                    flowers.addAll(result);
                    addMarkers(result);
                    adapter.notifyDataSetChanged();
                    moveMapToPosition(0);

                }
            }

            @Override
            public void onStatus(int i) {

            }
        });
    }

    /**
     * baiduMap.clear removes the earlier markers and popup before new ones are added. Each marker
     * carries a Bundle with its address, image URL and list index. Example: the third flower gets
     * position 2, so tapping its marker selects page 2.
     */
    private void addMarkers(ArrayList<FlowerInfo> data) {
        baiduMap.clear();
        for (int i = 0; i < data.size(); i++) {
            FlowerInfo flowerInfo = data.get(i);
            double lat = flowerInfo.latitude;
            double lng = flowerInfo.longitude;
            String address = flowerInfo.address;
            LatLng point = new LatLng(lat, lng);
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.finds);

            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putString("image_url", flowerInfo.imageUrl);
            bundle.putInt("position", i);
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
            // 在地图上添加Marker，并显示
            baiduMap.addOverlay(option);

            // Only the first flower's popup is opened while the markers are being placed.
            if (i == 0) {
                //第一个进入显示窗体
                showInfoWindowAt(i);
            }

            // Reads the tapped marker's own Bundle, so the listener works for any marker no matter
            // which loop pass set it.
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    String address = marker.getExtraInfo().getString("address");
                    int position = marker.getExtraInfo().getInt("position");
                    viewPager.setCurrentItem(position);
                    // Builds the same popup as showInfoWindowAt, but at the marker's position and
                    // with the address stored in the Bundle.
                    TextView infoButton = new Button(context);
                    infoButton.setTextColor(getResources().getColor(R.color.black_lightxxx));
                    infoButton.setBackgroundResource(R.drawable.popup);
                    //定位地址
                    infoButton.setText(address);
                    BitmapDescriptor infoWindowBmp = BitmapDescriptorFactory.fromView(infoButton);
                    //显示InfoWindow
                    InfoWindow infoWindow = new InfoWindow(infoWindowBmp,
                            marker.getPosition(),
                            -47,
                            new InfoWindow.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick() {
                                    baiduMap.hideInfoWindow();
                                }
                            });
                    baiduMap.showInfoWindow(infoWindow);
                    // Returning true tells the map the tap was handled.
                    return true;
                }
            });
        }
    }

    /**
     * Keeps the live page views by position so that identifyCount can be refreshed in place.
     */
    private class FlowerPagerAdapter extends PagerAdapter {
        private int pageCount = 0;

        /**
         * Maps position to the page view for pages that currently exist: filled in instantiateItem
         * and emptied in destroyItem, so only pages the ViewPager still holds are updated.
         */
        SparseArray<View> itemViews = new SparseArray<View>();

        /**
         * Pages are matched by view identity and the default getItemPosition keeps existing pages,
         * so super alone would not redraw them; the loop first rewrites the count text of each
         * live page from flowers. Only the count is refreshed here, not other fields.
         */
        @Override
        public void notifyDataSetChanged() {
            pageCount = getCount();
            for (int i = 0; i < itemViews.size(); i++) {
                int key = itemViews.keyAt(i);
                View view = itemViews.get(key);
                //更新界面
                updateCheckCount(view, key);
            }
            super.notifyDataSetChanged();
        }

        /**
         * Example: identifyCount 5 gives the text " 5人认定为".
         */
        private void updateCheckCount(View view, int position) {
            TextView tvCheck = (TextView) view.findViewById(R.id.tvCheck);
            //更新认同数量
            String s = " " + flowers.get(position).identifyCount + "人认定为";
            tvCheck.setText(s);
        }

        @Override
        public int getCount() {
            return flowers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without a parent and added to the container by hand further down.
            View view = LayoutInflater.from(context).inflate(R.layout.item_map, null);
            final RoundImageView ivHead = (RoundImageView) view.findViewById(R.id.ivHead);
            TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
            TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            TextView tvCheck = (TextView) view.findViewById(R.id.tvCheck);
            TextView tvFlowerName = (TextView) view.findViewById(R.id.tvFlowerName);
            ImageView ivFlower = ((ImageView) view.findViewById(R.id.ivFlower));
            final FlowerInfo flower = flowers.get(position);
            final UserInfo userInfo = flower.publisher;
            // The masked nickname is written back into the shared UserInfo, so later reads of
            // flower.publisher see the masked form.
            if (StringUtils.needsMasking(userInfo.nickname)) {
                userInfo.nickname = StringUtils.maskName(userInfo.nickname);
            }
            tvUserName.setText(userInfo.nickname);
            // A value that passes the URL check is loaded from the network, and any other
            // non-empty value gets the default avatar. An empty value leaves the layout's image.
            if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                if (StringUtils.isValidUrl(userInfo.avatarUrl)) {
                    //url
                    ImageLoaderUtils.getInstance().loadImage(userInfo.avatarUrl, ivHead);
                } else {
                    ivHead.setImageResource(R.drawable.avatar);
                }
            }

            // Guest posts get the not-logged-in head and no tap handler; other posts open the
            // publisher's page by userId.
            if ("游客".equals(userInfo.nickname)) {
                //显示游客的头像
                ivHead.setImageResource(R.drawable.un_login_head);
                ivHead.setOnClickListener(null);
            } else {
                ivHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入个人中心
                        UserFlowActivity.start(context, userInfo.userId + "");
                    }
                });
            }
            //时间处理：yyyy-MM
            try {
                // The month is the text after "yyyy-", parsed as an int to drop the leading zero.
                // Example: "2019-03" gives "03", then 3, then "上传于3月". Any failure, such as a bad
                // createTime, is caught and tvTime keeps its layout text.
                String time = DateUtils.formatDate(
                        flower.createTime
                        , "yyyy-MM");
                int month = Integer.parseInt(time.substring(5, time.length()));
                time = "上传于" + month + "月";
                tvTime.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //地址tvAddress
            String distance = "";
            // A distance is added only when neither the flower nor userLocation is at (0,0);
            // otherwise it stays empty and the address is followed only by a space.
            if (flower.latitude != 0 || flower.longitude != 0) {
                if (userLocation != null) {
                    if (userLocation.latitude != 0 || userLocation.longitude != 0) {
                        distance = "距" + AppUtils2.formatDistance(userLocation, new LatLng(flower.latitude, flower.longitude));
                    }
                }
            }

            // With no address the whole line is hidden, so the distance is also never shown
            // without one.
            if (!TextUtils.isEmpty(flower.address)) {
                tvAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(flower.address + " " + distance);

            } else {
                tvAddress.setVisibility(View.GONE);
            }

            //设置认同数量
            tvCheck.setText(" " + flower.identifyCount + "人认定为");

            //花名
            tvFlowerName.setText(flower.flowerName);

            //加载图片
            ImageLoaderUtils.getInstance().loadImage(flower.imageUrl, ivFlower);

            container.addView(view);
            // Recorded so notifyDataSetChanged can update this page in place.
            itemViews.put(position, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入到识别结果
                    IdentifySingleActivity.start(context, flower, position);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
            itemViews.remove(position);
        }
    }

    /**
     * Each fix updates the user's position dot. The first fix also animates the map to that point
     * at zoom 15. The client is then stopped, so normally only one fix arrives.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                //map view 销毁后不在处理新接收的位置
                if (location == null || mapView == null)
                    return;
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);
                if (firstLocate) {
                    firstLocate = false;
                    //显示当前用户的经纬度
                    LatLng cenpt = new LatLng(location.getLatitude(), location
                            .getLongitude());
                    // 定义地图状态
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(cenpt).zoom(15);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()));
                }

                if (locationClient != null)
                    locationClient.stop();//关闭监听
            }
        }

        /**
         * 接收WiFi热点回调
         */
        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

        public void handleLocation(BDLocation location) {
        }
    }
}
