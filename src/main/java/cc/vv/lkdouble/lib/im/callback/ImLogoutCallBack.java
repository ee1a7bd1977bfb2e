/*
 * Reacts to the result of logging out of the chat server. Success and error take the same path:
 * both close every screen and return to login, so a failed logout never leaves the user in the
 * app.
 */
package cc.vv.lkdouble.lib.im.callback;

import cc.vv.lkdouble.global.RedPacketApplication;

import com.hyphenate.EMCallBack;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * 聊天服务器退出回调：无论成败都结束所有界面回到登录界面(退出登录、token 失效)
 */
public class ImLogoutCallBack implements EMCallBack {

    private static ImLogoutCallBack instance;

    private ImLogoutCallBack() {
    }

    public static synchronized ImLogoutCallBack getInstance() {
        if (instance == null) {
            instance = new ImLogoutCallBack();
        }
        return instance;
    }

    @Override
    public void onSuccess() {
        LKLogUtils.e("=====聊天服务器已退出=====");
        toLogin();
    }

    @Override
    public void onProgress(int progress, String status) {
    }

    @Override
    public void onError(int code, String error) {
        LKLogUtils.e("=====聊天服务器退出失败=====" + code + error);
        toLogin();
    }

    /**
     * Posts exitToLogin to the UI thread, so it runs there whichever thread delivers the callback.
     */
    private void toLogin() {
        LKCommonUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                RedPacketApplication.getInstance().exitToLogin();
            }
        });
    }
}
