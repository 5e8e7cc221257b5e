/*
 * Subclasses override only what differs. getResponseClass is required, while POST and a
 * single-object data payload are the defaults.
 */
package protocol;

import constants.HttpConstants.HttpMethod;

/**
 * 所有请求的基类: HTTP方法, 回答的类, 以及回答的data是否是数组
 */
public abstract class BaseRequest {

    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    public abstract Class<? extends BaseResponse> getResponseClass();

    public boolean isRspDataList() {
        return false;
    }
}
