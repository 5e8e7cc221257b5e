/*
 * Checks that UserAccount keeps its login fields across instances and that AppConfig's login
 * getters follow the logged-in flag.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.res.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

    @Before
    public void setUp() {
        AppContextHolder.setContext(ApplicationProvider.getApplicationContext());
        // Dropping the cached instance makes getInstance build a new object in each test.
        UserAccount.clearInstance();
    }

    private static void login() {
        UserAccount account = UserAccount.getInstance();
        account.setToken("tk");
        account.setUserId("42");
        account.setName("小花");
        account.setLoggedIn(true);
    }

    @Test
    public void accountSurvivesReloadAndLogoutClearsIt() {
        login();
        // Dropping the instance again forces a rebuild from stored values, which shows the fields
        // were persisted.
        UserAccount.clearInstance();
        UserAccount reloaded = UserAccount.getInstance();
        assertTrue(reloaded.isLoggedIn());
        assertEquals("tk", reloaded.getToken());
        assertEquals("42", reloaded.getUserId());
        assertEquals("小花", reloaded.getName());

        // After logout, getInstance reports logged out, a null token and user id "0".
        reloaded.logout();
        UserAccount fresh = UserAccount.getInstance();
        assertFalse(fresh.isLoggedIn());
        assertNull(fresh.getToken());
        assertEquals("0", fresh.getUserId());
    }

    @Test
    public void loginGettersAreEmptyWhenLoggedOutExceptName() {
        AppConfig config = AppConfig.getInstance();
        // Before any login, the name getter gives an empty string.
        assertEquals("", config.getLoginName());
        login();
        assertEquals("tk", config.getLoginToken());
        assertEquals("42", config.getLoginUserId());
        // Clearing only the flag hides the token and user id but not the name.
        UserAccount.getInstance().setLoggedIn(false);
        assertEquals("", config.getLoginToken());
        assertEquals("", config.getLoginUserId());
        assertEquals("小花", config.getLoginName());
    }
}
