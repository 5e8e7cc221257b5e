/*
 * Shows a web page about one flower in a WebView. start passes the name as "flower_name", and
 * initData uses it for the title and for the URL built by getWikiUrl.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import api.ApiRequests;

import app.res.AppContextHolder;

import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;

public class FlowerDetailAty extends BaseStatActivity {

    private CustomTitleView titleView;
    private String flowerName;
    private WebView webView;


    /**
     * A null or empty name only shows a toast and opens nothing.
     */
    public static void start(Activity activity, String flowerName) {
        if (TextUtils.isEmpty(flowerName)) {
            showToast("亲，您还没选择花呢");
        } else {
            Intent intent=new Intent(activity, FlowerDetailAty.class);
            intent.putExtra("flower_name",flowerName);
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flower_detail;
    }

    @Override
    protected void initViews() {
        titleView = (CustomTitleView) findViewById(R.id.customTitleView);
        webView = (WebView) findViewById(R.id.content);
        initWebSettings();
    }

    @Override
    protected void initData() {
        flowerName = getIntent().getStringExtra("flower_name");
        titleView.setTitleText(flowerName);
        webView.loadUrl(ApiRequests.FlowerApi.getWikiUrl(flowerName));
    }



    /**
     * Enables JavaScript and UTF-8 text and uses the page's wide viewport, with overview mode
     * turned off.
     */
    private void initWebSettings() {
        WebSettings webSet = webView.getSettings();
        webSet.setDefaultTextEncodingName("UTF-8");
        webSet.setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(false);
    }


    /**
     * Uses the application context, so the static start method can show the toast without an
     * activity instance.
     */
    public static void showToast(String text) {
        Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }


}
