/*
 * Tests discovering, voting and liking, the maps and the search end to end, starting each from the
 * screen a user opens it from. signUp, until and texts are inherited from ServerTestBase, and
 * ServerConfig gives the server address. Each test signs up users, uploads and identifies pictures
 * through ApiRequests with upload(), and builds screens with Robolectric. It follows
 * started-activity intents with next() and open() and waits with until() for asynchronous answers
 * to reach the views. The location saved in default preferences before each test is the point that
 * distances and nearby results are measured from; the launcher test clears it and supplies a GPS
 * location and the Places geocoder instead.
 */
package com.zd.zhaohuaxishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.baidu.mapapi.model.LatLng;
import com.zd.api.msg.user.AddSuggest;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.activity.FlowerDetailActivity;
import com.zd.zhaohuaxishi.activity.FlowerMapActivity;
import com.zd.zhaohuaxishi.activity.FlowerPoiMapActivity;
import com.zd.zhaohuaxishi.activity.FlowerPoiSearchActivity;
import com.zd.zhaohuaxishi.activity.FlowersAddListActivity;
import com.zd.zhaohuaxishi.activity.IdentifyActivity;
import com.zd.zhaohuaxishi.activity.IdentifyListActivity;
import com.zd.zhaohuaxishi.activity.IdentifySingleActivity;
import com.zd.zhaohuaxishi.activity.LoginActivity;
import com.zd.zhaohuaxishi.activity.MainActivity;
import com.zd.zhaohuaxishi.activity.MedalActivity;
import com.zd.zhaohuaxishi.activity.MyCheckDetailActivity;
import com.zd.zhaohuaxishi.activity.MyFlowerActivity;
import com.zd.zhaohuaxishi.activity.PoiDetailActivity;
import com.zd.zhaohuaxishi.activity.RecentFlowerMapActivity;
import com.zd.zhaohuaxishi.activity.UserFlowActivity;
import com.zd.zhaohuaxishi.application.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import analytics.AppUtils2;
import api.ActionCallback;
import api.ApiRequests;
import api.ResultCallback;
import model.FlowerInfo;
import model.FlowerResult;
import model.UserInfo;
import net.dorravio.api.ServerConfig;
import util.PrefsUtils;

/** Discover, vote and like, the maps and search, from the screens a user starts them from */
@RunWith(RobolectricTestRunner.class)
public class DiscoverMapsTest extends ServerTestBase {
    /**
     * Robolectric's application, used for preferences, intents and the location service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void savedLocation() {
        // Stored as strings under the keys the launcher test sees MainActivity write; commit
        // writes synchronously, so screens built right after see them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_LOC_LAT", "39.9")
                .putString("KEY_LOC_LNG", "116.4").putString("KEY_LOC_CITY", "北京").putString("KEY_LOC_ADDR", "景山公园").commit();
    }

    /** An upload by the session's user, recognised at the place; answers the top candidate (its id is the record's). */
    private static FlowerResult upload(String picture, double lat, double lng, String address) {
        // The short form uses 北京 as the city and asks for five candidates.
        return upload(picture, lat, lng, "北京", address, 5);
    }

    private static FlowerResult upload(String picture, double lat, double lng, String city, String address, int candidates) {
        // Filled from the callback, which until polls for the first answer.
        List<FlowerResult> top = new ArrayList<>();
        // Uploads one file, then identifies its first returned url with the place; the first
        // candidate of the answer is collected.
        ApiRequests.FlowerApi.uploadImages(Collections.singletonList("stubs/server/data/" + picture), new ActionCallback<List<String>>() {
            public void onSuccess(List<String> urls) {
                ApiRequests.FlowerApi.identifyFlower(urls.get(0), candidates, lat, lng, city, address, answer(top, r -> r.get(0)));
            }

            public void onError(int status, String message) {
            }
        });
        until(() -> !top.isEmpty());
        return top.get(0);
    }

    private interface Pick<T, R> {
        R of(T t);
    }

    /**
     * Builds a callback that adds the picked part of a successful result to a list for until to
     * poll; status callbacks add nothing.
     */
    private static <T, R> ResultCallback<T> answer(List<R> into, Pick<T, R> pick) {
        return new ResultCallback<T>() {
            public void onSuccess(T result) {
                into.add(pick.of(result));
            }

            public void onStatus(int status) {
            }
        };
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks the intent's target before building, so a wrong screen fails with its class name.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity from) {
        // Each call takes the next recorded start, so two calls in a row return two different
        // intents.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The page the pager shows for a position */
    private static View page(ViewPager pager, int position) {
        until(() -> pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps its children in creation order, not by position; the private
            // position field of each child's layout params gives its adapter position.
            if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == position) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The name popup (PopNameSelect) a tap on 鉴定 opens once the options are in */
    private static View names(View page) {
        // The current latest popup is remembered so the wait below ends only when the click has
        // shown a new one, which happens once the options have loaded.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        page.findViewById(R.id.tvCheck).performClick();
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void choose(View names, int i) {
        GridView grid = (GridView) names.findViewById(R.id.gvContent);
        // Builds the grid's i-th cell outside layout and clicks its llPraise view, the vote for
        // that name.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.llPraise).performClick();
    }

    private IdentifyActivity discover(int count) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnDiscover).performClick();
        IdentifyActivity screen = open(IdentifyActivity.class, next(main));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // Waits until the list holds exactly count records; any other total never satisfies it.
        until(() -> pager.getAdapter().getCount() == count);
        return screen;
    }

    private static MapView map(Activity screen) {
        return (MapView) screen.findViewById(R.id.mapView);
    }

    /** Whether the map is laid out with the overlay's point (its bottom centre) in its middle */
    private static boolean centred(MapView map, View overlay) {
        // The overlay's horizontal centre and bottom edge must each be within 1 px of the map's
        // centre; a width of 0 means layout has not happened yet.
        return map.getWidth() > 0 && Math.abs(overlay.getLeft() + overlay.getWidth() / 2 - map.getWidth() / 2) <= 1
                && Math.abs(overlay.getBottom() - map.getHeight() / 2) <= 1;
    }

    /** The texts the map shows: its info window's */
    private static List<String> shown(MapView map) {
        // Collects the text views under the map into a new list.
        return texts(map, new ArrayList<>());
    }

    @Test
    public void discoverFromTheLauncherLikesAndVotes() {
        signUp("13900000001");
        // Kept so the head tap below can be checked against the uploader's id.
        long uploader = AppSession.getInstance().getUserInfo().userId;
        FlowerResult rose = upload("rose.png", 39.91, 116.41, "景山公园");
        signUp("13900000002");
        // A second user opens discover, so the record is someone else's.
        IdentifyActivity screen = discover(1);
        View page = page((ViewPager) screen.findViewById(R.id.viewpager), 0);
        // Nobody has voted yet, so the count is 0 next to the identified name.
        assertEquals(" 0人认定为" + rose.name, text(page, R.id.tvCount));
        page.findViewById(R.id.ivHead).performClick();
        assertEquals(uploader + "", next(screen).getStringExtra(UserFlowActivity.USER_ID_EXTRA));
        page.findViewById(R.id.rlMap).performClick();
        assertEquals(rose.name, next(screen).getStringExtra(FlowerMapActivity.EXTRA_NAME));

        UserDetail.UserInfo user = AppSession.getInstance().getUserInfo();
        // With no user the check tap asks for login instead of voting; the user is put back
        // afterwards.
        AppSession.getInstance().setUserInfo(null);
        page.findViewById(R.id.tvCheck).performClick();
        assertEquals("请先登录后，再进行鉴定！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());
        AppSession.getInstance().setUserInfo(user);

        // Like, then unlike; each waits for the server's answer to switch the icon.
        page.findViewById(R.id.rlLike).performClick();
        until(() -> page.findViewById(R.id.ivLike).isSelected());
        page.findViewById(R.id.rlLike).performClick();
        until(() -> !page.findViewById(R.id.ivLike).isSelected());

        // The popup's add option opens the screen for adding a name to this record.
        names(page).findViewById(R.id.llAdd).performClick();
        assertEquals(rose.id, next(screen).getStringExtra(FlowersAddListActivity.EXTRA_ID));
        // nobody voted yet: the local "未识别" (last) is created on the server and leads with 1
        choose(names(page), 5);
        until(() -> "  已鉴定".equals(text(page, R.id.tvCheck)));
        assertEquals(" 1人认定为未识别", text(page, R.id.tvCount));
    }

    @Test
    public void tieKeepsTheEarlierNameAndOtherScreensFollow() {
        signUp("13900000003");
        FlowerResult rose = upload("rose.png", 39.91, 116.41, "景山公园");
        List<String> done = new ArrayList<>();
        // The uploader votes for the top name first, so it leads with one vote.
        ApiRequests.FlowerApi.addFlowerTag(rose.id, rose.name, answer(done, r -> r));
        until(() -> !done.isEmpty());
        signUp("13900000004");
        IdentifyActivity screen = discover(1);
        View page = page((ViewPager) screen.findViewById(R.id.viewpager), 0);
        // options: the voted name (1), then the other candidates (0); a vote for the second ties at 1
        choose(names(page), 1);
        until(() -> "  已鉴定".equals(text(page, R.id.tvCheck)));
        // At one vote each the earlier name stays shown.
        assertEquals(" 1人认定为" + rose.name, text(page, R.id.tvCount));

        // a like on the record's own screen reaches the open discover page
        ArrayList<FlowerInfo> one = new ArrayList<>();
        // Fetches one recent record to open on its own screen while the discover page is still
        // open.
        ApiRequests.FlowerApi.getRecentFlowerDetails(0, 0, null, null, 1, 1, answer(one, r -> r.get(0)));
        until(() -> !one.isEmpty());
        IdentifySingleActivity single = Robolectric.buildActivity(IdentifySingleActivity.class,
                new Intent(app, IdentifySingleActivity.class).putExtra(IdentifySingleActivity.EXTRA_DATA, one.get(0))).setup().get();
        single.findViewById(R.id.rlLike).performClick();
        // The like on the record's own screen must reach the discover page.
        until(() -> page.findViewById(R.id.ivLike).isSelected());
    }

    @Test
    public void votesOnARecordNotYetNamedAreTaken() {
        signUp("13900000013");
        upload("rose.png", 39.91, 116.41, "景山公园");
        signUp("13900000014");
        ArrayList<FlowerInfo> copies = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Fetched three times so each screen below gets its own copy of the same record.
            ApiRequests.FlowerApi.getRecentFlowerDetails(0, 0, null, null, 1, 1, answer(copies, r -> r.get(0)));
        }
        until(() -> copies.size() == 3);
        // Clearing the names makes every screen treat the record as not yet named.
        copies.forEach(flower -> flower.flowerName = null);
        View single = single(copies.remove(0)).getWindow().getDecorView();
        choose(names(single), 0);
        until(() -> "  已鉴定".equals(text(single, R.id.tvCheck)));
        // the list and discover pagers take the same vote
        for (Class<? extends Activity> pager : new Class[] {IdentifyListActivity.class, IdentifyActivity.class}) {
            // Each pager is handed the record directly through its intent extras, instead of
            // loading it.
            Activity screen = Robolectric.buildActivity(pager, new Intent(app, pager).putExtra("flush_id", 1)
                    .putExtra("data", new ArrayList<>(Collections.singletonList(copies.remove(0))))).setup().get();
            View page = page((ViewPager) screen.findViewById(R.id.viewpager), 0);
            choose(names(page), 0);
            until(() -> "  已鉴定".equals(text(page, R.id.tvCheck)));
        }
    }

    @Test
    public void discoverPagesByFlushId() {
        signUp("13900000005");
        for (int i = 1; i <= 12; i++) {
            // Record i lies i/1000 of a degree east of the saved location, so record 1, the first
            // and oldest, is at 116.401.
            upload(i % 2 == 0 ? "rose.png" : "lotus.png", 39.9, 116.4 + i / 1000.0, "景山公园");
        }
        // The first request gives 10 of the 12 records.
        IdentifyActivity screen = discover(10);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(5);
        // the next request starts after the last record shown: 2 more, the oldest last
        until(() -> pager.getAdapter().getCount() == 12);
        // The last page is the oldest record at 116.401; its distance is formatted from the saved
        // location at 116.4.
        pager.setCurrentItem(11, false);
        assertEquals("北京景山公园 距" + AppUtils2.formatDistance(new LatLng(39.9, 116.4), new LatLng(39.9, 116.401)),
                text(page(pager, 11), R.id.tvAddress));
    }

    /** A record as the server sends it, east of the saved location */
    private static FlowerInfo record(String createTime, double lng) {
        FlowerInfo flower = new FlowerInfo();
        flower.flowerId = "1";
        flower.flowerName = "玫瑰";
        flower.createTime = createTime;
        flower.latitude = 39.9;
        flower.longitude = lng;
        flower.city = "北京";
        flower.address = "北京景山公园";
        flower.publisher = new UserInfo();
        flower.publisher.nickname = "13900000009";
        return flower;
    }

    private IdentifySingleActivity single(FlowerInfo flower) {
        return Robolectric.buildActivity(IdentifySingleActivity.class,
                new Intent(app, IdentifySingleActivity.class).putExtra(IdentifySingleActivity.EXTRA_DATA, flower)).setup().get();
    }

    @Test
    public void distanceTextIsMetresUnderAKilometreElseKilometres() {
        // 0.006 degrees of longitude at latitude 39.9 is about 512 m, under a kilometre, so it is
        // shown in metres with one decimal; 0.13 degrees is about 11 km, shown in kilometres with
        // two decimals.
        assertEquals("北京景山公园 距511.8m", text(single(record("2016-03-05 08:00:00", 116.406)), R.id.tvAddress));
        assertEquals("北京景山公园 距11.09km", text(single(record("2016-03-05 08:00:00", 116.53)), R.id.tvAddress));
        // a record at 0,0 has no known place
        FlowerInfo nowhere = record("2016-03-05 08:00:00", 0);
        nowhere.latitude = 0;
        // Only the address and its trailing space remain.
        assertEquals("北京景山公园 ", text(single(nowhere), R.id.tvAddress));
    }

    @Test
    public void monthTextDropsTheLeadingZero() {
        // The month is cut from the time text without its leading zero: 03 gives 3, while 11 stays
        // 11.
        assertEquals("上传于3月", text(single(record("2016-03-05 08:00:00", 116.41)), R.id.tvTime));
        assertEquals("上传于11月", text(single(record("2016-11-30 23:59:59", 116.41)), R.id.tvTime));
        // a time that cannot be read leaves the layout's text
        assertEquals("", text(single(record("03/05/2016", 116.41)), R.id.tvTime));
    }

    @Test
    public void medalRanksTheCityFromDiscover() {
        signUp("13900000006");
        // Two roses and one sunflower: the rose name ranks first with 2 pictures, the sunflower
        // second with 1.
        String first = upload("rose.png", 39.91, 116.41, "景山公园").name;
        upload("rose.png", 39.92, 116.42, "北海公园");
        String second = upload("sunflower.png", 39.92, 116.42, "北海公园").name;
        IdentifyActivity screen = discover(3);
        screen.findViewById(R.id.title_right).performClick();
        MedalActivity medal = open(MedalActivity.class, next(screen));
        ListView list = (ListView) medal.findViewById(R.id.lvContent);
        until(() -> list.getAdapter() != null);
        // The list is for the saved city.
        assertEquals("北京花榜", text(medal, R.id.title_text));
        assertEquals("1. " + first + "  2张", list.getAdapter().getItem(0));
        assertEquals("2. " + second + "  1张", list.getAdapter().getItem(1));
    }

    @Test
    public void userFlowListsUploadsAndOpensThemAsAList() {
        signUp("13900000007");
        upload("rose.png", 39.91, 116.41, "景山公园");
        // Only two candidates, so that row's third name is left empty.
        upload("lotus.png", 39.92, 116.42, "北京", "北海公园", 2);
        IdentifyActivity discover = discover(2);
        page((ViewPager) discover.findViewById(R.id.viewpager), 0).findViewById(R.id.ivHead).performClick();
        UserFlowActivity flow = open(UserFlowActivity.class, next(discover));
        ListView list = (ListView) flow.findViewById(R.id.lvContent);
        until(() -> list.getAdapter().getCount() == 2);
        // Two uploads and no votes by this user.
        assertEquals("发布:2,鉴定:0", text(flow, R.id.tvCount));
        assertEquals("发布了图片", text(list.getAdapter().getView(0, null, list), R.id.msg));
        // two candidates: the third place stays empty
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.flower3));

        // Clicking row 1 opens the list pager with both uploads, showing position 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        IdentifyListActivity screen = open(IdentifyListActivity.class, next(flow));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View page = page(pager, 1);
        // The address is the city and place joined, then the distance.
        assertTrue(text(page, R.id.tvAddress).startsWith("北京景山公园 距"));
        page.findViewById(R.id.rlLike).performClick();
        until(() -> page.findViewById(R.id.ivLike).isSelected());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts wrap at the screen's width, as on a phone
    public void userFlowLaysOutEveryRowAndPullsTheNextPage() {
        signUp("13900000013");
        for (int i = 0; i < 17; i++) {
            upload("rose.png", 39.91, 116.41, "景山公园");
        }
        IdentifyActivity discover = discover(10);
        page((ViewPager) discover.findViewById(R.id.viewpager), 0).findViewById(R.id.ivHead).performClick();
        UserFlowActivity flow = open(UserFlowActivity.class, next(discover));
        ListView list = (ListView) flow.findViewById(R.id.lvContent);
        // The first page holds 15 rows; waiting for layout to settle lets row positions be
        // compared.
        until(() -> list.getAdapter().getCount() == 15 && !list.isLayoutRequested());
        assertEquals(15, list.getChildCount());
        for (int i = 1; i < 15; i++) {
            // Each row starts exactly one divider below the one before, so rows neither overlap
            // nor leave gaps.
            assertEquals(list.getChildAt(i - 1).getBottom() + list.getDividerHeight(), list.getChildAt(i).getTop());
        }
        PullToRefreshScrollView pull = (PullToRefreshScrollView) flow.findViewById(R.id.gvContent);
        // a pull that fails is asked for again at the next pull
        for (String server : new String[]{"http://127.0.0.1:1", ServerConfig.getBaseUrl()}) {
            // First an address nothing answers at, so the pull fails; then the real one, so the
            // next pull loads the last 2 rows.
            ServerConfig.setBaseUrl(server);
            pull.getRefreshableView().scrollTo(0, list.getBottom()); // to the end
            long t = SystemClock.uptimeMillis();
            // Down at y 400, move to 250, up at 100: a 300 px upward drag at the end of the scroll
            // view, asking for the next page.
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 100}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
            }
            // Reads the pull view's private refreshing flag; the next pull starts only after this
            // one has ended.
            until(() -> !(boolean) ReflectionHelpers.getField(pull, "refreshing"));
        }
        until(() -> list.getAdapter().getCount() == 17 && !list.isLayoutRequested());
        // All 17 rows are laid out, the last at position 16.
        assertEquals(16, list.getLastVisiblePosition());
    }

    @Test
    public void searchOpensAPlaceAndAFlowerWithItsNotesAndFeedback() {
        signUp("13900000008");
        String rose = upload("rose.png", 39.91, 116.41, "景山公园").name;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSearch).performClick();
        FlowerPoiSearchActivity search = open(FlowerPoiSearchActivity.class, next(main));
        ListView list = (ListView) search.findViewById(R.id.lvContent);
        EditText input = (EditText) search.findViewById(R.id.etName);
        // The place search matches on part of the place name.
        input.setText("景山");
        until(() -> list.getAdapter().getCount() == 1);
        // A second place containing the same text is uploaded; the tvAdd tap then reloads the
        // results.
        upload("lotus.png", 39.92, 116.39, "景山后街");
        search.findViewById(R.id.tvAdd).performClick();
        until(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the newer place, whose city and address are passed to the place screen.
        list.getAdapter().getView(0, null, list).performClick();
        Intent place = next(search);
        assertEquals(PoiDetailActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("北京", place.getStringExtra("city"));
        assertEquals("景山后街", place.getStringExtra("address"));

        // The same field now searches by flower name; the wait also checks the row's name, since
        // the old rows may still be shown.
        input.setText(rose);
        until(() -> list.getAdapter().getCount() == 1 && rose.equals(text(list.getAdapter().getView(0, null, list), R.id.tvName)));
        list.getAdapter().getView(0, null, list).performClick();
        FlowerDetailActivity detail = open(FlowerDetailActivity.class, next(search));
        // The detail loads asynchronously; the classification text shows it has arrived.
        until(() -> text(detail, R.id.classify).startsWith("学名："));
        assertEquals(rose, text(detail, R.id.title_text));
        GridView recent = (GridView) detail.findViewById(R.id.gview);
        until(() -> recent.getAdapter().getCount() == 1);

        // an empty feedback is not sent: the next suggestion is the server's second
        for (String content : new String[]{"", "花名不对"}) {
            // Each round opens the feedback dialog, types into its first content child and presses
            // the left button.
            detail.findViewById(R.id.title_right).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.dlg_base_linContent)).getChildAt(0)).setText(content);
            dialog.findViewById(R.id.dlg_base_btnLeft).performClick();
        }
        until(() -> "反馈已发送".equals(ShadowToast.getTextOfLatestToast()));
        List<AddSuggest.Data> next = new ArrayList<>();
        // A probe suggestion gets the server's next id, showing how many were stored before it.
        ApiRequests.FlowerApi.addSuggestion("x", answer(next, r -> r));
        until(() -> !next.isEmpty());
        assertEquals(2, next.get(0).id);
    }

    @Test
    public void flowerMapKeepsPagerAndMapInStep() {
        signUp("13900000010");
        // This rose is farther from the saved location than the next upload.
        String rose = upload("rose.png", 39.95, 116.45, "北海公园").name;
        upload("rose.png", 39.91, 116.41, "景山公园");
        IdentifyActivity discover = discover(2);
        page((ViewPager) discover.findViewById(R.id.viewpager), 0).findViewById(R.id.rlMap).performClick();
        FlowerMapActivity screen = open(FlowerMapActivity.class, next(discover));
        MapView map = map(screen);
        // nearest first: two markers, the map centred on the first with its address shown
        until(() -> map.getChildCount() == 3 && centred(map, map.getChildAt(0)));
        assertEquals(Collections.singletonList("景山公园"), shown(map));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        // Moving the pager centres the map on the second marker and shows its place.
        pager.setCurrentItem(1);
        until(() -> centred(map, map.getChildAt(1)));
        assertEquals(Collections.singletonList("北海公园"), shown(map));
        // Tapping the first marker moves the pager back to 0 and its place is shown again.
        map.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Collections.singletonList("景山公园"), shown(map));
        assertEquals(rose, text(page(pager, 0), R.id.tvFlowerName));

        page(pager, 0).performClick();
        // Tapping the page opens the record's detail; tapping its head opens MyFlowerActivity.
        assertEquals(MyCheckDetailActivity.class.getName(), next(screen).getComponent().getClassName());
        page(pager, 0).findViewById(R.id.ivHead).performClick();
        assertEquals(MyFlowerActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    /** A geocoder that knows one place */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder lets code that checks isPresent go on to call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address place = new Address(Locale.CHINA);
            place.setLocality("北京");
            place.setAddressLine(0, "北海公园");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = Places.class)
    public void launcherSavesTheLocationAndOpensTheNearbyMap() {
        // Clearing the saved location makes the launcher save a new one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.42);
        fix.setTime(1);
        // The shadowed LocationManager hands this as the last known GPS location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        signUp("13900000011");
        upload("rose.png", 39.91, 116.41, "景山公园");
        upload("lotus.png", 39.95, 116.45, "北海公园");
        // A record in another city, which the nearby pager must leave out.
        upload("peony.png", 31.23, 121.47, "上海", "外滩", 5);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity saves the address last, so waiting for it means the other keys are saved
        // too.
        until(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("KEY_LOC_ADDR"));
        assertEquals("39.92", PrefsUtils.getString(app, "KEY_LOC_LAT", null));
        assertEquals("北京", PrefsUtils.getString(app, "KEY_LOC_CITY", null));
        assertEquals("北海公园", PrefsUtils.getString(app, "KEY_LOC_ADDR", null));
        main.findViewById(R.id.btnNearby).performClick();
        RecentFlowerMapActivity screen = open(RecentFlowerMapActivity.class, next(main));
        MapView map = map(screen);
        // the first fix zooms in to 15 and shows the location point; then the markers and the info window
        until(() -> map.getMap().getMapStatus().zoom == 15f && map.getChildCount() == 4);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount()); // 北京's only
        page(pager, 0).performClick();
        // A page on the nearby map opens the record's own screen.
        assertEquals(IdentifySingleActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void placeMapFitsAllItsFlowers() {
        signUp("13900000012");
        upload("rose.png", 39.91, 116.41, "景山公园");
        upload("lotus.png", 39.93, 116.39, "景山公园");
        PoiDetailActivity place = Robolectric.buildActivity(PoiDetailActivity.class,
                new Intent(app, PoiDetailActivity.class).putExtra("city", "北京").putExtra("address", "景山公园")).setup().get();
        View mapButton = place.findViewById(R.id.title_right);
        // The map button appears only after the place's records have loaded.
        until(() -> mapButton.getVisibility() == View.VISIBLE);
        mapButton.performClick();
        FlowerPoiMapActivity screen = open(FlowerPoiMapActivity.class, next(place));
        MapView map = map(screen);
        until(() -> map.getWidth() > 0 && !map.isLayoutRequested());
        // Only the two markers; no info window is added here.
        assertEquals(2, map.getChildCount());
        // both points fall on the map
        for (int i = 0; i < 2; i++) {
            View marker = map.getChildAt(i);
            int x = marker.getLeft() + marker.getWidth() / 2;
            // Each marker's point, its horizontal centre and bottom edge, lies strictly inside the
            // map, so the view fits both.
            assertTrue(x > 0 && x < map.getWidth() && marker.getBottom() > 0 && marker.getBottom() < map.getHeight());
        }
        map.getChildAt(1).performClick();
        // Tapping the second marker moves the pager to it.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());

        // Building with EXTRA_POSITION 1 opens the pager at that record.
        FlowerPoiMapActivity chosen = open(FlowerPoiMapActivity.class, new Intent(screen.getIntent()).putExtra(FlowerPoiMapActivity.EXTRA_POSITION, 1));
        assertEquals(1, ((ViewPager) chosen.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
