/*
 * Manages the local user's IM account: registration, login, logout and a login check. Registration
 * and login both build the account name by appending "double" to the stored USER_ID and pass
 * AppConfig.DEFAULT_CODE_VALUE as the password, so the two must stay in step. registerAccount
 * creates the account on a background thread and then calls loginIm, whose outcome goes to
 * ImLoginCallBack, while logout reports through ImLogoutCallBack.
 */
package cc.vv.lkdouble.lib.chat;

import android.content.Intent;
import android.text.TextUtils;

import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.im.callback.ImLoginCallBack;
import cc.vv.lkdouble.lib.im.callback.ImLogoutCallBack;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;

/**
 * Desc:登录、退出、注册，账号辅助
 */
public class ImAccountHelper {

    private static ImAccountHelper instance;

    public static ImAccountHelper getInstance() {
        if (instance == null) {
            synchronized (ImAccountHelper.class) {
                if (instance == null) {
                    instance = new ImAccountHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 退出登录
     *
     * @param unbindDeviceToken 是否解绑设备
     */
    public void logout(boolean unbindDeviceToken) {
        // The logout result arrives at the shared ImLogoutCallBack, and unbindDeviceToken is
        // passed through unchanged.
        EMClient.getInstance().logout(unbindDeviceToken, ImLogoutCallBack.getInstance());
    }

    private ImAccountHelper() {
    }

    /**
     * 注册环信账号，之后登录IM
     */
    public void registerAccount() {
        // USER_ID is read once on the calling thread, before the worker starts.
        final String userId = LKPrefUtils.getString("USER_ID", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // createAccount runs on the worker thread. With USER_ID "1001" it creates the
                // account "1001double".
                try {
                    // 调用sdk注册方法
                    EMClient.getInstance().createAccount(userId + "double", AppConfig.DEFAULT_CODE_VALUE);
                } catch (final HyphenateException e) {
                    // A failed registration is only logged and shown in a toast. Execution then
                    // reaches the loginIm call after the catch, so login is attempted whether or
                    // not the account was just created.
                    e.printStackTrace();
                    LKLogUtils.e("==本地注册失败==" + e.toString());
                    LKToastUtil.showToastLong(RedPacketApplication.getContext(),
                            "测试提示(本地注册IM失败),不必理会,亲!");
                }
                // 注册后登录IM
                loginIm();
            }
        }).start();
    }

    /**
     * 判断账号是否登录
     */

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * sdk登录
     */

    public void loginIm() {
        final String userId = LKPrefUtils.getString("USER_ID", "");
        final String
                userName =
                userId + "double";
        LKLogUtils.e("用户登录帐号====" + userName);
        // With no stored USER_ID, no login is tried. Instead IM_LINK_STATUS is set to 2 and the
        // BROADCAST_LINKSTATUS_CHANGE broadcast lets listeners react to the new status.
        if (!TextUtils.isEmpty(userId)) {
            EMClient.getInstance()
                    .login(userName, AppConfig.DEFAULT_CODE_VALUE, ImLoginCallBack.getInstance());
        } else {
            LKLogUtils.e("==帐号为空==");
            LKPrefUtils.putInt("IM_LINK_STATUS", 2);
            RedPacketApplication.getContext()
                    .sendBroadcast(new Intent("BROADCAST_LINKSTATUS_CHANGE"));
        }
    }
}
