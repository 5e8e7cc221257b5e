/*
 * Shows one uploaded flower record, passed in through the Intent, and lets the user vote on its
 * name, like it, or open related screens. The device location saved in preferences is read first
 * and is used for the distance text and the map and ranking screens. `initData` fills the views
 * from the record and attaches all click handlers. The name picker loads candidate names from the
 * server and sends a vote or a new tag. Successful votes and likes update the record object and
 * the views in place, then post a `FlowerEvent`. This activity is registered on EventBus, so it
 * receives its own events as well as those from other screens.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.AppUtils2;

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

import de.greenrobot.event.EventBus;

import util.DateUtils;
import util.PrefsUtils;
import util.StringUtils;

import java.util.ArrayList;

public class IdentifySingleActivity extends BaseStatActivity {

    public static final String EXTRA_POSITION = "KEY_POSITION";
    public static final String EXTRA_DATA = "KEY_DATA";

    private CustomTitleView titleView;
    private ImageView mapImage;
    private RelativeLayout contentLayout;
    private LinearLayout headLayout;
    private RoundImageView headImage;
    private TextView userNameText;
    private TextView timeText;
    private TextView seasonText;
    private TextView addressText;
    private RelativeLayout likeLayout;
    private ImageView likeImage;
    private RelativeLayout mapLayout;
    private LinearLayout bodyLayout;
    private TextView nameText;
    private ImageView flowerImage;
    private TextView checkText;
    private TextView countText;
    private TextView briefText;
    /**
     * Options shown by the last picker; cleared and refilled on each `showNamePicker` call, and
     * the index passed to `voteName`/`suggestName` points into this list.
     */
    private ArrayList<NameOption> nameOptions;
    LatLng location;
    FlowerInfo flowerRecord;
    private String selectedName;
    private String city;
    private double latitude;
    private double longitude;


    /**
     * `position` is passed through to the map and add-tag screens and into posted events;
     * `identifyHistory` must be `Serializable` because it travels as an Intent extra.
     */
    public static void start(Activity activity, FlowerInfo identifyHistory, int position) {
        Intent intent = new Intent(activity, IdentifySingleActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_DATA, identifyHistory);
        activity.startActivity(intent);
    }

    /**
     * Until `onCreate` reads preferences, the city defaults to "地球" and the coordinates default to
     * 0.
     */
    public IdentifySingleActivity() {
        this.nameOptions = new ArrayList<>();
        this.city = "地球";
        this.latitude = 0;
        this.longitude = 0;
    }

    /**
     * The EventBus registration and the location fields are set before `super.onCreate`, so any
     * code the superclass runs already sees them. `onDestroy` undoes the registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Coordinates are stored as strings, so a missing key gives "0" and a latitude of 0.0;
        // text that cannot be parsed makes `Double.valueOf` throw and stops `onCreate`.
        latitude = Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LAT", "0"));
        longitude = Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LNG", "0"));
        city = PrefsUtils.getString(context, "KEY_LOC_CITY", "地球");
        location = new LatLng(latitude, longitude);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles events posted by this screen and by others, on the main thread. Only an event whose
     * flowerId equals this record's id changes the views.
     */
    public void onEventMainThread(FlowerEvent event) {
        if (event.type == FlowerEvent.EventType.FLOWER_ADD_TAG||event.type == FlowerEvent.EventType.SUCCESS_CHECK) {
            if (flowerRecord != null && flowerRecord.flowerId.equals(event.flowerId)) {
                // The status is set to 1 before the check below, so a matching tag or identify
                // event always leaves the button showing "已鉴定" in its selected state.
                flowerRecord.identifyStatus = 1;
                if (flowerRecord.identifyStatus == -1) {
                    checkText.setText("  鉴定");
                    checkText.setSelected(false);
                } else {
                    checkText.setText("  已鉴定");
                    checkText.setSelected(true);
                }
            }
        }
        else if (event.type == FlowerEvent.EventType.LIKE_STATUS) {
            // Any like status other than 0 shows the heart as selected.
            if (flowerRecord.flowerId.equals(event.flowerId)) {
                flowerRecord.likeStatus = event.likeStatus;
                if (flowerRecord.likeStatus == 0) {
                    likeImage.setSelected(false);
                } else {
                    likeImage.setSelected(true);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check;
    }

    @Override
    protected void initViews() {
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);
        contentLayout = (RelativeLayout) findViewById(R.id.rlContent);
        headLayout = (LinearLayout) findViewById(R.id.llHead);
        headImage = (RoundImageView) findViewById(R.id.ivHead);
        userNameText = (TextView) findViewById(R.id.tvUserName);
        timeText = (TextView) findViewById(R.id.tvTime);
        seasonText = (TextView) findViewById(R.id.tvSeason);
        addressText = (TextView) findViewById(R.id.tvAddress);
        likeLayout = (RelativeLayout) findViewById(R.id.rlLike);
        likeImage = (ImageView) findViewById(R.id.ivLike);
        bodyLayout = (LinearLayout) findViewById(R.id.llContent);
        countText = (TextView) findViewById(R.id.tvCount);
        mapLayout = (RelativeLayout) findViewById(R.id.rlMap);
        mapImage = (ImageView) findViewById(R.id.ivMap);
        nameText = (TextView) findViewById(R.id.tvName);
        checkText = (TextView) findViewById(R.id.tvCheck);
        briefText = (TextView) findViewById(R.id.tvBrief);
        flowerImage = (ImageView) findViewById(R.id.ivFlower);
        titleView.setTitleText("发现");
    }

    /**
     * Runs after `initViews`, because it uses the views found there; every handler below reads the
     * shared `flowerRecord`, so later changes to it are seen on the next click.
     */
    @Override
    protected void initData() {
        titleView.getRightButton().setVisibility(View.VISIBLE);
        titleView.getRightButton().setBackgroundResource(R.drawable.medal);
        titleView.getRightButton().setText("花榜");
        titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //花榜
                //统计
                AppUtils2.logEvent(context, "find", "发现_花榜");
                MedalActivity.start(context, city, latitude, longitude);
            }
        });
        // Defaults to 0 when the caller passed no position.
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // The publisher and its fields are read straight away, so the extra must be present and
        // carry a publisher.
        flowerRecord = (FlowerInfo) getIntent().getSerializableExtra(EXTRA_DATA);
        UserInfo user = flowerRecord.publisher;
        // A blank nickname is replaced before display; the record object itself is changed.
        if (StringUtils.isBlank(user.nickname)) {
            user.nickname = StringUtils.getDefaultName(user.nickname);
        }
        userNameText.setText(user.nickname);
        // With an empty avatarUrl the layout's own image stays.
        if (!TextUtils.isEmpty(user.avatarUrl)) {
            // A non-empty URL that does not pass the check shows the bundled avatar instead.
            if (StringUtils.isValidUrl(user.avatarUrl)) {
                ImageLoaderUtils.getInstance().loadImage(user.avatarUrl, headImage);
            } else {
                headImage.setImageResource(R.drawable.avatar);
            }
        }

        // The guest nickname check runs after the avatar code, so a guest always gets the
        // logged-out head image and no click handler, whatever avatarUrl held.
        if ("游客".equals(user.nickname)) {
            headImage.setImageResource(R.drawable.un_login_head);
            headImage.setOnClickListener(null);
        } else {
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //统计
                    AppUtils2.logEvent(context, "find", "发现_个人详细");
                    UserFlowActivity.start(context, user.userId + "");
                }
            });
        }
        briefText.setText(flowerRecord.description);
        ImageLoaderUtils.getInstance().loadImage(flowerRecord.imageUrl, flowerImage);
        // Status 2 is the only case that puts the flower name in the name field and drops the
        // count's click handler; otherwise the count line carries the name and the name field
        // shows the pending text.
        if (flowerRecord.status != 2) {
            countText.setText(" " + flowerRecord.identifyCount + "人认定为" + flowerRecord.flowerName);
            nameText.setText("尚未完成鉴定");
            countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name or "未识别" makes the click do nothing.
                    if (TextUtils.isEmpty(flowerRecord.flowerName) || "未识别".equals(flowerRecord.flowerName)) {
                    } else {
                        //统计
                        AppUtils2.logEvent(context, "find", "发现_花详细介绍");
                        FlowerDetailAty.start(context, flowerRecord.flowerName);
                    }
                }
            });
        } else {
            countText.setText(" " + flowerRecord.identifyCount + "人认定为");
            nameText.setText(flowerRecord.flowerName);
            countText.setOnClickListener(null);
        }

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides empty and "未识别", a name field showing the placeholder "尚未完成鉴定" opens
                // nothing.
                if (TextUtils.isEmpty(flowerRecord.flowerName) || "未识别".equals(flowerRecord.flowerName) || "尚未完成鉴定".equals(nameText.getText().toString())) {
                } else {
                    //统计
                    AppUtils2.logEvent(context, "find", "发现_花详细介绍");
                    FlowerDetailAty.start(context, flowerRecord.flowerName);
                }
            }
        });
        // Only -1 shows the button unselected as "鉴定"; every other value shows it as identified.
        if (flowerRecord.identifyStatus == -1) {
            checkText.setText("  鉴定");
            checkText.setSelected(false);
        } else {
            checkText.setText("  已鉴定");
            checkText.setSelected(true);
        }
        if (flowerRecord.likeStatus == 0) {
            likeImage.setSelected(false);
        } else {
            likeImage.setSelected(true);
        }

        String distanceText = "";
        // Distance is shown only if the record and the device both have a position where at least
        // one coordinate is not 0. For example, a record at (0, 0) leaves `distanceText` empty,
        // and the address then ends in a single space.
        if ((flowerRecord.latitude != 0 || flowerRecord.longitude != 0) && (location != null && (location.latitude != 0 || location.longitude != 0))) {
            distanceText = "距" + AppUtils2.formatDistance(location, new LatLng(flowerRecord.latitude, flowerRecord.longitude));
        }
        if (!TextUtils.isEmpty(flowerRecord.address)) {
            addressText.setVisibility(View.VISIBLE);
            // The city is prepended only when the address does not already contain it.
            if (flowerRecord.address.contains(flowerRecord.city)) {
                addressText.setText(flowerRecord.address + " " + distanceText);
            } else {
                addressText.setText(flowerRecord.city + flowerRecord.address + " " + distanceText);
            }
        } else {
            addressText.setVisibility(View.GONE);
        }

        // `formatDate` with "yyyy-MM" yields four digits, a dash and a two-digit month.
        // `substring(5)` keeps that month, and `parseInt` drops a leading zero, so "03" is shown
        // as 3. Any failure is printed and leaves the time view as laid out.
        try {
            String time = DateUtils.formatDate(flowerRecord.createTime, "yyyy-MM");
            int month = Integer.parseInt(time.substring(5, time.length()));
            timeText.setText("上传于" + month + "月");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens only for a named record; it gets the device location and city
                // rather than the record's.
                if (TextUtils.isEmpty(flowerRecord.flowerName) || "未识别".equals(flowerRecord.flowerName)) {
                } else {
                    //统计
                    AppUtils2.logEvent(context, "find", "发现_附近的花地图");
                    FlowerMapActivity.start(context, latitude, longitude, flowerRecord.flowerName, city, flowerRecord, position);
                }
            }
        });

        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the body opens the detail page only when the record is finalised
                // (status 2) and has a name.
                if (!TextUtils.isEmpty(flowerRecord.flowerName)) {
                    if (flowerRecord.status == 2) {
                        FlowerDetailAty.start(context, flowerRecord.flowerName);
                    }
                }

            }
        });

        checkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发现鉴定
                //统计
                AppUtils2.logEvent(context, "find", "发现_鉴定");

                // Logged-out users are sent to login and no request is made.
                if (AppSession.getInstance().isLoggedIn()) {
                    // Only a record with identifyStatus -1 may be identified. Otherwise the picker
                    // still opens, but selecting or adding does nothing.
                    boolean canIdentify = flowerRecord.identifyStatus == -1;
                    showNamePicker(flowerRecord.flowerId + "", checkText, flowerRecord, position, canIdentify);
                } else {
                    toast("请先登录后，再进行鉴定！");
                    LoginActivity.start(context);
                }
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like status of 0 sends +1; any other value sends -1. The view changes only
                // after the server call succeeds.
                if (flowerRecord.likeStatus == 0) {
                    //统计
                    AppUtils2.logEvent(context, "find", "发现_点赞");
                    toggleLike(flowerRecord.flowerId, 1, flowerRecord);
                } else {
                    //统计
                    AppUtils2.logEvent(context, "find", "发现_取消点赞");
                    toggleLike(flowerRecord.flowerId, -1, flowerRecord);
                }
            }
        });
    }

    /**
     * Shows the loading dialog, fetches the identified and candidate names, and opens the picker
     * anchored to `textView` with the record's previous choice marked. `canIdentify` is fixed when
     * the button is clicked, so a status change while the picker is open does not affect it.
     */
    private void showNamePicker(final String flowerId, final TextView textView, final FlowerInfo flower, final int position,
                                final boolean canIdentify) {
        LoadingDialog2.show(context);
        ApiRequests.FlowerApi.getFlowerIdentifyInfo(flowerId, new ResultCallback<FlowerIdentifyInfo.IdentifyInfo>() {
            @Override
            public void onSuccess(FlowerIdentifyInfo.IdentifyInfo result) {
                // Identified names come before candidates. A null result or null lists give just
                // the "未识别" option added below.
                nameOptions.clear();
                if (result != null) {
                    if (result.identifiedList != null) {
                        nameOptions.addAll(result.identifiedList);
                    }
                    if (result.candidateList != null) {
                        nameOptions.addAll(result.candidateList);
                    }
                }
                // always offer an "unidentified" option
                boolean hasUnknown = false;
                for (int i = 0; i < nameOptions.size(); i++) {
                    if ("未识别".equals(nameOptions.get(i).name)) {
                        hasUnknown = true;
                    }
                }
                if (!hasUnknown) {
                    // The added option has id "-1" and a praise count of 0; that id later tells
                    // `onItemSelected` to create a tag instead of voting.
                    NameOption nameOption = new NameOption("-1", 0, "未识别");
                    nameOptions.add(nameOption);
                }
                PopNameSelect.show(context, textView, nameOptions, flower.selectedName, new PopNameSelect.OnNameSelectListener() {
                    @Override
                    public void onItemSelected(int index, NameOption item) {
                        //统计
                        AppUtils2.logEvent(context, "find", "发现_鉴定_提交");
                        // Login is checked again because the session may change while the picker
                        // is open.
                        if (canIdentify) {
                            if (AppSession.getInstance().isLoggedIn()) {
                                // A real name is always voted for. "未识别" is created with
                                // `suggestName` only for the locally added "-1" option; a "未识别"
                                // that came from the server is voted for like any other name.
                                if (!"未识别".equals(item.name)) {
                                    voteName(flowerId, item.name, index, position);
                                } else {
                                    if (item.id.equals("-1")) {
                                        suggestName(flowerId, item.name, index, position);
                                    } else {
                                        voteName(flowerId, item.name, index, position);
                                    }
                                }
                            } else {
                                toast("请先登录后，再进行鉴定！");
                                LoginActivity.start(context);
                            }
                        }

                    }

                    @Override
                    public void onItemNameClick(int index, NameOption item) {
                        // Empty names and "未识别" open nothing. The image click below checks only
                        // "未识别".
                        if (!TextUtils.isEmpty(item.name) && !"未识别".equals(item.name)) {
                            FlowerDetailAty.start(context, item.name);
                        }
                    }

                    @Override
                    public void onItemImageClick(int index, NameOption item) {
                        if (!"未识别".equals(item.name)) {
                            FlowerListAty.start(context, item.name);
                        }
                    }

                    @Override
                    public void onAddClick() {
                        //统计
                        AppUtils2.logEvent(context, "find", "发现_添加标签");
                        if (canIdentify) {
                            if (AppSession.getInstance().isLoggedIn()) {
                                FlowersAddListActivity.start(context, flowerId, position);
                            } else {
                                toast("请先登录后，再进行鉴定！");
                                LoginActivity.start(context);
                            }
                        }
                    }
                });
                // The dialog is dismissed after the picker is shown; `onStatus` also dismisses it,
                // so the dialog does not stay open when the request ends that way.
                LoadingDialog2.dismiss();
            }

            @Override
            public void onStatus(int status) {
                LoadingDialog2.dismiss();
            }
        });
    }

    /**
     * Creates a new tag on the server instead of voting for an existing one. On success it bumps
     * the local count at `index` and posts SUCCESS_CHECK; failures are ignored.
     */
    private void suggestName(final String flowerId, String name, final int index, int position) {
        ApiRequests.FlowerApi.createFlowerTag(flowerId, name, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // `index` must still be valid in `nameOptions`, which is refilled whenever the
                // picker is reopened.
                nameOptions.get(index).praiseCount += 1;
                NameOption maxOption = null;
                for (int i = 0; i < nameOptions.size(); i++) {
                    NameOption option = nameOptions.get(i);
                    if (i != 0 && maxOption.praiseCount >= option.praiseCount) {
                        option = maxOption;
                    }
                    maxOption = option;
                }
                EventBus.getDefault().post(new FlowerEvent(FlowerEvent.EventType.SUCCESS_CHECK, flowerId, position));
            }

            @Override
            public void onStatus(int status) {

            }
        });
    }


    /**
     * Votes for an existing name. On success it updates the counts, the views and the stored
     * choice, then broadcasts the result; failures are ignored.
     */
    private void voteName(final String flowerId, final String name, final int index, int position) {

        ApiRequests.FlowerApi.addFlowerTag(flowerId, name, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                nameOptions.get(index).praiseCount += 1;
                NameOption maxOption = null;
                for (int i = 0; i < nameOptions.size(); i++) {
                    NameOption option = nameOptions.get(i);
                    if (i != 0 && maxOption.praiseCount >= option.praiseCount) {
                        option = maxOption;
                    }
                    maxOption = option;
                }
                // The shown count rises only when the vote matches the record's leading name. For
                // example, flowerName "A" with identifyCount 3 and a vote for "A" gives " 4人认定为A";
                // a vote for "B" leaves it at 3.
                if (TextUtils.equals(flowerRecord.flowerName, name)) {
                    Log.e("name===", "name===" + name);
                    flowerRecord.identifyCount = flowerRecord.identifyCount + 1;
                }
                // The views are rebuilt with the same rules as `initData`, so the count text shows
                // the new number.
                if (flowerRecord.status != 2) {
                    countText.setText(" " + flowerRecord.identifyCount + "人认定为" + flowerRecord.flowerName);
                    nameText.setText("尚未完成鉴定");
                    countText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(flowerRecord.flowerName) || "未识别".equals(flowerRecord.flowerName)) {
                            } else {
                                FlowerDetailAty.start(context, flowerRecord.flowerName);
                            }
                        }
                    });
                } else {
                    countText.setText(" " + flowerRecord.identifyCount + "人认定为");
                    nameText.setText(flowerRecord.flowerName);
                    countText.setOnClickListener(null);
                }
                Log.e("selectName===", flowerRecord.selectedName + "====identifyHistory.selectName===" + name);
                // Remembered so the next picker marks this name as the current choice.
                flowerRecord.selectedName = name;
                // This activity also receives the event, and `onEventMainThread` switches the
                // button to "已鉴定" when the event's flowerId matches.
                EventBus.getDefault().post(new FlowerEvent(FlowerEvent.EventType.SUCCESS_CHECK, name, flowerId, position));
            }

            @Override
            public void onStatus(int status) {

            }
        });
    }


    /**
     * `likeValue` is 1 to like and -1 to unlike. The record and the heart change only after the
     * server call succeeds, and a failed call changes nothing.
     */
    private void toggleLike(final String flowerId, final int likeValue, final FlowerInfo flower) {
        ApiRequests.FlowerApi.likeFlower(flowerId, likeValue, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Maps the request to the stored state: 1 becomes 1, and any other value becomes
                // 0.
                if (likeValue == 1) {
                    flower.likeStatus = 1;
                } else {
                    flower.likeStatus = 0;
                }
                if (flower.likeStatus == 0) {
                    likeImage.setSelected(false);
                } else {
                    likeImage.setSelected(true);
                }
                // Other screens and this one receive the new status; the handler here sets the
                // same value again.
                EventBus.getDefault().post(new FlowerEvent(FlowerEvent.EventType.LIKE_STATUS, flowerId, flower.likeStatus));
            }

            @Override
            public void onStatus(int status) {

            }
        });
    }
}
