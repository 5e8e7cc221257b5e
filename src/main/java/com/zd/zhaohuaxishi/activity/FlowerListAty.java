/*
 * Shows images for a flower name. start validates the name and passes it as "flower_name".
 * onCreate sets the title, shows a loading dialog and calls getFlowerImages. On success, the items
 * are copied into flowerList and passed under "img_urls" to a new ImageGridFragment shown in the
 * container. On failure, only the dialog is hidden.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Toast;

import api.ResultCallback;
import api.ApiRequests;

import app.res.AppContextHolder;

import model.FlowerItem;

import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog2;
import com.zd.zhaohuaxishi.fragment.ImageGridFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相关图片（由花名请求相关图像列表）
 */
public class FlowerListAty extends BaseActivity {

    private Context context;
    private LayoutInflater inflater;

    private String flowerName;
    private LoadingDialog progressDialog;

    CustomTitleView titleView;

    private List<FlowerItem> flowerList = new ArrayList<>();

    public static void start(Activity activity, String flowerName) {
        if (TextUtils.isEmpty(flowerName)) {
            showToast("亲，您还没选择花呢");
        } else {
            Intent intent = new Intent(activity, FlowerListAty.class);
            intent.putExtra("flower_name", flowerName);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features must be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flower_list);
        context = this;

        titleView = (CustomTitleView) findViewById(R.id.customTitleView);

        flowerName = getIntent().getStringExtra("flower_name");
        // The title is the flower name followed by the app-name suffix.
        titleView.setTitleText(flowerName + " - 朝花夕识");

        initInflater();

        // The loading dialog is shown before the request and hidden in onSuccess and onStatus.
        showLoading("加载中..");
        loadFlowers();
    }

    private void loadFlowers() {
        ApiRequests.FlowerApi.getFlowerImages(flowerName, new ResultCallback<ArrayList<FlowerItem>>() {
            @Override
            public void onSuccess(ArrayList<FlowerItem> items) {
                hideLoading();
                showFlowers(items);
            }

            @Override
            public void onStatus(int statusCode) {
                hideLoading();
            }
        });
    }

    /**
     * flowerList is cleared first so items are not duplicated. The cast to Serializable holds
     * because the field is an ArrayList, and each call shows a new fragment instance.
     */
    private void showFlowers(List<FlowerItem> items) {
        flowerList.clear();
        flowerList.addAll(items);

        ImageGridFragment fragment = new ImageGridFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("img_urls", (Serializable) flowerList);

        showFragment(R.id.container, fragment, bundle, null);
    }

    /**
     * The dialog is created once and reused. An empty text keeps whatever message it already
     * shows.
     */
    public void showLoading(String loadingText) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        if (!TextUtils.isEmpty(loadingText)) {
            progressDialog.getMessageView().setText(loadingText);
        }
        progressDialog.show();
    }

    /**
     * Relies on showLoading having created progressDialog first; onCreate guarantees this order.
     */
    public void hideLoading() {
        progressDialog.dismiss();
    }

    private void initInflater() {
        inflater = LayoutInflater.from(this);
    }

    public static void showToast(String text) {
        Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }

}
