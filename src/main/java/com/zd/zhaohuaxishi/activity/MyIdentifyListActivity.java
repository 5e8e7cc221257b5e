/*
 * Shows the signed-in user's identified flowers in a pull-to-refresh grid and fetches them from
 * the server 20 at a time. On start it fills the grid from the IdentifyDao cache, showing a
 * loading dialog only when the cache is empty, then requests page 1. Pull-down sets pageNo back to
 * 1 and pull-up increments it before each request. The callback clears the shared items list on
 * page 1, caches that page, appends the results and refreshes the adapter; a failed request rolls
 * pageNo back. The title's right button logs out after confirmation by clearing the session's
 * token and user info.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;

import model.FlowerInfo;

import dao.IdentifyDao;
import app.account.UserAccount;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zd.base.AppUtils;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.ConfirmDialog;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog2;
import com.zd.zhaohuaxishi.application.AppSession;

import util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MyIdentifyListActivity extends BaseStatActivity implements OnClickListener {
    private CustomTitleView titleView;
    private LinearLayout headLayout;
    private PullToRefreshGridView pullRefreshGrid;
    private GridView gridView;
    private IdentifyListAdapter adapter;
    private int pendingIndex;
    private int pendingCount;
    /**
     * Passed to the adapter in initData; every load changes this list in place and then notifies
     * the adapter, rather than assigning a new list.
     */
    private List<FlowerInfo> items = new ArrayList<>();
    /**
     * One-based page number sent with each request; page 1 means the list is replaced, and any
     * higher page means results are appended.
     */
    private int pageNo = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_identify_list;
    }

    @Override
    protected void initViews() {
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);
        headLayout = (LinearLayout) findViewById(R.id.llHead);
        pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.gvContent);
        gridView = pullRefreshGrid.getRefreshableView();
        // BOTH enables the pull-down and the pull-up callbacks that initData wires to reloading
        // and paging.
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);

        titleView.setTitleText("我的朝花夕识");
        titleView.getRightButton().setVisibility(View.VISIBLE);
        titleView.getRightButton().setText("退出");
        gridView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (items != null && items.size() > 0) {

                }
            }
        });
        titleView.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.create(context, v, "确定退出登录？", new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                // Both the token and the user info are cleared before the screen
                                // closes, so the session holds neither afterwards.
                                AppSession.getInstance().setToken(null);
                                AppSession.getInstance().setUserInfo(null);
                                finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * Requests page pageNo, with 20 items per page, for userId. The caller must set pageNo first,
     * because the callback reads it again to decide whether to clear the list or roll the page
     * back.
     */
    private void loadIdentifications(String userId) {
        ApiRequests.FlowerApi.getMyIdentifications(userId, 20,pageNo, new ResultCallback<ArrayList<FlowerInfo>>() {
            @Override
            public void onSuccess(ArrayList<FlowerInfo> flowers) {
                if (flowers != null) {
                    //第一页，清除
                    if (pageNo==1) {
                        // Clearing only on page 1 means a pull-down replaces whatever the cache
                        // had shown, while later pages append.
                        items.clear();
                        if (flowers.size() > 0) {
                            try {
                                for (FlowerInfo flower : flowers) {
                                    // Each flower is stamped with the current user's id as a
                                    // string before caching. If getUserInfo() returns null, this
                                    // throws and the catch below handles it, so the page is still
                                    // shown but not saved.
                                    flower.userId=AppSession.getInstance().getUserInfo().userId+"";
                                }
                                IdentifyDao.getInstance().saveAll(flowers);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // An empty page leaves the list as it is, or empty if it was page 1. The
                    // header stays hidden unless an earlier load made it visible.
                    if (flowers.size() > 0) {
                        headLayout.setVisibility(View.VISIBLE);
                        items.addAll(flowers);
                    }
                    adapter.notifyDataSetChanged();
                }

                // The refresh animation and the dialog end whether or not flowers was null.
                pullRefreshGrid.onRefreshComplete();

                LoadingDialog2.dismiss();
            }

            @Override
            public void onStatus(int status) {
                // A failed later page is asked for again at the next pull.
                if (pageNo > 1) {
                    pageNo--;
                }
                pullRefreshGrid.onRefreshComplete();
                LoadingDialog2.dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        //1、初始化数据
        adapter = new IdentifyListAdapter(context, items);
        pullRefreshGrid.setAdapter(adapter);


        // Cached rows are shown as soon as any exist. The dialog appears only when the cache is
        // null or empty. For example, 12 cached flowers appear with no dialog, and page 1 from the
        // server later replaces them.
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FlowerInfo> dataLst=IdentifyDao.getInstance().queryAll();
                    if(dataLst==null||dataLst.size()==0){
                        LoadingDialog2.show(context);
                    }

                    if (dataLst != null && dataLst.size() > 0) {
                        items.clear();
                        items.addAll(dataLst);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loadIdentifications(UserAccount.getInstance().getUserId());
        // Pull-down starts again from page 1, and pull-up moves to the next page. For example,
        // after pages 1 and 2 a pull-up asks for page 3; if that fails, onStatus sets pageNo back
        // to 2.
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageNo=1;
                loadIdentifications(UserAccount.getInstance().getUserId());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageNo++;
                loadIdentifications(UserAccount.getInstance().getUserId());
            }
        });
    }

    /**
     * Opens this screen from the given activity with no extras.
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, MyIdentifyListActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    /**
     * Binds each FlowerInfo to a grid cell, reusing convertView when the grid passes one in.
     */
    public class IdentifyListAdapter extends BaseListAdapter<FlowerInfo> {

        public IdentifyListAdapter(Context context, List<FlowerInfo> data) {
            super(context, data);
        }

        @Override
        protected View getItemView(int position, final View convertView, ViewGroup parent, final FlowerInfo item) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_my_identify, null);
            }
            ImageView ivFlower = findChildView(view, R.id.ivFlower);
            TextView tvName = findChildView(view, R.id.tvName);
            TextView tvAddress = findChildView(view, R.id.tvAddress);
            TextView tvPraise = findChildView(view, R.id.tvPraise);

            ImageLoaderUtils.getInstance().loadImage(item.imageUrl, ivFlower);
            tvName.setText(item.flowerName);

            try {
                // Shows the creation time as month/day, followed by the address. If formatting
                // throws, the exception is caught, and a reused cell keeps the text from its
                // earlier row.
                tvAddress.setText(DateUtils.formatDate(item.createTime, "MM/dd") + "摄于" + item.address);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The count is turned into a string because setText with an int would be read as a
            // resource id.
            tvPraise.setText(item.identifyCount + "");

            ivFlower.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            tvName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item parameter is final, so each listener opens the detail screen for
                    // its own row's flower name.
                    FlowerDetailAty.start(MyIdentifyListActivity.this.context,item.flowerName);
                }
            });

            return view;
        }
    }

}
