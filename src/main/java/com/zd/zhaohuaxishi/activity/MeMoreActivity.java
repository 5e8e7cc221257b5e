/*
 * Shows a grid of records passed in through the intent, titles it by type, and opens a record's
 * detail on tap. start serialises the list into the extras, and initData reads it back and binds
 * it with a BaseListAdapter.
 */
package com.zd.zhaohuaxishi.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;

import java.util.ArrayList;
import java.util.List;

import model.FlowerInfo;

/**
 * 个人中心一组的全部图片；type 1 是我的拍照，2 是我的鉴定
 */
public class MeMoreActivity extends BaseStatActivity {
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_FLOWERS = "KEY_FLOWERS";

    private GridView gridView;

    public static void start(Context context, int type, List<FlowerInfo> flowerList) {
        Intent intent = new Intent(context, MeMoreActivity.class);
        intent.putExtra(KEY_TYPE, type);
        // Copied into an ArrayList because the extra must be Serializable. A null list throws
        // here, and FlowerInfo must itself be Serializable for the extra to be written.
        intent.putExtra(KEY_FLOWERS, new ArrayList<>(flowerList));
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_me_more;
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.gvContent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        // A missing type counts as 1, and any value other than 1 gets the second title; title is
        // final so the click listener can use it.
        final String title = getIntent().getIntExtra(KEY_TYPE, 1) == 1 ? "我的朝花夕识" : "我的鉴定识花";
        ((CustomTitleView) findViewById(R.id.customTitleView)).setTitleText(title);
        // The cast is unchecked, which is why initData suppresses the warning.
        List<FlowerInfo> flowers = (List<FlowerInfo>) getIntent().getSerializableExtra(KEY_FLOWERS);
        gridView.setAdapter(new BaseListAdapter<FlowerInfo>(context, flowers) {
            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent, final FlowerInfo item) {
                // Recycled cells are reused, and only a fresh cell is inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_me_grid, parent, false);
                }
                ImageLoaderUtils.getInstance().loadImage(item.imageUrl, (ImageView) findChildView(convertView, R.id.ivPic));
                ((TextView) findChildView(convertView, R.id.text)).setText(item.flowerName);
                // The listener is set again on every bind, so a reused cell opens its current
                // item, not the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyCheckDetailActivity.start(MeMoreActivity.this, item.flowerId, title);
                    }
                });
                return convertView;
            }
        });
    }
}
