/*
 * Callback for typed responses. onSuccess and onError must be implemented, while onStart and
 * onLoading do nothing by default.
 */
package protocol;

public abstract class ResultCallback<T extends BaseResponse> {

    public void onStart() {
    }

    public abstract void onSuccess(T response, ResponseMeta meta);

    public abstract void onError(ApiError error);

    public void onLoading(long total, long current, boolean isUploading) {
    }
}
