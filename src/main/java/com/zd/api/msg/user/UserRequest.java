package com.zd.api.msg.user;

import java.util.concurrent.atomic.AtomicInteger;

import protocol.BaseRequest;

/**
 * 花卉API的请求: 整个对象用Gson写成请求体 {"id":N,"method":M,"token":T,...参数}
 */
public abstract class UserRequest extends BaseRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int id = NEXT_ID.getAndIncrement();
    public final String method;
    public String token;

    protected UserRequest(String method) {
        this.method = method;
    }
}
