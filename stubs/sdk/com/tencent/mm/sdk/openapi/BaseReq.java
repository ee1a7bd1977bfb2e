package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.openapi.BaseReq).
 */
public abstract class BaseReq {
    public String transaction;
}
