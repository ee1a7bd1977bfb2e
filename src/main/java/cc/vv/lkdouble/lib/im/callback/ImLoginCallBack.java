/*
 * Reacts to the result of logging in to the chat server. It records the connection state in
 * preferences under IM_LINK_STATUS and broadcasts BROADCAST_LINKSTATUS_CHANGE so screens can
 * reread it. A missing chat account additionally broadcasts NOFINDUSER.
 */
package cc.vv.lkdouble.lib.im.callback;

import android.content.Intent;

import cc.vv.lkdouble.global.RedPacketApplication;

import com.hyphenate.EMCallBack;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

/**
 * 聊天服务器登录回调：记录连接状态(1 已连接, 2 失败)并广播
 */
public class ImLoginCallBack implements EMCallBack {

    private static ImLoginCallBack instance;

    private ImLoginCallBack() {
    }

    public static synchronized ImLoginCallBack getInstance() {
        if (instance == null) {
            instance = new ImLoginCallBack();
        }
        return instance;
    }

    @Override
    public void onSuccess() {
        LKLogUtils.e("=====聊天服务器登录成功=====");
        // The value is written before the broadcast, so receivers that read IM_LINK_STATUS see the
        // new state.
        LKPrefUtils.putInt("IM_LINK_STATUS", 1);
        RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LINKSTATUS_CHANGE"));
    }

    /**
     * Progress reports are ignored; only the final success or error changes the stored state.
     */
    @Override
    public void onProgress(int progress, String status) {
    }

    @Override
    public void onError(int code, String error) {
        LKLogUtils.e("=====聊天服务器登录失败=====" + code + error);
        LKPrefUtils.putInt("IM_LINK_STATUS", 2);
        RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LINKSTATUS_CHANGE"));
        // 204 聊天帐号不存在：请后台建帐号(NOFINDUSER)，建好后再登录
        if (code == 204) {
            RedPacketApplication.getContext().sendBroadcast(new Intent("NOFINDUSER"));
        }
    }
}
