/*
 * Base for every flower API request: each subclass constructor names the server method and the
 * reply class, and the public fields become the body.
 */
package com.zd.api.msg.user;

import java.util.concurrent.atomic.AtomicInteger;

import protocol.BaseRequest;
import protocol.BaseResponse;

/**
 * 花卉API的请求: 整个对象用Gson写成请求体 {"id":N,"method":M,"token":T,...参数}
 */
public abstract class UserRequest extends BaseRequest {
    /**
     * Shared by all subclasses, so ids rise across every request type; getAndIncrement is atomic,
     * so requests built on different threads never share an id, and past Integer.MAX_VALUE the
     * counter wraps to negative.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int id = NEXT_ID.getAndIncrement();
    public final String method;
    /**
     * No constructor sets this, so the caller assigns it before sending.
     */
    public String token;
    /**
     * transient keeps this field and rspDataList out of the Gson body.
     */
    private final transient Class<? extends BaseResponse> responseClass;
    /**
     * Every subclass that passes true has a reply mapping data to an ArrayList.
     */
    private final transient boolean rspDataList;

    protected UserRequest(String method, Class<? extends BaseResponse> responseClass) {
        this(method, responseClass, false);
    }

    protected UserRequest(String method, Class<? extends BaseResponse> responseClass, boolean rspDataList) {
        this.method = method;
        this.responseClass = responseClass;
        this.rspDataList = rspDataList;
    }

    @Override
    public Class<? extends BaseResponse> getResponseClass() {
        return responseClass;
    }

    @Override
    public boolean isRspDataList() {
        return rspDataList;
    }
}
