package com.zd.zhaohuaxishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.activity.EditUserInfoActivity;
import com.zd.zhaohuaxishi.activity.FlowerDetailAty;
import com.zd.zhaohuaxishi.activity.FlowerListAty;
import com.zd.zhaohuaxishi.activity.LoginActivity;
import com.zd.zhaohuaxishi.activity.MainActivity;
import com.zd.zhaohuaxishi.activity.MeMoreActivity;
import com.zd.zhaohuaxishi.activity.MessageActivity;
import com.zd.zhaohuaxishi.activity.MyCheckDetailActivity;
import com.zd.zhaohuaxishi.activity.MyFlowerActivity;
import com.zd.zhaohuaxishi.activity.MyIdentifyListActivity;
import com.zd.zhaohuaxishi.activity.view.PopNameSelect;
import com.zd.zhaohuaxishi.application.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import api.ActionCallback;
import api.ApiRequests;
import api.ResultCallback;
import app.account.UserAccount;
import cache.CachePaths;
import model.FlowerResult;
import model.NameOption;
import net.dorravio.api.ServerConfig;

/** My page, my uploads and profile editing, from the launcher against the stand-in server */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends ServerTestBase {
    private MainActivity main;
    private String picture;

    static class Answer<T> implements ResultCallback<T>, ActionCallback<T> {
        T value;
        boolean done;

        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        public void onStatus(int status) {
            done = true;
        }

        public void onError(int status, String message) {
            done = true;
        }

        T await() {
            until(() -> done);
            return value;
        }
    }

    @Before
    public void launch() {
        new File(CachePaths.FLOWER_CACHE_FILE).delete();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> UserAccount.getInstance().getToken() != null);
    }

    /** An upload by the session's user at the address; answers the record's id. */
    private String upload(String address) {
        if (picture == null) {
            Answer<List<String>> urls = new Answer<>();
            ApiRequests.FlowerApi.getFlowersByIds(Collections.singletonList("stubs/server/data/rose.png"), urls);
            picture = urls.await().get(0);
        }
        Answer<ArrayList<FlowerResult>> results = new Answer<>();
        ApiRequests.FlowerApi.identifyFlower(picture, 3, 39.9, 116.4, "北京", address, results);
        return results.await().get(0).id;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private MyFlowerActivity myPage() {
        main.findViewById(R.id.btnMine).performClick();
        return open(main, MyFlowerActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static AbsListView rows(Activity page, int count) {
        AbsListView list = (AbsListView) page.findViewById(R.id.lvContent);
        until(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static GridView grid(View row) {
        return (GridView) row.findViewById(R.id.gvContent);
    }

    /** A finger drag on the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void myPageGroupsUploadsByDayAndPlaceAndIdentificationsByTag() {
        main.findViewById(R.id.btnMine).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signUp("13800000001");
        upload("景山公园");
        String id = upload("北海");
        upload("景山公园");
        Answer<String> tagged = new Answer<>();
        ApiRequests.FlowerApi.setFlowerTag(id, "月季", tagged);
        tagged.await();

        MyFlowerActivity page = myPage();
        assertEquals("13800000001", text(page, R.id.tvName));
        AbsListView list = rows(page, 2);
        assertEquals("景山公园", text(row(list, 0), R.id.tvAddress));
        assertEquals(2, grid(row(list, 0)).getAdapter().getCount());
        assertEquals("北海", text(row(list, 1), R.id.tvAddress));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tvLeftTime).getVisibility());
        assertEquals("我是快乐的结束符", text(row(list, 1), R.id.tvTip));

        page.findViewById(R.id.tvSelectCheck).performClick();
        until(() -> list.getAdapter().getCount() == 1 && "月季".equals(text(row(list, 0), R.id.tvAddress)));
        assertEquals(",共鉴定1张", text(row(list, 0), R.id.tvCheckCount));
    }

    @Test
    public void anotherUsersPageLoadsThatUsersInfo() {
        signUp("13800000002");
        String userId = String.valueOf(AppSession.getInstance().getUserInfo().userId);
        upload("北海");
        AppSession.getInstance().setUserInfo(null);

        MyFlowerActivity.start2(main, userId);
        MyFlowerActivity page = open(main, MyFlowerActivity.class);
        until(() -> "13800000002".equals(text(page, R.id.tvName)));
        assertEquals("1", text(page, R.id.tvSelectMe));
        assertEquals("0", text(page, R.id.tvSelectCheck));
        assertEquals(1, rows(page, 1).getAdapter().getCount());
    }

    @Test
    public void aGroupShowsSixPicturesAndMoreOpensThemAll() {
        signUp("13800000003");
        String newest = null;
        for (int i = 0; i < 7; i++) {
            newest = upload("景山公园");
        }
        MyFlowerActivity page = myPage();
        View group = row(rows(page, 1), 0);
        assertEquals(6, grid(group).getAdapter().getCount());
        group.findViewById(R.id.tvMore).performClick();

        MeMoreActivity more = open(page, MeMoreActivity.class);
        GridView all = (GridView) more.findViewById(R.id.gvContent);
        assertEquals(7, all.getAdapter().getCount());
        row(all, 0).performClick();
        Intent detail = shadowOf(more).getNextStartedActivity();
        assertEquals(MyCheckDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getStringExtra(MyCheckDetailActivity.KEY_IDENTIFY_ID));
        assertEquals("我的朝花夕识", detail.getStringExtra(MyCheckDetailActivity.KEY_TITLE));
    }

    @Test
    public void pullLoadsTheNextPageAndTheFirstIsCachedForTheNextOpening() {
        signUp("13800000004");
        for (int i = 0; i < 16; i++) {
            upload("北海");
        }
        MyFlowerActivity page = myPage();
        AbsListView list = rows(page, 1);
        drag(list, 300, 100);
        rows(page, 2);
        assertEquals(1, grid(row(list, 1)).getAdapter().getCount());
        drag(list, 100, 300);
        rows(page, 1);

        ServerConfig.setBaseUrl("http://127.0.0.1:1");
        AbsListView cached = rows(myPage(), 1);
        assertEquals("北海", text(row(cached, 0), R.id.tvAddress));
        assertEquals(View.VISIBLE, row(cached, 0).findViewById(R.id.tvMore).getVisibility());
    }
}
