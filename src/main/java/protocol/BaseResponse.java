/*
 * Base response that keeps the unparsed data string. The field is transient, so serialization
 * skips it.
 */
package protocol;

/**
 * 所有回答的基类, 保存服务器返回的原始data
 */
public class BaseResponse {
    private transient String rawData;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
