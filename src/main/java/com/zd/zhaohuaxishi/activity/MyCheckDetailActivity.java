/*
 * Shows one flower-identification record, fetched by the id passed in the intent: the uploader,
 * upload month, address, image, description, identification count and like state. initViews binds
 * the views, and initData must run after it because it attaches a click listener to checkView and
 * then starts loadDetail. loadDetail fills flowerInfo and flowerItems in its network callback,
 * adds a delete action when the signed-in user uploaded the record, and then calls showDetail to
 * populate the views. The like button goes through setLike, which updates the shared flowerInfo so
 * the next tap sends the opposite value.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;

import model.FlowerInfo;
import model.NameOption;
import model.UserInfo;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.api.msg.user.FlowerIdentifyInfo;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.PopNameSelectShow;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog2;
import com.zd.zhaohuaxishi.application.AppSession;

import analytics.AppUtils2;

import util.StringUtils;
import util.DateUtils;

import java.util.ArrayList;

/**
 * 我的鉴定识花详情页面
 */
public class MyCheckDetailActivity extends BaseStatActivity implements View.OnClickListener {


    /**
     * Intent extra keys, written by start and read back in initData.
     */
    public static final String KEY_IDENTIFY_ID = "KEY_IDENTIFY_ID";
    public static final String KEY_TITLE = "KEY_TITLE";

    private CustomTitleView titleView;

    /**
     * Read from the intent in initData and sent to getFlowerIdentifyInfo; it is null if the
     * activity was started without the extra.
     */
    private String identifyId;

    private RelativeLayout contentRoot;
    private LinearLayout headLayout;
    private RoundImageView headImage;
    private TextView userNameView, timeView, seasonView, addressView;
    private LinearLayout contentLayout;
    private TextView countView,flowerNameView, checkView, briefView;
    private ImageView flowerImage;

    private RelativeLayout likeLayout;
    private ImageView likeImage;

    /**
     * Assigned only when loadDetail succeeds, so it stays null until then and showDetail does
     * nothing while it is null.
     */
    private FlowerInfo flowerInfo;
    /**
     * Holds the identified names, then the candidates, then a trailing "未识别" entry when none was
     * loaded; this list feeds the name popup opened from checkView.
     */
    private ArrayList<NameOption> flowerItems = new ArrayList<>();
    /**
     * Set true once any loaded option is named "未识别", which stops the placeholder from being
     * appended; loadDetail never sets it back to false.
     */
    boolean hasUnrecognized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_check_detail;
    }

    /**
     * Must run before initData, because initData registers a listener on checkView and would hit a
     * null field otherwise.
     */
    @Override
    protected void initViews() {
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);
        contentRoot = (RelativeLayout) findViewById(R.id.rlContent);
        headLayout = (LinearLayout) findViewById(R.id.llHead);
        headImage = (RoundImageView) findViewById(R.id.ivHead);
        userNameView = (TextView) findViewById(R.id.tvUserName);
        timeView = (TextView) findViewById(R.id.tvTime);
        seasonView = (TextView) findViewById(R.id.tvSeason);
        addressView = (TextView) findViewById(R.id.tvAddress);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        countView = (TextView) findViewById(R.id.tvCount);
        flowerNameView = (TextView) findViewById(R.id.tvName);
        checkView = (TextView) findViewById(R.id.tvCheck);
        briefView = (TextView) findViewById(R.id.tvBrief);
        flowerImage = (ImageView) findViewById(R.id.ivFlower);
        likeLayout = (RelativeLayout) findViewById(R.id.rlLike);
        likeImage = (ImageView) findViewById(R.id.ivLike);


    }

    /**
     * The title extra picks both the analytics label on the check tap and the text shown in the
     * title bar.
     */
    @Override
    protected void initData() {
        identifyId = getIntent().getStringExtra(KEY_IDENTIFY_ID);
        final String title = getIntent().getStringExtra(KEY_TITLE);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two titles log an event; any other title logs nothing but still opens
                // the popup.
                if ("我的朝花夕识".equals(title)) {
                    AppUtils2.logEvent(context, "me", "我的拍照_查看鉴定");
                } else if ("我的鉴定识花".equals(title)) {
                    AppUtils2.logEvent(context, "me", "我的鉴定_查看鉴定");
                }
                // The list is empty until loadDetail succeeds, so an early tap does nothing; after
                // success it always holds at least the placeholder entry.
                if (flowerItems != null && flowerItems.size() > 0) {
                    PopNameSelectShow.show(context, checkView, flowerItems, "",
                            new PopNameSelectShow.OnShowNameListener() {
                                @Override
                                public void onItemImageClick(int position, NameOption item) {
                                    // The image tap ignores only the placeholder, while the name
                                    // tap at the next handler also skips an empty name.
                                    if (!"未识别".equals(item.name)) {
                                        FlowerListAty.start(context, item.name);
                                    }
                                }

                                @Override
                                public void onItemNameClick(int position, NameOption item) {
                                    if (!TextUtils.isEmpty(item.name)&&!"未识别".equals(item.name)) {
                                        FlowerDetailAty.start(context,item.name);
                                    }
                                }
                            });
                }
            }
        });
        // The request is asynchronous, so the title is set before any detail arrives.
        loadDetail();
        titleView.setTitleText(title);
    }

    /**
     * Callers open this screen through this method, which puts both extras under the keys initData
     * reads.
     */
    public static void start(Activity activity, String identifyId,String headTitle) {
        Intent intent = new Intent(activity, MyCheckDetailActivity.class);
        intent.putExtra(KEY_IDENTIFY_ID, identifyId);
        intent.putExtra(KEY_TITLE, headTitle);
        activity.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }


    /**
     * Called from the like tap in showDetail with 1 to like or -1 to unlike; info is the same
     * flowerInfo object, so its updated likeStatus decides the next tap. Example: likeStatus 0, a
     * tap sends 1, success sets 1 and selects the icon; the next tap sends -1 and success sets 0.
     */
    private void setLike(String flowerId, final int likeValue, final FlowerInfo info) {


        ApiRequests.FlowerApi.likeFlower(flowerId, likeValue, new ResultCallback<String>() {
            @Override
            public void onStatus(int status) {

            }

            @Override
            public void onSuccess(String response) {
                // A likeValue of 1 marks the flower liked and any other value marks it not liked. The
                // icon changes only after the server reports success, so a failed request leaves
                // the previous state shown.
                if (likeValue == 1) {
                    info.likeStatus = 1;
                } else {
                    info.likeStatus = 0;
                }
                if (info.likeStatus == 0) {
                    likeImage.setSelected(false);
                } else {
                    likeImage.setSelected(true);
                }
            }
        });

    }


    private void loadDetail() {
        // The dialog cannot be cancelled by the user and is dismissed on both the success and the
        // status path below.
        LoadingDialog2.show(context);
        LoadingDialog2.setCancelable(false);
        ApiRequests.FlowerApi.getFlowerIdentifyInfo(identifyId, new ResultCallback<FlowerIdentifyInfo.IdentifyInfo>() {
            @Override
            public void onSuccess(final FlowerIdentifyInfo.IdentifyInfo info) {
                // Clearing first keeps a repeated load from doubling the list.
                flowerItems.clear();
                if (info != null) {
                    flowerInfo = info.flower;
                    if (info.identifiedList != null) {
                        flowerItems.addAll(info.identifiedList);
                    }
                    if (info.candidateList != null) {
                        flowerItems.addAll(info.candidateList);
                    }
                }

                // 列表中没有“未识别”时补上一项
                for (final NameOption f :flowerItems){
                    if ("未识别".equals(f.name)){
                         hasUnrecognized = true;
                    }
                }
                if (!hasUnrecognized) {
                    // The placeholder has id "-1" and value 0; both popup handlers ignore taps on
                    // its name.
                    NameOption  notRecognize =  new NameOption("-1", 0, "未识别");

                    flowerItems.add(notRecognize);
                }

                // uid stays 0 when there is no uploader, and the uid > 0 check then keeps the
                // delete action hidden.
                long uid = 0;
                if (info != null && info.flower != null && info.flower.publisher != null) {
                    uid = Long.valueOf(info.flower.publisher.userId);
                }
                // 当前用户是上传者时显示删除按钮
                if (uid > 0 && AppSession.getInstance().getUserInfo() != null && AppSession.getInstance().getUserInfo().userId == uid) {
                    titleView.setRightImage(R.drawable.trash_mini);
                    titleView.setRightText("删除");
                    // Deleting asks for confirmation first; "否" only closes the dialog.
                    titleView.setOnRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyCheckDetailActivity.this);
                            builder.setTitle("删除上传");
                            builder.setMessage("确定要删除这个图片吗？");
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // A status callback shows the failure toast, and success
                                        // shows a toast and closes this screen. An exception
                                        // raised while issuing the call is only printed, with no
                                        // toast.
                                        ApiRequests.FlowerApi.deleteIdentify(info.flower.flowerId, new ResultCallback<String>() {
                                            @Override
                                            public void onStatus(int i) {
                                                MyCheckDetailActivity.this.toast("删除失败");
                                            }

                                            @Override
                                            public void onSuccess(String s) {
                                                MyCheckDetailActivity.this.toast("删除成功");
                                                MyCheckDetailActivity.this.finish();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                }
                // The dialog is dismissed before the views are filled, and showDetail reads the
                // flowerInfo assigned above.
                LoadingDialog2.dismiss();
                showDetail();
            }

            @Override
            public void onStatus(int status) {
                // On a status callback only the dialog closes; the views stay empty and
                // flowerItems keeps its earlier contents.
                LoadingDialog2.dismiss();
            }
        });
    }


    private void showDetail() {
        if (flowerInfo != null) {

            // The city is prefixed only when the address does not already contain it. For example,
            // city "杭州" and address "西湖区" show "杭州西湖区", while "杭州市西湖区" is shown unchanged.
            if (!TextUtils.isEmpty(flowerInfo.address)) {
                addressView.setVisibility(View.VISIBLE);
                if (flowerInfo.address.contains(flowerInfo.city)) {
                    addressView.setText(flowerInfo.address);
                } else {
                    addressView.setText(flowerInfo.city + flowerInfo.address);
                }
            } else {
                addressView.setVisibility(View.GONE);
            }
            UserInfo userInfo = flowerInfo.publisher;
            // A detail with no uploader leaves the name and head image as they are.
            if (userInfo != null) {
                // The nickname is masked through StringUtils.maskName whenever
                // AppUtils2.isChinaMobile returns true for it.
                if (userInfo.nickname != null && AppUtils2.isChinaMobile(context, userInfo.nickname)) {
                    userNameView.setText(StringUtils.maskName(userInfo.nickname));
                } else {
                    userNameView.setText(userInfo.nickname);
                }
                // An empty avatar URL leaves the head image untouched, while a non-empty but
                // invalid one shows the default avatar.
                if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                    if (StringUtils.isValidUrl(userInfo.avatarUrl)) {
                        ImageLoaderUtils.getInstance().loadImage(userInfo.avatarUrl, headImage);
                    } else {
                        headImage.setImageResource(R.drawable.avatar);
                    }
                }
            }
            briefView.setText(flowerInfo.description);
            ImageLoaderUtils.getInstance().loadImage(flowerInfo.imageUrl, flowerImage);
            // For example, an identifyCount of 3 displays " 3人认定为".
            countView.setText(" " + flowerInfo.identifyCount + "人认定为");
            flowerNameView.setText(flowerInfo.flowerName);
            // A likeStatus of 0 shows the icon unselected, and any other value shows it selected,
            // matching the rule in setLike.
            if (flowerInfo.likeStatus == 0) {
                likeImage.setSelected(false);
            } else {
                likeImage.setSelected(true);
            }

            // The listener reads likeStatus at tap time, so it picks up the value setLike last
            // stored.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (flowerInfo.likeStatus == 0) {
                        AppUtils2.logEvent(context, "find", "发现_点赞");
                        setLike(flowerInfo.flowerId, 1, flowerInfo);
                    } else {
                        AppUtils2.logEvent(context, "find", "发现_取消点赞");
                        setLike(flowerInfo.flowerId, -1, flowerInfo);
                    }
                }
            });

            try {
                // substring(5) skips the four-digit year and the dash, and parseInt drops a
                // leading zero, so a month of "07" shows as 7. Any formatting or parsing exception
                // leaves timeView unchanged.
                String time = DateUtils.formatDate(flowerInfo.createTime, "yyyy-MM");
                int month = Integer.parseInt(time.substring(5, time.length()));
                timeView.setText("上传于" + month + "月");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flower name opens its detail page unless the name is empty or is the "未识别"
            // placeholder.
            flowerNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(flowerInfo.flowerName) && !"未识别".equals(flowerInfo.flowerName)) {
                        FlowerDetailAty.start(context, flowerInfo.flowerName);
                    }
                }
            });
        }
    }
}
