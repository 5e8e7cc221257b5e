/*
 * Drives the update flow from check to install. UpdateManager starts UpdateService, whose work the
 * test runs by hand with doWakefulWork, and results come back as started UpdateDialogActivity
 * screens. A JDK HttpServer on a free loopback port serves the version config held in the config
 * field and the APK bytes, and UpdateUrls points at it. Tests follow the chain runService,
 * nextDialog, click in that order, since each step only records a started service or activity for
 * the next one to build. setUp resets update state and tearDown releases UpdateManager, so no test
 * sees another's state.
 */
package com.zd.update.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zd.update.UpdateDialogActivity;
import com.zd.update.UpdateEventReceiver;
import com.zd.update.UpdateLauncher;
import com.zd.update.UpdateManager;
import com.zd.update.UpdateUrls;
import com.zd.update.UpdateUtils;
import com.zd.zhaohuaxishi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import app.cache.IgnoreStore;
import app.res.AppContextHolder;
import server.FlowerServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    // "363" 的 MD5 以 00 开头
    static final byte[] APK = "363".getBytes();
    /**
     * The expected hex digest of APK; its text form must keep the leading zeros, which
     * md5KeepsLeadingZeros checks.
     */
    static final String APK_MD5 = "00411460f7c92d2124a67ea0f4cb5f85";

    Application app;
    HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it; null
     * makes config requests answer 404.
     */
    volatile String config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        // Called before each test so no update state from an earlier test carries over into this
        // one.
        UpdateService.finishUpdate();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Paths ending in .conf get the current config, paths ending in /app.apk get the APK
            // bytes, and anything else, or a null config, gets no body.
            byte[] body = ex.getRequestURI().getPath().endsWith(".conf") ? (config == null ? null : config.getBytes("UTF-8"))
                    : ex.getRequestURI().getPath().endsWith("/app.apk") ? APK : null;
            // A length of -1 sends the 404 with no body at all.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The config sits under /v1/, so the relative apkUrl "app.apk" resolves next to it, as
        // newerMeansGreaterVersionCode checks.
        UpdateUrls.setConfigUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/appVersion.conf");
    }

    @After
    public void tearDown() {
        UpdateManager.release();
        server.stop(0);
    }

    void serve(int versionCode, boolean force, String md5) {
        // Only versionCode, forceUpdate and md5 vary between tests; the release note is later read
        // at the end of the dialog text.
        config = "{\"versionCode\":" + versionCode + ",\"releaseNote\":\"修复识别问题\",\"forceUpdate\":" + force
                + ",\"apkUrl\":\"app.apk\",\"md5\":\"" + md5 + "\"}";
    }

    Intent runService() {
        // Takes the next service intent recorded by UpdateManager or by a dialog click, runs the
        // service's work synchronously on the test thread, then idles the main looper so posted
        // results run. The intent is returned so callers can check its action.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateService.class, intent).create().get().doWakefulWork(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    UpdateDialogActivity nextDialog() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails with a clear message if the next started screen is not the update dialog.
        assertEquals(UpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup().get();
    }

    static String text(UpdateDialogActivity dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    void click(UpdateDialogActivity dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionOnStandInServerDownloadsChecksMd5AndAsksToInstall() throws Exception {
        // Port 0 picks a free port; the server serves the files of the given data directory.
        FlowerServer flowers = new FlowerServer(0, new File("stubs/server/data"));
        flowers.start();
        try {
            // The config found at this path offers version code 2, as isApkDownloaded(2) below
            // requires.
            UpdateUrls.setConfigUrl(flowers.getBaseUrl() + "/v1/fs/appVersion/39/android/appVersion.conf");
            UpdateManager.startUserCheck();
            runService();
            UpdateDialogActivity dialog = nextDialog();
            assertTrue(text(dialog, R.id.update_content).startsWith("发现新版本，是否下载安装？\n1.1 版"));
            click(dialog, R.id.update_confirm);

            assertEquals(UpdateService.ACTION_DOWNLOAD, runService().getAction());
            // The download is recorded against version 2, and its bytes match the APK file the
            // server holds.
            assertTrue(UpdateUtils.isApkDownloaded(2));
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/update/zhaohuaxishi.apk").toPath()),
                    Files.readAllBytes(UpdateUtils.getApkFile().toPath()));
            dialog = nextDialog();
            assertEquals("安装", text(dialog, R.id.update_confirm));
            click(dialog, R.id.update_confirm);
        } finally {
            flowers.stop();
        }
        // Runs after the server has stopped, since installing only needs the downloaded file.
        assertEquals(UpdateService.ACTION_INSTALL, runService().getAction());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content uri, with the APK mime type.
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void alreadyDownloadedVersionOffersInstallAtOnce() throws Exception {
        // Version code and digest here match the APK written below.
        serve(2, false, APK_MD5);
        try (OutputStream out = new FileOutputStream(UpdateUtils.getApkFile())) {
            out.write(APK);
        }
        // Recording version 2 with the file's byte length makes the check treat the download as
        // complete, so it offers install straight away.
        UpdateUtils.saveLastDownload(2, APK.length);
        UpdateManager.startUserCheck();
        runService();
        UpdateDialogActivity dialog = nextDialog();
        assertEquals("安装", text(dialog, R.id.update_confirm));
        // Nothing is left to download, so the Wi-Fi warning stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_wifi_warning).getVisibility());
        click(dialog, R.id.update_confirm);
        // 安装只在第一个测试里执行：FileProvider 按授权缓存第一次见到的 files 目录，每个测试的目录不同
        assertEquals(UpdateService.ACTION_INSTALL, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void latestVersionIsReportedOnUserCheckOnly() {
        // The dialog below reads version 1.0, so code 1 counts as not newer: an automatic check
        // stays silent and only a user check reports it.
        serve(1, false, APK_MD5);
        UpdateManager.startAutoCheck();
        runService();
        assertNull(shadowOf(app).getNextStartedActivity());

        UpdateManager.startUserCheck();
        runService();
        assertTrue(text(nextDialog(), R.id.update_content).startsWith("已是最新版本\n当前版本：1.0"));
    }

    @Test
    public void failedCheckIsReportedOnUserCheckOnly() {
        // With no config every check request gets a 404.
        config = null;
        UpdateManager.startAutoCheck();
        runService();
        assertNull(shadowOf(app).getNextStartedActivity());

        UpdateManager.startUserCheck();
        runService();
        assertTrue(text(nextDialog(), R.id.update_content).startsWith("检查更新失败"));
    }

    @Test
    public void laterRecordsIgnoreTimeAndEndsTheUpdate() {
        serve(2, false, APK_MD5);
        UpdateManager.startAutoCheck();
        runService();
        long before = System.currentTimeMillis();
        // Choosing later stores the current time as the ignore time, hence the lower bound taken
        // before the click.
        click(nextDialog(), R.id.update_later);
        assertTrue(IgnoreStore.getIgnoreTime() >= before);

        UpdateManager.startAutoCheck();
        runService();
        // Inside the ignore period automatic checks show nothing, but a user check still shows a
        // dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
        UpdateManager.startUserCheck();
        runService();
        nextDialog();
    }

    @Test
    public void broadcastPathShowsDialogAndConfirmStartsDownload() {
        serve(2, false, APK_MD5);
        // With UpdateEventReceiver as listener the result takes the broadcast path; the dialog and
        // the download start must still follow from it.
        UpdateManager.listener = new UpdateEventReceiver(app);
        UpdateManager.startUserCheck();
        runService();
        UpdateDialogActivity dialog = nextDialog();
        assertTrue(text(dialog, R.id.update_content).endsWith("修复识别问题"));
        click(dialog, R.id.update_confirm);
        // The download service is only seen to start here; it is not run.
        assertEquals(UpdateService.ACTION_DOWNLOAD, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void md5MismatchDeletesApkAndReportsFailure() {
        // A digest that the served bytes cannot match.
        serve(2, false, "0123456789abcdef0123456789abcdef");
        UpdateManager.startUserCheck();
        runService();
        click(nextDialog(), R.id.update_confirm);
        // This run downloads, finds the digest wrong, deletes the file and drops the record, then
        // reports failure through a new dialog.
        runService();
        assertFalse(UpdateUtils.getApkFile().exists());
        assertFalse(UpdateUtils.isApkDownloaded(2));
        assertTrue(text(nextDialog(), R.id.update_content).startsWith("检查更新失败"));
    }

    @Test
    public void newerMeansGreaterVersionCode() throws Exception {
        // The strategy takes the check type as its ordinal.
        int user = UpdateLauncher.CheckType.USER_TRIGGER.ordinal();
        serve(0, false, APK_MD5);
        // Code 0 is not newer; code 2 is, and then the task's apkUrl is resolved against the
        // config url.
        assertFalse(new NDToyVersionCheckStrategy(user).check(app, new UpdateTask()));
        serve(2, false, APK_MD5);
        UpdateTask task = new UpdateTask();
        assertTrue(new NDToyVersionCheckStrategy(user).check(app, task));
        assertEquals(UpdateUrls.getConfigUrl().replace("appVersion.conf", "app.apk"), task.apkUrl);
    }

    @Test
    public void ignoreTimeSilencesUnforcedAutoChecksForADay() throws Exception {
        int auto = UpdateLauncher.CheckType.AUTO_CHECK.ordinal();
        serve(2, false, APK_MD5);
        // IGNORE_PERIOD minus one minute ago is still inside the period: automatic checks are
        // silenced while user checks go through. One minute past the period, automatic checks
        // resume.
        IgnoreStore.setIgnoreTime(System.currentTimeMillis() - NDToyVersionCheckStrategy.IGNORE_PERIOD + 60000);
        assertFalse(new NDToyVersionCheckStrategy(auto).check(app, new UpdateTask()));
        assertTrue(new NDToyVersionCheckStrategy(UpdateLauncher.CheckType.USER_TRIGGER.ordinal()).check(app, new UpdateTask()));
        IgnoreStore.setIgnoreTime(System.currentTimeMillis() - NDToyVersionCheckStrategy.IGNORE_PERIOD - 60000);
        assertTrue(new NDToyVersionCheckStrategy(auto).check(app, new UpdateTask()));
    }

    @Test
    public void forcedUpdateIsShownDespiteIgnoreTimeAndCannotBeCancelled() {
        serve(2, true, APK_MD5);
        // An ignore time of now would silence an unforced automatic check; forceUpdate overrides
        // it.
        IgnoreStore.setIgnoreTime(System.currentTimeMillis());
        UpdateManager.startAutoCheck();
        runService();
        UpdateDialogActivity dialog = nextDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.update_later).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.update_close).getVisibility());
        // Back must not close a forced dialog, and both ways of dismissing it are hidden.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void md5KeepsLeadingZeros() throws Exception {
        File f = new File(app.getFilesDir(), "md5.bin");
        // The same bytes as APK, so the digest must come out as APK_MD5.
        Files.write(f.toPath(), APK);
        assertEquals(APK_MD5, UpdateUtils.computeMd5(f));
    }
}
