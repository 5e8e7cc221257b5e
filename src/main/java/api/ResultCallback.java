/*
 * Flower-call callback: the picked result, or just a status code.
 */
package api;

/**
 * 花卉API的回调: 成功时的数据, 失败时的错误码(服务器的code, 或网络错误)
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onStatus(int status);
}
