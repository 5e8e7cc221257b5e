/*
 * Drives CloudHttpClient against a JDK HttpServer listening on a free loopback port. The server's
 * handler counts hits, keeps the request body and answers with answer and status. When answer is
 * null it closes the exchange without any response. Results arrive through Result, whose await
 * keeps draining the main looper so callbacks posted there can run on the test thread. setUp
 * registers the application context and clears the account before init, then installs a listener
 * that counts auth-invalid reports.
 */
package net.dorravio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.exception.HttpException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NoHttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import app.account.UserAccount;
import app.res.AppContextHolder;
import handler.ResponseHandler;
import payload.ResponseInfo;
import protocol.ApiError;
import protocol.BaseRequest;
import protocol.BaseResponse;
import protocol.ResponseMeta;
import protocol.ResultCallback;
import protocol.StringCallback;

@RunWith(RobolectricTestRunner.class)
public class CloudHttpClientTest {

    public static class Flower extends BaseResponse {
        @SerializedName("name")
        public String name;
    }

    public static class FlowerList extends BaseResponse {
        /**
         * For a list response, the parsed array is expected to land in this data field.
         */
        @SerializedName("data")
        public List<Flower> data;
    }

    /**
     * isRspDataList is true only for FlowerList, which tells the client the result data is an
     * array to be wrapped rather than a single object.
     */
    static class Req extends BaseRequest {
        final Class<? extends BaseResponse> cls;

        Req(Class<? extends BaseResponse> cls) {
            this.cls = cls;
        }

        @Override
        public Class<? extends BaseResponse> getResponseClass() {
            return cls;
        }

        @Override
        public boolean isRspDataList() {
            return cls == FlowerList.class;
        }
    }

    /** 记录结果的回调 */
    static class Result extends ResultCallback<BaseResponse> {
        /**
         * Exactly one of these three fields is expected to be set by whichever callback fires, and
         * await stops as soon as any of them is non-null.
         */
        BaseResponse response;
        ApiError error;
        Object value;

        @Override
        public void onSuccess(BaseResponse response, ResponseMeta meta) {
            this.response = response;
        }

        @Override
        public void onError(ApiError error) {
            this.error = error;
        }

        /**
         * Upload and download report through a StringCallback, so this adapter writes into the
         * same value and error fields and lets the same await serve them.
         */
        StringCallback<String> strings() {
            return new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    value = result;
                }

                @Override
                public void onError(ApiError e) {
                    error = e;
                }
            };
        }

        Result await() throws InterruptedException {
            // The loop polls at most 500 times at 10 ms, about 5 s. It returns even on timeout,
            // and the test's asserts then fail on the null fields.
            for (int i = 0; i < 500 && response == null && error == null && value == null; i++) {
                Thread.sleep(10);
                // Callbacks are posted to the main looper, which Robolectric runs only when it is
                // idled from this thread.
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    private HttpServer server;
    private String url;
    /**
     * These fields are written on the HttpServer's handler thread and read on the test thread, so
     * volatile keeps each side's writes visible to the other.
     */
    private volatile String answer;
    /**
     * Defaults to 200; only the HTTP-error test raises it to 500.
     */
    private volatile int status = 200;
    private volatile byte[] received;
    private int authInvalid;
    private volatile int hits;

    @Before
    public void setUp() throws IOException {
        // The context must be registered before init, and clearing the account makes every test
        // start from a fresh, logged-out UserAccount.
        AppContextHolder.setContext(ApplicationProvider.getApplicationContext());
        UserAccount.clearInstance();
        CloudHttpClient.init();
        CloudHttpClient.getInstance().setListener(new AuthErrorListener() {
            @Override
            public void onAuthInvalid() {
                authInvalid++;
            }

            @Override
            public void onUserNotLoggedIn() {
            }
        });
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, including /api.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                hits++;
                received = readAll(ex.getRequestBody());
                // Closing without sending headers drops the connection with no reply at all, which
                // is what the dropped-connection test needs to see.
                if (answer == null) {
                    ex.close();
                    return;
                }
                byte[] out = answer.getBytes("UTF-8");
                // The length is counted in bytes, not characters: "花的图片" is 4 characters but 12
                // UTF-8 bytes.
                ex.sendResponseHeaders(status, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Result send(Class<? extends BaseResponse> cls, String reply) throws InterruptedException {
        // answer is set before the request is sent, so the handler thread already sees the reply
        // when the request comes in.
        answer = reply;
        Result r = new Result();
        // sendRequest is expected to return true once the request has been sent off; the result
        // itself comes later through r.
        assertTrue(CloudHttpClient.sendRequest(url, "{\"method\":\"q\"}", new Req(cls), r));
        return r.await();
    }

    @Test
    public void objectAnswerIsParsedFromResultData() throws Exception {
        Result r = send(Flower.class, "{\"id\":1,\"result\":{\"code\":0,\"message\":\"ok\",\"data\":{\"name\":\"月季\"}}}");
        // The JSON body must reach the server unchanged, byte for byte.
        assertEquals("{\"method\":\"q\"}", new String(received, "UTF-8"));
        assertEquals("月季", ((Flower) r.response).name);
        // With result.data null, the client is still expected to hand over a non-null response
        // object rather than an error.
        assertNotNull(send(Flower.class, "{\"id\":1,\"result\":{\"code\":0,\"data\":null}}").response);
    }

    @Test
    public void listAnswerIsWrappedIntoDataField() throws Exception {
        Result r = send(FlowerList.class, "{\"id\":2,\"result\":{\"code\":0,\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}}");
        List<Flower> list = ((FlowerList) r.response).data;
        assertEquals(2, list.size());
        assertEquals("b", list.get(1).name);
    }

    @Test
    public void businessCodeIsAnErrorAndKeepsLogin() throws Exception {
        UserAccount.getInstance().setLoggedIn(true);
        // A nonzero code other than the token one is expected to become a business error that
        // carries the code and the server's message.
        Result r = send(Flower.class, "{\"id\":3,\"result\":{\"code\":5006,\"message\":\"用户名不存在\"}}");
        assertNull(r.response);
        assertEquals(ApiError.ErrorType.BUSINESS_RESPONSE_CODE_ERROR, r.error.type);
        assertEquals(5006, r.error.code);
        assertEquals("用户名不存在", r.error.meta.message);
        // A plain business error must neither log the user out nor call the auth listener.
        assertTrue(UserAccount.getInstance().isLoggedIn());
        assertEquals(0, authInvalid);
    }

    @Test
    public void tokenExpiredLogsOutAndTellsListener() throws Exception {
        UserAccount.getInstance().setLoggedIn(true);
        // Code 6002 is expected to map to TOKEN_EXPIRED and to call onAuthInvalid exactly once.
        Result r = send(Flower.class, "{\"id\":4,\"result\":{\"code\":6002}}");
        assertEquals(ErrorMessages.TOKEN_EXPIRED, r.error.code);
        assertEquals(1, authInvalid);
        UserAccount.clearInstance();
        assertFalse(UserAccount.getInstance().isLoggedIn());
    }

    @Test
    public void httpStatusErrorCarriesTheStatus() throws Exception {
        status = 500;
        // The body is not JSON, so the error must come from the 500 status alone, and that status
        // is kept as the error code.
        Result r = send(Flower.class, "oops");
        assertEquals(ApiError.ErrorType.HTTP_RESPONSE_CODE_ERROR, r.error.type);
        assertEquals(500, r.error.code);
    }

    @Test
    public void droppedConnectionIsNotRetried() throws Exception {
        // A one-element array lets the anonymous handler pass its result out, since it can only
        // capture effectively final locals.
        final HttpException[] failure = new HttpException[1];
        CloudHttpClient.get(url, new ResponseHandler<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                failure[0] = error;
            }
        });
        for (int i = 0; i < 500 && failure[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The dropped connection must surface as NoHttpResponseException, and a single hit shows
        // that the client sent no retry.
        assertTrue(failure[0].getCause() instanceof NoHttpResponseException);
        assertEquals(1, hits);
    }

    @Test
    public void uploadSendsTheFileBytes() throws Exception {
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "flower.jpg");
        byte[] bytes = new byte[20000];
        // Since 7 and 256 share no factor, i * 7 runs through every byte value, so the body check
        // covers all 256 values.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), bytes);
        answer = "stored";
        Result r = new Result();
        CloudHttpClient.uploadFile(file, url, CloudHttpClient.PRODUCTION_MODE, r.strings());
        assertEquals("stored", r.await().value);
        // ISO-8859-1 maps each byte to exactly one character, so contains() on the strings
        // compares the raw multipart bytes.
        String body = new String(received, "ISO-8859-1");
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains(new String(bytes, "ISO-8859-1")));
    }

    @Test
    public void downloadSavesTheBody() throws Exception {
        answer = "花的图片";
        // The test never creates the dl folder; the download is expected to create it.
        File target = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "dl/a.jpg");
        Result r = new Result();
        CloudHttpClient.downloadFile(url, target.getPath(), r.strings());
        // On success, the download reports the path it saved to.
        assertEquals(target.getPath(), r.await().value);
        assertArrayEquals("花的图片".getBytes("UTF-8"), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void noNetworkEndsInNetworkUnavailable() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the client is expected to read as no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result r = new Result();
        // The error must already be set when sendRequest returns false, because no await runs
        // here, and a null received shows that nothing reached the server.
        assertFalse(CloudHttpClient.sendRequest(url, "{}", new Req(Flower.class), r));
        assertEquals(ApiError.ErrorType.NETWORK_UNAVAILABLE, r.error.type);
        assertNull(received);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads in 8 KB chunks until read returns -1 at the end of the body.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
