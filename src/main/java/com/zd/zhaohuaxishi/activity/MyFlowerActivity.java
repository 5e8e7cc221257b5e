/*
 * Shows a user's profile page: a header with avatar, nickname, photo count and identification
 * count, above a paged list of flower groups that switches between the user's own photos and the
 * flowers they identified. initData works out whether the profile belongs to the logged-in user.
 * It fills the header from the session or from a server request, and for the own profile starts
 * reading a cache file before the first refresh. refresh and loadMore set page and call
 * loadFlowers or loadCheckedFlowers according to showMine. Their callbacks change the shared
 * flowers list in place and notify FlowerListAdapter, whose rows each hold a FlowerGridAdapter of
 * up to six images. page and loadingMore are shared by the list listener, the request callbacks
 * and the adapter's footer row.
 */
package com.zd.zhaohuaxishi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.CachedFlowerRecords;
import model.FlowerGroup;
import model.FlowerInfo;

import cache.CacheManager;
import cache.CachePaths;

import com.cy.imagelib.ImageLoaderUtils;
import com.cy.widgetlibrary.base.BaseListAdapter;
import com.cy.widgetlibrary.view.NoRollingGridView;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.R;
import com.zd.zhaohuaxishi.activity.view.RefreshListView;
import com.zd.zhaohuaxishi.activity.view.RoundImageView;
import com.zd.zhaohuaxishi.activity.view.RefreshListener;
import com.zd.zhaohuaxishi.application.AppSession;
import com.zd.zhaohuaxishi.application.FlowerEvent;

import analytics.AppUtils2;

import api.ApiRequests;
import api.ResultCallback;

import de.greenrobot.event.EventBus;

import util.DateUtils;
import util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** 个人中心 */
public class MyFlowerActivity extends BaseStatActivity implements View.OnClickListener {
    /** userId */
    public static final String EXTRA_USER_ID = "KEY_USER_ID";

    /**
     * Profile owner's id from the intent, compared with String.valueOf of the session user id
     * wherever own-profile behaviour is decided; if the extra is absent it is null and every such
     * comparison is false.
     */
    private String userId;

    private RelativeLayout messageLayout; // 消息
    private RelativeLayout topLayout; // 顶部
    private LinearLayout backLayout; // 回退
    private ImageView backImage; // 回退图标
    private RoundImageView headImage; // 头像
    private TextView nameText; // 昵称
    private ImageView messageImage; // 消息
    private ImageView newImage; // new 标志
    private ImageView topImage; // 回到顶部
    private TextView selectText; // 选择
    private TextView selectMeText; // 拍照
    private TextView selectCheckText; // 鉴定
    private TextView selectAllText; // 全部
    private RefreshListView listView; // 列表
    private ProgressBar refreshBar; // 刷新

    /**
     * Built in initData over the same flowers instance, so the list updates only by changing
     * flowers in place and calling notifyDataSetChanged.
     */
    private FlowerListAdapter listAdapter;
    /**
     * 1-based page number: refresh resets it to 1, loadMore raises it before the request, and
     * failure callbacks can lower it again.
     */
    private int page = 1; // 页码
    private List<FlowerInfo> pageItems = new ArrayList<>();
    /**
     * The adapter holds this exact list object, so its contents are cleared and appended rather
     * than the field being replaced.
     */
    private List<FlowerGroup> flowers = new ArrayList<>(); // 花刻集
    /**
     * Output of groupByDate, cleared at the start of each call; its contents are appended to
     * flowers and, on page 1 of the own profile, serialized to the cache file.
     */
    private List<FlowerGroup> groups = new ArrayList<>(); // 某页花刻分组
    /**
     * Chooses both the request made by refresh and loadMore and how rows render: address or tag
     * name, count text, type icon and detail title.
     */
    private boolean showMine = true; // 展示我的
    /**
     * Set by onLoadMore and read by the adapter to draw the last row as a loading footer instead
     * of the end marker; success callbacks for later pages clear it.
     */
    private boolean loadingMore = false; // 下一页
    /**
     * Only created for the own profile. cancel(false) lets doInBackground finish but stops
     * onPostExecute from running, so cached rows are not added after fresh data.
     */
    private CacheLoadTask cacheTask; // 读取缓存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here lets onEventMainThread receive profile-edit and logout events for as
        // long as the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is the pair of the registration in onCreate; without it the bus would keep
        // a reference to the finished activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread by its method name, so views can be changed directly.
     * Both events are ignored unless this page shows the logged-in user, and logout closes the
     * page.
     */
    public void onEventMainThread(FlowerEvent event) {
        if (AppSession.getInstance().getUserInfo() != null
                && String.valueOf(AppSession.getInstance().getUserInfo().userId).equals(userId)) {
            if (event.type == FlowerEvent.EventType.SUCCESS_EDIT_USERINFO) {
                nameText.setText(AppSession.getInstance().getUserInfo().nickname);
                ImageLoaderUtils.getInstance().loadImage(AppSession.getInstance().getUserInfo().avatarUrl, headImage);
            } else if (event.type == FlowerEvent.EventType.SUCCESS_LOGIN_OUT) {
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // The ids looked up in initViews and in the adapters come from this layout and its item
        // layouts.
        return R.layout.activity_me_new;
    }

    @Override
    protected void initViews() {
        messageLayout = (RelativeLayout) findViewById(R.id.rlMessage);
        topLayout = (RelativeLayout) findViewById(R.id.rlMeTop);
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        backImage = (ImageView) findViewById(R.id.ivBack);
        headImage = (RoundImageView) findViewById(R.id.ivHead);
        nameText = (TextView) findViewById(R.id.tvName);
        messageImage = (ImageView) findViewById(R.id.ivMessage);
        newImage = (ImageView) findViewById(R.id.ivNew);
        topImage = (ImageView) findViewById(R.id.ivTop);
        selectText = (TextView) findViewById(R.id.tvSelect);
        selectMeText = (TextView) findViewById(R.id.tvSelectMe);
        selectCheckText = (TextView) findViewById(R.id.tvSelectCheck);
        selectAllText = (TextView) findViewById(R.id.tvSelectAll);
        listView = (RefreshListView) findViewById(R.id.lvContent);
        refreshBar = (ProgressBar) findViewById(R.id.pb_refresh);
        backLayout.setOnClickListener(this);
        selectMeText.setOnClickListener(this);
        selectCheckText.setOnClickListener(this);
        headImage.setOnClickListener(this);
        messageImage.setOnClickListener(this);
        topImage.setOnClickListener(this);
        // onRefresh clears loadingMore before refreshing so the last row shows the end marker;
        // onLoadMore sets it first so the redraw at the end of loadMore shows the loading footer.
        listView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                refresh();
            }
            @Override
            public void onLoadMore() {
                loadingMore = true;
                loadMore();
            }
        });
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // The starting true is always overwritten below: it ends true only when a session exists
        // and its user id matches userId.
        boolean loginUser = true;
        if (AppSession.getInstance().getUserInfo() != null) {
            if (String.valueOf(AppSession.getInstance().getUserInfo().userId).equals(userId)) {
                loginUser = true;
                ImageLoaderUtils.getInstance().loadImage(AppSession.getInstance().getUserInfo().avatarUrl, headImage);
                String name = AppSession.getInstance().getUserInfo().nickname;
                // Nicknames can be stored in encoded form and are decoded before display; an empty
                // result leaves the layout's own text in place.
                if (StringUtils.isEncodedName(name)) {
                    name = StringUtils.decodeName(name);
                }
                if (!TextUtils.isEmpty(name)) {
                    nameText.setText(name);
                }
                selectMeText.setText(AppSession.getInstance().getUserInfo().photoCount + "");
                selectCheckText.setText(AppSession.getInstance().getUserInfo().identifyCount + "");
                // The message entry is shown only on the own profile; with no session at all, its
                // visibility from the layout is kept.
                messageLayout.setVisibility(View.VISIBLE);
            } else {
                loginUser = false;
                messageLayout.setVisibility(View.GONE);
            }
        } else {
            loginUser = false;
        }
        // Another user's profile loads name, avatar and counts from the server, while the own
        // profile uses the session data filled in above.
        if (!loginUser) {
            loadUserInfo(userId);
        }
        // The empty view is added to the list's parent so it is part of the view tree;
        // setEmptyView then swaps it in whenever the adapter has no rows.
        listAdapter = new FlowerListAdapter(context, flowers);
        listView.setAdapter(listAdapter);
        View emptyView = LayoutInflater.from(context).inflate(R.layout.listview_empty, null);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        // 读取缓存
        UserDetail.UserInfo session = AppSession.getInstance().getUserInfo();
        // The cache file is only ever written for the logged-in user's own photos, so it is read
        // only when this page shows that user.
        if (session != null && String.valueOf(session.userId).equals(userId)) {
            cacheTask = new CacheLoadTask();
            cacheTask.execute();
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }
        // The first page request runs alongside the cache task. If the cache finishes first its
        // groups appear and are then cleared by page 1; if page 1 arrives first it cancels the
        // task.
        refresh();
    }

    /**
     * Entry point for other screens; the id travels as a string and is later matched against the
     * string form of the session user id.
     */
    public static void start(Activity activity, String userId) {
        Intent intent = new Intent(activity, MyFlowerActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        activity.startActivity(intent);
    }

    /**
     * Fills the header for someone else's profile. An avatar URL that fails the validity check
     * shows the default avatar, and onStatus does nothing, so on failure the header keeps its
     * layout defaults.
     */
    private void loadUserInfo(String userId) {
        ApiRequests.FlowerApi.getUserDetail(userId, new ResultCallback<UserDetail.UserInfo>() {
            @Override
            public void onSuccess(UserDetail.UserInfo userInfo) {
                if (StringUtils.isValidUrl(userInfo.avatarUrl)) {
                    ImageLoaderUtils.getInstance().loadImage(userInfo.avatarUrl, headImage);
                } else {
                    headImage.setImageResource(R.drawable.avatar);
                }
                String name = userInfo.nickname;
                if (StringUtils.isEncodedName(name)) {
                    name = StringUtils.decodeName(name);
                }
                if (!TextUtils.isEmpty(name)) {
                    nameText.setText(name);
                }
                selectMeText.setText(userInfo.photoCount + "");
                selectCheckText.setText(userInfo.identifyCount + "");
            }
            @Override
            public void onStatus(int code) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The analytics events for the head and message icons are logged before the ownership
        // check, so they are recorded even when nothing opens.
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.ivHead: // 头像
                AppUtils2.logEvent(context, "me", "我的_个人信息");
                if (AppSession.getInstance().getUserInfo() != null
                        && String.valueOf(AppSession.getInstance().getUserInfo().userId).equals(userId)) {
                    EditUserInfoActivity.start(context);
                }
                break;
            case R.id.ivMessage:
                AppUtils2.logEvent(context, "me", "我的_消息");
                if (AppSession.getInstance().getUserInfo() != null
                        && String.valueOf(AppSession.getInstance().getUserInfo().userId).equals(userId)) {
                    MessageActivity.start(context);
                }
                break;
            case R.id.tvSelectMe: // 拍照
                AppUtils2.logEvent(this, "me", "我的拍照");
                // showMine must be set before refresh, because refresh reads it to pick the
                // request; the tab label is updated afterwards.
                showMine = true;
                refresh();
                selectText.setText("我的");
                break;
            case R.id.tvSelectCheck: // 鉴定
                AppUtils2.logEvent(this, "me", "我的鉴定");
                showMine = false;
                refresh();
                selectText.setText("鉴定");
                break;
            case R.id.ivTop: // 置顶
                // Jumping to row 0 is skipped when the list has no rows.
                if (flowers != null && flowers.size() > 0) {
                    listView.setSelection(0);
                }
                break;
        }
    }

  Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };
    private final int TYPE_NONE = 0;

    // 获取我的拍照
    private void loadFlowers(String userId) {
    // Loads 15 of the user's own photos for the current page and groups them by day and place.
    // Page 1 replaces the list and may rewrite the cache file; later pages append.
    ApiRequests.FlowerApi.getMyIdentifications(userId, 15, page, new ResultCallback<ArrayList<FlowerInfo>>() {
            @Override
          public void onSuccess(ArrayList<FlowerInfo> s) {
    // On later pages loadingMore is cleared before the redraw, so the last row switches from the
    // loading footer to the end marker.
    if (page != 1) {
                    loadingMore = false;
                }
                // The first page replaces the list; later pages append to it. Cached groups
                // not yet shown are then not shown at all.
                if (page == 1) {
                    // Fresh data wins over the cache: cancelling keeps CacheLoadTask from
                    // appending its groups after this clear.
                    if (cacheTask != null) {
                        cacheTask.cancel(false);
                    }
                    flowers.clear();

                    UserDetail.UserInfo session = AppSession.getInstance().getUserInfo();
                    // Only the own profile gets each item stamped with the session user id as a
                    // string.
                    if (session != null && String.valueOf(session.userId).equals(userId) && s != null) {
                        // 设置用户Id
                if (s.size() > 0) {
                            for (FlowerInfo item : s) {
                                item.userId = session.userId + "";
                            }
                }
      }
                }
                // groupByDate groups only within this page, so one day split across two pages
                // becomes two rows. The adapter then hides the second row's date label because it
                // matches the row above.
                if (s != null && s.size() > 0) {
                    // 按日期分组
                    groupByDate(s);
                    flowers.addAll(groups);
                }
                // Only the first page of the logged-in user's own profile is written to the cache
                // file, and it replaces the file's contents. Later pages are never cached.
                if (page == 1 && AppSession.getInstance().getUserInfo() != null
                        && String.valueOf(AppSession.getInstance().getUserInfo().userId).equals(userId)) {
                    // 缓存
                    if (groups != null && groups.size() > 0) {
                        // Writes groups with Java serialization, replacing the file. If any
                        // FlowerGroup or FlowerInfo is not Serializable, writeObject throws
                        // NotSerializableException, an IOException, which is printed here.
                        try {
                            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(CachePaths.FLOWER_CACHE_FILE));
                            try {
                                out.writeObject(groups);
                            } finally {
                                // Closing in finally releases the file even when writeObject fails
                                // part way.
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The back-to-top button is shown only when the list has at least one row.
                if (flowers != null && flowers.size() > 0) {
                    topImage.setVisibility(View.VISIBLE);
                } else {
     topImage.setVisibility(View.GONE);
                }
                listAdapter.notifyDataSetChanged();
                refreshBar.setVisibility(View.GONE);
            }
            @Override
            public void onStatus(int code) {
                refreshBar.setVisibility(View.GONE);
                // A failed request on any page clears loadingMore and hides the progress bar. The
                // current list stays as it is, and a failed later page is asked for again next time.
                loadingMore = false;
                // Example: loadMore raised page from 2 to 3 and the request failed, so page
                // returns to 2 and the next onLoadMore asks for 3 again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Passed to MeMoreActivity with the full group so it knows whether the images are the user's
     * photos or identifications.
     */
    private final int TYPE_MINE = 1;
    private final int TYPE_CHECK = 2;

    private int reservedCount = 0;

    /**
     * Puts each item into the first group whose first item has the same MM.dd date and the same
     * non-empty address, otherwise into a new group; groups keep first-appearance order. Example:
     * A(03.05, Park), B(03.05, Park), C(03.05, Lake), D(03.06, Park) gives [A,B], [C], [D]. The
     * date has no year, so the same day in different years also matches.
     */
    private void groupByDate(List<FlowerInfo> flowers) {
        groups.clear();
        for (FlowerInfo item : flowers) {
            String date = "";
    try {
        // A date that fails to format stays empty, and an empty date never matches a group, so
        // such an item always gets its own group.
        date = DateUtils.formatDate(item.createTime, "MM.dd");
   } catch (Exception e) {
        e.printStackTrace();
         }
            boolean contains = false;
            for (FlowerGroup group : groups) {
                // Only each group's first item is compared. Groups built here always have at least
                // one item; the size check guards any other group.
                if (group.flowerList != null && group.flowerList.size() > 0) {
                    String groupDate = "";
                    FlowerInfo g = group.flowerList.get(0);
                    try {
                        groupDate = DateUtils.formatDate(g.createTime, "MM.dd");
                 } catch (Exception e) {
                                e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(date) && date.equals(groupDate)) {
                        // 日期相同时判断是否同一地点
                        if (!TextUtils.isEmpty(item.address) && item.address.equals(g.address)) {
                            // 同一地点，添加到同一组
                            group.flowerList.add(item);
                            contains = true;
                            break;
                        }
                    }
                }
            }
            if (!contains) {
                FlowerGroup group = new FlowerGroup();
                group.flowerList = new ArrayList<>();
                group.flowerList.add(item);
                groups.add(group);
            }
        }
    }

    // 获取最近的花刻并写入数据库
    private void loadAndCacheRecords() {
        // Fetches 20 recent flowers for the current page. On page 1 it clears flowers and replaces
        // the stored records with the fetched items; the items are saved to the cache store, not
        // added to flowers.
        ApiRequests.FlowerApi.getRecentFlowers(20, page, new ResultCallback<ArrayList<FlowerInfo>>() {
            @Override
            public void onSuccess(ArrayList<FlowerInfo> s) {
                if (page != 1) {
                    loadingMore = false;
                }
                if (page == 1) {
                    flowers.clear();
                    if (s != null && s.size() > 0) {
                        try {
                            for (FlowerInfo item : s) {
                                // With no session, getUserInfo() is null and this throws; the
                                // catch below takes it, so nothing is cleared or saved.
                                item.userId = AppSession.getInstance().getUserInfo().userId + "";
                            }
                            // Clearing before saveAll makes the store hold only this page's
                            // records.
                            CacheManager.getInstance().clear(CachedFlowerRecords.class);
                            CacheManager.getInstance().saveAll(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
                refreshBar.setVisibility(View.GONE);
            }
            @Override
            public void onStatus(int code) {
                if (page != 1) {
                    loadingMore = false;
                }
                refreshBar.setVisibility(View.GONE);
            }
        });
    }

    private int reservedState = 0;

    private int reservedPosition = 0;

    // 获取我的鉴定
    private void loadCheckedFlowers(String userId) {
        // Loads 20 identified flowers per page, passing an empty tag, which arrive already grouped
        // and are appended without groupByDate; page 1 first cancels the cache task and clears the
        // list.
        ApiRequests.FlowerApi.getClassicFlowerTags(userId, "", 20, page, new ResultCallback<ArrayList<FlowerGroup>>() {
            @Override
            public void onSuccess(ArrayList<FlowerGroup> s) {
 if (page != 1) {
                    loadingMore = false;
    }
                if (page == 1) {
                    if (cacheTask != null) {
                        cacheTask.cancel(false);
                    }
                    flowers.clear();
    }
                if (s != null && s.size() > 0) {
                    flowers.addAll(s);
                }
                listAdapter.notifyDataSetChanged();
                refreshBar.setVisibility(View.GONE);
            }
            @Override
            public void onStatus(int code) {
                // A failed later page lowers page so the same page is requested next time; a
                // failed page 1 only hides the progress bar, and the list is not redrawn.
                if (page != 1) {
                    loadingMore = false;
                    // 下次再取这一页
                    page--;
                }
                refreshBar.setVisibility(View.GONE);
            }
        });
    }

    private boolean reservedEnabled = true;

    /**
     * Starts over from page 1: it shows the progress bar and scrolls to the top, and the callback
     * for the chosen list clears the old rows.
     */
    private void refresh() { // 刷新
        refreshBar.setVisibility(View.VISIBLE);
        page = 1;
        listView.smoothScrollToPosition(0);
        if (showMine) {
            // 获取我自己的花刻
            loadFlowers(userId);
        } else {
            // 获取我鉴定过的花刻
            loadCheckedFlowers(userId);
        }
    }
    private int reservedIndex;

    /**
     * page is raised before the request so the callback sees the new number. The redraw right away
     * shows the loading footer, since onLoadMore has already set loadingMore.
     */
    private void loadMore() {
        page++;
        if (showMine) {
            // 获取我自己的花刻
            loadFlowers(userId);
        } else {
            // 获取我鉴定过的花刻
            loadCheckedFlowers(userId);
        }
        listAdapter.notifyDataSetChanged();
    }
    private int reservedOffset = 0;

    private boolean reservedFlag;

    private int reservedTotal;

    /** 花刻列表 */
    public class FlowerListAdapter extends BaseListAdapter<FlowerGroup> {
        public FlowerListAdapter(Context mContext, List<FlowerGroup> objects) {
            super(mContext, objects);
        }

        @Override
        protected View getItemView(final int position, View convertView, ViewGroup parent, final FlowerGroup data) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_me_new, null);
            }
            findChildView(convertView, R.id.vLine);
            RelativeLayout typeLayout = (RelativeLayout) findChildView(convertView, R.id.llType);
            ImageView typeImage = (ImageView) findChildView(convertView, R.id.ivType);
            TextView leftTimeText = (TextView) findChildView(convertView, R.id.tvLeftTime);
            TextView addressText = (TextView) findChildView(convertView, R.id.tvAddress);
            NoRollingGridView gridView = (NoRollingGridView) findChildView(convertView, R.id.gvContent);
            RelativeLayout endLayout = (RelativeLayout) findChildView(convertView, R.id.rlEnd);
            RelativeLayout moreLayout = (RelativeLayout) findChildView(convertView, R.id.rlMore);
            ImageView endImage = (ImageView) findChildView(convertView, R.id.ivEnd);
            ProgressBar endProgress = (ProgressBar) findChildView(convertView, R.id.pbRefresh);
            TextView endText = (TextView) findChildView(convertView, R.id.tvTip);
            TextView checkText = (TextView) findChildView(convertView, R.id.tvCheckCount);
            TextView moreText = (TextView) findChildView(convertView, R.id.tvMore);
            // Relies on every group having at least one item, which groupByDate guarantees for the
            // groups it builds.
            final FlowerInfo info = data.flowerList.get(0);
            // 地点
            if (showMine) {
                if (TextUtils.isEmpty(info.address)) {
                    // The fallback is written into the item itself, not only into the view.
                    info.address = "地球";
                }
                addressText.setText(info.address);
            } else {
                addressText.setText(info.tagName);
            }
            // A new grid adapter is built on every bind, so a reused row view always shows the
            // current group's images.
            gridView.setAdapter(new FlowerGridAdapter(context, data.flowerList));
            // 鉴定数量
            if (showMine) {
                checkText.setVisibility(View.GONE);
            } else {
                checkText.setVisibility(View.VISIBLE);
                checkText.setText("," + "共鉴定" + data.checkCount + "张");
            }
            // The "more" link appears only when the group has more items than the grid's six
            // cells.
            if (data.flowerList.size() > 6) {
                moreText.setVisibility(View.VISIBLE);
            } else {
                moreText.setVisibility(View.GONE);
            }
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils2.logEvent(MyFlowerActivity.this, "me", "我的_图片更多");
                    // showMine is read at click time, so the type matches the tab shown when the
                    // link is tapped.
                    int type = showMine ? TYPE_MINE : TYPE_CHECK;
                    MeMoreActivity.start(context, type, data.flowerList);
                }
            });
            // 日期
            String date = "";
            try {
                date = DateUtils.formatDate(info.createTime, "MM.dd");
            } catch (Exception e) {
                e.printStackTrace();
            }
            leftTimeText.setText(date);
            // 是否同一天
            if (position == 0) {
                leftTimeText.setVisibility(View.VISIBLE);
            } else {
                String lastDate = "";
            try {
                lastDate = DateUtils.formatDate(getItems().get(position - 1).flowerList.get(0).createTime, "MM.dd");
            } catch (Exception e) {
                e.printStackTrace();
            }
                if (lastDate.equals(date)) {
                    leftTimeText.setVisibility(View.INVISIBLE);
                } else {
                    leftTimeText.setVisibility(View.VISIBLE);
                }
            }
            // 时间轴
            if (loadingMore == true) {
                if (position == getCount() - 1) {
                    endLayout.setVisibility(View.VISIBLE);
                    endText.setText("加载更多...");
                    endProgress.setVisibility(View.VISIBLE);
                    endImage.setVisibility(View.GONE);
                } else {
                    endLayout.setVisibility(View.GONE);
                }
            } else {
                if (position == getCount() - 1) {
                    endLayout.setVisibility(View.VISIBLE);
                    endText.setText("我是快乐的结束符");
                    endProgress.setVisibility(View.GONE);
                    endImage.setVisibility(View.VISIBLE);
                } else {
                    endLayout.setVisibility(View.GONE);
                }
            }
            // 类型图标
            if (showMine) {
                typeImage.setImageResource(R.drawable.select_take);
            } else {
                typeImage.setImageResource(R.drawable.select_check);
            }
            return convertView;
        }
    }

    /** 花刻Grid */
    public class FlowerGridAdapter extends BaseListAdapter<FlowerInfo> {
        public FlowerGridAdapter(Context mContext, List<FlowerInfo> objects) {
            super(mContext, objects);
        }

        @Override
        public int getCount() {
            // 只展示六个
            int count = items.size();
            if (count <= 6) {
                return count;
            } else {
                return 6;
            }
        }

        @Override
        protected View getItemView(final int position, View convertView, ViewGroup parent, final FlowerInfo data) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_me_grid, null);
            }
            ImageView picImage = (ImageView) findChildView(convertView, R.id.ivPic);
            // The image is requested on every bind, so a reused cell is given the current item's
            // picture.
            ImageLoaderUtils.getInstance().loadImage(data.imageUrl, picImage);
            TextView nameText = (TextView) findChildView(convertView, R.id.text);
            nameText.setText(data.flowerName);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showMine is read when the cell is tapped, choosing the title passed to the
                    // detail screen along with the flowerId.
                    if (showMine) {
                        MyCheckDetailActivity.start(MyFlowerActivity.this, data.flowerId, "我的朝花夕识");
                    } else {
                        MyCheckDetailActivity.start(MyFlowerActivity.this, data.flowerId, "我的鉴定识花");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Reads the groups cached by loadFlowers and appends them to the list ahead of the network
     * result. The first page, when it arrives first, cancels the task.
     */
    private class CacheLoadTask extends AsyncTask<Void, Void, List<FlowerGroup>> {
        /**
         * Runs off the main thread and only reads the file; every change to the list happens in
         * onPostExecute.
         */
        @Override
        protected List<FlowerGroup> doInBackground(Void... params) {
            try {
                File cacheFile = new File(CachePaths.FLOWER_CACHE_FILE);
                // A missing or unreadable file, or one that fails to deserialize, returns null
                // and leaves the list untouched.
                if (!cacheFile.exists() || !cacheFile.canRead()) {
                    return null;
                }
                // Reads the group list that loadFlowers serialized; the cast is unchecked, so a
                // file holding another type would fail only when its elements are used.
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(CachePaths.FLOWER_CACHE_FILE));
                try {
                    return (List<FlowerGroup>) in.readObject();
                } finally {
                    // Closing in finally releases the file even if readObject throws.
                    in.close();
                }
            }  catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        /**
         * Runs on the main thread, where the list is changed, and shows the back-to-top button
         * only if the list has rows.
         */
        @Override
        protected void onPostExecute(List<FlowerGroup> cached) {
            // Cached groups are appended, not swapped in, and this method does not run once the
            // task has been cancelled by the first page.
            if (cached != null && cached.size() > 0) {
                flowers.addAll(cached);
            }
            if (flowers != null && flowers.size() > 0) {
                topImage.setVisibility(View.VISIBLE);
            } else {
                topImage.setVisibility(View.GONE);
            }
            listAdapter.notifyDataSetChanged();
        }
    }
}
