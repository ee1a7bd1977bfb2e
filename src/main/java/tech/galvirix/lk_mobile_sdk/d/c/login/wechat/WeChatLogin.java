/*
 * Requests WeChat user authorization as soon as the object is constructed: if WeChat is missing it
 * only shows a toast, otherwise it registers the app id and sends an auth request carrying the
 * scope and state fields below; no reply is received by this class.
 */
package tech.galvirix.lk_mobile_sdk.d.c.login.wechat;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import tech.galvirix.lk_mobile_sdk.core.util.ToastUtil;

/**
 * 微信登录
 *
 */
public class WeChatLogin {

    private IWXAPI api;
    private Activity activity;

    private String scope = "snsapi_userinfo";
    private String state = "lk_mobile_sdk";
    private String loginTag = "wx_login";

    public WeChatLogin(Activity activity, String appId) {
        this.activity = activity;
        if (null == api){
            api = WXAPIFactory.createWXAPI(activity, appId);
        }
        if(!api.isWXAppInstalled()){
            ToastUtil.show(activity, "请先安装微信客户端");
        } else {
            api.registerApp(appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            req.state = state;
            api.sendReq(req);
        }
    }

}
