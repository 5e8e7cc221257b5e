/*
 * Shows the update prompts as a dialog-styled activity, started through showDialog or
 * showAlreadyLatest, which pack text, flags and a callback into intent extras. onCreate reads
 * those extras and builds either a one-button notice or the update prompt with confirm, later and
 * close controls. Button clicks and back presses go to the UpdateCallback together with the stored
 * Parcelable, then the activity finishes. The static current field tracks the live instance so
 * dismissDialog can close it from elsewhere.
 */
package com.zd.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zd.base.AppUtils;

import app.cache.IgnoreStore;
import res.ResourceIds;

import java.io.Serializable;

public class UpdateDialogActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to the instance being
     * destroyed. Being static, it keeps a reference to the activity until that point.
     */
    public static UpdateDialogActivity current = null;


    /**
     * Read from the "force_udate" extra. That extra is absent on the already-latest path, so the
     * field stays false there. When true, back presses are ignored and the later and close
     * controls are hidden.
     */
    private boolean forceUpdate = false;
    private TextView contentView;
    private Button confirmButton;
    private Button laterButton;
    private View wifiWarningView;
    private View closeButton;
    private String content;

    /**
     * Zeroed in the default shared preferences each time the update prompt, not the notice, is
     * shown.
     */
    private static final String UPDATE_INTERVAL_KEY = "app_update_interval";

    /**
     * 显示更新对话框
     * @param isInstall 是否直接安装
     * @param content 更新内容
     * @param title 标题
     * @param forceUpdate 是否强制更新，不能取消
     * @param parcelable 点击时交给回调的对象
     * @param callback 点击回调
     */
    public static void showDialog(boolean isInstall, String content, String title, boolean forceUpdate, Parcelable parcelable, UpdateCallback callback) {
        // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // needed. CLEAR_TOP replaces an instance of this dialog already on top of its task instead
        // of stacking another one.
        Context context = AppUtils.getAppContext();
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isinstall", isInstall);
        bundle.putBoolean("force_udate", forceUpdate);
        bundle.putString("content", content);
        bundle.putString("title", title);
        // The callback travels as a Serializable extra, so implementations must be serializable.
        // The ones in this package have no fields.
        bundle.putSerializable("user_rsp", callback);

        bundle.putParcelable("parcelable", parcelable);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Does nothing when no instance is live. Otherwise it finishes the instance without calling
     * any callback.
     */
    public static void dismissDialog() {
        if(current != null) {
            current.finish();
        }
    }

    public static void showAlreadyLatest(String content, String title) {
        Context context = AppUtils.getAppContext();
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        // This flag selects the notice layout in onCreate. No callback or parcelable is sent, so
        // both stay null for that instance.
        intent.putExtra("showalreadylastest", true);
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        current = this;
        Bundle extras = getIntent().getExtras();
        content = extras.getString("content");
        forceUpdate = extras.getBoolean("force_udate");

        String title = extras.getString("title");
        if(getIntent().getBooleanExtra("showalreadylastest", false))
            showLatestView(title, content);
        else {
            boolean isInstall = extras.getBoolean("isinstall");
            callback = (UpdateCallback)extras.getSerializable("user_rsp");
            updateIntent = extras.getParcelable("parcelable");
            showUpdateView(isInstall, title, content);
        }
    }

    private void showLatestView(String title, String content) {
        setContentView(ResourceIds.LayoutIds.latestDialog);
        if(!TextUtils.isEmpty(title))
            ((TextView)findViewById(ResourceIds.ViewIds.dialogTitle)).setText(title);
        contentView = (TextView)findViewById(ResourceIds.ViewIds.dialogContent);
        confirmButton = (Button)findViewById(ResourceIds.ViewIds.dialogConfirm);
        closeButton = findViewById(ResourceIds.ViewIds.dialogClose);
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        contentView.requestFocus();
        contentView.setText(content);
    }

    private void showUpdateView(boolean isInstall, String title, String content) {
        setContentView(ResourceIds.LayoutIds.confirmDialog);
        if(!TextUtils.isEmpty(title))
            ((TextView)findViewById(ResourceIds.ViewIds.dialogTitle)).setText(title);
        contentView = (TextView)findViewById(ResourceIds.ViewIds.dialogContent);
        confirmButton = (Button)findViewById(ResourceIds.ViewIds.dialogConfirm);
        laterButton = (Button)findViewById(ResourceIds.ViewIds.dialogLater);
        wifiWarningView = findViewById(ResourceIds.ViewIds.dialogWifiWarning);
        closeButton = findViewById(ResourceIds.ViewIds.dialogClose);
        int visibility;
        // The warning shows only when confirm will not install and Wi-Fi is down. If either
        // condition is false, the warning is hidden.
        if(!isInstall && !isWifiConnected())
            visibility = View.VISIBLE;
        else
            visibility = View.GONE;
        wifiWarningView.setVisibility(visibility);
        confirmButton.setOnClickListener(clickListener);
        laterButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        contentView.requestFocus();
        contentView.setText(content);
        if(isInstall)
            confirmButton.setText("安装");
        // With later and close hidden and back blocked in onBackPressed, confirm is the only way
        // to leave the dialog.
        if(forceUpdate) {
            laterButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
        clearUpdateInterval();
    }

    @Override
    public void onBackPressed() {
        // Otherwise onCancel fires before the default handling finishes the activity. Unlike the
        // later and close buttons, this path records no ignore time.
        if(forceUpdate)
            return;
        else {
            if (callback != null) {
                callback.onCancel(updateIntent);
            }
            super.onBackPressed();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps an older instance's teardown from clearing a newer instance that has already taken
        // its place.
        if(current == this)
            current = null;
    }

    /**
     * A null NetworkInfo, meaning the device reports no Wi-Fi network type, counts as not
     * connected.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivitymanager = (ConnectivityManager)AppUtils.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean flag;
        if(networkInfo != null && networkInfo.isConnected())
            flag = true;
        else
            flag = false;
        return flag;
    }

    private void clearUpdateInterval() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext()).edit();
        editor.putLong(UPDATE_INTERVAL_KEY, 0L);
        editor.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // 回调类
    public static abstract class UpdateCallback
            implements Serializable {

        public abstract void onConfirm(Parcelable parcelable);

        public abstract void onCancel(Parcelable parcelable);
    }

    /**
     * Both are set only on the update-prompt path of onCreate and stay null for the notice. Every
     * use checks for null first.
     */
    private Parcelable updateIntent;
    private UpdateCallback callback;

    // 对话框点击回调事件
    android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Later and close record the current time through IgnoreStore before cancelling.
            // Confirm only calls onConfirm. A null callback skips the call, and every click
            // finishes the activity.
            if(view == laterButton || view == closeButton) {
                IgnoreStore.setIgnoreTime(System.currentTimeMillis());
                if(callback != null)
                    callback.onCancel(updateIntent);
            } else if(view == confirmButton && callback != null)
                callback.onConfirm(updateIntent);

            finish();
        }
    };

}
