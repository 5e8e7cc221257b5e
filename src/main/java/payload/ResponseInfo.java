/*
 * Generic wrapper that exposes one result value as a public field.
 */
package payload;

/**
 * 一次请求的结果
 */
public class ResponseInfo<T> {

    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
