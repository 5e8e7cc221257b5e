/*
 * Full-screen pager of flower images. start packs the list of image paths, the start index and a
 * source flag into the Intent. initViews reads them back, sets the title by source and shows the
 * pager at the given index. The adapter inflates one page per path, loads its image and removes
 * the view when the pager discards it.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoviewActivity extends BaseStatActivity {
    /**
     * Intent extra keys shared by start and initViews.
     */
    public static final String EXTRA_FROM_WHERE="KEY_FROM_WHERE";
    public static final String EXTRA_FLOWERS="KEY_FLOWERS";
    public static final String EXTRA_POSITION="KEY_POSITION";

    public static final int FROM_MY_IDENTIFY=1;
    public static final int FROM_DISCOVER=2;



    private CustomTitleView titleView;
    PhotoPagerAdapter adapter;
    ViewPager viewPager;


    private List<String> flowerPaths=new ArrayList<>();



    /**
     * The path list is cast to Serializable here and cast back to ArrayList in initViews. Passing
     * an ArrayList makes both casts hold.
     */
    public static void start(Activity activity, List<String> flowerPaths,int index, int fromWhere) {
        Intent intent=new Intent(activity,PhotoviewActivity.class);
        intent.putExtra(EXTRA_FLOWERS, (Serializable) flowerPaths);
        intent.putExtra(EXTRA_POSITION,index);
        intent.putExtra(EXTRA_FROM_WHERE,fromWhere);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photoview;
    }

    @Override
    protected void initViews() {
        flowerPaths=(ArrayList<String>)getIntent().getSerializableExtra(EXTRA_FLOWERS);
        int index=getIntent().getIntExtra(EXTRA_POSITION,0);
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);


        // A missing source flag defaults to FROM_MY_IDENTIFY. Any other value, not only
        // FROM_DISCOVER, gets the discover title.
        int fromWhere=getIntent().getIntExtra(EXTRA_FROM_WHERE,FROM_MY_IDENTIFY);
        if(fromWhere== FROM_MY_IDENTIFY){
            titleView.setTitleText("我的朝花夕识");
        } else {
            titleView.setTitleText("发现");
        }

        adapter=new PhotoPagerAdapter();
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        // Keeps up to 4 pages on each side of the current one alive, so nearby images are not
        // reloaded while swiping.
        viewPager.setOffscreenPageLimit(4);
        // Called after setAdapter so the page count is known; ViewPager clamps an index outside
        // 0..size-1.
        viewPager.setCurrentItem(index);

    }

    @Override
    protected void initData() {

    }


    private class PhotoPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            // The page count equals the number of paths received in the Intent.
            return flowerPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            View outerView= LayoutInflater.from(context).inflate(R.layout.item_identify,null);
            ImageView ivFlower=(ImageView)outerView.findViewById(R.id.ivFlower);
            ImageLoaderUtils.getInstance().loadImage(flowerPaths.get(index),ivFlower);
            // The page is added to the container here, because the pager only receives the
            // returned object.
            container.addView(outerView);

            return outerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object view) {
            // Removes the page view that instantiateItem added, once the pager drops it beyond the
            // offscreen limit.
            container.removeView((View)view);
        }
    }

}
