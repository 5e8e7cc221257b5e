/*
 * Shows the signed-in user's phone, nickname and avatar from AppSession, and lets the user change
 * the avatar and nickname or log out. Tapping the avatar opens PhotoPickerActivity for a single
 * photo. onActivityResult previews the chosen file and uploads it. The returned URL is stored in
 * headUrl, and updateUserInfo then sends headUrl with the current nickname text to editUserFlower.
 * The edit button takes the same updateUserInfo path with the existing headUrl. A successful save
 * writes both values back into the session user, posts SUCCESS_EDIT_USERINFO and closes the
 * screen.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.ActionCallback;
import api.ApiRequests;
import api.ResultCallback;

import com.cy.imagelib.ImageLoaderUtils;
import com.lling.photopicker.PhotoPickerActivity;
import com.zd.api.msg.user.FlowerUserEdit;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.ConfirmDialog;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog2;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.application.AppSession;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import analytics.AppUtils2;

import de.greenrobot.event.EventBus;

import app.account.UserAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑用户信息
 */
public class EditUserInfoActivity extends BaseStatActivity implements View.OnClickListener {
    private LinearLayout backLayout;
    private ImageView backIcon;
    private RoundImageView headImage;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private RelativeLayout nickNameLayout;
    private EditText nickNameEdit;
    private TextView editButton;
    private TextView exitButton;

    /**
     * Holds the session avatar URL from initData until an upload replaces it; updateUserInfo
     * always sends this value, so a nickname-only edit resends the current avatar.
     */
    private String headUrl;
    /**
     * Request code that onActivityResult matches to recognise the photo picker's reply.
     */
    private static final int REQUEST_PICK_PHOTO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        backIcon = (ImageView) findViewById(R.id.ivBack);
        headImage = (RoundImageView) findViewById(R.id.ivHead);
        phoneLayout = (RelativeLayout) findViewById(R.id.rlPhone);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        nickNameLayout = (RelativeLayout) findViewById(R.id.rlNickName);
        nickNameEdit = (EditText) findViewById(R.id.etNickName);
        editButton = (TextView) findViewById(R.id.tvEdit);
        exitButton = (TextView) findViewById(R.id.tvExit);

        backLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        editButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Assumes a user is already in the session; the fields are read directly with no null
        // check on the user.
        UserDetail.UserInfo user= AppSession.getInstance().getUserInfo();
        phoneText.setText(user.phone);
        nickNameEdit.setText(user.nickname);

        // Moves the cursor to the end of the prefilled nickname; the guard skips this when the
        // nickname is null or empty.
        if(!TextUtils.isEmpty(user.nickname)) {
            nickNameEdit.setSelection(user.nickname.length());
        }
        headUrl=user.avatarUrl;
        ImageLoaderUtils.getInstance().loadImage(headUrl, headImage);
    }

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity,EditUserInfoActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored, and the current avatar stays as it
        // was.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            // The picker returns file paths under "picker_result"; because max_num is 1, only the
            // first entry is used.
            ArrayList<String> result = data.getStringArrayListExtra("picker_result");
            if (result != null&&result.size()>0) {
                //显示对话框
                LoadingDialog2.show(activity);
                //显示选择的图片
                ImageLoaderUtils.getInstance().loadImage(Uri.fromFile(new File(result.get(0))).toString(),headImage);
                //上传选择的图片
                uploadHead(result);
            }
            Log.e("result====", "result====" + result);
        }
    }

    private void uploadHead(List<String> list){
        LoadingDialog2.show(activity,"上传头像图片中...");
        ApiRequests.FlowerApi.uploadImages(list, new ActionCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> urls) {
                // An empty or null URL list stops here: headUrl keeps its old value and no profile
                // update is sent.
                LoadingDialog2.dismiss();

                if(urls!=null&&urls.size()>0){
                    headUrl=urls.get(0);
                    // Saves the profile as soon as the upload returns, using whatever is in the
                    // nickname field, without the empty-nickname check the edit button applies.
                    updateUserInfo();
                }
            }

            @Override
            public void onError(int errorId, String errorMsg) {
                EditUserInfoActivity.this.toast("头像上传失败！");
                LoadingDialog2.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the back area and its icon fall through to finish().
            case R.id.llBack://返回
            case R.id.ivBack://返回图标
                finish();
                break;
            case R.id.ivHead://用户头像
                AppUtils2.logEvent(activity, "me", "我的_头像修改");
                Intent intent = new Intent(activity, PhotoPickerActivity.class);
                // Picker extras allow the camera, use mode 0 (single choice) and cap the selection
                // at one photo.
                intent.putExtra("is_show_camera", true);
                //单选
                intent.putExtra("select_mode", 0);
                intent.putExtra("max_num", 1);
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
                break;
            case R.id.tvEdit://修改
                AppUtils2.logEvent(activity, "me", "我的_个人信息修改");
                // Only a zero-length nickname is rejected; whitespace-only text passes this check.
                if (TextUtils.isEmpty(nickNameEdit.getText().toString())) {
                    toast("昵称不能为空！");
                    return;
                }

                // The dialog shown here is dismissed by the success or failure callback in
                // updateUserInfo.
                LoadingDialog2.show(activity);

                updateUserInfo();

                break;
            case R.id.tvExit://退出登录
                ConfirmDialog.create(activity, v, "确定退出登录？", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        //退出登录
                        EventBus.getDefault().post(new FlowerEvent(FlowerEvent.EventType.SUCCESS_LOGIN_OUT));
                        // The logout event is posted first, then the token and user are cleared in
                        // both AppSession and UserAccount, so neither store keeps a login.
                        AppSession.getInstance().setToken(null);
                        AppSession.getInstance().setUserInfo(null);
                        UserAccount.getInstance().setUserId(null);
                        UserAccount.getInstance().setToken(null);
                        //启动登录页
                        LoginActivity.start(activity);

                        // Finishing after starting the login screen removes this screen from the
                        // back stack.
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();

                break;
        }
    }

    private void updateUserInfo(){
        // Sends the request if either the avatar URL or the nickname text is non-empty; if both
        // are empty, no request is made.
        if (!TextUtils.isEmpty(headUrl)||!TextUtils.isEmpty(nickNameEdit.getText().toString())) {
            ApiRequests.FlowerApi.editUserFlower(headUrl, nickNameEdit.getText().toString(), new ResultCallback<FlowerUserEdit.Data>() {
                @Override
                public void onSuccess(FlowerUserEdit.Data result) {
                    EditUserInfoActivity.this.toast("用户信息修改成功！");
                    LoadingDialog2.dismiss();

                    // Writes the saved values into the session user object, then passes that
                    // object back to setUserInfo.
                    AppSession.getInstance().getUserInfo().avatarUrl = headUrl;
                    AppSession.getInstance().getUserInfo().nickname=nickNameEdit.getText().toString();
                    AppSession.getInstance().setUserInfo(AppSession.getInstance().getUserInfo());

                    // Lets subscribers to SUCCESS_EDIT_USERINFO refresh their copy of the profile.
                    EventBus.getDefault().post(new FlowerEvent(FlowerEvent.EventType.SUCCESS_EDIT_USERINFO));

                    finish();
                }

                @Override
                public void onStatus(int errorId) {
                    // Any non-success status counts as failure, and the session user is left
                    // unchanged.
                    EditUserInfoActivity.this.toast("用户信息修改失败！");
                    LoadingDialog2.dismiss();
                }
            });
        }
    }
}
