/*
 * Upload callback: the success value, or a status code with a message text.
 */
package api;

/**
 * 上传等操作的回调: 失败时带错误码和说明
 */
public interface ActionCallback<T> {
    void onSuccess(T result);

    void onError(int status, String message);
}
