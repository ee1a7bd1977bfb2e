package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's shared-content type (com.tencent.mm.sdk.openapi.IMediaObject).
 */
public interface IMediaObject {
}
