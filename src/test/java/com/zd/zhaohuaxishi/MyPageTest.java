/*
 * Runs the "mine" screens end to end under Robolectric. Each test first creates records through
 * ApiRequests, then drives MainActivity, MyFlowerActivity and the screens they launch by clicking
 * views and reading adapters. The helpers work together: open consumes the next started intent,
 * checks its target and builds that activity; rows waits until a list adapter reaches an exact
 * count; row inflates one adapter item so it can be checked. Records must exist before a page
 * opens, because pages load when they are set up. Several tests swap the token and user held in
 * AppSession to act as another user, and then restore the first user.
 */
package com.zd.zhaohuaxishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.zd.api.msg.user.FlowerIdentifyInfo;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.activity.EditUserInfoActivity;
import com.zd.zhaohuaxishi.activity.FlowerDetailAty;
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

import api.ApiRequests;
import api.ApiRequestsTest.Answer;
import app.account.UserAccount;
import cache.CachePaths;
import model.FlowerResult;
import model.NameOption;
import net.dorravio.api.ServerConfig;

/** My page, my uploads and profile editing, from the launcher against the stand-in server */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends ServerTestBase {
    /**
     * Launcher rebuilt before every test; clicks on btnMine and btnMyUploads are read back through
     * its shadow's started-activity queue.
     */
    private MainActivity main;
    /**
     * URL of the uploaded image, filled on the first upload and reused, so a test uploads the file
     * once; it is null at the start of each test because JUnit makes a new instance per test.
     */
    private String picture;

    @Before
    public void launch() {
        // Removing the flower cache file means any cached page a test sees was written during that
        // test; delete just returns false if there is no file.
        new File(CachePaths.FLOWER_CACHE_FILE).delete();
        main = visitor();
    }

    /** An upload by the session's user at the address; answers the record's id. */
    private String upload(String address) {
        // Only the first call uploads rose.png; later calls reuse the first URL it returned.
        if (picture == null) {
            Answer<List<String>> urls = new Answer<>();
            ApiRequests.FlowerApi.uploadImages(Collections.singletonList("stubs/server/data/rose.png"), urls);
            picture = urls.get().get(0);
        }
        Answer<ArrayList<FlowerResult>> results = new Answer<>();
        // Coordinates and city are fixed, so only the address differs between records and decides
        // how they group; the detail screen shows city plus address, so 北京 and 北海 become "北京北海".
        ApiRequests.FlowerApi.identifyFlower(picture, 3, 39.9, 116.4, "北京", address, results);
        // The first result's id is returned; tests later pass it to tag, like, detail and delete
        // calls.
        return results.get().get(0).id;
    }

    /**
     * getNextStartedActivity pops the intent, so each launch can be opened only once; setup runs
     * create, start and resume, which starts the activity's loading.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Only valid after sign-up; before it the same click starts LoginActivity, as the first test
     * shows.
     */
    private MyFlowerActivity myPage() {
        main.findViewById(R.id.btnMine).performClick();
        return open(main, MyFlowerActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so ids in the title bar are found as well.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * A null convertView makes the adapter inflate a fresh view from its current data, so clicks
     * on it reach the adapter's listeners even though it is not on screen.
     */
    private static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Waits for an exact count, so it serves both as the wait after a load and as the check on the
     * number of rows.
     */
    private static AbsListView rows(Activity page, int count) {
        AbsListView list = (AbsListView) page.findViewById(R.id.lvContent);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static GridView grid(View row) {
        return (GridView) row.findViewById(R.id.gvContent);
    }

    /** A finger drag on the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        // All three events share one down time and are 10 ms apart, at a fixed x of 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        if (!(view instanceof AbsListView)) { // a list would scroll away
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /**
     * Several screens show confirm or name dialogs as PopupWindows, and this finds the newest one.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void myPageGroupsUploadsByDayAndPlaceAndIdentificationsByTag() {
        main.findViewById(R.id.btnMine).performClick();
        // Before sign-up the mine button goes to login; this also pops that intent so myPage later
        // sees its own launch.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signUp("13800000001");
        // Two 景山公园 uploads around one at 北海 give two rows: 景山公园 first with 2 pictures, then 北海
        // with 1.
        upload("景山公园");
        String id = upload("北海");
        upload("景山公园");
        Answer<String> tagged = new Answer<>();
        // Tagging only the 北海 record gives the identification tab one row, titled 月季.
        ApiRequests.FlowerApi.setFlowerTag(id, "月季", tagged);
        tagged.get();

        MyFlowerActivity page = myPage();
        assertEquals("13800000001", text(page, R.id.tvName));
        AbsListView list = rows(page, 2);
        assertEquals("景山公园", text(row(list, 0), R.id.tvAddress));
        assertEquals(2, grid(row(list, 0)).getAdapter().getCount());
        assertEquals("北海", text(row(list, 1), R.id.tvAddress));
        // The last row hides its time and shows the end tip instead.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tvLeftTime).getVisibility());
        assertEquals("我是快乐的结束符", text(row(list, 1), R.id.tvTip));

        // Switching tabs reloads the same list, so the wait checks the count and the new title
        // together.
        page.findViewById(R.id.tvSelectCheck).performClick();
        until(() -> list.getAdapter().getCount() == 1 && "月季".equals(text(row(list, 0), R.id.tvAddress)));
        assertEquals(",共鉴定1张", text(row(list, 0), R.id.tvCheckCount));
    }

    @Test
    public void anExpiredTokenOnMyPageLeadsToLogin() {
        signUp("13800000010");
        // A TTL of zero makes the token expire at once, so the page's first request is refused.
        server.setTokenTtlMillis(0);
        MyFlowerActivity page = myPage();
        until(() -> "身份失效，请重新登陆...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherUsersPageLoadsThatUsersInfo() {
        signUp("13800000002");
        String userId = String.valueOf(AppSession.getInstance().getUserInfo().userId);
        upload("北海");
        // With no session user the page cannot fall back to local info and must load the id passed
        // to start.
        AppSession.getInstance().setUserInfo(null);

        MyFlowerActivity.start(main, userId);
        MyFlowerActivity page = open(main, MyFlowerActivity.class);
        until(() -> "13800000002".equals(text(page, R.id.tvName)));
        // Tab counters: one upload, no identifications.
        assertEquals("1", text(page, R.id.tvSelectMe));
        assertEquals("0", text(page, R.id.tvSelectCheck));
        assertEquals(1, rows(page, 1).getAdapter().getCount());
    }

    @Test
    public void aGroupShowsSixPicturesAndMoreOpensThemAll() {
        signUp("13800000003");
        String newest = null;
        // Seven uploads in one place; the group row shows at most 6 pictures, while MeMoreActivity
        // lists all 7, newest first.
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
        signUp("13800000014");
        upload("景山公园");
        // The id is captured before signUp replaces the session user.
        String other = String.valueOf(AppSession.getInstance().getUserInfo().userId);
        signUp("13800000004");
        // Sixteen uploads give 15 pictures in the first page's group and leave 1 for the next
        // page, which shows as a second row holding one picture.
        for (int i = 0; i < 16; i++) {
            upload("北海");
        }
        MyFlowerActivity page = myPage();
        AbsListView list = rows(page, 1);
        // Dragging upward over the list loads more; the downward drag at the next step refreshes
        // back to the first page alone.
        drag(list, 300, 100);
        rows(page, 2);
        assertEquals(1, grid(row(list, 1)).getAdapter().getCount());
        drag(list, 100, 300);
        rows(page, 1);
        // another user's page is not cached as one's own
        MyFlowerActivity.start(main, other);
        assertEquals("景山公园", text(row(rows(open(main, MyFlowerActivity.class), 1), 0), R.id.tvAddress));

        // With the base URL pointing where no server answers, the page can only show the cached
        // first page: the 北海 group, with tvMore visible since it holds more than 6 pictures.
        ServerConfig.setBaseUrl("http://127.0.0.1:1");
        AbsListView cached = rows(myPage(), 1);
        assertEquals("北海", text(row(cached, 0), R.id.tvAddress));
        assertEquals(View.VISIBLE, row(cached, 0).findViewById(R.id.tvMore).getVisibility());
    }

    @Test
    public void othersVotesAndLikesReachMyMessages() {
        signUp("13800000005");
        String id = upload("北海");
        UserDetail.UserInfo me = AppSession.getInstance().getUserInfo();
        String token = AppSession.getInstance().getToken();
        signUp("13800000006");
        Answer<String> liked = new Answer<>();
        // Done as the second user, so the like comes from someone other than the owner.
        ApiRequests.FlowerApi.likeFlower(id, 1, liked);
        liked.get();
        // Restoring the first user's token and info makes myPage and its messages belong to the
        // owner.
        AppSession.getInstance().setToken(token);
        AppSession.getInstance().setUserInfo(me);

        MyFlowerActivity page = myPage();
        page.findViewById(R.id.ivMessage).performClick();
        AbsListView messages = rows(open(page, MessageActivity.class), 1);
        assertEquals("13800000006 赞了你的图片", text(row(messages, 0), R.id.tvContent));
    }

    @Test
    public void profileEditsAndLogoutReachMyPage() {
        signUp("13800000007");
        MyFlowerActivity page = myPage();
        page.findViewById(R.id.ivHead).performClick();
        EditUserInfoActivity edit = open(page, EditUserInfoActivity.class);
        EditText nickname = (EditText) edit.findViewById(R.id.etNickName);
        // An empty nickname is rejected with a toast and the screen stays open.
        nickname.setText("");
        edit.findViewById(R.id.tvEdit).performClick();
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        nickname.setText("花友");
        edit.findViewById(R.id.ivHead).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker result carries the chosen file under picker_result; without pressing tvEdit,
        // this alone saves the profile and finishes the screen.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(Arrays.asList("stubs/server/data/peony.png"))));
        until(edit::isFinishing);
        assertEquals("花友", text(page, R.id.tvName));
        // The avatar now points at an uploaded file served under /files/.
        assertTrue(AppSession.getInstance().getUserInfo().avatarUrl.contains("/files/"));

        page.findViewById(R.id.ivHead).performClick();
        EditUserInfoActivity logout = open(page, EditUserInfoActivity.class);
        // Logout needs the popup's confirm; it then finishes the page, clears the session user and
        // starts login.
        logout.findViewById(R.id.tvExit).performClick();
        popup().getContentView().findViewById(R.id.pop_confirm_btnOk).performClick();
        assertTrue(page.isFinishing());
        assertNull(AppSession.getInstance().getUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordDetailShowsNamesLikesAndDeletesOwnUpload() {
        signUp("13800000008");
        String id = upload("北海");
        MyFlowerActivity page = myPage();
        row(grid(row(rows(page, 1), 0)), 0).performClick();
        // The intent is kept rather than popped through open, so a second detail screen can be
        // built from it later.
        Intent opened = shadowOf(page).getNextStartedActivity();
        MyCheckDetailActivity detail = Robolectric.buildActivity(MyCheckDetailActivity.class, opened).setup().get();
        until(() -> text(detail, R.id.tvName).length() > 0);
        assertEquals("北京北海", text(detail, R.id.tvAddress));

        detail.findViewById(R.id.tvCheck).performClick();
        GridView names = (GridView) popup().getContentView().findViewById(R.id.gvContent);
        // Candidate names come first and 未识别 is always last, giving 4 entries here.
        assertEquals(4, names.getAdapter().getCount());
        assertEquals("未识别", text(row(names, 3), R.id.tvName));
        String first = text(row(names, 0), R.id.tvName);
        // Both the image and the name pass the chosen name as flower_name; the name click goes to
        // FlowerDetailAty.
        row(names, 0).findViewById(R.id.ivFlower).performClick();
        assertEquals(first, shadowOf(detail).getNextStartedActivity().getStringExtra("flower_name"));
        row(names, 0).findViewById(R.id.tvName).performClick();
        Intent wiki = shadowOf(detail).getNextStartedActivity();
        assertEquals(FlowerDetailAty.class.getName(), wiki.getComponent().getClassName());
        assertEquals(first, wiki.getStringExtra("flower_name"));

        View like = detail.findViewById(R.id.ivLike);
        // Each tap on rlLike toggles the like, and the icon's selected state follows the server's
        // answer.
        detail.findViewById(R.id.rlLike).performClick();
        until(like::isSelected);
        detail.findViewById(R.id.rlLike).performClick();
        until(() -> !like.isSelected());

        UserDetail.UserInfo me = AppSession.getInstance().getUserInfo();
        // With no session user the record is not the viewer's own, so the delete button in the
        // title bar is hidden.
        AppSession.getInstance().setUserInfo(null);
        MyCheckDetailActivity visitor = Robolectric.buildActivity(MyCheckDetailActivity.class, opened).setup().get();
        until(() -> text(visitor, R.id.tvName).length() > 0);
        assertEquals(View.GONE, visitor.findViewById(R.id.title_right).getVisibility());
        // The owner is restored before deleting, because the delete goes through the first detail
        // screen.
        AppSession.getInstance().setUserInfo(me);

        detail.findViewById(R.id.title_right).performClick();
        // The positive button confirms; the screen finishes with a toast and the record then reads
        // back as null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        Answer<FlowerIdentifyInfo.IdentifyInfo> gone = new Answer<>();
        ApiRequests.FlowerApi.getFlowerIdentifyInfo(id, gone);
        assertNull(gone.await().value);
    }

    @Test
    public void namePopupMarksTheUsersChoiceAndPicksOne() {
        // The middle argument is the praise count shown in tvPraise, for example 2 for 月季.
        ArrayList<NameOption> options = new ArrayList<>(Arrays.asList(new NameOption("1", 2, "月季"), new NameOption("2", 1, "玫瑰")));
        List<String> calls = new ArrayList<>();
        // "玫瑰" is the user's current choice, so only the second row's llPraise is selected; llAdd
        // is hidden.
        PopNameSelect.show(main, main.findViewById(R.id.btnPhoto), options, "玫瑰", new PopNameSelect.OnNameSelectListener() {
            public void onAddClick() {
                calls.add("add");
            }

            public void onItemSelected(int position, NameOption name) {
                calls.add("selected " + name.name);
            }

            public void onItemImageClick(int position, NameOption name) {
                calls.add("image " + name.name);
            }

            public void onItemNameClick(int position, NameOption name) {
                calls.add("name " + name.name);
            }
        });
        PopupWindow popup = popup();
        GridView names = (GridView) popup.getContentView().findViewById(R.id.gvContent);
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.llAdd).getVisibility());
        assertFalse(row(names, 0).findViewById(R.id.llPraise).isSelected());
        assertTrue(row(names, 1).findViewById(R.id.llPraise).isSelected());
        assertEquals("2", text(row(names, 0), R.id.tvPraise));
        View option = row(names, 0);
        // Image and name clicks are reported but leave the popup open; only the praise click
        // selects and dismisses it.
        option.findViewById(R.id.ivFlower).performClick();
        option.findViewById(R.id.tvName).performClick();
        assertTrue(popup.isShowing());
        option.findViewById(R.id.llPraise).performClick();
        assertEquals(Arrays.asList("image 月季", "name 月季", "selected 月季"), calls);
        assertFalse(popup.isShowing());
    }

    @Test
    public void myUploadsShowTheStoredPageAtOnceThenPageByPull() {
        signUp("13800000009");
        for (int i = 0; i < 21; i++) {
            // Twenty-one uploads with the newest at 景山公园: the first page shows 20 items with that
            // one first, and a pull adds the 21st.
            upload(i == 20 ? "景山公园" : "北海");
        }
        main.findViewById(R.id.btnMyUploads).performClick();
        MyIdentifyListActivity uploads = open(main, MyIdentifyListActivity.class);
        PullToRefreshGridView pull = (PullToRefreshGridView) uploads.findViewById(R.id.gvContent);
        GridView grid = pull.getRefreshableView();
        until(() -> grid.getAdapter().getCount() == 20);
        assertTrue(text(row(grid, 0), R.id.tvAddress).endsWith("摄于景山公园"));
        // Scrolling to the last item and idling the looper puts the grid at its end, so the upward
        // drag loads more instead of scrolling.
        grid.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pull, 400, 100);
        until(() -> grid.getAdapter().getCount() == 21);

        row(grid, 0).findViewById(R.id.tvName).performClick();
        assertEquals(text(row(grid, 0), R.id.tvName), shadowOf(uploads).getNextStartedActivity().getStringExtra("flower_name"));

        // With no server reachable, a new list shows the 20 stored items right away.
        ServerConfig.setBaseUrl("http://127.0.0.1:1");
        main.findViewById(R.id.btnMyUploads).performClick();
        MyIdentifyListActivity stored = open(main, MyIdentifyListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, ((PullToRefreshGridView) stored.findViewById(R.id.gvContent)).getRefreshableView().getAdapter().getCount());

        // On this screen title_right logs out after the confirm popup, and the session user is
        // cleared.
        stored.findViewById(R.id.title_right).performClick();
        popup().getContentView().findViewById(R.id.pop_confirm_btnOk).performClick();
        assertTrue(stored.isFinishing());
        assertNull(AppSession.getInstance().getUserInfo());
    }
}
