/*
 * Plain error record passed to callbacks. The tests read code as the server's status, such as
 * 5005, and message as its text.
 */
package protocol;

/**
 * 一次请求的失败: 类型、错误码以及服务器返回的元数据
 */
public class ApiError {

    public enum ErrorType {
        NETWORK_UNAVAILABLE,
        NO_RESPONE,
        UNKNOWN_ERROR,
        HTTP_RESPONSE_CODE_ERROR,
        HTTP_RESPONSE_EMPTY_CONTENT,
        BUSINESS_RESPONSE_CODE_ERROR,
        BUSINESS_RESPONSE_DATA_ERROR
    }

    public ErrorType type;
    public int code;
    public String message;
    public ResponseMeta meta;
}
