package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's text content (com.tencent.mm.sdk.openapi.WXTextObject).
 */
public class WXTextObject implements IMediaObject {
    public String text;
}
