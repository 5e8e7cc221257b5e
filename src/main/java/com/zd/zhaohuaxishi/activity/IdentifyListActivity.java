/*
 * Shows a horizontal pager of flower posts, each page giving the publisher, photo, address with
 * distance, upload month, community naming count and like state, and lets a logged-in user vote on
 * or suggest a name and like or unlike the post. Posts arrive through the launch intent into the
 * flowers list, which the pager adapter reads and which the API callbacks and EventBus events
 * mutate in place. After every change, the adapter's notifyDataSetChanged rebinds the pages that
 * are currently attached, through the views map. The stored location read in onCreate feeds both
 * the distance text and the map and ranking screens.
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

/***
 * Pages through flowers that users can identify and like.
 */
public class IdentifyListActivity extends BaseStatActivity {
	ViewPager viewPager;

	TextView loadingText;

	/**
	 * Built in onCreate from the stored coordinates; a (0,0) value counts as unknown when distance
	 * text is built.
	 */
	LatLng location;
	IdentifyPagerAdapter pagerAdapter;

	String[] imageUrls = new String[] {
			"https://pic4.zhimg.com/03b2d57be62b30f158f48f388c8f3f33_b.png",
			"https://pic1.zhimg.com/4373a4f045e5e9ae16ebd6a624bf6228_b.png",
			"https://pic2.zhimg.com/0364e17a1561f48793993d8bf1cdc785_b.png",
			"https://pic2.zhimg.com/55fa74ff3eba164ed1db2037df1a8311_b.png",
			"https://pic4.zhimg.com/5dc30569c06e7c6266c9809f6eb80a7b_b.jpg" };
	private CustomTitleView titleView;

	private ArrayList<FlowerInfo> flowers = new ArrayList<FlowerInfo>();
	/**
	 * Shared by the identify popup and the vote callbacks: rebuilt on each options load, and the
	 * option index the popup reports is looked up in this list.
	 */
	private ArrayList<NameOption> nameOptions = new ArrayList<NameOption>();

	private List<String> tags = new ArrayList<String>();

	private int status = 1;

	private String city = "地球";

	private double latitude = 0.0;

	private double longitude = 0.0;

	public static void launch(Activity mContext) {
		mContext.startActivity(new Intent(mContext, IdentifyListActivity.class));
	}

	/**
	 * The list is cast to Serializable, so a non-serializable List throws ClassCastException here;
	 * initViews reads it back as an ArrayList and opens the pager at position.
	 */
	public static void launchAt(Activity mContext, List<FlowerInfo> result, int position) {
		Intent i = new Intent(mContext, IdentifyListActivity.class);
		i.putExtra("position", position);
		i.putExtra("data", (Serializable) result);
		mContext.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so flower events reach onEventMainThread
		// for the whole life of the screen.
		EventBus.getDefault().register(this);
		// The missing-key default "0" parses to 0.0, so an unset location becomes (0,0) and hides
		// the distance text.
		latitude = Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LAT", "0"));
		longitude = Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LNG", "0"));
		city = PrefsUtils.getString(context, "KEY_LOC_CITY", "地球");
		location = new LatLng(latitude, longitude);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_identify_list;
	}

	@Override
	protected void initViews() {
		titleView = (CustomTitleView) findViewById(R.id.customTitleView);
		titleView.setTitleText("发现");
		int position = getIntent().getIntExtra("position", 0);
		// Without a "data" extra, as with launch(), flowers stays empty and the pager shows no
		// pages.
		ArrayList<FlowerInfo> data = (ArrayList<FlowerInfo>) getIntent().getSerializableExtra("data");
		if (data != null) {
			flowers.addAll(data);
		}
		pagerAdapter = new IdentifyPagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		loadingText = (TextView) findViewById(R.id.tvLoad);

		viewPager.setAdapter(pagerAdapter);
		// Keeps up to two pages on each side attached; these are the pages the adapter's views map
		// tracks and rebinds.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(position);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
		titleView.getRightButton().setVisibility(View.VISIBLE);
		titleView.getRightButton().setBackgroundResource(R.drawable.medal);
		titleView.getRightButton().setText("花榜");
		titleView.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils2.logEvent(context, "find", "发现_花榜");
				MedalActivity.start(context, city, latitude, longitude);
			}
		});
		loadingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * With greenrobot EventBus this method name means delivery on the main thread, so the flowers
	 * list and views change on the UI thread. Only the first post whose flowerId matches is
	 * updated, because the loop breaks after it.
	 */
	public void onEventMainThread(FlowerEvent event) {

		if (event.type == FlowerEvent.EventType.FLOWER_ADD_TAG || event.type == FlowerEvent.EventType.SUCCESS_CHECK) {
			//自己标签鉴定成功
			if (flowers != null && flowers.size() > 0) {
				for (int i = 0; i < flowers.size(); i++) {
					FlowerInfo flowerInfo = flowers.get(i);
					if (flowerInfo.flowerId.equals(event.flowerId)) {
						flowerInfo.identifyStatus = 1;
						flowerInfo.selectedName = event.selectedName;
						break;
					}
				}
			}
			// Runs even when no post matched, so the attached pages are rebound either way.
			pagerAdapter.notifyDataSetChanged();
		} else if (event.type == FlowerEvent.EventType.LIKE_STATUS) {//收藏花谱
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
	 * getItemPosition keeps the default "unchanged" answer, so the pager does not recreate live
	 * pages when data changes; the overridden notifyDataSetChanged updates their widgets directly
	 * instead.
	 */
	private class IdentifyPagerAdapter extends PagerAdapter {
		private int count = 0;

		@Override
		public int getCount() {
			return flowers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh, so every listener and label below is set on a new view
			// and nothing carries over from an earlier page.
			View view = LayoutInflater.from(context).inflate(R.layout.item_like, null);
			RelativeLayout rlContent = (RelativeLayout) view.findViewById(R.id.rlContent);
			LinearLayout llHead = (LinearLayout) view.findViewById(R.id.llHead);
			RoundImageView ivHead = (RoundImageView) view.findViewById(R.id.ivHead);
			TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			TextView tvSeason = (TextView) view.findViewById(R.id.tvSeason);
			TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
			TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
			LinearLayout llContent = (LinearLayout) view.findViewById(R.id.llContent);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvCheck = (TextView) view.findViewById(R.id.tvCheck);
			TextView tvBrief = (TextView) view.findViewById(R.id.tvBrief);
			ImageView ivFlower = (ImageView) view.findViewById(R.id.ivFlower);
			RelativeLayout rlLike = (RelativeLayout) view.findViewById(R.id.rlLike);
			ImageView ivLike = (ImageView) view.findViewById(R.id.ivLike);
			RelativeLayout rlMap = (RelativeLayout) view.findViewById(R.id.rlMap);

			final FlowerInfo flower = flowers.get(position);
			final UserInfo user = flower.publisher;

			// The masked name is written back into the shared UserInfo, so later binds of this
			// post show the masked form.
			if (StringUtils.needsMasking(user.nickname)) {
				user.nickname = StringUtils.maskName(user.nickname);
			}
			tvUserName.setText(user.nickname);
			if (!TextUtils.isEmpty(user.avatarUrl)) {
				if (StringUtils.isValidUrl(user.avatarUrl)) {
					ImageLoaderUtils.getInstance().loadImage(user.avatarUrl, ivHead);
				} else {
					ivHead.setImageResource(R.drawable.avatar);
				}
			}
			// A guest publisher always gets the fixed guest head image, replacing any avatar
			// loaded above, and no link to a profile.
			if ("游客".equals(user.nickname)) {
				ivHead.setImageResource(R.drawable.un_login_head);
				ivHead.setOnClickListener(null);
			} else {
				ivHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserFlowActivity.start(context, String.valueOf(user.userId));
					}
				});
			}
			tvBrief.setText(flower.description);
			ImageLoaderUtils.getInstance().loadImage(flower.imageUrl, ivFlower);

			// Any status other than 2 puts the leading name in the count line, so identifyCount 3
			// with name X reads " 3人认定为X", and tvName shows the placeholder; status 2 moves the
			// name into tvName.
			if (flower.status != 2) {
				tvCount.setText(" " + flower.identifyCount + "人认定为" + flower.flowerName);
				tvName.setText("尚未完成鉴定");
				tvCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(flower.flowerName) && !"未识别".equals(flower.flowerName)) {
							FlowerDetailAty.start(context, flower.flowerName);
						}
					}
				});
			} else {
				tvCount.setText(" " + flower.identifyCount + "人认定为");
				tvName.setText(flower.flowerName);
				tvCount.setOnClickListener(null);
			}
			tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skips "未识别" and the shown placeholder, so only a real flower name opens the
					// detail screen.
					if (!TextUtils.isEmpty(flower.flowerName) && !"未识别".equals(flower.flowerName) && !"尚未完成鉴定".equals(((TextView) v).getText().toString())) {
						FlowerDetailAty.start(context, flower.flowerName);
					}
				}
			});
			// Only identifyStatus -1 shows the "鉴定" action; every other value shows the done
			// state.
			if (flower.identifyStatus == -1) {
				tvCheck.setText("  鉴定");
				tvCheck.setSelected(false);
			} else {
				tvCheck.setText("  已鉴定");
				tvCheck.setSelected(true);
			}
			if (flower.likeStatus == 0){
				ivLike.setSelected(false);
			}else{
				ivLike.setSelected(true);
			}
			String distance = "";
			// Distance is shown only when the post has a nonzero coordinate and the stored
			// location is known; otherwise distance stays empty and the address ends with a bare
			// space.
			if ((flower.latitude != 0.0f || flower.longitude != 0.0f) && (location != null && (location.latitude != 0 || location.longitude != 0))) {
				distance = "距" + AppUtils2.formatDistance(location, new LatLng(flower.latitude, flower.longitude));
			}
			if (!TextUtils.isEmpty(flower.address)) {
				tvAddress.setVisibility(View.VISIBLE);
				// The city is put in front only when the address does not already contain it, so
				// it is never printed twice.
				if (flower.address.contains(flower.city)) {
					tvAddress.setText(flower.address + " " + distance);
				} else {
					tvAddress.setText(flower.city + flower.address + " " + distance);
				}
			} else {
				tvAddress.setVisibility(View.GONE);
			}
			try {
				// The month is the text after "yyyy-", and parseInt drops a leading zero, so "03"
				// becomes 3 and the label reads "上传于3月". A parse failure is logged and leaves the
				// label as the layout set it.
				String yearMonth = DateUtils.formatDate(flower.createTime, "yyyy-MM");
				tvTime.setText("上传于" + Integer.parseInt(yearMonth.substring(5, yearMonth.length())) + "月");
			} catch (Exception e) {
				e.printStackTrace();
			}
			rlMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(flower.flowerName) && !"未识别".equals(flower.flowerName)) {
						AppUtils2.logEvent(context, "find", "发现_附近的花地图");
						FlowerMapActivity.start(context, latitude, longitude, flower.flowerName, city, flower, position);
					}
				}
			});
			llContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(flower.flowerName) && flower.status == 2) {
						FlowerDetailAty.start(context, flower.flowerName);
					}
				}
			});
			tvCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils2.logEvent(context, "find", "发现_鉴定");
					if (AppSession.getInstance().isLoggedIn()) {
						// A flower still at identifyStatus -1 opens the popup with submission enabled;
						// an already identified one still opens it, but selecting or adding does
						// nothing.
						boolean canIdentify = (flower.identifyStatus == -1);
						// The page position travels with the request so that the vote callbacks
						// update the right entry in flowers.
						loadIdentifyOptions("" + flower.flowerId, tvCheck, flower, position, canIdentify);
					} else {
						IdentifyListActivity.this.toast("请先登录后，再进行鉴定！");
						LoginActivity.start(context);
					}
				}
			});

			container.addView(view);
			// Recorded only after the page is attached; destroyItem removes it, so the map holds
			// exactly the live pages.
			views.put(position, view);
			rlLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// likeStatus 0 sends 1 (like); any other value sends -1 (unlike).
					if (flower.likeStatus == 0) {
						AppUtils2.logEvent(context, "find", "发现_点赞");
						setLiked(flower.flowerId, 1, flower);
					} else {
						AppUtils2.logEvent(context, "find", "发现_取消点赞");
						setLiked(flower.flowerId, -1, flower);
					}
				}
			});
			return view;
		}

		SparseArray<View> views = new SparseArray<View>();

		@Override
		public void notifyDataSetChanged() {
			// Rebinding walks the map by key, so each attached view is redrawn from the flowers
			// entry at its own position.
			count = getCount();
			for (int i = 0; i < views.size(); i++) {
				bindItemView(views.get(views.keyAt(i)), views.keyAt(i));
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Rebinds only the fields events and callbacks can change: the name and count lines, the
		 * identify label and the like state. Listeners set in instantiateItem keep reading the
		 * same FlowerInfo object.
		 */
		private void bindItemView(View view, int position) {
			TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvCheck = (TextView) view.findViewById(R.id.tvCheck);
			ImageView ivLike = (ImageView) view.findViewById(R.id.ivLike);
			FlowerInfo flower = flowers.get(position);
			if (flower.status != 2) {
				tvCount.setText(" " + flower.identifyCount + "人认定为" + flower.flowerName);
				tvName.setText("尚未完成鉴定");
			} else {
				tvCount.setText(" " + flower.identifyCount + "人认定为");
				tvName.setText(flower.flowerName);
			}
			if (flower.identifyStatus == -1) {
				tvCheck.setText("  鉴定");
				tvCheck.setSelected(false);
			} else {
				tvCheck.setText("  已鉴定");
				tvCheck.setSelected(true);
			}
			if (flower.likeStatus == 0){
				ivLike.setSelected(false);
			}else{
				ivLike.setSelected(true);
			}
		}

		/**
		 * Maps identifyStatus onto enabled and selected flags: -1 enables both views with neither
		 * selected, 1 disables and selects the count but leaves tvName's enabled state as it was,
		 * and any other value disables both and selects the name.
		 */
		private void setSelectionState(TextView tvCount, TextView tvName, FlowerInfo flower) {
			if (flower.identifyStatus == -1) {
				tvCount.setEnabled(true);
				tvName.setEnabled(true);
				tvCount.setSelected(false);
				tvName.setSelected(false);
			} else if (flower.identifyStatus == 1) {
				tvCount.setEnabled(false);
				tvCount.setSelected(true);
				tvName.setSelected(false);
			} else {
				tvCount.setEnabled(false);
				tvName.setEnabled(false);
				tvCount.setSelected(false);
				tvName.setSelected(true);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Dropping the entry keeps notifyDataSetChanged from rebinding a page that is no
			// longer in the pager.
			views.remove(position);
		}

	}

	private void loadIdentifyOptions(String flowerId, final TextView popView, final FlowerInfo flower, final int position, final boolean canIdentify) {

		LoadingDialog2.show(context);
		// The dialog is closed on either callback path: onStatus or the end of onSuccess.
		ApiRequests.FlowerApi.getFlowerIdentifyInfo(flowerId, new ResultCallback<FlowerIdentifyInfo.IdentifyInfo>() {
			@Override
			public void onStatus(int code) {
				LoadingDialog2.dismiss();
			}

			@Override
			public void onSuccess(FlowerIdentifyInfo.IdentifyInfo result) {
				// Identified names come first, then candidates, and that order sets the index the
				// popup reports back.
				nameOptions.clear();
				if (result != null) {
					if (result.identifiedList != null) {
						nameOptions.addAll(result.identifiedList);
					}
					if (result.candidateList != null) {
						nameOptions.addAll(result.candidateList);
					}
				}
				boolean hasUnknown = false;
				for (int i = 0; i < nameOptions.size(); i++) {
					if ("未识别".equals(nameOptions.get(i).name)) {
						hasUnknown = true;
					}
				}
				// A "未识别" option is appended, with id "-1", only when the server sent none, so the
				// list is never empty after a load.
				if (!hasUnknown) {
					nameOptions.add(new NameOption("-1", 0, "未识别"));
				}

				PopNameSelect.show(context, popView, nameOptions, flower.selectedName, new PopNameSelect.OnNameSelectListener() {

					@Override
					public void onItemSelected(int optionIndex, NameOption nameOption) {
						AppUtils2.logEvent(context, "find", "发现_鉴定_提交");
						// When canIdentify is false the popup still opens, but selecting an option
						// sends nothing.
						if (canIdentify) {
							if (AppSession.getInstance().isLoggedIn()) {
								if (!"未识别".equals(nameOption.name)) {
									voteName(flowerId, nameOption.name, optionIndex, position);
								} else {
									// Only the locally added "未识别" option, with id "-1", creates a
									// new tag; a server-sent "未识别" is voted on like any other
									// name.
									if (nameOption.id.equals("-1")) {
										suggestName(flowerId, nameOption.name, optionIndex, position);
									} else {
										voteName(flowerId, nameOption.name, optionIndex, position);
									}
								}
							} else {
								IdentifyListActivity.this.toast("请先登录后，再进行鉴定！");
								LoginActivity.start(context);
							}
						}
					}

					@Override
					public void onItemImageClick(int optionIndex, NameOption nameOption) {
						if (!"未识别".equals(nameOption.name)) {
							FlowerListAty.start(context, nameOption.name);
						}
					}

					@Override
					public void onItemNameClick(int optionIndex, NameOption nameOption) {
						if (!TextUtils.isEmpty(nameOption.name) && !"未识别".equals(nameOption.name)) {
							FlowerDetailAty.start(context, nameOption.name);
						}
					}

					// Opening the add screen follows the same canIdentify and login checks as
					// submitting a name.
					@Override
					public void onAddClick() {
						AppUtils2.logEvent(context, "find", "发现_添加标签");
						if (canIdentify) {
							if (AppSession.getInstance().isLoggedIn()) {
								FlowersAddListActivity.start(context, flowerId, position);
							} else {
								IdentifyListActivity.this.toast("请先登录后，再进行鉴定！");
								LoginActivity.start(context);
							}
						}
					}
				});
				pagerAdapter.notifyDataSetChanged();
				LoadingDialog2.dismiss();
			}
		});
	}

	private void suggestName(String flowerId, final String label, final int nameOptionPosition, final int selectedPosition) {

		ApiRequests.FlowerApi.createFlowerTag(flowerId, label, new ResultCallback<String>() {
			@Override
			public void onStatus(int code) {
			}

			@Override
			public void onSuccess(String result) {
				// Bumps the count only when the voted label is the current leading name; the
				// leader recount below then sets the count anyway.
				if (TextUtils.equals(flowers.get(selectedPosition).flowerName, label)) {
					flowers.get(selectedPosition).identifyCount++;
				}
				// nameOptionPosition must still index the list the popup showed; a later options
				// load clears and rebuilds nameOptions.
				nameOptions.get(nameOptionPosition).praiseCount++;
				NameOption maxOption = null;
				for (int i = 0; i < nameOptions.size(); i++) {
					NameOption o = nameOptions.get(i);
					if (i == 0) {
						maxOption = o;
					} else {
						// Only a strictly higher count replaces the leader, so on a tie the
						// earlier option wins: counts [3,5,5] pick index 1.
						if (!(maxOption.praiseCount >= o.praiseCount)) {
							maxOption = o;
						}
					}
				}
				if (maxOption != null) {
					// The post takes the leading option's name and count, which may differ from
					// the label just submitted.
					flowers.get(selectedPosition).identifyCount = maxOption.praiseCount;
					flowers.get(selectedPosition).flowerName = maxOption.name;
				}
				flowers.get(selectedPosition).selectedName = label;
				// Marking the post identified turns its action to the done state after the rebind.
				flowers.get(selectedPosition).identifyStatus = 1;
				pagerAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Submits a name from the popup list, then applies the same count update as suggestName.
	 */
	private void voteName(String flowerId, final String label, final int nameOptionPosition, final int selectedPosition) {

		// The server call differs (addFlowerTag rather than createFlowerTag); the local update and
		// the tie rule are the same.
		ApiRequests.FlowerApi.addFlowerTag(flowerId, label, new ResultCallback<String>() {

			@Override
			public void onStatus(int code) {
			}

			@Override
			public void onSuccess(String result) {
				if (TextUtils.equals(flowers.get(selectedPosition).flowerName, label)) {
					flowers.get(selectedPosition).identifyCount++;
				}
				nameOptions.get(nameOptionPosition).praiseCount++;
				NameOption maxOption = null;
				for (int i = 0; i < nameOptions.size(); i++) {
					NameOption o = nameOptions.get(i);
					if (i == 0) {
						maxOption = o;
					} else {
						if (!(maxOption.praiseCount >= o.praiseCount)) {
							maxOption = o;
						}
					}
				}
				if (maxOption != null) {
					flowers.get(selectedPosition).identifyCount = maxOption.praiseCount;
					flowers.get(selectedPosition).flowerName = maxOption.name;
				}
				flowers.get(selectedPosition).selectedName = label;
				flowers.get(selectedPosition).identifyStatus = 1;
				pagerAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * liked is 1 to like or -1 to unlike. The local state changes only on success, and flower is
	 * the same object the list holds, so the rebind shows it.
	 */
	private void setLiked(String flowerId, final int liked, final FlowerInfo flower) {
		ApiRequests.FlowerApi.likeFlower(flowerId, liked, new ResultCallback<String>() {
			@Override
			public void onStatus(int code) {
			}

			@Override
			public void onSuccess(String result) {
				if (liked == 1) {
					flower.likeStatus = 1;
				} else {
					flower.likeStatus = 0;
				}
				pagerAdapter.notifyDataSetChanged();
			}
		});
	}
}
