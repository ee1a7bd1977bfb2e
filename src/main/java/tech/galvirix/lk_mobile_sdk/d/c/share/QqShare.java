/*
 * Shares a link card to QQ and passes QQ's result to a ShareCallback. The constructor stores the
 * activity, app id and callback and makes sure a Tencent client exists. shareToQq packs the title,
 * summary, target URL and image URL into a Bundle and launches the share with this object as
 * listener. The host Activity must pass its onActivityResult through so that the outcome reaches
 * onCancel, onComplete or onError.
 */
package tech.galvirix.lk_mobile_sdk.d.c.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 *  QQ分享
 */
public class QqShare implements IUiListener {

    /** 分享的上下文 */
    private Activity activity;
    /** appid */
    private String appId;
    /** 分享后的回调函数 */
    private ShareCallback callback;
    /**
     * Static, so every QqShare shares one client; it is built with the app id and activity of the
     * first instance, and later instances reuse it.
     */
    private static Tencent tencent;

    /**
     * 分享时调用的构造函数，在调用的Activity中使用如
     * <p>
     * -qqShare = new QqShare(this, appId, new ShareCallback() {
     * @Override public void onShareCancel() { showToast("分享已取消"); }
     * @Override public void onShareSuccess(String response) { showToast("分享成功");
     * }
     * @Override public void onShareError(String error) { showToast("分享失败:" +
     * error);
     * </p>
     * @param activity 分享时存于的当前上下文，Activity类型
     * @param appId appId
     * @param shareCallback 分享后的一个回调，根据不同的分享状态执行不同的函数
     */
    public QqShare(Activity activity, String appId, ShareCallback shareCallback) {
        this.activity = activity;
        this.appId = appId;
        this.callback = shareCallback;
        initTencent();
    }

    /**
     * 初始化Tencent实例，仅在尚未创建时创建
     */
    private void initTencent() {
        // 给Tencent赋值，必须有appId
        if(tencent == null) {
            tencent = Tencent.createInstance(appId, activity);
        }
    }

    /**
     * 处理QQ分享返回的Activity结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 回调的数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 10103 with RESULT_OK is decoded into this listener; every result,
        // matching or not, is still passed to the client below.
        if(requestCode == 10103){
            if(resultCode == Activity.RESULT_OK ){
                Tencent.handleResultData(data, this);
            }
        }
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 拉起QQ分享，将分享的数据放入Bundle中
     * @param title 分享标题
     * @param describe 描述
     * @param titleUrl 跳转的url
     * @param imageUrl 图片的Url
     */
    public void shareToQq(String title, String describe, String titleUrl, String imageUrl){
        Bundle params = new Bundle();
        params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY, describe);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, titleUrl);
        params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        tencent.shareToQQ(activity, params, this);
    }

    @Override
    public void onCancel() {
        // The callback is optional; when it is null the outcome is silently dropped.
        if (null != callback)
            callback.onShareCancel();
    }

    @Override
    public void onComplete(Object response) {
        // Reports the response's toString text, not the raw object.
        if (null != callback)
            callback.onShareSuccess(response.toString());
    }

    @Override
    public void onError(UiError uiError) {
        if (null != callback)
            callback.onShareError(uiError.toString());
    }

}
