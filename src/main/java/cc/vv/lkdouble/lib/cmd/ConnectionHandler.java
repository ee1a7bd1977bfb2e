/*
 * Listens for chat SDK connection events and turns them into app state. It stores a link status in
 * preferences under IM_LINK_STATUS and broadcasts BROADCAST_LINKSTATUS_CHANGE so receivers can
 * react to the change. One shared instance is created lazily. setActivity must be called before a
 * login-elsewhere disconnect for the dialog to appear, because showAnotherPlaceLoginDialog returns
 * without doing anything while activity is null. Disconnect handling runs on the UI thread because
 * one of its branches builds and shows a dialog.
 */
package cc.vv.lkdouble.lib.cmd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.util.NetUtils;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

public class ConnectionHandler implements EMConnectionListener {

    /**
     * Created on the first getInstance call and never reset afterwards, so every caller shares the
     * stored activity.
     */
    private static ConnectionHandler instance = null;

    private ConnectionHandler() {
    }

    public static ConnectionHandler getInstance() {
        if (instance == null) {
            synchronized (ConnectionHandler.class) {
                if (instance == null) {
                    instance = new ConnectionHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Hosts the login-elsewhere dialog; it stays in place until the next setActivity call replaces
     * it, and null means no dialog is shown.
     */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        LKLogUtils.e("=====已经连接=====");
        // 1 marks the link as connected; onDisconnected writes 2 for ordinary failures, and no
        // other value is written here.
        LKPrefUtils.putInt("IM_LINK_STATUS", 1);
        RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LINKSTATUS_CHANGE"));
    }

    @Override
    public void onDisconnected(final int error) {
        // The SDK callback may arrive on a background thread, and the 206 branch inflates and
        // shows views, so the whole decision is posted to the UI thread.
        LKCommonUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The 207 and 206 branches neither change IM_LINK_STATUS nor broadcast; only the
                // final branch does both.
                if (error == 207) {//被删除
                    LKLogUtils.e("=====帐号已经被移除=====");
                } else if (error == 206) { //在另一台设备上登录，
                    LKLogUtils.e("=====帐号在其他设备登录=====");
                    showAnotherPlaceLoginDialog();

                } else {
                    // Both outcomes store the same status 2, so the network check changes only the
                    // log line.
                    if (NetUtils.hasNetwork(RedPacketApplication.getContext())) {
                        LKLogUtils.e("=====连接不到聊天服务器=====");
                        LKPrefUtils.putInt("IM_LINK_STATUS", 2);
                    } else {
                        LKLogUtils.e("=====当前网络不可用=====");
                        LKPrefUtils.putInt("IM_LINK_STATUS", 2);
                    }
                    RedPacketApplication.getContext().sendBroadcast(new Intent("BROADCAST_LINKSTATUS_CHANGE"));
                }

            }
        });

    }

    /**
     * 显示帐号在别处登录Dialog
     */
    private void showAnotherPlaceLoginDialog() {

        // Returns early when the app is no longer running, before any view is inflated.
        if (!CacheUtils.getInstance().isAppRunning(RedPacketApplication.getContext())) //关闭应用了，就不用显示了
            return;
        if(activity == null)
            return;

        View root = LayoutInflater.from(RedPacketApplication.getContext()).inflate(R.layout.dialog_another_place_login, null);

        final TextView tvConfirm = (TextView) root.findViewById(R.id.tv_confirm);
        final TextView tvCancel = (TextView) root.findViewById(R.id.tv_cancel);
        // The dialog is made non-cancelable below, so it can only be closed through one of its two
        // buttons.
        final Dialog dialog = LKDialogUtils.getDialog(activity, root, 0, 0, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        tvCancel.setOnClickListener(new View.OnClickListener() {//取消当前window
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog, logs back in to the chat server and broadcasts
                // JUPSH_SET_ALIAS.
                dialog.cancel();
                //取消就重新登录聊天服务器
                ImAccountHelper.getInstance().loginIm();

                RedPacketApplication.getContext().sendBroadcast(new Intent("JUPSH_SET_ALIAS"));
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {//确定就退出聊天服务器
            @Override
            public void onClick(View view) {
                // Confirm logs out with the flag true and then closes the dialog, with no
                // broadcast.
                ImAccountHelper.getInstance().logout(true);
                dialog.cancel();
            }
        });
        if(dialog != null)
            dialog.show();

    }


}
