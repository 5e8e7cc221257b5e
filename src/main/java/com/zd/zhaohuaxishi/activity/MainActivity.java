/*
 * Shows the recognise fragment, wires the home buttons to their screens, starts the automatic
 * update check, and keeps the latest location in the default SharedPreferences. onClick routes
 * each button. The nearby map reads the stored location back, so it uses defaults until the first
 * fix arrives.
 */
package com.zd.zhaohuaxishi.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import com.lling.photopicker.PhotoPickerActivity;
import com.zd.update.UpdateManager;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.PopSelectPicture;
import com.zd.zhaohuaxishi.application.AppSession;
import com.zd.zhaohuaxishi.fragment.FragmentRecongnize;

import util.PrefsUtils;

/**
 * 启动界面：首页（识别）和打开其它界面的按钮
 */
public class MainActivity extends BaseStatActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // The fragment goes into the main container before the buttons are wired.
        replaceFragmentInView(R.id.main_container, FragmentRecongnize.newInstance());
        int[] buttons = {R.id.btnPhoto, R.id.btnDiscover, R.id.btnSearch, R.id.btnNearby, R.id.btnMine, R.id.btnMyUploads, R.id.btnCheckUpdate};
        // Every id must exist in activity_main, or findViewById returns null and
        // setOnClickListener throws.
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // Starts the automatic check before location setup, so it does not wait for a fix.
        UpdateManager.startAutoCheck();
        // 定位结果存为各界面读取的 KEY_LOC_*（城市、地址未知时删除，读取处用默认值）
        LocationClient locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Each fix overwrites all four values, and the coordinates are stored as text so
                // that PrefsUtils.getString can read them back.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("KEY_LOC_LAT", String.valueOf(location.getLatitude()))
                        .putString("KEY_LOC_LNG", String.valueOf(location.getLongitude()))
                        .putString("KEY_LOC_CITY", location.getCity())
                        .putString("KEY_LOC_ADDR", location.getAddrStr()).apply();
            }

            // Required by the listener interface; hotspot messages are ignored.
            @Override
            public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            }
        });
        locationClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPhoto:
                // The popup only picks the source, and each choice starts another activity.
                PopSelectPicture.show(this, v, new PopSelectPicture.OnPictureSourceListener() {
                    @Override
                    public void onTakePictureClick() {
                        startActivity(new Intent(context, TakePhotoActivity.class));
                    }

                    // max_num 1 limits the picker to a single photo.
                    @Override
                    public void onChooseFromAlbumClick() {
                        // 结果经 BaseFragmentActivity.onActivityResult 交给 FragmentRecongnize
                        startActivityForResult(new Intent(context, PhotoPickerActivity.class).putExtra("max_num", 1), FragmentRecongnize.REQUEST_PICK_IMAGE);
                    }
                });
                break;
            case R.id.btnMine:
                // Logged-out users go to login first; otherwise the session's numeric userId is
                // turned into text for MyFlowerActivity.
                if (!AppSession.getInstance().isLoggedIn()) {
                    LoginActivity.start(this);
                } else {
                    MyFlowerActivity.start(this, AppSession.getInstance().getUserInfo().userId + "");
                }
                break;
            case R.id.btnMyUploads:
                MyIdentifyListActivity.start(this);
                break;
            case R.id.btnDiscover:
                IdentifyActivity.start(this);
                break;
            case R.id.btnSearch:
                FlowerPoiSearchActivity.start(this);
                break;
            case R.id.btnNearby:
                // Double.valueOf parses the stored text. With no fix yet, lat and lng default to
                // "0" and the city to 地球, so the map opens at 0, 0.
                RecentFlowerMapActivity.start(this, Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LAT", "0")),
                        Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LNG", "0")), null, PrefsUtils.getString(context, "KEY_LOC_CITY", "地球"), null, 0);
                break;
            case R.id.btnCheckUpdate:
                // Unlike startAutoCheck in initData, this check is started by the user.
                UpdateManager.startUserCheck();
                break;
        }
    }
}
