/*
 * Drives the recognize screen: the user picks a photo, the fragment uploads it, sends the returned
 * image id with a stored location to the identification service, and shows the top match in a
 * result panel with the other matches in an expandable list. Data flows from onActivityResult to
 * uploadImages to recognizeFlower, which fills selectedFlower and the shared candidates list that
 * ResultAdapter renders. A swipe on the result panel goes through TouchListener into a
 * GestureDetector and toggles the list by clicking the collapse button, which flips the expanded
 * flag and animates the list height. Confirming a match, from the panel or from a list row, tags
 * it on the server and opens the finish screen; picking the placeholder row opens the add-flower
 * screen instead. The fragment also logs in as a visitor when there is no session and no stored
 * token, and makes Back need two presses within two seconds to exit.
 */
package com.zd.zhaohuaxishi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.view.content.CustomTitleView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.zd.api.msg.user.FlowerVisitLogin;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.FlowerDetailAty;
import com.zd.zhaohuaxishi.activity.FlowerListAty;
import com.zd.zhaohuaxishi.activity.FlowersAddListActivity;
import com.zd.zhaohuaxishi.activity.PhotoviewActivity;
import com.zd.zhaohuaxishi.activity.RecognizeFinishActivity;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog;
import com.zd.zhaohuaxishi.activity.view.ResultDialog;
import com.zd.zhaohuaxishi.activity.view.LoadingDialog2;
import com.zd.zhaohuaxishi.application.AppSession;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import analytics.AppUtils2;
import analytics.DisplayUtils;
import analytics.IntAnimator;

import api.ActionCallback;
import api.ApiRequests;
import api.ResultCallback;

import app.account.UserAccount;
import app.model.TokenManager;
import model.FlowerResult;
import request.RequestHelper;

import de.greenrobot.event.EventBus;

import util.PrefsUtils;

import payload.ResponseInfo;
import handler.ResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * app首页
 */
public class FragmentRecongnize extends WidgetBaseStatFragment {

    /**
     * Factory that attaches an empty argument Bundle, so getArguments returns a Bundle rather than
     * null.
     */
    public static FragmentRecongnize newInstance() {

        FragmentRecongnize fragment = new FragmentRecongnize();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive FlowerEvent posts; onDestroy unregisters so
        // the bus drops its reference to this fragment once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives FlowerEvent posts on the main thread; the body is empty, so events arrive and are
     * ignored.
     */
    public void onEventMainThread(FlowerEvent event) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recognize;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // A visitor login is requested only when the session reports no login and no token is
        // stored; a stored token skips it even without a session.
        if (!AppSession.getInstance().isLoggedIn()) {
            String token = UserAccount.getInstance().getToken();
            if (TextUtils.isEmpty(token)) {
                loginVisitor();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void initView(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomTitleView title = (CustomTitleView) findView(R.id.title);
        title.setTitleText("识别");
        title.getBackView().setVisibility(View.GONE);

        // 初始化列表控件
        matchList = (ListView) findView(R.id.match_list);
        // The adapter reads the shared candidates list directly, so every change to candidates
        // must be followed by notifyDataSetChanged for the list to match.
        resultAdapter = new ResultAdapter();
        matchList.setAdapter(resultAdapter);
        dividerView = findView(R.id.divider);

        // 标签点击事件
        nameLayout = (LinearLayout) findView(R.id.llName);
        nameView = (TextView) findView(R.id.tvName);
        sourceView = (TextView) findView(R.id.tvSource);
        confirmView = (TextView) findView(R.id.tvDoCheck);

        //手势处理
        gestureDetector = new GestureDetector(getActivity(), new GestureListener());
        // TouchListener is attached to the result panel below and feeds every event into
        // gestureDetector, whose GestureListener turns flings and taps into button clicks.
        touchListener = new TouchListener();

        collapseButton = findView(R.id.iv_collapse);
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展开或收起结果
                expanded = !expanded;
                if (expanded) {
                    collapseButton.setSelected(true);
                    expandResultList();
                } else {
                    collapseButton.setSelected(false);
                    collapseResultList();
                }
            }
        });

        imageView = (ImageView) findView(R.id.imageView);
        resultLayout = (RelativeLayout) findView(R.id.txtLayout);
        // The touch listener returns true for every event, so the panel's own click handling is
        // not reached by taps; a tap instead reaches the detail screen through onSingleTapUp
        // clicking flowerNameView.
        resultLayout.setOnTouchListener(touchListener);

        resultTextView = (TextView) findView(R.id.txtResultView);
        flowerNameView = (TextView) findView(R.id.tvFlowerName);
        scoreView = (TextView) findView(R.id.tvScore);
        thumbView = (ImageView) findView(R.id.image_thumb);

        //花详细介绍
        flowerNameView.setOnClickListener(flowerDetailClick);
        resultLayout.setOnClickListener(flowerDetailClick);
        // 类似花图标点击事件
        thumbView.setOnClickListener(similarListClick);

        loadingDialog = new LoadingDialog(getActivity());
        resultDialog = new ResultDialog(getActivity());
        resultDialog.getConfirmButton().setText("确定");
        resultDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.logEvent(context, "main", "朝花夕识_认定");
                // The server tag is sent for the current selection; the button only switches to
                // the checked drawable and disables itself once setFlowerTag succeeds.
                confirmFlower("" + selectedFlower.id, selectedFlower.name);
                Intent intent = new Intent();
                intent.putExtra("identify_id", String.valueOf(selectedFlower.id));
                intent.setClass(context, RecognizeFinishActivity.class);
                startActivity(intent);
                // The main image and panel are reset at once, without waiting for the tag request,
                // so the screen is ready for the next photo when the user returns.
                imageView.setImageResource(R.drawable.picture);
                resultLayout.setVisibility(View.GONE);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imagePath is set only from a successful upload result, so before the first
                // upload a tap on the image does nothing.
                if (!TextUtils.isEmpty(imagePath)) {
                    List<String> photo = new ArrayList<>();
                    photo.add(imagePath);
                    PhotoviewActivity.start(context, photo, 0, PhotoviewActivity.FROM_MY_IDENTIFY);
                }
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.logEvent(context, "main", "主页_花详细介绍");
                // Only a visible name row opens the detail screen, and only when it holds a
                // non-empty name.
                if (nameLayout.getVisibility() == View.VISIBLE) {
                    String name = nameView.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        FlowerDetailAty.start(getActivity(), name);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the image-pick request is handled here; every other request code is passed to the
        // base fragment.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // 重置显示
                if (resultCode == Activity.RESULT_OK) {
                    resultLayout.setVisibility(View.GONE);
                    // The confirm button is restored to its enabled, unchecked look so a new photo
                    // can be confirmed even after a previous one was tagged.
                    confirmView.setEnabled(true);
                    confirmView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.iv_do_check, null));
                    nameLayout.setVisibility(View.GONE);

                    // The picker returns its paths under "picker_result"; a null or empty list
                    // leaves the reset screen without starting an upload.
                    pickedPaths = data.getStringArrayListExtra("picker_result");
                    if (pickedPaths != null && pickedPaths.size() > 0) {
                        LoadingDialog2.dismiss();
                        // Old result state is cleared before the new request, so recognizeFlower
                        // starts appending to an empty candidates list and the panel never shows
                        // the previous match.
                        selectedFlower = null;
                        flowerNameView.setText("");
                        scoreView.setText("");
                        resultTextView.setText("");
                        thumbView.setImageBitmap(null);
                        candidates.clear();
                        resultAdapter.notifyDataSetChanged();
                        resultLayout.setVisibility(View.GONE);
                        // The first local file is shown as a preview immediately, converted to a
                        // file URI string for the image loader, while the upload runs.
                        ImageLoaderUtils.getInstance().loadImage(Uri.fromFile(new File(pickedPaths.get(0))).toString(), imageView);
                        uploadImages(pickedPaths);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    /**
     * Shows a loading dialog and uploads the picked files; on a non-empty result it changes the
     * dialog message and starts recognition, and on any failure it shows a message and dismisses
     * the dialog.
     */
    private void uploadImages(List<String> pickedPaths) {
        LoadingDialog2.show(context, "上传图片中...");
        ApiRequests.FlowerApi.uploadImages(pickedPaths, new ActionCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                if (result != null && result.size() > 0) {
                    LoadingDialog2.show(context, "识花进行中...");
                    imagePath = result.get(0);
                    // 获取位置，地址等信息
                    locCity = PrefsUtils.getString(context, "KEY_LOC_CITY", "地球");
                    locAddress = PrefsUtils.getString(context, "KEY_LOC_ADDR", "地球");
                    latitude = Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LAT", "0"));
                    longitude = Double.valueOf(PrefsUtils.getString(context, "KEY_LOC_LNG", "0"));
                    recognizeFlower(imagePath, 5, latitude, longitude, locCity, locAddress);
                } else {
                    // A null or empty upload result is routed through onError with status 0, so it
                    // gets the same message and dialog handling as a failed request.
                    onError(0, null);
                }
            }

            @Override
            public void onError(int status, String message) {
                showMessage("朝花夕识上传图片失败！请重新上传...");
                LoadingDialog2.dismiss();
            }
        });
    }

    /**
     * Marks a flower as confirmed on the server via setFlowerTag; only success changes the confirm
     * button to its checked, disabled state, and status callbacks are ignored so the button stays
     * enabled after a failure.
     */
    private void confirmFlower(String id, String name) {
        ApiRequests.FlowerApi.setFlowerTag(id, name, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                confirmView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.iv_check, null));
                confirmView.setEnabled(false);
            }

            @Override
            public void onStatus(int status) {
            }
        });
    }

    /**
     * Same button update as confirmFlower, but the server call is createFlowerTag instead of
     * setFlowerTag.
     */
    private void reportFlower(String id, String name) {
        ApiRequests.FlowerApi.createFlowerTag(id, name, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                confirmView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.iv_check, null));
                confirmView.setEnabled(false);
            }

            @Override
            public void onStatus(int status) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always routed to exitApp and never reaches super; for Back this method returns
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void exitApp() {
        // The first press, or a press more than 2000 ms after the last one, only shows a toast and
        // records the time; lastBackTime starts at 0, so the very first press always toasts.
        // Example: presses at 10000 ms and 11500 ms differ by 1500, which is not over 2000, so the
        // app exits; a second press at 12500 ms would toast again and reset the time.
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            Toast.makeText(getActivity().getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            onExitApp();
            // onExitApp runs first so its cleanup happens before System.exit ends the process.
            System.exit(0);
        }
    }

    /**
     * Requests matches for the uploaded image; the first result fills the panel, the rest plus a
     * placeholder row fill the list, and an empty result shows a "not recognized" dialog.
     */
    private void recognizeFlower(String imageid, int count, double lat, double lng, String city, String address) {
        ApiRequests.FlowerApi.identifyFlower(imageid, count, lat, lng, city, address, new ResultCallback<ArrayList<FlowerResult>>() {
            @Override
            public void onSuccess(ArrayList<FlowerResult> flowers) {
                LoadingDialog2.dismiss();
                // With no matches the panel stays hidden, because it was hidden when the photo was
                // picked and is only shown further down.
                if (flowers == null || flowers.size() == 0) {
                    //未识别
                    resultDialog.getMessageView().setText("抱歉，我不认识它~");
                    resultDialog.show();
                    return;
                }
                // The first entry is treated as the best match; entries from index 1 on are
                // appended to candidates in the order received.
                selectedFlower = flowers.get(0);
                flowerNameView.setText(selectedFlower.name);
                scoreView.setVisibility(View.VISIBLE);
                scoreView.setText(formatScore(selectedFlower.score));
                resultTextView.setText(selectedFlower.description);
                ImageLoaderUtils.getInstance().loadImage(selectedFlower.imageUrl, thumbView);
                for (int i = 1; i < flowers.size(); i++) {
                    candidates.add(flowers.get(i));
                }

                // The placeholder row always goes last and carries the top match's id, so choosing
                // it opens the add-flower screen with that id; its name "未识别" is the marker the
                // adapter and click handlers check for.
                FlowerResult unknownFlower = new FlowerResult();
                unknownFlower.id = selectedFlower.id;
                unknownFlower.name = "未识别";
                unknownFlower.description = " 如果没有你认为正确的结果，点我吧";
                candidates.add(unknownFlower);

                resultAdapter.notifyDataSetChanged();
                // The panel and collapse button only become visible here, after a non-empty result
                // has been applied.
                resultLayout.setVisibility(View.VISIBLE);
                collapseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStatus(int status) {
                // 5007 and 5003 are told and sent to login by the app's AuthErrorListener
                // (FlowerApplication); any other status is treated as a recognition failure. The
                // loading dialog is dismissed on both paths.
                if (status == 5007 || status == 5003) {
                    //身份失效 需要重新登陆
                } else {
                    showToast("识花失败，请重新上传...");
                }
                LoadingDialog2.dismiss();
            }
        });
    }

    private void loginVisitor() {
        // On success the token, user id and logged-in flag are stored on UserAccount; failures are
        // ignored, so a later initData call with no token will try again.
        ApiRequests.FlowerApi.getVisitLogin(new ResultCallback<FlowerVisitLogin.Result>() {
            @Override
            public void onSuccess(FlowerVisitLogin.Result bean) {
                UserAccount.getInstance().setToken(bean.token);
                UserAccount.getInstance().setUserId(bean.userId);
                UserAccount.getInstance().setLoggedIn(true);
            }

            @Override
            public void onStatus(int status) {
            }
        });


    }

    private void expandResultList() {
        // Grows the list from 0 to EXPAND_HEIGHT; the list is made visible before starting so the
        // growth is seen from the first frame.
        IntAnimator animator = createResizeAnimator(0, EXPAND_HEIGHT);
        matchList.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
        animator.start();
    }

    private void collapseResultList() {
        // Shrinks from the list's current height to 0; the list is hidden only when the animation
        // ends, otherwise it would vanish before the shrink is seen.
        IntAnimator animator = createResizeAnimator(matchList.getHeight(), 0);
        dividerView.setVisibility(View.GONE);
        animator.setOnEndListener(new IntAnimator.OnEndListener() {
            @Override
            public void onEnd() {
                matchList.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Each animated value is written into matchList's layout height, and setLayoutParams makes the
     * list lay out again at that height.
     */
    private IntAnimator createResizeAnimator(int from, int to) {
        IntAnimator animator = IntAnimator.createIntAnimator(from, to);
        animator.setOnUpdateListener(new IntAnimator.OnUpdateListener() {
            @Override
            public void onUpdate(IntAnimator animation) {
                ViewGroup.LayoutParams lp = matchList.getLayoutParams();
                lp.height = animation.getValue();
                matchList.setLayoutParams(lp);
            }
        });
        return animator;
    }

    private String formatScore(double score) {
        // %.2f rounds to two decimals; the "%)" is appended outside the format string so the
        // percent sign is not read as a format specifier. Example: 87.456 gives "(可信度:87.46%)".
        return String.format("(可信度:%.2f", score) + "%)";
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public GestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Before any result is shown, flings are consumed but change nothing.
            if (selectedFlower == null) {
                return true;
            }
            //监听手势，向上展开，向下收起
            if (e1.getRawY() - e2.getRawY() > 0) {
                //手势向上
                if (!expanded) {
                    // Toggling through the button keeps the flag, the button's selected state and
                    // the animation on one path.
                    collapseButton.performClick();
                }
            } else {
                //手势向下
                if (expanded) {
                    collapseButton.performClick();
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are not consumed by the detector; the touch listener still returns true for
            // the whole event stream.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap on the panel is forwarded to the flower name, which opens the detail
            // screen for that name.
            flowerNameView.performClick();
            return true;
        }
    }

    private class TouchListener implements View.OnTouchListener {

        /**
         * Per-gesture velocity state; values are taken for the pointer of the current event in
         * pixels per second.
         */
        VelocityTracker velocityTracker = null;
        float velocityX;
        float velocityY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int index = event.getActionIndex();
            final int action = event.getActionMasked();
            final int id = event.getPointerId(index);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The tracker is reused across gestures and cleared on each new down event; a
                    // cancelled gesture recycles it, so the next one obtains another.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                    break;
                case MotionEvent.ACTION_MOVE: {
                    velocityTracker.addMovement(event);
                    // The unit 1000 makes the computed velocity pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = velocityTracker.getXVelocity(id);
                    velocityY = velocityTracker.getYVelocity(id);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
            }

            //将处理交给 手势处理类
            gestureDetector.onTouchEvent(event);

            // Consuming every event keeps the whole gesture flowing to this view, which the
            // detector needs to see both the down and up events of a fling.
            return true;
        }
    }

    private static final String MIME_IMAGE_ANY = "image/*";
    public static final int REQUEST_PICK_IMAGE = 1001;
    /**
     * Converted from 300 dp to pixels once, when the class is initialised.
     */
    private static final int EXPAND_HEIGHT = DisplayUtils.dp2px(300);
    private static final int MODE_NONE = 0;
    private static final int MODE_EXPAND = 1;
    private static final int MODE_COLLAPSE = 2;
    private static final String FLOWER_PREFIX = "flower_";

    private View collapseButton;

    private GestureDetector gestureDetector;
    private TouchListener touchListener;

    private File imageFile;

    // Location sent with recognition requests
    private String locCity = "地球";
    private String locAddress = "地球";

    private long lastBackTime = 0;
    private long unusedTime = 0;
    private String defaultKey = null;
    private ImageView imageView = null;
    private ImageView unusedImageView = null;
    private TextView resultTextView = null;
    private RelativeLayout resultLayout = null;
    private LoadingDialog loadingDialog = null;
    private ResultDialog resultDialog = null;
    private RequestHelper requestHelper = null;
    private Bitmap bitmap = null;
    private TokenManager dataHelper = null;
    private int pendingCount = 0;
    /**
     * The match shown in the panel; null before any result and after a new pick, which is what the
     * fling handler checks.
     */
    private FlowerResult selectedFlower = null;
    private int pageIndex = 1;
    private String pendingToken = null;
    private Handler handler = new Handler();
    private boolean expanded = false;
    /**
     * Matches other than selectedFlower, ending with the placeholder row; picking a row swaps it
     * with the current selection.
     */
    private List<FlowerResult> candidates = new ArrayList<FlowerResult>();
    private Handler uiHandler = new Handler();

    double latitude;
    double longitude;
    LinearLayout nameLayout;
    TextView nameView, sourceView;
    private TextView confirmView;
    private boolean pendingFlag;
    ArrayList<String> pickedPaths = null;
    private ListView matchList;
    private TextView flowerNameView;
    private TextView scoreView;
    private ImageView thumbView;
    private View dividerView;
    private View headerView;
    private String imagePath;
    private ResultAdapter resultAdapter;

    //布局点击
    View.OnClickListener flowerDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils2.logEvent(context, "main", "朝花夕识_花详细介绍");
            // Both the panel and name listeners ignore an empty name and the placeholder name,
            // since neither has a detail page.
            if (!TextUtils.isEmpty(flowerNameView.getText().toString()) && !"未识别".equals(flowerNameView.getText().toString())) {
                FlowerDetailAty.start(getActivity(), flowerNameView.getText().toString());
            }
        }
    };
    // 类似花图标点击事件
    View.OnClickListener similarListClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils2.logEvent(context, "main", "朝花夕识_类似花列表");
            if (!TextUtils.isEmpty(flowerNameView.getText().toString()) && !"未识别".equals(flowerNameView.getText().toString())) {
                FlowerListAty.start(getActivity(), flowerNameView.getText().toString());
            }
        }
    };


    private PullToRefreshGridView pullGridView;

    /**
     * Handler of uploading
     */
    public ResponseHandler<String> uploadCallback = new ResponseHandler<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> resultObject) {
        }

        @Override
        public void onFailure(HttpException exception, String errorMsg) {
            loadingDialog.dismiss();
            resultDialog.getMessageView().setText(errorMsg);
            resultDialog.show();
        }
    };

    /**
     * Handler of sharing
     */
    public ResponseHandler<String> shareCallback = new ResponseHandler<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> resultObject) {
            Log.e("SHARE", resultObject.result);
        }

        @Override
        public void onFailure(HttpException exception, String errorMsg) {
            resultDialog.getMessageView().setText(errorMsg);
            resultDialog.show();
            Log.e("SHARE", errorMsg);
        }
    };


    /**
     * Renders candidates one row per entry, using the list position as the item id.
     */
    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return candidates.size();
        }

        @Override
        public Object getItem(int i) {
            return candidates.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder item;
            // Rows are recycled: a new view is inflated and its views cached in a ViewHolder tag
            // only when no convertView is offered.
            if (convertView == null) {
                item = new ViewHolder();
                convertView = DisplayUtils.getLayoutInflater().inflate(R.layout.match_item, parent, false);
                item.container = convertView.findViewById(R.id.container);
                item.nameView = (TextView) convertView.findViewById(R.id.tvFlowerName);
                item.descView = (TextView) convertView.findViewById(R.id.txtResultView);
                item.scoreView = (TextView) convertView.findViewById(R.id.tvScore);
                item.checkView = (TextView) convertView.findViewById(R.id.tvDoCheck);
                item.playView = convertView.findViewById(R.id.play);
                item.thumbView = (ImageView) convertView.findViewById(R.id.image_thumb);
                convertView.setTag(item);
            } else {
                item = (ViewHolder) convertView.getTag();
            }
            final FlowerResult flower = (FlowerResult) getItem(position);
            item.nameView.setText(flower.name);
            item.descView.setText(flower.description);
            // The placeholder row hides the score and shows a question icon; other rows reset the
            // thumbnail and score visibility before loading, because a recycled view may still
            // show another row's image or the placeholder's hidden score.
            if ("未识别".equals(flower.name)) {
                item.scoreView.setVisibility(View.GONE);
                item.thumbView.setImageResource(R.drawable.icon_wenhao);
            } else {
                item.thumbView.setImageResource(R.drawable.default_pic);
                item.thumbView.setVisibility(View.VISIBLE);
                item.scoreView.setVisibility(View.VISIBLE);
                item.scoreView.setText(formatScore(flower.score));
                ImageLoaderUtils.getInstance().loadImage(flower.imageUrl, item.thumbView);
            }

            // Listeners are set on every bind so the captured flower always matches the current
            // row, even in recycled views.
            item.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils2.logEvent(context, "main", "朝花夕识_认定");
                    // Swaps the chosen row with the current selection. Example: selected A with
                    // candidates [B, C, 未识别]; picking C gives candidates [A, B, 未识别] and selected
                    // C.
                    candidates.remove(flower);
                    if (selectedFlower != null) {
                        candidates.add(0, selectedFlower);
                    }
                    selectedFlower = flower;
                    flowerNameView.setText(selectedFlower.name);
                    if ("未识别".equals(flower.name)) {
                        //添加花逻辑
                        FlowersAddListActivity.start(context, String.valueOf(flower.id), -1);
                        scoreView.setVisibility(View.GONE);
                        thumbView.setImageResource(R.drawable.icon_wenhao);
                    } else {
                        // A real match is tagged on the server and the finish screen opened with
                        // its id, as for the panel's confirm button.
                        confirmFlower("" + flower.id, flower.name);
                        thumbView.setImageResource(R.drawable.default_pic);
                        scoreView.setVisibility(View.VISIBLE);
                        scoreView.setText(formatScore(selectedFlower.score));
                        ImageLoaderUtils.getInstance().loadImage(selectedFlower.imageUrl, thumbView);
                        resultAdapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.putExtra("identify_id", String.valueOf(flower.id));
                        intent.setClass(context, RecognizeFinishActivity.class);
                        startActivity(intent);
                    }


                    resultTextView.setText(selectedFlower.description);
                    resultAdapter.notifyDataSetChanged();
                    // Both paths end by resetting the main image and hiding the panel, ready for
                    // the next photo.
                    imageView.setImageResource(R.drawable.picture);
                    resultLayout.setVisibility(View.GONE);
                }
            });

            item.descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils2.logEvent(context, "main", "朝花夕识_花详细介绍");
                    if (!TextUtils.isEmpty(flower.name) && !"未识别".equals(flower.name)) {
                        FlowerDetailAty.start(getActivity(), flower.name);
                    }
                }
            });
            item.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils2.logEvent(context, "main", "朝花夕识_类似花列表");
                    if (!TextUtils.isEmpty(flower.name) && !"未识别".equals(flower.name)) {
                        FlowerListAty.start(getActivity(), flower.name);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the looked-up views of one list row, stored as the row view's tag so rebinding skips
     * findViewById.
     */
    public static class ViewHolder {
        public View container;
        public TextView nameView;
        public TextView descView;
        public TextView scoreView;
        public TextView checkView;
        public View playView;
        public ImageView thumbView;
    }


}
