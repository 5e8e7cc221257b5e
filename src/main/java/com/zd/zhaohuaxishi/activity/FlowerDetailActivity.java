/*
 * Shows the details for the flower named by the "name" extra and lets the user send feedback about
 * it. A title-bar button opens FeedbackDialog, and the submitted text goes to addSuggestion with
 * the flower name in brackets in front. getFlowerDetail fills the description, image, taxonomy,
 * growing needs and a grid of related flowers; tapping these opens the image list, the wiki page
 * or the identify list. A second grid lists nearby recent sightings: loadData requests pages of 9
 * using a location stored in prefs, and each pull-up increments page and appends to the flowers
 * list that the adapter shows.
 */
package com.zd.zhaohuaxishi.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;

import model.FlowerInfo;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zd.api.msg.user.AddSuggest;
import com.zd.api.msg.user.FlowerDetail;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.FeedbackDialog;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog2;

import util.CharSequenceUtils;
import util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 花详情
 */
public class FlowerDetailActivity extends BaseStatActivity {
    private PullToRefreshScrollView refreshScrollView;
    private GridView gridView;
    /**
     * Wraps the flowers list itself, so changing flowers and calling notifyDataSetChanged is
     * enough to redraw the grid.
     */
    private RecommendAdapter adapter;

    private String flowerName;

    /**
     * Shared by the adapter and the grid's click handler. It is cleared only when page 1 loads and
     * is appended to on later pages.
     */
    private List<FlowerInfo> flowers = new ArrayList<>();

    /**
     * One-based page number, changed by the refresh callbacks before each request. It is not
     * rolled back when a request fails or returns nothing.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flower_detail;
    }

    @Override
    protected void initViews() {
        // Read first because the feedback text, the detail request and loadData all depend on it.
        flowerName=getIntent().getStringExtra("name");
        CustomTitleView titleView = (CustomTitleView) findView(R.id.title);
        titleView.getRightButton().setVisibility(View.VISIBLE);
        titleView.setRightText("反馈");
        titleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialog dialog=new FeedbackDialog(activity, new FeedbackDialog.SubmitListener() {
                    @Override
                    public void onSubmit(String content) {
                        if(!CharSequenceUtils.isEmpty(content)){
                            // Empty feedback is dropped. Otherwise the name goes in front in
                            // brackets, so "Lily" with "nice" is sent as "[Lily]nice".
                            ApiRequests.FlowerApi.addSuggestion("["+flowerName+"]"+content, new ResultCallback<AddSuggest.Data>() {
                                @Override
                                public void onSuccess(AddSuggest.Data result) {
                                    // The toast appears only when the server returns a positive
                                    // id; the dialog is dismissed on success and on failure.
                                    if (result != null && result.id > 0) {
                                        toast("反馈已发送");
                                    }
                                    LoadingDialog2.dismiss();
                                }

                                @Override
                                public void onStatus(int statusCode) {
                                    LoadingDialog2.dismiss();
                                }
                            });
                        }
                    }
                });
                dialog.setButtonText("发送","取消");
                dialog.show("请留下您的宝贵意见，帮助我们改进","反馈");
            }
        });

        ApiRequests.FlowerApi.getFlowerDetail(flowerName, new ResultCallback<FlowerDetail.Data>() {
            @Override
            public void onSuccess(final FlowerDetail.Data detail) {
                // The views are looked up inside the callback because the detail request starts
                // before initViews finishes.
                TextView description=(TextView) findViewById(R.id.content);
                ImageView poi=(ImageView) findViewById(R.id.imageViewPOI);
                TextView classify=(TextView)findViewById(R.id.classify);
                TextView feature=(TextView) findViewById(R.id.feature);
                CustomTitleView titleView= (CustomTitleView) findView(R.id.title);
                titleView.setTitleText(detail.name);

                // The short summary is preferred; the full description is shown only when the
                // summary is empty.
                if(CharSequenceUtils.isEmpty(detail.summary)){
                    description.setText(detail.description);
                }else {
                    description.setText(detail.summary);
                }

                ImageLoaderUtils.getInstance().loadImage(detail.imageUrl, poi);
                // The image opens the related-image list. The description, taxonomy and features
                // all open the wiki page for the name the server returns.
                poi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowerListAty.start(activity,detail.name);
                    }
                });
                description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowerDetailAty.start(activity,detail.name);
                    }
                });
                classify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowerDetailAty.start(activity,detail.name);
                    }
                });
                feature.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowerDetailAty.start(activity,detail.name);
                    }
                });

                // A null field is concatenated as the text "null", because Java string
                // concatenation converts a null reference that way.
                classify.setText("学名：" + detail.scientificName + "\n科    ：" + detail.family + "\n属    ：" + detail.genus);
                feature.setText("日照：" + detail.sunlight + "\n寿命：" + detail.lifespan + "\n水分：" + detail.water + "\n土壤：" + detail.soil);

                // The related section and its title stay hidden unless the list has at least one
                // flower; relatedFlowers is assumed to be non-null.
                if(detail.relatedFlowers.size()>0){
                    ((TextView)findViewById(R.id.gwviewtitle)).setVisibility(View.VISIBLE);
                    GridView gwview=(GridView)findViewById(R.id.gwview);
                    gwview.setAdapter(new RecommendWithPrefixAdapter(FlowerDetailActivity.this,detail.relatedFlowers));
                    gwview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The whole related list and the tapped position are passed, so the
                            // next screen can start at that flower.
                            IdentifyListActivity.launchAt(FlowerDetailActivity.this, detail.relatedFlowers, position);
                        }
                    });
                }
            }

            // A failed detail request leaves the layout's default text and image in place.
            @Override
            public void onStatus(int statusCode) {

            }
        });

        refreshScrollView=(PullToRefreshScrollView)findViewById(R.id.gvContent);
        gridView = (GridView) findViewById(R.id.gview);
    }

    @Override
    protected void initData() {

        // PULL_FROM_END means the list is extended by pulling up at the bottom, which drives
        // onPullUpToRefresh.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // page is advanced before the request, so pulling up from page 1 requests page 2.
                page++;
                loadData();
            }
        });

        adapter = new RecommendAdapter(this, flowers);
        gridView.setAdapter(adapter);

        // The first load runs with page still 1, which fills the grid from empty.
        loadData();
    }

    private void loadData() {
        // Location values are stored as strings. The defaults are the city text shown and "0" for
        // latitude and longitude, and a stored value that is not numeric makes Double.valueOf
        // throw NumberFormatException.
        final String city= PrefsUtils.getString(activity, "KEY_LOC_CITY","地球");
        final double latitude= Double.valueOf(PrefsUtils.getString(activity, "KEY_LOC_LAT", "0"));
        final double longitude= Double.valueOf(PrefsUtils.getString(activity, "KEY_LOC_LNG", "0"));
        // Requests 9 items per page for this flower near the stored coordinates.
        ApiRequests.FlowerApi.getRecentFlowerDetails(latitude, longitude, flowerName, city, page, 9, new ResultCallback<ArrayList<FlowerInfo>>() {
            @Override
            public void onSuccess(ArrayList<FlowerInfo> result) {
                // A null or empty page leaves the list as it was, so pulling past the last page
                // keeps the existing items while page keeps growing.
                if (result != null && result.size() > 0) {
                    // Page 1 replaces the contents and later pages append; two full pages give 18
                    // items.
                    if(page==1){
                        flowers.clear();
                    }
                    if(result.size()>0) {
                        flowers.addAll(result);
                    }

                    // The listener reads flowers when a cell is tapped, so it always indexes the
                    // current list.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            IdentifyListActivity.launchAt(FlowerDetailActivity.this, flowers, position);
                        }
                    });
                }
                // Runs whether or not data arrived, so the pull-up spinner always stops.
                adapter.notifyDataSetChanged();
                refreshScrollView.onRefreshComplete();
            }

            @Override
            public void onStatus(int statusCode) {
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Shows each flower's name and image, reusing the recycled cell view when one is given.
     */
    private class RecommendAdapter extends BaseListAdapter<FlowerInfo> {

        public RecommendAdapter(Context context, List<FlowerInfo> list) {
            super(context, list);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent, FlowerInfo data) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_recommend, null);
            }

            TextView title = (TextView) convertView.findViewById(R.id.text);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);

            title.setText(data.flowerName);

            ImageLoaderUtils.getInstance().loadImage(data.imageUrl,image);

            return convertView;
        }
    }

    /**
     * Same cell layout as RecommendAdapter, but the title joins prefix and name with no separator.
     */
    private class RecommendWithPrefixAdapter extends BaseListAdapter<FlowerInfo> {

        public RecommendWithPrefixAdapter(Context context, List<FlowerInfo> list) {
            super(context, list);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent, FlowerInfo data) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_recommend, null);
            }

            TextView title = (TextView) convertView.findViewById(R.id.text);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            title.setText(data.prefix + data.flowerName);

            ImageLoaderUtils.getInstance().loadImage(data.imageUrl,image);

            return convertView;
        }
    }
}
