/*
 * Shows one image per item in a grid and opens the photo viewer on a tap. The fragment arguments
 * must hold a serializable list of FlowerItem under "img_urls". onCreateView reduces it to the
 * image URLs and feeds them to a BaseListAdapter. A click passes the whole URL list and the tapped
 * position to PhotoviewActivity.
 */
package com.zd.zhaohuaxishi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.PhotoviewActivity;

import java.util.ArrayList;
import java.util.List;

import model.FlowerItem;

/**
 * 一种花的图片网格（参数 "img_urls"），点一张图片用 PhotoviewActivity 查看
 */
public class ImageGridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_image_grid, container, false);
        @SuppressWarnings("unchecked")
        List<FlowerItem> items = (List<FlowerItem>) getArguments().getSerializable("img_urls");
        // Built in item order, so grid position n always matches urls.get(n) in the click handler.
        final ArrayList<String> urls = new ArrayList<>();
        for (FlowerItem item : items) {
            urls.add(item.imageUrl);
        }
        grid.setAdapter(new BaseListAdapter<String>(getActivity(), urls) {
            @Override
            protected View getItemView(int position, View convertView, ViewGroup parent, String url) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_recommend, parent, false);
                }
                ImageLoaderUtils.getInstance().loadImage(url, (ImageView) convertView.findViewById(R.id.image));
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets every URL plus the tapped index, e.g. position 2 means the third
                // image.
                PhotoviewActivity.start(getActivity(), urls, position, PhotoviewActivity.FROM_DISCOVER);
            }
        });
        return grid;
    }
}
