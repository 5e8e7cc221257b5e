/*
 * Base callback for HttpClient: onSuccess and onFailure must be implemented, while onStart and
 * onLoading are optional.
 */
package handler;

import com.lidroid.xutils.exception.HttpException;

import payload.ResponseInfo;

/**
 * 请求的回调, 都在主线程调用
 */
public abstract class ResponseHandler<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /**
     * total comes from the content length, which can be negative when it is unknown.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
