/*
 * Drives FlowerApi against an in-process FlowerServer that is started for each test. The tests
 * cover visitor upload and recognition, login, tags, votes, likes, search, history sync, deletion
 * and token expiry. Each request gets an Answer whose callbacks record a result or a status, and
 * call and status block until one of those callbacks fires. Tests switch between users by setting
 * AppSession's token, because later calls use whichever token is current.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.zd.api.msg.user.FlowerIdentifyInfo;
import com.zd.api.msg.user.FlowerVisitLogin;
import com.zd.api.msg.user.UserDetail;
import com.zd.zhaohuaxishi.application.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import app.account.UserAccount;
import app.res.AppContextHolder;
import cn.zd.httpcloud.async.bs.account.LoginPair;
import model.FlowerGroup;
import model.FlowerInfo;
import model.FlowerMessage;
import model.FlowerResult;
import model.FlowerSearchItem;
import model.NameOption;
import net.dorravio.api.CloudHttpClient;
import net.dorravio.api.ServerConfig;
import protocol.ApiError;
import server.FlowerServer;

/** FlowerApi against the in-process stand-in server */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    /**
     * A new server is made for each test and stopped in tearDown; one test shortens its token
     * lifetime.
     */
    private FlowerServer server;

    /** Waits on the main looper for one answer of a call. */
    public static class Answer<T> implements ResultCallback<T>, ActionCallback<T>, LoginPair.LoginCallback {
        /**
         * Holds the result on success, or the ApiError for callbacks that pass one.
         */
        public Object value;
        /**
         * Stays 0 on success, and get treats any other value as a failure.
         */
        public int status;
        boolean done;

        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        public void onStatus(int status) {
            this.status = status;
            done = true;
        }

        public void onError(int status, String message) {
            onStatus(status);
        }

        public void onSuccess(LoginPair.Result result) {
            value = result;
            done = true;
        }

        /**
         * Keeping the error lets tests read its message as well as its code.
         */
        public void onError(ApiError error) {
            value = error;
            onStatus(error.code);
        }

        public Answer<T> await() {
            // Polls for up to 10 seconds. Idling runs the tasks queued on the main looper, where
            // the answer is expected, and yielding gives other threads time to finish the request.
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            assertTrue("no answer", done);
            return this;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            await();
            assertEquals("status", 0, status);
            return (T) value;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static <T> T call(Consumer<Answer> request) {
        Answer answer = new Answer();
        request.accept(answer);
        return (T) answer.get();
    }

    @SuppressWarnings("rawtypes")
    static int status(Consumer<Answer> request) {
        Answer answer = new Answer();
        request.accept(answer);
        return answer.await().status;
    }

    @Before
    public void setUp() throws Exception {
        // The context is set first, and then login state is wiped from both UserAccount and
        // AppSession so that no token carries over from another test.
        AppContextHolder.setContext(ApplicationProvider.getApplicationContext());
        UserAccount.clearInstance();
        AppSession.getInstance().setUserInfo(null);
        AppSession.getInstance().setToken(null);
        CloudHttpClient.init();
        // Port 0 is passed and the base URL is read after start. That URL is handed to
        // ServerConfig, so every request reaches this server.
        server = new FlowerServer(0, new File("stubs/server/data"));
        server.start();
        ServerConfig.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As FragmentRecongnize does: a visitor token, then upload and recognize; returns the record id */
    private static String visitorUploads(String picture) {
        // The visitor token is stored and the account is marked logged in before any upload is
        // attempted.
        FlowerVisitLogin.Result visitor = call(a -> ApiRequests.FlowerApi.getVisitLogin(a));
        UserAccount.getInstance().setToken(visitor.token);
        UserAccount.getInstance().setLoggedIn(true);
        List<String> urls = call(a -> ApiRequests.FlowerApi.uploadImages(Collections.singletonList("stubs/server/data/" + picture), a));
        // Five candidates are requested. The city and address given here come back from
        // searchTagsAndPoi as 北京:景山公园.
        ArrayList<FlowerResult> results = call(a -> ApiRequests.FlowerApi.identifyFlower(urls.get(0), 5, 39.9, 116.4, "北京", "景山公园", a));
        // A candidate's id is the id of the new upload record, so the first candidate names that
        // record.
        return results.get(0).id;
    }

    private static LoginPair.Result register(String phone) {
        return call(a -> ApiRequests.FlowerApi.register(phone, "secret", a));
    }

    @Test
    public void visitorUploadsAPictureAndGetsItRecognized() {
        String roseId = visitorUploads("rose.png");
        // A second upload asks for only three candidates, to check that the count is honoured and
        // that scores fall from the top match's 100.
        List<String> urls = call(a -> ApiRequests.FlowerApi.uploadImages(Collections.singletonList("stubs/server/data/sunflower.png"), a));
        ArrayList<FlowerResult> results = call(a -> ApiRequests.FlowerApi.identifyFlower(urls.get(0), 3, 0, 0, "北京", "景山公园", a));
        assertEquals(3, results.size());
        assertEquals("向日葵", results.get(0).name);
        assertEquals(100, results.get(0).score, 0.01);
        assertTrue(results.get(1).score < results.get(0).score);

        FlowerIdentifyInfo.IdentifyInfo info = call(a -> ApiRequests.FlowerApi.getFlowerIdentifyInfo(roseId, a));
        assertEquals("玫瑰", info.flower.flowerName);
        assertEquals("游客", info.flower.publisher.nickname);
        // Before any vote nothing is identified, and all five requested candidates are offered.
        assertEquals(0, info.identifiedList.size());
        assertEquals(5, info.candidateList.size());
        assertNotNull(call(a -> ApiRequests.FlowerApi.setFlowerTag(roseId, "玫瑰", a)));
        // One setFlowerTag call gives the name one supporter. The type argument is explicit
        // because the result is used without an assignment.
        assertEquals(1, ApiRequestsTest.<FlowerIdentifyInfo.IdentifyInfo>call(a -> ApiRequests.FlowerApi.getFlowerIdentifyInfo(roseId, a)).identifiedList.get(0).praiseCount);
    }

    @Test
    public void loginWithWrongThenRightPassword() {
        LoginPair.Result registered = register("13800000001");
        // The token is cleared so the null check below shows that failed logins store none.
        AppSession.getInstance().setToken(null);

        Answer<Object> wrong = new Answer<>();
        ApiRequests.FlowerApi.loginWithPassword(ServerConfig.getBaseUrl(), "13800000001", "guess", wrong);
        // A wrong password gives status 5005 with its message in the ApiError, and an unknown
        // number gives 5006.
        assertEquals(5005, wrong.await().status);
        assertEquals("密码不对", ((ApiError) wrong.value).message);
        assertEquals(5006, status(a -> ApiRequests.FlowerApi.loginWithPassword(ServerConfig.getBaseUrl(), "13900000000", "secret", a)));
        assertNull(AppSession.getInstance().getToken());

        // The right password returns the user id that registration gave and stores its token in
        // AppSession.
        LoginPair.Result pair = call(a -> ApiRequests.FlowerApi.loginWithPassword(ServerConfig.getBaseUrl(), "13800000001", "secret", a));
        assertEquals(registered.userId, pair.userId);
        assertEquals(pair.token, AppSession.getInstance().getToken());
        UserDetail.UserInfo me = call(a -> ApiRequests.FlowerApi.getUserDetail(pair.userId, a));
        assertEquals("13800000001", me.phone);
        AppSession.getInstance().setUserInfo(me);
        assertTrue(AppSession.getInstance().isLoggedIn());
    }

    @Test
    public void tagsVotesAndLikesShowInTheInfoAndTheLists() {
        String id = visitorUploads("rose.png");
        // The visitor's token is saved so the owner can be restored at the end. From register on,
        // calls run as the new voter.
        String owner = UserAccount.getInstance().getToken();
        LoginPair.Result voter = register("13800000002");
        // other is the second candidate, so voting for it must replace the first candidate's name.
        String other = ApiRequestsTest.<FlowerIdentifyInfo.IdentifyInfo>call(a -> ApiRequests.FlowerApi.getFlowerIdentifyInfo(id, a)).candidateList.get(1).name;

        // A name the server does not know is refused with status 1001.
        assertEquals(1001, status(a -> ApiRequests.FlowerApi.addFlowerTag(id, "不存在的花", a)));
        call(a -> ApiRequests.FlowerApi.addFlowerTag(id, other, a));
        call(a -> ApiRequests.FlowerApi.likeFlower(id, 1, a));
        FlowerIdentifyInfo.IdentifyInfo info = call(a -> ApiRequests.FlowerApi.getFlowerIdentifyInfo(id, a));
        // After one vote, other is both the record's leading name and the voter's choice. The
        // identifyStatus and likeStatus values read here belong to this voter.
        assertEquals(other, info.flower.flowerName);
        assertEquals(other, info.flower.selectedName);
        assertEquals(1, info.flower.identifyStatus);
        assertEquals(1, info.flower.likeStatus);
        NameOption voted = info.identifiedList.get(0);
        // The concatenation checks the name and the count together: other plus 1 must equal the
        // voted name plus its praise count.
        assertEquals(other + 1, voted.name + voted.praiseCount);
        // The voted name leaves the candidate list, so five candidates become four.
        assertEquals(4, info.candidateList.size());

        // The tag 未识别 set here shows as tagName in the voter's classic groups and later as
        // selectedName in the new-flowers list.
        call(a -> ApiRequests.FlowerApi.createFlowerTag(id, "未识别", a));
        ArrayList<FlowerGroup> groups = call(a -> ApiRequests.FlowerApi.getClassicFlowerTags(voter.userId, "", 20, 1, a));
        assertEquals("未识别", groups.get(0).flowerList.get(0).tagName);
        // Passing -1 withdraws the like, so the list shows likeStatus 0.
        call(a -> ApiRequests.FlowerApi.likeFlower(id, -1, a));
        FlowerInfo listed = ApiRequestsTest.<com.zd.api.msg.user.FlowerNewSearch.Result>call(a -> ApiRequests.FlowerApi.searchNewFlowers(0, 10, a)).flowers.get(0);
        assertEquals(0, listed.likeStatus);
        assertEquals("未识别", listed.selectedName);

        // Back as the owner: the voter's actions produced three messages, and identifyStatus is -1
        // because the owner has not voted.
        AppSession.getInstance().setToken(owner);
        ArrayList<FlowerMessage> messages = call(a -> ApiRequests.FlowerApi.getMessages(1, 20, a));
        assertEquals(3, messages.size());
        assertEquals(-1, ApiRequestsTest.<FlowerIdentifyInfo.IdentifyInfo>call(a -> ApiRequests.FlowerApi.getFlowerIdentifyInfo(id, a)).flower.identifyStatus);
    }

    @Test
    public void searchFindsFlowersAndPlaces() {
        visitorUploads("rose.png");
        // The partial text 玫 finds the uploaded 玫瑰 as a flower hit, type 1.
        ArrayList<FlowerSearchItem> tags = call(a -> ApiRequests.FlowerApi.searchTags("玫", a));
        assertEquals("玫瑰", tags.get(0).name);
        assertEquals(1, tags.get(0).type);
        // A place hit is type 0 and is named city:address from the upload.
        ArrayList<FlowerSearchItem> places = call(a -> ApiRequests.FlowerApi.searchTagsAndPoi("景山", a));
        assertEquals("北京:景山公园", places.get(0).name);
        assertEquals(0, places.get(0).type);
        // Flower details are looked up by name; here 月季 gives the family 蔷薇科.
        assertEquals("蔷薇科", ApiRequestsTest.<com.zd.api.msg.user.FlowerDetail.Data>call(a -> ApiRequests.FlowerApi.getFlowerDetail("月季", a)).family);
    }

    @Test
    public void visitorHistoryMovesToTheAccountAndShowsInItsDetail() {
        String id = visitorUploads("lotus.png");
        LoginPair.Result account = register("13800000003");
        // Syncing moves the visitor's lotus upload to the new account, so the account's detail,
        // identification list and history all show it.
        call(a -> ApiRequests.FlowerApi.getSyncHistory(account.userId, a));
        UserDetail.UserInfo detail = call(a -> ApiRequests.FlowerApi.getUserDetail(account.userId, a));
        assertEquals(1, detail.photoCount);
        assertEquals(id, ApiRequestsTest.<ArrayList<FlowerInfo>>call(a -> ApiRequests.FlowerApi.getMyIdentifications(account.userId, 15, 1, a)).get(0).flowerId);
        assertEquals("荷花", ApiRequestsTest.<ArrayList<FlowerInfo>>call(a -> ApiRequests.FlowerApi.getUserFlowHistory(account.userId, 15, 1, a)).get(0).flowerName);
    }

    @Test
    public void onlyTheUploaderDeletesAnUpload() {
        String id = visitorUploads("peony.png");
        String owner = UserAccount.getInstance().getToken();
        register("13800000004");
        // Another user's delete is refused with 3002. Only the owner's token deletes it, and the
        // record then fetches with 1001.
        assertEquals(3002, status(a -> ApiRequests.FlowerApi.deleteIdentify(id, a)));
        AppSession.getInstance().setToken(owner);
        call(a -> ApiRequests.FlowerApi.deleteIdentify(id, a));
        assertEquals(1001, status(a -> ApiRequests.FlowerApi.getFlowerIdentifyInfo(id, a)));
    }

    @Test
    public void expiredTokenLogsTheAccountOut() {
        LoginPair.Result account = register("13800000005");
        AppSession.getInstance().setUserInfo(call(a -> ApiRequests.FlowerApi.getUserDetail(account.userId, a)));
        assertTrue(AppSession.getInstance().isLoggedIn());
        // With a zero token lifetime the next call fails with 6002, and that failure leaves both
        // UserAccount and AppSession logged out.
        server.setTokenTtlMillis(0);
        assertEquals(6002, status(a -> ApiRequests.FlowerApi.getUserDetail(account.userId, a)));
        assertFalse(UserAccount.getInstance().isLoggedIn());
        assertFalse(AppSession.getInstance().isLoggedIn());
    }
}
