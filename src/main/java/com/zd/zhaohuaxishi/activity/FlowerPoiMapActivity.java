/*
 * Shows the flowers passed in the launching intent in two linked views: Baidu map markers labelled
 * with each flower's name, and a ViewPager of detail cards. Both share the `flowers` list, so a
 * list index is both a page position and the "position" stored in a marker's extra bundle.
 * Choosing a page animates the map to that flower, and tapping a marker selects its page.
 * `initViews` must run before `initData`, because `initData` uses the adapter and map created
 * there. EventBus tag, check and like events change entries in `flowers` and refresh the pages
 * that are currently built.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AppUtils2;

import model.FlowerInfo;
import model.UserInfo;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import de.greenrobot.event.EventBus;

import util.DateUtils;
import util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlowerPoiMapActivity extends BaseStatActivity implements
		View.OnClickListener {

	private TextureMapView mapView;
	private BaiduMap baiduMap;
	CustomTitleView titleView;

	ViewPager viewPager;
	private LocationClient locationClient;
	/**
	 * Point the distance text is measured from, read from the intent in `initData`. Pages built
	 * while it is null, or when it is (0,0), show no distance.
	 */
	LatLng center;
	boolean mapReady = true;

	public static final String EXTRA_LAT = "KEY_LAT";
	public static final String EXTRA_LNG = "KEY_LNG";
	public static final String EXTRA_CITY = "KEY_CITY";
	public static final String EXTRA_NAME = "KEY_NAME";
	public static final String EXTRA_DATA = "KEY_DATA";
	public static final String EXTRA_POSITION = "KEY_POSITION";
	/**
	 * One list shared by the markers, the pager adapter and the event handler, so its order must
	 * stay the same once markers are added.
	 */
	ArrayList<FlowerInfo> flowers = new ArrayList<FlowerInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		// Unregistering first means no event can reach the adapter while the map is being torn
		// down.
		EventBus.getDefault().unregister(this);
		if (locationClient != null) {
			locationClient.stop();
		}
		baiduMap.setMyLocationEnabled(false);
		// activity 销毁时同时销毁地图控件
		mapView.onDestroy();
		// Cleared after `onDestroy` so the destroyed map view cannot be reached through this field
		// again.
		mapView = null;

		super.onDestroy();
	}

	/**
	 * Delivered on the main thread, so the `flowers` entries and page views can be changed
	 * directly. Only the first flower whose id matches is changed; an unknown id changes nothing
	 * but still refreshes the pages.
	 */
	public void onEventMainThread(FlowerEvent event) {
		if (event.type == FlowerEvent.EventType.FLOWER_ADD_TAG
				|| event.type == FlowerEvent.EventType.SUCCESS_CHECK) {
			// 更新鉴定标签信息
			if (flowers != null && flowers.size() > 0) {
				for (int i = 0; i < flowers.size(); i++) {
					FlowerInfo flower = flowers.get(i);
					if (flower.flowerId.equals(event.flowerId)) {
						flower.identifyStatus = 1;
						flower.selectedName = event.selectedName;
						// The count rises only when the chosen name matches the flower's own name.
						// For example, flowerName "Rose" with selectedName "Rose" takes
						// identifyCount from 2 to 3, while selectedName "Lily" leaves it at 2.
						if (flower.flowerName.equals(event.selectedName)) {
							flower.identifyCount += 1;
						}
						break;
					}
				}
			}
			// The adapter's override rewrites the count text on the pages that are already built.
			// Without it an open card would keep showing the old count.
			adapter.notifyDataSetChanged();
		} else if (event.type == FlowerEvent.EventType.LIKE_STATUS) {
			if (flowers != null && flowers.size() > 0) {
				for (int i = 0; i < flowers.size(); i++) {
					FlowerInfo flower = flowers.get(i);
					if (flower.flowerId.equals(event.flowerId)) {
						flower.likeStatus = 1;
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
		mapView = (TextureMapView) findViewById(R.id.mapView);
		titleView = (CustomTitleView) findViewById(R.id.customTitleView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		titleView.setTitleText("附近的花");
		// The adapter must exist before `initData`, which fills `flowers` and refreshes it.
		adapter = new FlowerPagerAdapter();
		viewPager.setAdapter(adapter);
		baiduMap = mapView.getMap();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each page change recentres the map, whether it came from a swipe, a marker tap
				// or `setCurrentItem` in `initData`.
				moveToFlower(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 跳转到指定位置
	private void moveToFlower(int pos) {
		// Only the target changes and the current zoom is kept, so the user's zoom level survives
		// paging.
		baiduMap.hideInfoWindow();
		FlowerInfo flower = flowers.get(pos);
		double latitude = flower.latitude;
		double longitude = flower.longitude;
		LatLng latlng = new LatLng(latitude, longitude);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(latlng)
						.zoom(baiduMap.getMapStatus().zoom).build());
		baiduMap.animateMapStatus(mapStatusUpdate);
	}

	FlowerPagerAdapter adapter;

	@Override
	protected void initData() {
		// Missing extras give 0, and a (0,0) centre later turns off the distance text.
		double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
		double lng = getIntent().getDoubleExtra(EXTRA_LNG, 0);
		flowers.clear();
		// The extra must be an ArrayList of FlowerInfo, which is what `start` puts in.
		flowers.addAll((ArrayList<FlowerInfo>) getIntent().getSerializableExtra(
				EXTRA_DATA));
		// Markers are built before the pager jumps to the chosen page, so the map already covers
		// all flowers when that page recentres it.
		addMarkers(flowers);
		adapter.notifyDataSetChanged();
		// The pager opens on the chosen flower; a page change also moves the map to it.
		viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
		// The final framing waits until the map has loaded. Until then the view is left as
		// `addMarkers` set it.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				fitMapToFlowers();
			}
		});
		// 中心点的位置
		center = new LatLng(lat, lng);
	}

	// 缩放地图至当前位置地图层级
	private void fitMapToFlowers() {
		// 把位置放在地图的中心
		if (flowers.size() == 1) {
			// One point has no extent to fit a bounds to, so a fixed zoom of 17 is used on that
			// flower instead.
			FlowerInfo poi = flowers.get(0);
			double latitude = poi.latitude;
			double longitude = poi.longitude;
			LatLng latlng = new LatLng(latitude, longitude);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().target(latlng)
							.zoom(17).build());
			baiduMap.animateMapStatus(mapStatusUpdate);
		} else {
			// With two or more flowers the camera animates to the smallest box that holds all of
			// them.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < flowers.size(); i++) {
				FlowerInfo poi = flowers.get(i);
				double latitude = poi.latitude;
				double longitude = poi.longitude;
				LatLng latlng = new LatLng(latitude, longitude);
				builder.include(latlng);
			}
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLngBounds(builder.build());
			baiduMap.animateMapStatus(mapStatusUpdate);
		}
	}

	public static void start(Activity activity, double lat, double lng,
			List<FlowerInfo> flowers, int position) {
		Intent it = new Intent(activity, FlowerPoiMapActivity.class);
		it.putExtra(EXTRA_LAT, lat);
		it.putExtra(EXTRA_LNG, lng);
		// The list must really be Serializable, for example an ArrayList, and so must FlowerInfo.
		// `initData` casts it back to ArrayList.
		it.putExtra(EXTRA_DATA, (Serializable) flowers);
		it.putExtra(EXTRA_POSITION, position);
		activity.startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Renders a view that was never attached to a window into a bitmap for a marker icon.
	 * UNSPECIFIED specs let the view take its natural size, and `layout` gives it bounds so the
	 * drawing cache has something to draw.
	 */
	private Bitmap viewToBitmap(View view) {
		// 显示绘制缓存
		view.setDrawingCacheEnabled(true);
		// 整个View的大小
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// 布局位置
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// 获取视图在屏幕中的bitmap
		view.buildDrawingCache();
		return Bitmap.createBitmap(view.getDrawingCache());
	}

	// 添加地图 Marker
	private void addMarkers(ArrayList<FlowerInfo> flowers) {
		// 先移除原来的点
		baiduMap.clear();
		// Clearing the map first means that calling this again replaces the markers instead of
		// adding duplicates.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < flowers.size(); i++) {
			FlowerInfo flower = flowers.get(i);
			double latitude = flower.latitude;
			double longitude = flower.longitude;
			LatLng latlng = new LatLng(latitude, longitude);
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.map_marker, null);
			TextView contentTextView = (TextView) view
					.findViewById(R.id.tv_hotel_price);
			// Each marker icon is the flower's name drawn into the map_marker layout.
			contentTextView.setText(flower.flowerName + "");
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromBitmap(viewToBitmap(view));
			Bundle bundle = new Bundle();
			bundle.putString("address", flower.address);
			bundle.putString("name", flower.flowerName);
			bundle.putString("image_url", flower.imageUrl);
			// This index is what the marker click listener reads to pick the pager page, so it
			// must match the index in `flowers`.
			bundle.putInt("position", i);
			MarkerOptions option = new MarkerOptions().position(latlng)
					.icon(bitmap).extraInfo(bundle);
			baiduMap.addOverlay(option);
			builder.include(latlng);
		}
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newLatLngBounds(builder.build());
		// This jumps straight to the bounds without animation, giving a first view before the map
		// finishes loading.
		baiduMap.setMapStatus(mapStatusUpdate);
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Selecting the page also fires `onPageSelected`, which moves the map to this
				// flower. Returning true marks the click as handled.
				int pos = marker.getExtraInfo().getInt("position");
				viewPager.setCurrentItem(pos);
				return true;
			}
		});
	}

	// 适配器
	private class FlowerPagerAdapter extends PagerAdapter {
		/**
		 * Holds the live page view for each position. It is filled in `instantiateItem` and
		 * emptied in `destroyItem`, so it holds only pages the ViewPager currently keeps.
		 */
		SparseArray<View> viewCache = new SparseArray<View>();

		@Override
		public void notifyDataSetChanged() {
			for (int i = 0; i < viewCache.size(); i++) {
				int key = viewCache.keyAt(i);
				View view = viewCache.get(key);
				updateCheckText(view, key);
			}
			// The base PagerAdapter keeps existing pages unless `getItemPosition` says otherwise,
			// and it is not overridden here. That is why the loop above rewrites cached pages by
			// hand.
			super.notifyDataSetChanged();
		}

		private void updateCheckText(View view, int position) {
			TextView tvCheck = (TextView) view.findViewById(R.id.tvCheck);
			tvCheck.setText(" "+flowers.get(position).identifyCount + "人认定为");
		}

		@Override
		public int getCount() {
			return flowers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// `instantiateItem` returns the page view itself as the key object, so identity is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_map,
					null);
			RoundImageView ivHead = (RoundImageView) view
					.findViewById(R.id.ivHead);
			TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
			TextView tvCheck = (TextView) view.findViewById(R.id.tvCheck);
			TextView tvFlowerName = (TextView) view.findViewById(R.id.tvFlowerName);
			ImageView ivFlower = (ImageView) view.findViewById(R.id.ivFlower);
			final FlowerInfo flower = flowers.get(position);
			final UserInfo user = flower.publisher;
			// The formatted nickname is written back into the shared user object, so it is
			// formatted only once however often the page is rebuilt.
			if (StringUtils.needsFormatting(user.nickname))
			{
				user.nickname=StringUtils.formatNickname(user.nickname);
			}
			tvUserName.setText(user.nickname);
			// An empty avatar URL leaves the layout's own image. A URL that fails the check shows
			// the default avatar.
			if (!TextUtils.isEmpty(user.avatarUrl)) {
				if (StringUtils.isValidUrl(user.avatarUrl)) {
					ImageLoaderUtils.getInstance().loadImage(user.avatarUrl,
							ivHead);
				} else {
					ivHead.setImageResource(R.drawable.avatar);
				}
			}
			// This nickname is checked after the avatar is set, so it always wins with the
			// logged-out head and no profile link.
			if ("游客".equals(user.nickname)) {
				ivHead.setImageResource(R.drawable.un_login_head);
				ivHead.setOnClickListener(null);
			} else {
				ivHead.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyFlowerActivity.start(context, user.userId + "");
					}
				});
			}
			try {
				// For example "2023-07" becomes "07" after `substring(5)` and then 7, giving
				// "上传于7月". Any failure leaves `tvTime` as inflated.
				String timeStr = DateUtils.formatDate(flower.createTime, "yyyy-MM");
				timeStr = timeStr.substring(5, timeStr.length());
				tvTime.setText("上传于" + Integer.parseInt(timeStr) + "月");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String dis = "";
			// A (0,0) coordinate on either side is treated as unknown, so no distance is shown.
			if ((flower.latitude != 0 || flower.longitude != 0) && center != null
					&& (center.latitude != 0 || center.longitude != 0))
				dis = "距" + AppUtils2.formatDistance(center, new LatLng(flower.latitude,flower.longitude));
			// Distance is shown only together with an address; without an address the whole line
			// is hidden.
			if (!TextUtils.isEmpty(flower.address)) {
				tvAddress.setVisibility(View.VISIBLE);
				tvAddress.setText(flower.address + " " + dis+"");
			} else {
				tvAddress.setVisibility(View.GONE);
			}
			tvCheck.setText(" "+flower.identifyCount + "人认定为");
			tvFlowerName.setText(flower.flowerName);
			ImageLoaderUtils.getInstance().loadImage(flower.imageUrl, ivFlower);
			container.addView(view);
			// Recorded after the view is added, so `notifyDataSetChanged` can update its count
			// text later.
			viewCache.put(position, view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyCheckDetailActivity.start(context, flower.flowerId, "鉴定识花");
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Keeps the cache limited to pages still on screen.
			viewCache.remove(position);
		}
	};

}
