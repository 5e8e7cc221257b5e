/*
 * Builds a request's HTTP entity, either from a body the caller supplies or as a multipart form
 * made from named parameters. The form is built when getEntity is called, and it is built again on
 * each call.
 */
package payload;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求的参数: 整个请求体, 或者multipart上传的文件和文字参数
 */
public class RequestParams {

    private HttpEntity bodyEntity;
    /**
     * Insertion order is kept, so multipart parts follow the order of addParameter calls. Adding a
     * name again replaces its value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addParameter(String name, Object value) {
        params.put(name, value);
    }

    public HttpEntity getEntity() {
        // A body that has been set wins over parameters. With neither a body nor parameters, the
        // result is null.
        if (bodyEntity != null || params.isEmpty()) {
            return bodyEntity;
        }
        MultipartEntityBuilder multipart = MultipartEntityBuilder.create();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                multipart.addBinaryBody(e.getKey(), (File) e.getValue());
            } else {
                // Non-file values become UTF-8 plain text through String.valueOf, so a null value
                // is sent as the text "null".
                multipart.addTextBody(e.getKey(), String.valueOf(e.getValue()), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
            }
        }
        return multipart.build();
    }
}
