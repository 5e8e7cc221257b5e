/*
 * Shows a ranked list of flower names with their counts for one city. start passes the city in the
 * intent, and initData reads it back, sets the title and asks the server for the ranking. Each
 * result becomes one text row in a plain list view. A failed request only shows a toast and leaves
 * the list empty.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;

import java.util.ArrayList;

import api.ApiRequests;
import api.ResultCallback;
import model.FlowerRank;

/**
 * 花榜：所在城市上传最多的花（服务器按城市排，坐标用不到）
 */
public class MedalActivity extends BaseStatActivity {
    private CustomTitleView titleView;
    private ListView listView;

    /**
     * Only city is put into the intent; lat and lng are accepted but not forwarded.
     */
    public static void start(Activity context, String city, double lat, double lng) {
        Intent intent = new Intent(context, MedalActivity.class);
        intent.putExtra("city", city);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medal;
    }

    @Override
    protected void initViews() {
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);
        listView = (ListView) findViewById(R.id.lvContent);
    }

    @Override
    protected void initData() {
        String city = getIntent().getStringExtra("city");
        titleView.setTitleText(city + "花榜");
        // 20 is sent along with the city; the callback below receives the list of ranks.
        ApiRequests.FlowerApi.getFlowerRanking(city, 20, new ResultCallback<ArrayList<FlowerRank>>() {
            @Override
            public void onSuccess(ArrayList<FlowerRank> ranks) {
                ArrayList<String> rows = new ArrayList<>();
                for (int i = 0; i < ranks.size(); i++) {
                    // Rank numbers start at 1, e.g. index 0 with name "A" and count 12 gives "1. A
                    // 12张".
                    rows.add((i + 1) + ". " + ranks.get(i).flowerName + "  " + ranks.get(i).count + "张");
                }
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onStatus(int status) {
                toast("数据请求失败！");
            }
        });
    }
}
