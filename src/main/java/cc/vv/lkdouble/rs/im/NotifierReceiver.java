/*
 * Each broadcast this receiver gets is handled the same way: it logs, opens RedPacketActivity in a
 * new task and resets the helper held by the ChatClient singleton.
 */
package cc.vv.lkdouble.rs.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.vv.lkdouble.lib.im.ChatClient;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

public class NotifierReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LKLogUtils.e("收到");
        Intent intent1 = new Intent(context, RedPacketActivity.class);
        // A receiver's context is not an Activity, and starting an activity from such a context
        // without FLAG_ACTIVITY_NEW_TASK throws on Android.
        context.startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ChatClient.getInstance().getHelper().reset();
    }
}
