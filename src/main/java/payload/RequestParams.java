package payload;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求的参数: 整个请求体, 或者表单参数 (有文件时为multipart上传)
 */
public class RequestParams {

    private HttpEntity bodyEntity;
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addParameter(String name, Object value) {
        params.put(name, value);
    }

    public HttpEntity getEntity() throws UnsupportedEncodingException {
        if (bodyEntity != null || params.isEmpty()) {
            return bodyEntity;
        }
        MultipartEntityBuilder multipart = MultipartEntityBuilder.create();
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        boolean hasFile = false;
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                multipart.addBinaryBody(e.getKey(), (File) e.getValue());
                hasFile = true;
            } else {
                String value = String.valueOf(e.getValue());
                multipart.addTextBody(e.getKey(), value, ContentType.TEXT_PLAIN.withCharset("UTF-8"));
                form.add(new BasicNameValuePair(e.getKey(), value));
            }
        }
        return hasFile ? multipart.build() : new UrlEncodedFormEntity(form, "UTF-8");
    }
}
