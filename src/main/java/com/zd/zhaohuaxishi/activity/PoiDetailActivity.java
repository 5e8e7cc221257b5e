/*
 * Shows the flowers uploaded at one place. The caller must put "city" and "address" in the intent;
 * the address becomes the title, and both go to the server. When the detail arrives, the title
 * gets a map button and the flowers fill a grid of name-and-image cells. A failed request is
 * ignored, leaving an empty grid and no map button.
 */
package com.zd.zhaohuaxishi.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.api.msg.user.PoiDetail;
import com.zd.zhaohuaxishi.R;

import api.ApiRequests;
import api.ResultCallback;
import model.FlowerInfo;
import util.PrefsUtils;

/**
 * 地点详情（extras "city"、"address"）：在这里上传的花的网格
 */
public class PoiDetailActivity extends BaseStatActivity {
    private CustomTitleView titleView;
    private GridView gridView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poi_detail;
    }

    @Override
    protected void initViews() {
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);
        gridView = (GridView) findViewById(R.id.gvContent);
    }

    @Override
    protected void initData() {
        String city = getIntent().getStringExtra("city");
        String address = getIntent().getStringExtra("address");
        titleView.setTitleText(address);
        // The 1 is passed through unchanged; the returned detail's flowers list feeds both the map
        // button and the grid.
        ApiRequests.FlowerApi.getPoiDetail(city, address, 1, new ResultCallback<PoiDetail.Response>() {
            @Override
            public void onSuccess(PoiDetail.Response poiDetail) {
                // 地图按钮：这里的花在地图上，距离从保存的位置算
                titleView.setRightImage(R.drawable.finds);
                titleView.setRightText("地图");
                titleView.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The saved location is stored as strings; when a key is absent, the "0"
                        // default parses to 0.0. A stored value that is not a number makes
                        // Double.valueOf throw at click time.
                        FlowerPoiMapActivity.start(context, Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LAT", "0")),
                                Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LNG", "0")), poiDetail.flowers, 0);
                    }
                });
                // Cells use item_recommend, inflated only when no recycled view is given, and the
                // image loader fills each picture from the flower's URL.
                gridView.setAdapter(new BaseListAdapter<FlowerInfo>(context, poiDetail.flowers) {
                    @Override
                    protected View getItemView(int position, View convertView, ViewGroup parent, FlowerInfo flower) {
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.item_recommend, parent, false);
                        }
                        ((TextView) convertView.findViewById(R.id.text)).setText(flower.flowerName);
                        ImageLoaderUtils.getInstance().loadImage(flower.imageUrl, (ImageView) convertView.findViewById(R.id.image));
                        return convertView;
                    }
                });
            }

            @Override
            public void onStatus(int status) {
            }
        });
    }
}
