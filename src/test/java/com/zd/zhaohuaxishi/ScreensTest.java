/*
 * Opens the screens the recognition flow leads to, and the account screens, directly with
 * Robolectric from their intents alone, then checks what they show or start against the per-test
 * server from ServerTestBase. named builds the flower_name intent that the flower screens read,
 * fill types into etPhone and etPwd, and login chains both with a tap on tvLogin. Answers arrive
 * from the client's threads, so results are waited for with until.
 */
package com.zd.zhaohuaxishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.zd.zhaohuaxishi.activity.FlowerDetailAty;
import com.zd.zhaohuaxishi.activity.FlowerListAty;
import com.zd.zhaohuaxishi.activity.LoginActivity;
import com.zd.zhaohuaxishi.activity.MainActivity;
import com.zd.zhaohuaxishi.activity.PhotoviewActivity;
import com.zd.zhaohuaxishi.activity.ResetPwdActivity;
import com.zd.zhaohuaxishi.activity.TakePhotoActivity;
import com.zd.zhaohuaxishi.application.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

import net.dorravio.api.ServerConfig;

/** The screens the recognition flow opens, and the account screens */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTestBase {

    private static Intent named(Class<?> screen, String flower) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("flower_name", flower);
    }

    /**
     * Generic so the same helper serves both LoginActivity and ResetPwdActivity, returning the
     * screen for chaining.
     */
    private static <T extends Activity> T fill(T screen, String phone, String pwd) {
        ((EditText) screen.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) screen.findViewById(R.id.etPwd)).setText(pwd);
        return screen;
    }

    /**
     * Builds a new LoginActivity on each call, so repeated logins in one test never share a
     * screen; the outcome is read from the latest toast or from isFinishing.
     */
    private static LoginActivity login(String phone, String pwd) {
        LoginActivity screen = fill(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, pwd);
        screen.findViewById(R.id.tvLogin).performClick();
        return screen;
    }

    @Test
    public void flowerDetailShowsTheWikiPage() throws Exception {
        Activity screen = Robolectric.buildActivity(FlowerDetailAty.class, named(FlowerDetailAty.class, "玫瑰")).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.content);
        // The expected address is the server's base URL, then "/wiki/", then the name URL-encoded
        // as UTF-8 bytes.
        assertEquals(server.getBaseUrl() + "/wiki/" + URLEncoder.encode("玫瑰", "UTF-8"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void flowerPicturesOpenInTheViewer() {
        // Logs in a visitor first, so the list request has a session token.
        visitor();
        Activity screen = Robolectric.buildActivity(FlowerListAty.class, named(FlowerListAty.class, "玫瑰")).setup().get();
        until(() -> screen.findViewById(R.id.gvContent) != null);
        GridView grid = (GridView) screen.findViewById(R.id.gvContent);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicks item 0 with id 0, using a freshly built row view as the clicked view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoviewActivity.class.getName(), viewer.getComponent().getClassName());

        Activity photos = Robolectric.buildActivity(PhotoviewActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.viewpager)).getAdapter().getCount());

        // a failed load closes its loading dialog too
        ServerConfig.setBaseUrl("http://127.0.0.1:1");
        // Port 1 refuses the connection; the test then waits until the latest dialog is no longer
        // showing.
        Robolectric.buildActivity(FlowerListAty.class, named(FlowerListAty.class, "玫瑰")).setup();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginKeepsTheUserAndToken() {
        signUp("13800000002");
        // The session is emptied after signing up, so only a successful login can restore the user
        // and token.
        AppSession.getInstance().setUserInfo(null);
        AppSession.getInstance().setToken(null);
        LoginActivity screen = login("13800000002", "secret");
        until(screen::isFinishing);
        assertEquals("13800000002", AppSession.getInstance().getUserInfo().phone);
        assertTrue(AppSession.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        signUp("13800000003");
        // A wrong password needs the server's answer, so it is waited for; empty fields are
        // refused before any request, so their toasts are already there after the click.
        login("13800000003", "wrong");
        until(() -> "密码不对".equals(ShadowToast.getTextOfLatestToast()));
        login("", "secret");
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        login("13800000003", "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerLogsTheNewUserIn() {
        signUp("13800000004");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000004", AppSession.getInstance().getUserInfo().phone);
    }

    @Test
    public void resetPasswordLetsTheUserLogInWithTheNewOne() {
        signUp("13800000005");
        // An empty password is refused locally; the new password then resets it, the screen
        // finishes, and a login with the new password also finishes.
        ResetPwdActivity screen = fill(Robolectric.buildActivity(ResetPwdActivity.class).setup().get(), "13800000005", "");
        screen.findViewById(R.id.tvSubmit).performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        fill(screen, "13800000005", "newsecret").findViewById(R.id.tvSubmit).performClick();
        until(screen::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        LoginActivity again = login("13800000005", "newsecret");
        until(again::isFinishing);
    }

    @Test
    public void takesAPhotoFromTheLauncher() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" so TakePhotoActivity has a camera to open.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPhoto).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_pictures_immediately).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), camera.getComponent().getClassName());

        TakePhotoActivity screen = Robolectric.buildActivity(TakePhotoActivity.class, camera).setup().get();
        SurfaceView preview = (SurfaceView) screen.findViewById(R.id.surface_view_camera2_activity);
        // The fake surface holder never creates a surface, so its callbacks are told directly that
        // one exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // a tap once the camera is open but before its preview session is configured is ignored
        Looper camera2 = ((Handler) ReflectionHelpers.getField(screen, "cameraHandler")).getLooper();
        // Pausing the camera handler's looper holds back the camera thread's work while the main
        // looper idles, leaving the camera open with no preview session yet.
        shadowOf(camera2).pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ReflectionHelpers.getField(screen, "cameraDevice"));
        preview.performClick();
        // Unpausing lets the preview session be configured, which the until below waits for
        // through captureSession.
        shadowOf(camera2).unPause();
        // the camera opens and the preview session runs; a tap asks it for the still picture
        until(() -> ReflectionHelpers.getField(screen, "captureSession") != null);
        preview.performClick();
        // (Robolectric's ImageReader hands out images without planes, so the picture itself is not decoded here)
    }
}

