package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's share request (com.tencent.mm.sdk.openapi.SendMessageToWX):
 * a message sent to a chat or to the moments timeline.
 */
public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
