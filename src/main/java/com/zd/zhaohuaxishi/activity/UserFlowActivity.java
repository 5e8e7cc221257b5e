/*
 * Shows one user's profile header and a paged list of the posts they published or identified,
 * loaded from the server. start passes the user id as an extra; initData reads it, requests the
 * user's detail, fills userInfo and the header, then calls loadFlows for page 1. Each pull-up at
 * the list end raises page and loads 15 more, appending them to flows, the list the adapter reads.
 * fitListViewHeight then resizes the ListView to hold all its rows. FlowAdapter reads userInfo for
 * each row's name, avatar and wording, so the rows depend on the detail request having filled it.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;

import model.FlowerInfo;
import model.UserInfo;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import de.greenrobot.event.EventBus;

import util.DateUtils;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserFlowActivity extends BaseStatActivity implements View.OnClickListener {

    /**
     * Intent extra key under which start stores the user id and initData reads it back.
     */
    public final static String USER_ID_EXTRA = "KEY_USER_ID";

    private LinearLayout backLayout;
    private RoundImageView headImage;
    private TextView nameText;
    private TextView countText;
    private PullToRefreshScrollView refreshLayout;

    private ListView listView;
    private FlowAdapter flowAdapter;
    /**
     * One-based page number sent to the server; pull-up raises it before loading.
     */
    private int page = 1;
    /**
     * The same list instance is handed to each FlowAdapter, so loadFlows changes it in place and
     * then notifies the adapter.
     */
    private List<FlowerInfo> flows = new ArrayList<>();

    private String userId;
    /**
     * Filled from the detail response; FlowAdapter compares its userId with each post's publisher
     * and shows its nickname and avatar on every row.
     */
    private UserInfo userInfo = new UserInfo();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so the bus holds no reference to a
        // finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FlowerEvent event) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_flow;
    }

    @Override
    protected void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        headImage = (RoundImageView) findViewById(R.id.ivHead);
        nameText = (TextView) findViewById(R.id.tvName);
        countText = (TextView) findViewById(R.id.tvCount);
        backLayout.setOnClickListener(this);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.gvContent);
        listView = (ListView) findViewById(R.id.lvContent);
    }

    @Override
    protected void initData() {
        // Only pulling at the end of the list starts a load, which onPullUpToRefresh handles as
        // the next page.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                loadFlows();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page++;
                loadFlows();
            }
        });
        // An adapter is attached right away so the list has one before the detail request returns.
        flowAdapter = new FlowAdapter(this, flows);
        listView.setAdapter(flowAdapter);

        userId = getIntent().getStringExtra(USER_ID_EXTRA);
        // The first page of posts is requested only from this success callback, after userInfo has
        // been filled for the adapter.
        ApiRequests.FlowerApi.getUserDetail(userId, new ResultCallback<UserDetail.UserInfo>() {
            @Override
            public void onSuccess(UserDetail.UserInfo data) {
                // The id is narrowed to int to match userInfo.userId, which getItemView compares
                // with each publisher's id.
                userInfo.userId = (int) data.userId;
                userInfo.nickname = data.nickname;
                userInfo.avatarUrl = data.avatarUrl;

                if (StringUtils.isNotEmpty(data.avatarUrl)) {
                    ImageLoaderUtils.getInstance().loadImage(data.avatarUrl, headImage);
                } else {
                    headImage.setImageResource(R.drawable.avatar);
                }
                String name = data.nickname;
                if (StringUtils.needsFormatting(name)) {
                    name = StringUtils.formatNickname(name);
                }
                // An empty name leaves whatever text the layout already shows.
                if (!TextUtils.isEmpty(name)) {
                    nameText.setText(name);
                }
                // For example 3 posts and 5 identifications give the label 发布:3,鉴定:5.
                countText.setText("发布:" + data.photoCount + ",鉴定:" + data.identifyCount);

                // A new adapter over the same flows list replaces the one from initData; loadFlows
                // then fills it.
                flowAdapter = new FlowAdapter(context, flows);
                listView.setAdapter(flowAdapter);
                loadFlows();
            }

            @Override
            public void onStatus(int status) {
            }
        });
    }

    private void loadFlows() {
        // Requests 15 posts for the current value of page.
        ApiRequests.FlowerApi.getUserFlowHistory(userId, 15, page, new ResultCallback<ArrayList<FlowerInfo>>() {
            @Override
            public void onSuccess(ArrayList<FlowerInfo> data) {
                // Page 1 replaces the list and later pages append; for example after pages 1 and 2
                // of 15 each, flows holds 30 items.
                if (page == 1) {
                    flows.clear();
                }
                // A null or empty page adds nothing but still refreshes the list and stops the
                // indicator.
                if (data != null && data.size() > 0) {
                    flows.addAll(data);
                }
                flowAdapter.notifyDataSetChanged();
                // The height is recomputed after each change so the ListView shows every loaded
                // row.
                fitListViewHeight(listView);
                // The listener is set again on each load; it hands the whole flows list and the
                // tapped position to IdentifyListActivity.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        IdentifyListActivity.launchAt(UserFlowActivity.this, flows, position);
                    }
                });
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onStatus(int status) {
                // Any failure status also stops the refresh indicator, so the view is not left
                // spinning. A failed later page is asked for again at the next pull.
                if (page > 1) {
                    page--;
                }
                refreshLayout.onRefreshComplete();
            }
        });
    }

    /**
     * Opens this screen for the given user; the id travels in USER_ID_EXTRA to initData.
     */
    public static void start(Activity ctx, String userId) {
        Intent intent = new Intent(ctx, UserFlowActivity.class);
        intent.putExtra(USER_ID_EXTRA, userId);
        ctx.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            default:
                break;
        }
    }

    //根据所有子项的高度设置ListView的高度
    public void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight = totalHeight + listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Inner, not static, so each row can read the enclosing activity's userInfo.
     */
    public class FlowAdapter extends BaseListAdapter<FlowerInfo> {
        public FlowAdapter(Context context, List<FlowerInfo> data) {
            super(context, data);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent, FlowerInfo data) {
            // A recycled row view is reused, but its child views are looked up again on every
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_flow, null);
            }
            TextView text;
            TextView msg;
            ImageView image;
            ImageView userImage;
            TextView userName;
            TextView postTime;

            // 花卉展示
            ImageView flowerImage1;
            ImageView flowerImage2;
            ImageView flowerImage3;
            TextView flower1;
            TextView flower2;
            TextView flower3;

            text = (TextView) convertView.findViewById(R.id.text);
            msg = (TextView) convertView.findViewById(R.id.msg);
            image = (ImageView) convertView.findViewById(R.id.image);
            userImage = (ImageView) convertView.findViewById(R.id.userImage);
            userName = (TextView) convertView.findViewById(R.id.userName);
            postTime = (TextView) convertView.findViewById(R.id.postTime);

            flowerImage1 = (ImageView) convertView.findViewById(R.id.flowerImage1);
            flower1 = (TextView) convertView.findViewById(R.id.flower1);

            flowerImage2 = (ImageView) convertView.findViewById(R.id.flowerImage2);
            flower2 = (TextView) convertView.findViewById(R.id.flower2);

            flowerImage3 = (ImageView) convertView.findViewById(R.id.flowerImage3);
            flower3 = (TextView) convertView.findViewById(R.id.flower3);

            // A row whose publisher is not this profile's user reads as identifying that
            // publisher's picture; otherwise it reads as publishing one.
            if (userInfo.userId != data.publisher.userId) {
                // The nickname is HTML-escaped before Html.fromHtml so characters such as < or &
                // in it show as text instead of being read as markup.
                String publisherName = data.publisher.nickname == null ? null : TextUtils.htmlEncode(data.publisher.nickname);
                msg.setText(Html.fromHtml(" 鉴定了 <b>" + publisherName + "</b> 发布的图片"));
            } else {
                msg.setText(Html.fromHtml(" 发布了图片"));
            }
            // When the description already contains the title, the title is left out so it is not
            // shown twice.
            // A missing title or description counts as empty.
            String title = data.flowerName == null ? "" : data.flowerName;
            String description = data.description == null ? "" : data.description;
            // For example flowerName 月季 with description 月季花开 shows just 月季花开, while description
            // 很美 shows 月季很美. An empty title is contained in any description, so then only the
            // description shows.
            if (description.contains(title)) {
                text.setText(description);
            } else {
                text.setText(title + description);
            }

            ImageLoaderUtils.getInstance().loadImage(data.imageUrl, image);
            // The row's name and avatar are the profile owner's, not the publisher's.
            userName.setText(userInfo.nickname == null ? null : userInfo.nickname.trim());
            // A createTime that cannot be formatted leaves the date empty instead of failing the
            // whole row.
            try {
                // createTime is shown as year-month-day only, without the time of day.
                postTime.setText(DateUtils.formatDate(data.createTime, "yyyy-MM-dd"));
            } catch (Exception e) {
                postTime.setText("");
                e.printStackTrace();
            }
            ImageLoaderUtils.getInstance().loadImage(userInfo.avatarUrl, userImage);
            // 显示花卉信息
            if (data.candidates != null) {
                // A post may have fewer than three candidates; the missing ones show no name or picture.
                int count = data.candidates.size();
                // Each present candidate shows as name(description), such as 玫瑰(蔷薇科); with count 1
                // only the first slot is filled and the other two get empty text.
                flower1.setText(count > 0 ? data.candidates.get(0).name + "(" + data.candidates.get(0).description + ")" : "");
                ImageLoaderUtils.getInstance().loadImage(count > 0 ? data.candidates.get(0).imageUrl : null, flowerImage1);

                flower2.setText(count > 1 ? data.candidates.get(1).name + "(" + data.candidates.get(1).description + ")" : "");
                ImageLoaderUtils.getInstance().loadImage(count > 1 ? data.candidates.get(1).imageUrl : null, flowerImage2);

                flower3.setText(count > 2 ? data.candidates.get(2).name + "(" + data.candidates.get(2).description + ")" : "");
                ImageLoaderUtils.getInstance().loadImage(count > 2 ? data.candidates.get(2).imageUrl : null, flowerImage3);
            }
            return convertView;
        }
    }
}
