/*
 * Gives each subclass test a fresh server and an empty session. startServer clears the account
 * singletons, starts FlowerServer over stubs/server/data and points ServerConfig at it, and
 * stopServer shuts it down after the test. The static helpers wait on the main looper, launch the
 * visitor login, register a user, and gather the texts that are shown.
 */
package com.zd.zhaohuaxishi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zd.zhaohuaxishi.activity.MainActivity;
import com.zd.zhaohuaxishi.activity.RegisterActivity;
import com.zd.zhaohuaxishi.application.AppSession;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.account.UserAccount;
import net.dorravio.api.ServerConfig;
import server.FlowerServer;

/** The screens' tests: a fresh in-process stand-in server and an empty session for each test. */
public abstract class ServerTestBase {
    protected FlowerServer server;

    @Before
    public void startServer() throws Exception {
        // Both UserAccount and AppSession are cleared, so no token or user carries over from an
        // earlier test.
        UserAccount.clearInstance();
        AppSession.getInstance().setUserInfo(null);
        AppSession.getInstance().setToken(null);
        // With port 0 requested here, getBaseUrl below is what tells the client where the server
        // listens.
        server = new FlowerServer(0, new File("stubs/server/data"));
        server.start();
        ServerConfig.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from the client's threads). */
    public static void until(BooleanSupplier condition) {
        // Checks the condition first; until it holds, fails with "timed out" once 10 seconds of
        // wall time have passed, and otherwise runs pending main-looper tasks and yields so client
        // threads can post their answers.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.yield()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The launcher started as on a first start: it logs in a visitor. */
    public static MainActivity visitor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher logs in a visitor asynchronously, so this returns only once a token is set.
        until(() -> UserAccount.getInstance().getToken() != null);
        return main;
    }

    /** A new user through RegisterActivity; the session is then that user's. */
    public static RegisterActivity signUp(String phone) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) screen.findViewById(R.id.etPwd)).setText("secret");
        // Every user is registered with the password "secret", which the login tests rely on.
        screen.findViewById(R.id.tvSubmit).performClick();
        until(screen::isFinishing);
        return screen;
    }

    /** The texts of the shown TextViews (buttons included) under the view. */
    public static List<String> texts(View view, List<String> out) {
        // Hidden views are skipped along with their whole subtree, and empty texts are skipped;
        // children are visited depth-first in layout order, and out is returned so a call can be
        // used inline.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
