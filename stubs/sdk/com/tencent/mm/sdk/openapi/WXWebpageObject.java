package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's web-page content (com.tencent.mm.sdk.openapi.WXWebpageObject).
 */
public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
