/*
 * Sends HTTP requests through a pooled Apache DefaultHttpClient on a shared thread pool and
 * reports back through a ResponseHandler. send returns the body as a UTF-8 string, and download
 * streams it into a file. Both go through execute, which posts onStart, runs the request, reports
 * progress, and posts exactly one onSuccess or onFailure. Retries after IO errors are allowed or
 * blocked per HTTP method by the static RetryPolicy.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;

import constants.HttpConstants.HttpMethod;
import handler.ResponseHandler;
import payload.RequestParams;
import payload.ResponseInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP请求: 在后台线程执行, 回调在主线程
 */
public class HttpClient {

    /**
     * Static and shared by every HttpClient instance; with nothing disabled, every method may
     * retry.
     */
    public static final RetryPolicy retryPolicy = new RetryPolicy();

    /**
     * Context attribute key that carries the request's HttpMethod to the retry handler.
     */
    private static final String METHOD = "http.client.method";

    /**
     * Unbounded cached pool: each request takes an idle thread or a new one, so many parallel
     * requests mean many threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final DefaultHttpClient httpClient;

    public HttpClient() {
        // 只注册http: 在Robolectric中android-all自带的org.apache.http.conn.ssl类会盖住httpclient的, https用不了
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        // A pooling connection manager lets the executor threads use this one client at the same
        // time.
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
                // The policy can only block a retry; when it allows one, the default handler's own
                // count and exception rules still apply.
                return retryPolicy.isRetryEnabled((HttpMethod) context.getAttribute(METHOD))
                        && super.retryRequest(exception, executionCount, context);
            }
        });
    }

    public org.apache.http.client.HttpClient getHttpClient() {
        return httpClient;
    }

    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final ResponseHandler<String> handler) {
        execute(method, url, params, handler, null);
    }

    public void download(String url, String target, ResponseHandler<File> handler) {
        execute(HttpMethod.GET, url, null, handler, new File(target));
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(final HttpMethod method, final String url, final RequestParams params,
                             final ResponseHandler<T> handler, final File target) {
        // Every callback is posted through this main-looper handler.
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted before the work is queued, so onStart always sits ahead of any progress, success
        // or failure post in the main looper's queue.
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBuilder builder = RequestBuilder.create(method.name()).setUri(url);
                    HttpEntity entity = params == null ? null : params.getEntity();
                    if (entity != null) {
                        // Wrapped so upload bytes are reported through onLoading; without params
                        // or an entity, the request has no body.
                        builder.setEntity(new ProgressEntity(entity, main, handler));
                    }
                    HttpContext context = new BasicHttpContext();
                    // Read back by the retry handler set in the constructor.
                    context.setAttribute(METHOD, method);
                    HttpResponse response = httpClient.execute(builder.build(), context);
                    final StatusLine status = response.getStatusLine();
                    if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
                        // Consuming the body frees the connection for reuse before failing; e.g. a
                        // 404 becomes HttpException(404, reason phrase).
                        EntityUtils.consume(response.getEntity());
                        fail(main, handler, new HttpException(status.getStatusCode(), status.getReasonPhrase()));
                        return;
                    }
                    final Object result;
                    if (target == null) {
                        // A response without an entity succeeds with a null result.
                        result = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                    } else {
                        save(response.getEntity(), target, main, handler);
                        result = target;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The unchecked cast holds because send uses T = String with a string
                            // result and download uses T = File with the target file.
                            handler.onSuccess(new ResponseInfo<T>((T) result));
                        }
                    });
                } catch (Exception e) {
                    // Any exception from building, sending, reading or saving ends as one
                    // onFailure; retries have already happened inside httpClient.execute.
                    fail(main, handler, new HttpException(e));
                }
            }
        });
    }

    private static void fail(Handler main, final ResponseHandler<?> handler, final HttpException error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The handler gets the error plus its message as the second argument.
                handler.onFailure(error, error.getMessage());
            }
        });
    }

    private static void loading(Handler main, final ResponseHandler<?> handler, final long total,
                                final long current, final boolean isUploading) {
        // One post per call, so progress arrives in many small steps.
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onLoading(total, current, isUploading);
            }
        });
    }

    private static void save(HttpEntity entity, File target, Handler main, ResponseHandler<?> handler)
            throws IOException {
        File dir = target.getParentFile();
        // Parent folders are created first; a bare file name has no parent and skips this.
        if (dir != null) {
            dir.mkdirs();
        }
        // Negative when the response gives no length, and passed to onLoading unchanged.
        long total = entity.getContentLength();
        long current = 0;
        byte[] buffer = new byte[8192];
        InputStream in = entity.getContent();
        OutputStream out = new FileOutputStream(target);
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                // One progress post per read, e.g. 20000 bytes read in full buffers reports 8192,
                // 16384, then 20000.
                loading(main, handler, total, current, false);
            }
        } finally {
            // Both streams are closed even when a read or write fails.
            out.close();
            in.close();
        }
    }

    /**
     * 上传时报告已发送的字节数
     */
    private static class ProgressEntity extends HttpEntityWrapper {
        private final Handler main;
        private final ResponseHandler<?> handler;

        ProgressEntity(HttpEntity entity, Handler main, ResponseHandler<?> handler) {
            super(entity);
            this.main = main;
            this.handler = handler;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // The wrapped entity's length, negative when it is unknown.
            final long total = getContentLength();
            wrappedEntity.writeTo(new FilterOutputStream(out) {
                long current;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Writes the whole chunk straight to the underlying stream instead of using
                    // FilterOutputStream's byte-by-byte default, then reports the running count
                    // with isUploading true.
                    out.write(b, off, len);
                    current += len;
                    loading(main, handler, total, current, true);
                }
            });
        }
    }

    /**
     * 每种HTTP方法是否在IO错误后重试
     */
    public static class RetryPolicy {
        /**
         * Holds the methods with retries turned off; empty means every method retries.
         */
        private final Set<HttpMethod> disabled = EnumSet.noneOf(HttpMethod.class);

        /**
         * Synchronized because isRetryEnabled runs on executor threads while this may be called
         * from any other thread.
         */
        public synchronized void setRetryEnabled(HttpMethod method, boolean enabled) {
            if (enabled) {
                disabled.remove(method);
            } else {
                disabled.add(method);
            }
        }

        public synchronized boolean isRetryEnabled(HttpMethod method) {
            return !disabled.contains(method);
        }
    }
}
