/*
 * Sends content to WeChat as a friend chat or a Moments post. The constructor records the app id
 * and creates and registers the API. Each share method wraps its content (a bitmap, plain text, or
 * a web page with a downloaded thumbnail) in a WXMediaMessage, puts it in a SendMessageToWX
 * request and calls sendReq. Every method maps choose 0 to the chat scene and any other value,
 * such as 1 or -1, to Moments. Nothing reports back to the caller; failures only return early or
 * print a stack trace.
 */
package tech.galvirix.lk_mobile_sdk.d.c.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.net.URL;

import tech.galvirix.lk_mobile_sdk.core.util.BitmapUtils;
import tech.galvirix.lk_mobile_sdk.core.util.ToastUtil;

/**
 * 微信分享类
 * 微信分享支持以下几种形式：
 * 1）Bitmap形式的图片分享
 * 2）文本分享
 * 3）图文（网页）分享，需传入图片链接作为预览图
 *
 */
public class WeChatShare {

    /** appId */
    public static String appId;
    /** 上下文 */
    private Context context;
    /** 微信的一个用来分享的接口 */
    private IWXAPI api;

    /**
     * 创建微信分享，使用如下：
     * weChatShare = new WeChatShare(this, appId);
     * @param context 上下文
     * @param appId appId，字符串
     */
    public WeChatShare(Context context, String appId) {
        this.context = context;
        // appId is static, so this assignment replaces the value for every WeChatShare, not just
        // this one.
        this.appId = appId;
        initApi();
    }

    /**
     * 初始化微信接口并注册应用，未安装微信时给出提示
     */
    private void initApi(){
        api = WXAPIFactory.createWXAPI(context, appId);
        // Registration happens before the install check, so it is attempted even when WeChat is
        // absent; the missing app only produces a toast.
        api.registerApp(appId);

        if(!api.isWXAppInstalled()){
            ToastUtil.show(context, "你还未安装微信客户端");
        }
    }

    /**
     * 微信分享图片
     * @param choose 分享的场景：0为好友会话，其他为朋友圈
     * @param bitmapClu bitmap形式的图片
     */
    public void shareImage(int choose, final Bitmap bitmapClu) {
        // A null bitmap sends nothing and gives no signal.
        if (bitmapClu != null) {
            WXImageObject wxImageObject = new WXImageObject(bitmapClu);

            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;
            /*设置预览图*/
            Bitmap thumpBmp = Bitmap.createBitmap(bitmapClu);
            // createBitmap可能直接返回原图，此时不能回收
            if (thumpBmp != bitmapClu) {
                bitmapClu.recycle();
            }
            wxMediaMessage.thumbData = BitmapUtils.bitmapToBytes(thumpBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "WX_Share"; //transaction字段用于唯一标示一个请求
            req.message = wxMediaMessage;
            // Example: choose 2 selects WXSceneTimeline, since only 0 maps to WXSceneSession.
            req.scene = choose == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }

    }

    /**
     * 微信分享图片
     * @param choose 分享的场景：0为好友会话，其他为朋友圈
     * @param bitmapClu bitmap形式的图片
     * @param width 预览图的宽
     * @param height 预览图的高
     */
    public void shareScaledImage(int choose, Bitmap bitmapClu, int width, int height) {
        // Same flow as shareImage, except that the thumbnail is scaled to width by height with
        // filtering; a zero or negative size makes createScaledBitmap throw
        // IllegalArgumentException.
        if (bitmapClu != null) {
            WXImageObject wxImageObject = new WXImageObject(bitmapClu);

            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;
            /*设置预览图*/
            Bitmap thumpBmp = Bitmap.createScaledBitmap(bitmapClu, width, height, true);
            // 尺寸相同时createScaledBitmap返回原图，此时不能回收
            if (thumpBmp != bitmapClu) {
                bitmapClu.recycle();
            }
            wxMediaMessage.thumbData = BitmapUtils.bitmapToBytes(thumpBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "WX_Share"; //transaction字段用于唯一标示一个请求
            req.message = wxMediaMessage;
            req.scene = choose == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }

    }

    /**
     * 微信的简单文本分享
     * @param choose 分享的场景：0为好友会话，其他为朋友圈
     * @param text 文本
     */
    public void shareText(int choose, String text){
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text is also used as the message description.
        msg.description = text;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Image and text shares reuse this fixed transaction string, while shareWebpage uses the
        // current time.
        req.transaction = "WX_Share"; //transaction字段用于唯一标示一个请求
        req.message = msg;
        req.scene = choose == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * 微信分享网页（图文），在子线程中下载预览图
     * @param title 标题
     * @param summary 标题简介
     * @param url 跳转的url
     * @param imageUrl 图片链接
     * @param choose 分享的场景：0为好友会话，其他为朋友圈
     * @param width 预览图的宽
     * @param height 预览图的高
     */
    public void shareWebpage(final String title, final String summary, final String url, final String imageUrl,
                             final int choose, final int width, final int height) {
        // The image download is blocking network I/O, so it runs on a new thread, and the method
        // returns before anything is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url1 = new URL(imageUrl);
                    Bitmap bmp = BitmapFactory.decodeStream(url1.openStream());
                    // If the stream is not a decodable image, the share is dropped without notice.
                    if (bmp == null) {
                        return;
                    }
                    // The thumbnail is always scaled to the caller's width and height, whatever
                    // the source's aspect ratio.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                    // 尺寸相同时createScaledBitmap返回原图，此时不能回收
                    if (thumbBmp != bmp) {
                        bmp.recycle();
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = summary;
                    msg.thumbData = BitmapUtils.bitmapToBytes(thumbBmp, false);
                    msg.setThumbImage(thumbBmp);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds, as text, gives each web-page share its own
                    // transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = choose == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

}
