/*
 * Shows the result of one identification, using the "identify_id" extra, through three requests,
 * each started from the previous one's success callback. The flower's name, description and image
 * fill the top, and its coordinates are sent to getGeoInfo for place details. When that place has
 * an address, its details, visitor and upload counts and an image are shown, and the place's
 * flowers fill a grid. The failure callbacks are empty, so a failed step leaves its views, and
 * every later step, unset.
 */
package com.zd.zhaohuaxishi.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiRequests;
import api.ResultCallback;

import model.FlowerInfo;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.api.msg.user.FlowerIdentifyInfo;
import com.zd.api.msg.user.GeoInfoReq;
import com.zd.api.msg.user.PoiDetail;
import com.zd.zhaohuaxishi.R;

import util.CharSequenceUtils;

import java.util.List;

public class RecognizeFinishActivity extends BaseStatActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_recognize_finish;
    }

    @Override
    protected void initViews() {

        // All loading happens here rather than in initData, which is empty.
        String userPlantId = getIntent().getStringExtra("identify_id");
        CustomTitleView customTitleView = findView(R.id.title);
        customTitleView.setTitleText("识别完成");

        ApiRequests.FlowerApi.getFlowerIdentifyInfo(userPlantId, new ResultCallback<FlowerIdentifyInfo.IdentifyInfo>() {
            @Override
            public void onSuccess(final FlowerIdentifyInfo.IdentifyInfo flowerIdentifyInfo) {
                TextView flowerNameView = (TextView) findViewById(R.id.flowerName);
                TextView flowerDetailView = (TextView) findViewById(R.id.flowerDetail);
                ImageView imageView = (ImageView) findViewById(R.id.imageViewFlower);

                flowerNameView.setText(flowerIdentifyInfo.flower.flowerName);
                flowerDetailView.setText(flowerIdentifyInfo.flower.description);

                ImageLoaderUtils.getInstance().loadImage(flowerIdentifyInfo.flower.imageUrl, imageView);

                // Tapping the description opens the flower's detail page by flower name.
                flowerDetailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowerDetailAty.start(context, flowerIdentifyInfo.flower.flowerName);
                    }
                });

                // Nested in the first callback, so it starts only after the identification info
                // has arrived, using that flower's coordinates.
                ApiRequests.FlowerApi.getGeoInfo(flowerIdentifyInfo.flower.latitude, flowerIdentifyInfo.flower.longitude, new ResultCallback<GeoInfoReq.Response>() {
                    @Override
                    public void onSuccess(final GeoInfoReq.Response geoInfo) {
                        TextView poiNameView = (TextView) findViewById(R.id.poiName);
                        TextView poiDetailView = (TextView) findViewById(R.id.poiDetail);
                        TextView userCountView = (TextView) findViewById(R.id.textViewUserCount);
                        TextView flowerCountView = (TextView) findViewById(R.id.textViewFlowerCount);
                        ImageView poiImageView = (ImageView) findViewById(R.id.imageViewPOI);

                        // An empty address hides the whole place section, and the place-detail
                        // request below is never made, because it sits in the else branch.
                        if (TextUtils.isEmpty(geoInfo.address)) {
                            //poi detail is empty, hide the poi layout
                            findView(R.id.poiLayout).setVisibility(View.GONE);
                        } else {
                            //poi detail is not empty
                            //show poi detail
                            if (CharSequenceUtils.isEmpty(geoInfo.detail)) {
                                // With no detail text, the address takes its place and is
                                // centered.
                                poiDetailView.setText(geoInfo.address);
                                poiDetailView.setGravity(Gravity.CENTER);
                            } else {
                                poiDetailView.setText(geoInfo.detail);
                            }
                            // The spaces pad the text inside its row. Example: visitorCount 12
                            // shows "      12人来过".
                            userCountView.setText("      " + geoInfo.visitorCount + "人来过");
                            flowerCountView.setText((geoInfo.uploadCount) + "张上传      ");

                            // Without a place photo, a Baidu static map image is loaded, centered
                            // at zoom 14 on the place with a marker on it, longitude before
                            // latitude; poiName is left unset in this branch.
                            if (CharSequenceUtils.isEmpty(geoInfo.photoUrl)) {
                                //使用地图截图
                                String url = "http://api.map.baidu.com/staticimage/v2?ak=YOUR_BAIDU_MAP_AK&center=" + geoInfo.longitude + "," + geoInfo.latitude + "&zoom=14&markers=" + geoInfo.longitude + "," + geoInfo.latitude;
                                ImageLoaderUtils.getInstance().loadImage(url, poiImageView);
                            } else {
                                //显示默认poi位置--add poi name
                                poiNameView.setText(geoInfo.address);
                                //poi有照片
                                ImageLoaderUtils.getInstance().loadImage(geoInfo.photoUrl, poiImageView);
                            }

                            // The place image opens PoiDetailActivity with the place's city and
                            // address as extras.
                            poiImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("city", geoInfo.city);
                                    intent.putExtra("address", geoInfo.address);
                                    intent.setClass(context, PoiDetailActivity.class);
                                    startActivity(intent);
                                }
                            });//进入到poi详情页面
                            // Asks for page 1 of the place's details by city and address.
                            ApiRequests.FlowerApi.getPoiDetail(geoInfo.city, geoInfo.address, 1, new ResultCallback<PoiDetail.Response>() {
                                @Override
                                public void onSuccess(final PoiDetail.Response poiDetail) {
                                    //加载列表信息
                                    GridView gv = (GridView) findViewById(R.id.gview);
                                    //最多显示9张
                                    int itemCount = Math.min(9, poiDetail.flowers.size());
                                    // Math.min keeps subList in range: 4 flowers give subList(0,
                                    // 4), and 15 give the first 9.
                                    gv.setAdapter(new RecommendAdapter(RecognizeFinishActivity.this, poiDetail.flowers.subList(0, itemCount)));
                                    // Every grid cell opens the same place page; the tapped
                                    // position is not used.
                                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            Intent intent = new Intent();
                                            intent.putExtra("city", poiDetail.city);
                                            intent.putExtra("address", poiDetail.address);
                                            intent.setClass(context, PoiDetailActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                }

                                @Override
                                public void onStatus(int i) {

                                }
                            });
                        }

                    }

                    @Override
                    public void onStatus(int i) {

                    }
                });


            }

            @Override
            public void onStatus(int i) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Fills each grid cell with a flower's name and image.
     */
    private class RecommendAdapter extends BaseListAdapter<FlowerInfo> {
        public RecommendAdapter(Context context, List<FlowerInfo> data) {
            super(context, data);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent, FlowerInfo flowerInfo) {
            // A recycled cell is reused as is; a new one is inflated only when the grid has none
            // to give.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_recommend, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.text);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            textView.setText(flowerInfo.flowerName);
            //load image
            ImageLoaderUtils.getInstance().loadImage(flowerInfo.imageUrl, imageView);
            return convertView;
        }
    }
}
