/*
 * Drives the recognition screen of MainActivity end to end under Robolectric, against the per-test
 * server that ServerTestBase starts. Each test begins with a saved location in the default shared
 * preferences and the launcher opened as a visitor. It then feeds a picture through the photo
 * button's album choice and waits on the main looper for the result panel, a dialog or a toast.
 * The helpers all read the fields main and root, so a test that relaunches must reassign both
 * before it calls pick, text or row. What an upload recorded is read back from the server through
 * ApiRequests.
 */
package com.zd.zhaohuaxishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zd.api.msg.user.FlowerIdentifyInfo;
import com.zd.zhaohuaxishi.activity.FlowersAddListActivity;
import com.zd.zhaohuaxishi.activity.LoginActivity;
import com.zd.zhaohuaxishi.activity.MainActivity;
import com.zd.zhaohuaxishi.activity.RecognizeFinishActivity;
import com.zd.zhaohuaxishi.application.FlowerEvent;
import com.zd.zhaohuaxishi.fragment.FragmentRecongnize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import api.ApiRequests;
import api.ApiRequestsTest.Answer;
import app.account.UserAccount;
import de.greenrobot.event.EventBus;
import model.FlowerInfo;
import model.FlowerResult;
import net.dorravio.api.ServerConfig;

/** The recognition flow as a user runs it from the launcher */
@RunWith(RobolectricTestRunner.class)
public class RecognizeFlowTest extends ServerTestBase {
    /**
     * Set in launch and reassigned by any test that starts the launcher again.
     */
    private MainActivity main;
    /**
     * The main container, under which text, row and recognised look up the result panel's views.
     */
    private View root;

    /** Fails in place of System.exit, so the double Back can be seen without ending the JVM. */
    public static class ExitCheck extends FragmentRecongnize {
        /**
         * Set before the throw, so it records the call however the exception is then handled.
         */
        boolean exited;

        @Override
        protected void onExitApp() {
            exited = true;
            throw new IllegalStateException("exit");
        }
    }

    /**
     * Registered on the default EventBus for one test; greenrobot EventBus delivers to methods
     * named onEvent by parameter type, and this keeps only the last FlowerEvent seen.
     */
    public static class TagCatcher {
        FlowerEvent event;

        public void onEvent(FlowerEvent event) {
            this.event = event;
        }
    }

    @Before
    public void launch() {
        // Saves a latitude, longitude, city and address before launch so the upload carries 39.9
        // and 116.4 without a location lookup; commit writes synchronously, so the values are
        // there when the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("KEY_LOC_LAT", "39.9")
                .putString("KEY_LOC_LNG", "116.4").putString("KEY_LOC_CITY", "北京").putString("KEY_LOC_ADDR", "景山公园").commit();
        main = visitor();
        root = main.findViewById(R.id.main_container);
    }

    /** 拍照 -> 从相册选择 -> the picker answers the picture */
    private void pick(String path) {
        // The popup is not in the activity's views, so it is found as the application's latest
        // popup window; the assert checks that the album choice starts the picker with the request
        // code the fragment expects, and receiveResult answers it with a one-path list under
        // "picker_result".
        main.findViewById(R.id.btnPhoto).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_from_album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FragmentRecongnize.REQUEST_PICK_IMAGE, picker.requestCode);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(Collections.singletonList(path))));
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View recognised() {
        // Picks the rose picture and returns the result panel once it becomes visible, which needs
        // both the upload and the recognition answer; until fails the test after 10 seconds.
        pick("stubs/server/data/rose.png");
        View panel = root.findViewById(R.id.txtLayout);
        until(() -> panel.getVisibility() == View.VISIBLE);
        return panel;
    }

    /** The record the server keeps of an upload */
    private static FlowerInfo recorded(String id) {
        // Asks the server, through the same API client the app uses, for what it stored under the
        // upload id.
        Answer<FlowerIdentifyInfo.IdentifyInfo> info = new Answer<>();
        ApiRequests.FlowerApi.getFlowerIdentifyInfo(id, info);
        return info.get().flower;
    }

    private View row(int position) {
        // Builds a fresh row view with no recycled view, so it shows the item at that position
        // even while the list is hidden.
        ListView list = (ListView) root.findViewById(R.id.match_list);
        return list.getAdapter().getView(position, null, list);
    }

    /** A fling on the result panel (to its touch listener: the expanded list covers the panel's children) */
    private void fling(View panel, float fromY, float toY) {
        // Feeds the panel's touch listener three events 10 ms apart at x 50: down at fromY, a move
        // halfway, up at toY; for 400 to 100 the move is at 250, an upward swipe. The 1-second
        // idle lets the expand or collapse finish.
        View.OnTouchListener listener = shadowOf(panel).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(panel, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        listener.onTouch(panel, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        listener.onTouch(panel, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void recognisesAPickedPictureWithTheSavedLocation() {
        View panel = recognised();
        assertFalse(text(R.id.tvFlowerName).isEmpty());
        // The score has the form "(可信度:" digits, a dot or comma, two digits, "%)", for example
        // "(可信度:87.50%)"; the comma is allowed for locales that format decimals with one.
        assertTrue(text(R.id.tvScore), text(R.id.tvScore).matches("\\(可信度:\\d+[.,]\\d\\d%\\)"));
        assertFalse(text(R.id.txtResultView).isEmpty());
        ListView list = (ListView) root.findViewById(R.id.match_list);
        // Five rows, the last at index 4 being the unrecognised entry, whose score is hidden while
        // real candidates show theirs.
        assertEquals(5, list.getAdapter().getCount());
        FlowerResult unknown = (FlowerResult) list.getAdapter().getItem(4);
        assertEquals("未识别", unknown.name);
        assertEquals(View.GONE, row(4).findViewById(R.id.tvScore).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tvScore).getVisibility());

        // The unrecognised row still carries the upload id, so the stored record shows the
        // coordinates taken from the preferences.
        FlowerInfo flower = recorded(unknown.id);
        assertEquals(39.9, flower.latitude, 1e-9);
        assertEquals(116.4, flower.longitude, 1e-9);

        // The collapse button toggles the list: the first click shows it at once, the second hides
        // it only after the 1-second idle, as the collapse is animated.
        View button = root.findViewById(R.id.iv_collapse);
        button.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, list.getVisibility());
        // An upward fling expands the list and a downward fling collapses it again.
        fling(panel, 400, 100);
        assertEquals(View.VISIBLE, list.getVisibility());
        fling(panel, 100, 400);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    @Config(shadows = DiscoverMapsTest.Places.class)
    public void firstStartSendsTheLocationFoundAfterStart() {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the preferences removes the saved location, so the launcher must find one
        // itself after it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.42);
        // The GPS provider's last known location gives the coordinates expected later; the city
        // and address expected cannot come from preferences, which are now empty.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The launcher is started again with no saved location, and main and root are reassigned
        // because every helper reads them.
        main = visitor();
        root = main.findViewById(R.id.main_container);
        recognised();
        FlowerInfo flower = recorded(((FlowerResult) ((ListView) root.findViewById(R.id.match_list)).getAdapter().getItem(0)).id);
        assertEquals(39.92, flower.latitude, 1e-9);
        assertEquals(116.42, flower.longitude, 1e-9);
        assertEquals("北京", flower.city);
        assertEquals("北海公园", flower.address);
    }

    @Test
    public void aPictureLikeNoFlowerIsNotKnown() throws IOException {
        File green = new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png");
        // An 8 by 8 solid green PNG written to the cache directory, a picture with no flower in
        // it.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(green)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(green.getPath());
        // Waits for a showing dialog whose visible texts, gathered from its decor view, include
        // the not-known message.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains("抱歉，我不认识它~"));
        // After a not-known answer the result panel stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.txtLayout).getVisibility());
    }

    @Test
    public void confirmingOpensTheFinishScreen() {
        recognised();
        String name = text(R.id.tvFlowerName);
        // Confirming starts RecognizeFinishActivity and then leaves the check button disabled,
        // which the until waits for.
        root.findViewById(R.id.tvDoCheck).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizeFinishActivity.class.getName(), next.getComponent().getClassName());
        until(() -> !root.findViewById(R.id.tvDoCheck).isEnabled());

        // The intent the check started is used to build the finish screen, which fills its counts
        // asynchronously.
        Activity finish = Robolectric.buildActivity(RecognizeFinishActivity.class, next).setup().get();
        until(() -> ((TextView) finish.findViewById(R.id.textViewFlowerCount)).getText().length() > 0);
        assertEquals(name, ((TextView) finish.findViewById(R.id.flowerName)).getText().toString());
        // On a fresh server one visitor has recognised this flower, shown padded with six leading
        // spaces.
        assertEquals("      1人来过", ((TextView) finish.findViewById(R.id.textViewUserCount)).getText().toString());
        until(() -> ((android.widget.GridView) finish.findViewById(R.id.gview)).getAdapter() != null);
        // The grid holds one picture, the upload just made.
        assertEquals(1, ((android.widget.GridView) finish.findViewById(R.id.gview)).getAdapter().getCount());
    }

    @Test
    public void pickingACandidateMakesItTheResult() {
        recognised();
        String top = text(R.id.tvFlowerName);
        // Row 0 is the best candidate after the top one; checking it swaps the two, so it becomes
        // the result, the former top moves to row 0, and the finish screen is started.
        String second = ((TextView) row(0).findViewById(R.id.tvFlowerName)).getText().toString();
        row(0).findViewById(R.id.tvDoCheck).performClick();
        assertEquals(second, text(R.id.tvFlowerName));
        assertEquals(top, ((FlowerResult) ((ListView) root.findViewById(R.id.match_list)).getAdapter().getItem(0)).name);
        assertEquals(RecognizeFinishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unrecognisedRowAddsATypedTag() {
        // This test runs with a newly registered user's session instead of the visitor's.
        signUp("13800000001");
        recognised();
        // Checking the unrecognised row hides the header score and opens FlowersAddListActivity;
        // getIntExtra defaults to 0 here, so a -1 shows the position was passed explicitly.
        row(4).findViewById(R.id.tvDoCheck).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.tvScore).getVisibility());
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(-1, add.getIntExtra(FlowersAddListActivity.EXTRA_POSITION, 0));

        FlowersAddListActivity screen = Robolectric.buildActivity(FlowersAddListActivity.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.etName)).setText("花");
        until(() -> ((ListView) screen.findViewById(R.id.lvContent)).getAdapter().getCount() > 0);
        ((EditText) screen.findViewById(R.id.etName)).setText("山茶花");
        // The catcher is registered before the add is confirmed and unregistered after the screen
        // finishes, so it sees the event that confirmation sends.
        TagCatcher catcher = new TagCatcher();
        EventBus.getDefault().register(catcher);
        screen.findViewById(R.id.tvAdd).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_confirm_btnOk).performClick();
        until(screen::isFinishing);
        EventBus.getDefault().unregister(catcher);
        assertEquals(FlowerEvent.EventType.FLOWER_ADD_TAG, catcher.event.type);
        assertEquals("山茶花", catcher.event.selectedName);
        assertEquals("添加标签成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(RecognizeFinishActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadFailureShowsItsMessage() {
        // The token is made invalid before picking, so the upload itself is refused and the
        // upload-failure dialog appears.
        UserAccount.getInstance().setToken("no-such-token");
        pick("stubs/server/data/rose.png");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains("朝花夕识上传图片失败！请重新上传..."));
    }

    @Test
    public void recognitionFailureShowsItsMessage() {
        pick("stubs/server/data/rose.png");
        // The base URL is switched to a port nobody listens on right after pick, so the upload
        // already under way reaches the real server while the later recognition request cannot
        // connect.
        ServerConfig.setBaseUrl("http://127.0.0.1:1");
        until(() -> "识花失败，请重新上传...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invalidTokenSendsTheUserToLogin() {
        pick("stubs/server/data/rose.png");
        // Here the token goes bad only after the pick, so a later request is refused; the app
        // toasts and starts LoginActivity.
        UserAccount.getInstance().setToken("no-such-token");
        until(() -> "身份失效，请重新登陆...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The second check asserts the next started activity is not another login screen.
        assertNotEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName()); // one login screen
    }

    @Test
    public void backTwiceLeavesOnceOnlyHints() {
        ExitCheck home = new ExitCheck();
        // ExitCheck replaces the home fragment, and idling the main looper commits that
        // transaction before Back is pressed.
        main.replaceFragmentInView(R.id.main_container, home);
        shadowOf(Looper.getMainLooper()).idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back is consumed and only shows the hint toast; nothing exits and the activity
        // is not finishing. The second Back reaches onExitApp.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.exited);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.exited);
    }
}
