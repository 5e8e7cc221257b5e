/*
 * Shows flower posts as a swipeable pager where each page lets the user like or unlike a post,
 * open flower details or the map, and submit an identification name. The posts come from the
 * launching intent, from paged searchNewFlowers calls that fetch 10 at a time, or from both. Those
 * calls use the server's flushId as a cursor, and each batch is appended to the list when the user
 * nears its end. Server callbacks and FlowerEvents from EventBus change the shared flowers list,
 * then call the adapter's notifyDataSetChanged, which rebinds the pages still alive. EventBus
 * registration in onCreate is paired with unregister in onDestroy.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;

import model.FlowerInfo;
import model.NameOption;
import model.UserInfo;

import com.baidu.mapapi.model.LatLng;
import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.api.msg.user.FlowerIdentifyInfo;
import com.zd.api.msg.user.FlowerNewSearch;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog2;
import com.zd.zhaohuaxishi.activity.view.PopNameSelect;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.application.AppSession;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import analytics.AppUtils2;

import de.greenrobot.event.EventBus;

import util.DateUtils;
import util.PrefsUtils;
import util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IdentifyActivity extends BaseStatActivity {

	ViewPager viewPager;
	FlowerPagerAdapter pagerAdapter;
	private CustomTitleView titleView;
	TextView emptyView;
	LatLng currentLocation;
	String[] sampleUrls = new String[] {
		"https://pic4.zhimg.com/03b2d57be62b30f158f48f388c8f3f33_b.png",
		"https://pic1.zhimg.com/4373a4f045e5e9ae16ebd6a624bf6228_b.png",
		"https://pic2.zhimg.com/0364e17a1561f48793993d8bf1cdc785_b.png",
		"https://pic2.zhimg.com/55fa74ff3eba164ed1db2037df1a8311_b.png",
		"https://pic4.zhimg.com/5dc30569c06e7c6266c9809f6eb80a7b_b.jpg"
	};

	/**
	 * Backing list for the pager: adapter positions, the pager's position arguments and every
	 * callback index into it, so entries must keep their positions once pages exist.
	 */
	private ArrayList<FlowerInfo> flowers = new ArrayList<>();
	/**
	 * Options of the most recently opened name picker, shared by all pages; it is refilled on each
	 * open, so the index a submit callback receives refers to the latest fill.
	 */
	private ArrayList<NameOption> nameOptions = new ArrayList<>();
	private List<String> nameList = new ArrayList<String>();
	private int pageState = 1;
	/**
	 * True from the start of a page request until either callback runs; only the prefetch in
	 * onPageSelected checks it.
	 */
	private boolean loading;
	/**
	 * Passes an empty list and no flush_id, so flushId stays 0 and initListeners fetches the first
	 * batch.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, IdentifyActivity.class);
		intent.putExtra("data", new ArrayList<FlowerInfo>());
		activity.startActivity(intent);
	}

	/**
	 * Opens an already loaded list at position; a non-zero flushId skips the initial fetch and
	 * lets the next prefetch continue from that cursor. The cast requires the passed List to be
	 * Serializable at run time.
	 */
	public static void startAt(Activity activity, int flushId, List<FlowerInfo> flowerList, int position) {
		Intent intent = new Intent(activity, IdentifyActivity.class);
		intent.putExtra("flush_id", flushId);
		intent.putExtra("position", position);
		intent.putExtra("data", (Serializable) flowerList);
		activity.startActivity(intent);
	}
	/**
	 * Fallback city name when none is stored; it is passed on to the medal and map screens.
	 */
	private String cityName = "地球";
	private double latitude = 0;
	private double longitude = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		// Coordinates are stored as strings; the "0" defaults give 0,0, which instantiateItem
		// treats as an unknown location, and a stored value that isn't a number makes
		// Double.valueOf throw.
		latitude = Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LAT", "0"));
		longitude = Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LNG", "0"));
		cityName = PrefsUtils.getString(context, "KEY_LOC_CITY", "地球");
		currentLocation = new LatLng(latitude, longitude);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_identify;
	}

	@Override
	protected void initViews() {

		titleView = (CustomTitleView) findViewById(R.id.customTitleView);
		titleView.setTitleText("发现");
		// 0 means no cursor yet; loadFlowers and initListeners both branch on it.
		flushId = getIntent().getIntExtra("flush_id", 0);
		int position = getIntent().getIntExtra("position", 0);
		// Both start methods put "data", so the extra is present when the activity is launched
		// through them.
		flowers.addAll((ArrayList<FlowerInfo>)getIntent().getSerializableExtra("data"));
		pagerAdapter = new FlowerPagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		emptyView = (TextView) findViewById(R.id.tvLoad);
		viewPager.setAdapter(pagerAdapter);
		// Keeps two pages on each side alive, so viewCache holds at most five pages to rebind.
		viewPager.setOffscreenPageLimit(2);
		// The jump happens before the listener below is added, so the starting position never
		// triggers a prefetch.
		viewPager.setCurrentItem(position);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Prefetches when the user reaches the fifth page from the end; with 10 items that
				// is index 5. With 3 or 4 items the target index is negative, so no page triggers
				// it, nor does any while a request is out.
				if(!loading && flowers.size() > 2 && position == flowers.size() - 5) {
					loadFlowers();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListeners() {

		// Only fresh launches fetch here; launches through startAt wait for the prefetch.
		if(flushId == 0) {
			LoadingDialog2.show(context);
			loadFlowers();
		}
		titleView.getRightButton().setVisibility(View.VISIBLE);
		titleView.getRightButton().setBackgroundResource(R.drawable.medal);
		titleView.getRightButton().setText("花榜");
		titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils2.logEvent(context,"find", "发现_花榜");
				// The medal screen gets the stored user location, not a flower's.
				MedalActivity.start(context, cityName, latitude, longitude);
			}
		});
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The empty view doubles as a retry button; while flushId is still 0 the retry
				// replaces the whole list.
				LoadingDialog2.show(context);
				loadFlowers();
			}
		});
	}

	/**
	 * Delivered on the main thread by EventBus's method-name convention. Only the first flower
	 * with a matching flowerId is updated; LIKE_STATUS only ever sets the like on, never off.
	 */
	public void onEventMainThread(final FlowerEvent event) {
		if (event.type == FlowerEvent.EventType.FLOWER_ADD_TAG
				|| event.type == FlowerEvent.EventType.SUCCESS_CHECK) {
			if (flowers != null && flowers.size() > 0) {
				for (int i = 0; i < flowers.size(); i++) {
					FlowerInfo flowerInfo = flowers.get(i);
					if (flowerInfo.flowerId.equals(event.flowerId)) {
						flowerInfo.identifyStatus = 1;
						flowerInfo.selectedName = event.selectedName;// 设置用户选定的花名
						break;
					}
				}
			}

			// Pages are rebound even when no flower matched.
			pagerAdapter.notifyDataSetChanged();
		}else if (event.type == FlowerEvent.EventType.LIKE_STATUS) {
			if (flowers != null && flowers.size() > 0) {
				for (int i = 0; i < flowers.size(); i++) {
					FlowerInfo flowerInfo = flowers.get(i);
					if (flowerInfo.flowerId.equals(event.flowerId)) {
						flowerInfo.likeStatus = 1;
						break;
					}
				}
			}

			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One page per entry of flowers. Pages are built in instantiateItem and tracked in viewCache
	 * by position. Because getItemPosition keeps the default, ViewPager does not rebuild existing
	 * pages on a data change, so notifyDataSetChanged rebinds them itself.
	 */
	private class FlowerPagerAdapter extends PagerAdapter {

		private int cachedCount = 0;

		@Override
		public void notifyDataSetChanged() {
			cachedCount = getCount();
			// 重新绑定已创建的页面
			for (int i = 0; i < viewCache.size(); i++) {
				// Keys are pager positions and are used directly as indexes into flowers, which
				// only grows once a cursor exists.
				View view = viewCache.get(viewCache.keyAt(i));
				bindItemView(view, viewCache.keyAt(i));
			}
			// Called after the rebinding so ViewPager also picks up the new count and can create
			// pages for appended entries.
			super.notifyDataSetChanged();
		}

		SparseArray<View> viewCache = new SparseArray<>();

		/**
		 * Refreshes only what can change after creation: the count and name texts, the identify
		 * button and the like icon. The branches repeat those in instantiateItem, so both must be
		 * changed together.
		 */
		private void bindItemView(final View itemView,final int position) {
			TextView tvCount = (TextView) itemView.findViewById(R.id.tvCount);
			TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
			TextView tvCheck = (TextView) itemView.findViewById(R.id.tvCheck);
			ImageView ivLike = (ImageView) itemView.findViewById(R.id.ivLike);
			final FlowerInfo flower = flowers.get(position);
			// Status 2 marks a finished identification; otherwise the leading name goes into the
			// count line and the name slot shows a placeholder.
			if (flower.status != 2) {// 尚未鉴定
				tvCount.setText(" " + flower.identifyCount + "人认定为" + flower.flowerName);
				tvName.setText("尚未完成鉴定");
			} else {
				tvCount.setText(" " + flower.identifyCount + "人认定为");
				tvName.setText(flower.flowerName);
			}
			// -1 means the current user has not identified this flower; any other value shows the
			// done state.
			if (flower.identifyStatus == -1) {
				tvCheck.setText("  鉴定");
				tvCheck.setSelected(false);
			} else {
				tvCheck.setText("  已鉴定");
				tvCheck.setSelected(true);
			}
			if(flower.likeStatus == 0){
				ivLike.setSelected(false);
			} else {
				ivLike.setSelected(true);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return flowers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Each page view is its own key object.
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final View v = LayoutInflater.from(context).inflate(R.layout.item_like, null);
			RelativeLayout rlContent = (RelativeLayout) v.findViewById(R.id.rlContent);
			LinearLayout llHead = (LinearLayout) v.findViewById(R.id.llHead);
			RoundImageView ivHead = (RoundImageView) v.findViewById(R.id.ivHead);
			TextView tvUserName = (TextView) v.findViewById(R.id.tvUserName);
			TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
			TextView tvSeason = (TextView) v.findViewById(R.id.tvSeason);
			TextView tvAddress = (TextView) v.findViewById(R.id.tvAddress);
			TextView tvCount = (TextView) v.findViewById(R.id.tvCount);
			LinearLayout llContent = (LinearLayout) v.findViewById(R.id.llContent);
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			final TextView tvCheck = (TextView) v.findViewById(R.id.tvCheck);
			TextView tvBrief = (TextView) v.findViewById(R.id.tvBrief);
			ImageView ivFlower = (ImageView) v.findViewById(R.id.ivFlower);
			RelativeLayout rlLike = (RelativeLayout) v.findViewById(R.id.rlLike);
			ImageView ivLike = (ImageView) v.findViewById(R.id.ivLike);
			RelativeLayout rlMap = (RelativeLayout) v.findViewById(R.id.rlMap);
			final FlowerInfo flower = flowers.get(position);
			final UserInfo user = flower.publisher;
			// Decodes the nickname in place on the shared UserInfo, so later builds of the same
			// page find it already decoded.
			if (StringUtils.isEncodedName(user.nickname)) {
				user.nickname = StringUtils.decodeName(user.nickname);
			}
			tvUserName.setText(user.nickname);
			// An empty avatar URL leaves the layout's image; a non-empty but invalid one falls
			// back to the default avatar.
			if (!TextUtils.isEmpty(user.avatarUrl)) {
				if (StringUtils.isValidUrl(user.avatarUrl)) {
					ImageLoaderUtils.getInstance().loadImage(user.avatarUrl, ivHead);
				} else {
					ivHead.setImageResource(R.drawable.avatar);
				}
			}
			// The guest nickname overrides any avatar and removes the profile click.
			if("游客".equals(user.nickname)){
				ivHead.setImageResource(R.drawable.un_login_head);
				ivHead.setOnClickListener(null);
			} else {
				ivHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UserFlowActivity.start(context, user.userId + "");
					}
				});
			}
			tvBrief.setText(flower.description);
			ImageLoaderUtils.getInstance().loadImage(flower.imageUrl, ivFlower);
			if (flower.status != 2) {// 尚未鉴定
				tvCount.setText(" " + flower.identifyCount + "人认定为" + flower.flowerName);
				tvName.setText("尚未完成鉴定");
				// On unfinished posts the count line opens the leading candidate's details unless
				// that name is empty or the unknown marker.
				tvCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!TextUtils.isEmpty(flower.flowerName)&&!"未识别".equals(flower.flowerName)) {
							FlowerDetailAty.start(context, flower.flowerName);
						}
					}
				});
			} else {
				tvCount.setText(" " + flower.identifyCount + "人认定为");
				tvName.setText(flower.flowerName);
				tvCount.setOnClickListener(null);
			}
			// This listener is never rebound, so it reads the view's current text; once
			// bindItemView sets the placeholder, taps are ignored.
			tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!TextUtils.isEmpty(flower.flowerName)&&!"未识别".equals(flower.flowerName) && !"尚未完成鉴定".equals(((TextView) view).getText().toString())) {
						FlowerDetailAty.start(context, flower.flowerName);
					}
				}
			});
			if (flower.identifyStatus == -1) {
				tvCheck.setText("  鉴定");
				tvCheck.setSelected(false);
			} else {
				tvCheck.setText("  已鉴定");
				tvCheck.setSelected(true);
			}
			if(flower.likeStatus == 0){
				ivLike.setSelected(false);
			} else {
				ivLike.setSelected(true);
			}
			String distance = "";
			// Distance is shown only when neither point is 0,0, the value used for an unknown
			// location.
			if (!(flower.latitude == 0 && flower.longitude == 0)
					&& currentLocation != null && !(currentLocation.latitude == 0 && currentLocation.longitude == 0)) {
				distance = "距" + AppUtils2.formatDistance(currentLocation, new LatLng(flower.latitude, flower.longitude));
			}
			if (!TextUtils.isEmpty(flower.address)) {
				tvAddress.setVisibility(View.VISIBLE);
				// Skips the city prefix when the address already contains the city name.
				if(flower.address.contains(flower.city)){
					tvAddress.setText(flower.address + " " + distance);
				}else {
					tvAddress.setText(flower.city + flower.address + " " + distance);
				}
			} else {
				tvAddress.setVisibility(View.GONE);
			}
			try {
				// Only the month is kept: a formatted value ending in -07 gives substring "07",
				// parsed to 7. On any failure tvTime keeps its layout text.
				String time = DateUtils.formatDate(flower.createTime,"yyyy-MM");
				tvTime.setText("上传于" + Integer.parseInt(time.substring(5, time.length())) + "月");
			} catch (Exception e) {
				e.printStackTrace();
			}
			rlMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!TextUtils.isEmpty(flower.flowerName)&&!"未识别".equals(flower.flowerName)) {
						AppUtils2.logEvent(context, "find", "发现_附近的花地图");
						// The map screen gets the user's stored location together with this flower
						// and its pager position.
						FlowerMapActivity.start(context, latitude, longitude, flower.flowerName, cityName, flower, position);
					}
				}
			});

			llContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The whole content area opens details only once identification is finished.
					if (!TextUtils.isEmpty(flower.flowerName) && flower.status== 2) {
						FlowerDetailAty.start(context, flower.flowerName);
					}
				}
			});
			tvCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtils2.logEvent(context,"find", "发现_鉴定");
					if (AppSession.getInstance().isLoggedIn()) {
						// enable is fixed now, so a picker opened for an already-identified flower
						// still lists options but ignores submits and add clicks.
						boolean enable = flower.identifyStatus == -1;
						showNameSelect(flower.flowerId + "", tvCheck, flower, position, enable);
					} else {
						toast("请先登录后，再进行鉴定！");
						LoginActivity.start(context);
					}
				}
			});
			container.addView(v);
			// Cached under its position so notifyDataSetChanged can rebind it; destroyItem removes
			// the same key.
			viewCache.put(position, v);

			rlLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles from the current likeStatus; since it changes only on a successful
					// response, taps before that send the same value again.
					if(flower.likeStatus == 0) {
						AppUtils2.logEvent(context,"find", "发现_点赞");
						setLike(flower.flowerId, 1, flower);
					}else {
						AppUtils2.logEvent(context,"find", "发现_取消点赞");
						setLike(flower.flowerId, -1, flower);
					}
				}
			});

			return v;
		}

		private void updateVoteButtons(TextView tvCheck, TextView ivLike, FlowerInfo info) {
			if (info.identifyStatus == -1) {
				tvCheck.setEnabled(true);
				ivLike.setEnabled(true);
				tvCheck.setSelected(false);
				ivLike.setSelected(false);
			} else if (info.identifyStatus == 1) {
				tvCheck.setEnabled(false);
				tvCheck.setSelected(true);
				ivLike.setSelected(false);
			} else {
				tvCheck.setEnabled(false);
				ivLike.setEnabled(false);
				tvCheck.setSelected(false);
				ivLike.setSelected(true);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			viewCache.remove(position);
		}
	}

	/**
	 * Paging cursor: 0 means none, and each non-empty response supplies the next one.
	 */
	int flushId = 0;
	private void loadFlowers() {
		loading = true;
		ApiRequests.FlowerApi.searchNewFlowers(flushId, 10, new ResultCallback<FlowerNewSearch.Result>() {
			@Override
			public void onSuccess(FlowerNewSearch.Result result) {
				loading = false;
				LoadingDialog2.dismiss();
				// On the first load an empty result keeps the old list and toasts; a non-empty one
				// replaces it. Later loads append and ignore an empty page, leaving the cursor as
				// it was.
				if(flushId == 0) {
					if (result.flowers == null || result.flowers.size() == 0) {
						toast("数据请求失败！");
					} else {
						flushId = result.flushId;
						flowers.clear();
						flowers.addAll(result.flowers);
					}
				}else {
					if (result.flowers != null && result.flowers.size() != 0) {
						flushId = result.flushId;
						flowers.addAll(result.flowers);
					}
				}
				// The empty view is shown whenever the list is still empty after a load, so it is
				// available as a retry target.
				if(flowers == null || flowers.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
				pagerAdapter.notifyDataSetChanged();

			}

			@Override
			public void onStatus(int status) {
				// Failure keeps the list and cursor, so the same request can be retried.
				loading = false;
				toast("数据请求失败！");
				if(flowers == null || flowers.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}else {
					emptyView.setVisibility(View.GONE);
				}
				LoadingDialog2.dismiss();
			}

		});
	}

	/**
	 * Fetches the flower's identify info, merges the identified names first and then the
	 * candidates into nameOptions, and shows the picker anchored at tvCheck.
	 */
	private void showNameSelect(final String flowerId, final TextView tvCheck, final FlowerInfo flower, final int position, final boolean enable) {
		LoadingDialog2.show(context);
		ApiRequests.FlowerApi.getFlowerIdentifyInfo(flowerId, new ResultCallback<FlowerIdentifyInfo.IdentifyInfo>() {
			@Override
			public void onSuccess(FlowerIdentifyInfo.IdentifyInfo result) {
				nameOptions.clear();
				if (result != null) {
					if (result.identifiedList != null) {
						nameOptions.addAll(result.identifiedList);
					}
					if (result.candidateList != null) {
						nameOptions.addAll(result.candidateList);
					}
				}
				// 确保列表中有“未识别”选项
				boolean hasUnknown = false;
				for (int i = 0; i < nameOptions.size(); i++) {
					if("未识别".equals(nameOptions.get(i).name)){
						hasUnknown = true;
					}
				}
				if(!hasUnknown) {
					// The added option's id "-1" makes onItemSelected call confirmIdentify; an
					// unknown option supplied by the server with another id goes through
					// identifyByName.
					nameOptions.add(new NameOption("-1", 0, "未识别"));
				}

				PopNameSelect.show(context, tvCheck, nameOptions, flower.selectedName, new PopNameSelect.OnNameSelectListener() {
					@Override
					public void onItemSelected(final int index, final NameOption option) {
						AppUtils2.logEvent(context,"find", "发现_鉴定_提交");
						if (enable) {
							if (AppSession.getInstance().isLoggedIn()) {
								if (!"未识别".equals(option.name)) {
									identifyByName(flowerId, option.name, index, position);
								}else {
									if(option.id.equals("-1")){
										confirmIdentify(flowerId, option.name, index, position);
									} else {
										identifyByName(flowerId, option.name, index, position);
									}
								}
							} else {
								toast("请先登录后，再进行鉴定！");
								LoginActivity.start(context);
							}
						}
					}

					@Override
					public void onItemImageClick(int index, NameOption option) {
						if(!"未识别".equals(option.name)) {
							FlowerListAty.start(context, option.name);
						}
					}

					@Override
					public void onItemNameClick(int index, NameOption option) {
						if(!TextUtils.isEmpty(option.name)&&!"未识别".equals(option.name)) {
							FlowerDetailAty.start(context, option.name);
						}
					}

					@Override
					public void onAddClick() {
						AppUtils2.logEvent(context,"find", "发现_添加标签");
						if (enable) {
							if (AppSession.getInstance().isLoggedIn()) {
								FlowersAddListActivity.start(context, flowerId, position);
							} else {
								toast("请先登录后，再进行鉴定！");
								LoginActivity.start(context);
							}
						}
					}
				});
				pagerAdapter.notifyDataSetChanged();
				LoadingDialog2.dismiss();
			}

			@Override
			public void onStatus(int status) {
				// On failure no picker is shown, and the identify tap has no visible effect beyond
				// the dialog.
				LoadingDialog2.dismiss();
			}
		});
	}

	/**
	 * 确认为“未识别”
	 */
	private void confirmIdentify(final String flowerId, final String flowerName, final int index, final int position) {
		// After a successful createFlowerTag the chosen option's count is raised, and the leader
		// is recomputed as the first option with the strictly greatest count. Ties keep the
		// earlier one, and identified names come before candidates. Example: counts [3,3,1] and
		// the user picks index 2, giving [3,3,2]; index 0 leads with 3.
		ApiRequests.FlowerApi.createFlowerTag(flowerId, flowerName, new ResultCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(TextUtils.equals(flowers.get(position).flowerName, flowerName)) {
					flowers.get(position).identifyCount++;
				}
				nameOptions.get(index).praiseCount++;

				NameOption maxCountItem = null;
				for (int i = 0; i < nameOptions.size(); i++) {// 更新鉴定结果
					NameOption item = nameOptions.get(i);
					if (i == 0 || maxCountItem.praiseCount < item.praiseCount) {
						maxCountItem = item;
					}
				}
				if (maxCountItem != null) {
					// nameOptions always holds at least the unknown option, so the flower always
					// takes the leader's name and count.
					flowers.get(position).identifyCount = maxCountItem.praiseCount;
					flowers.get(position).flowerName = maxCountItem.name;
				}

				flowers.get(position).selectedName = flowerName;// 设置用户选定的花名
				flowers.get(position).identifyStatus = 1;

				pagerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStatus(int status) {

			}
		});
	}


	/**
	 * 根据提交的指定鉴定结果
	 */
	private void identifyByName(final String flowerId, final String flowerName, final int index, final int position) {
		// Same bookkeeping as confirmIdentify but submits through addFlowerTag; the two callbacks
		// must stay in step.
		ApiRequests.FlowerApi.addFlowerTag(flowerId, flowerName, new ResultCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(TextUtils.equals(flowers.get(position).flowerName, flowerName)) {
					flowers.get(position).identifyCount++;
				}
				nameOptions.get(index).praiseCount++;

				NameOption maxCountItem = null;
				for (int i = 0; i < nameOptions.size(); i++) {// 更新鉴定结果
					NameOption item = nameOptions.get(i);
					if (i == 0 || maxCountItem.praiseCount < item.praiseCount) {
						maxCountItem = item;
					}
				}
				if (maxCountItem != null) {
					flowers.get(position).identifyCount = maxCountItem.praiseCount;
					flowers.get(position).flowerName = maxCountItem.name;
				}

				flowers.get(position).selectedName = flowerName;// 设置用户选定的花名
				flowers.get(position).identifyStatus = 1;

				pagerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStatus(int status) {
			}
		});

	}

	/**
	 * likeValue 1 likes and -1 unlikes; on success the status becomes 1 or 0, and on failure the
	 * icon is left as it was.
	 */
	private void setLike(String flowerId, final int likeValue, final FlowerInfo flowerInfo) {
		ApiRequests.FlowerApi.likeFlower(flowerId, likeValue,
				new ResultCallback<String>() {

					@Override
					public void onSuccess(String result) {
						if (likeValue == 1) {
							flowerInfo.likeStatus = 1;
						} else {
							flowerInfo.likeStatus = 0;
						}
						pagerAdapter.notifyDataSetChanged();
					}

					@Override
					public void onStatus(int status) {
					}
				});
	}

}
