/*
 * Callback like ResultCallback, but for any result type and without an onStart hook.
 */
package protocol;

public abstract class StringCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ApiError error);

    public void onLoading(long total, long current, boolean isUploading) {
    }
}
