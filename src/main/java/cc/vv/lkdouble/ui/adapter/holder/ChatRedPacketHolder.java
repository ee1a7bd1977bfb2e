/*
 * Holds the views of a chat row in two mirrored groups, one for a received message and one for a
 * sent one. Each group has a layout, a nick, two message lines and an icon. LK injects all fields
 * from the row view in the private constructor. getHolder caches the result in the view's tag so a
 * recycled row reuses it.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ChatRedPacketHolder {

    @LKViewInject(R.id.tv_time)
    public TextView timeView;
    @LKViewInject(R.id.civ_userHead)
    public ImageView userHead;
    @LKViewInject(R.id.tv_userNick)
    public TextView userNick;

    /**
     * 接收消息
     */
    @LKViewInject(R.id.rl_chatReceive)
    public RelativeLayout chatReceiveLayout;
    @LKViewInject(R.id.rl_rpReceive)
    public RelativeLayout rpReceiveLayout;
    @LKViewInject(R.id.tv_rpReceiveNick)
    public TextView rpReceiveNick;
    @LKViewInject(R.id.tv_rpReceiveMsg1)
    public TextView rpReceiveMsg1;
    @LKViewInject(R.id.tv_rpReceiveMsg2)
    public TextView rpReceiveMsg2;
    @LKViewInject(R.id.iv_rpReceive)
    public ImageView rpReceiveIcon;

    /**
     * 发送消息
     */
    @LKViewInject(R.id.rl_chatSend)
    public RelativeLayout chatSendLayout;
    @LKViewInject(R.id.rl_rpSend)
    public RelativeLayout rpSendLayout;
    @LKViewInject(R.id.tv_rpSendNick)
    public TextView rpSendNick;
    @LKViewInject(R.id.tv_rpSendMsg1)
    public TextView rpSendMsg1;
    @LKViewInject(R.id.tv_rpSendMsg2)
    public TextView rpSendMsg2;
    @LKViewInject(R.id.iv_rpSend)
    public ImageView rpSendIcon;
    /**
     * Only the sent group has a progress bar and failure icon; the received group ends at its
     * icon.
     */
    @LKViewInject(R.id.pb_sending)
    public ProgressBar sendingProgress;
    @LKViewInject(R.id.iv_sendFail)
    public ImageView sendFailIcon;

    private ChatRedPacketHolder(View view) {
        LK.view().inject(this, view);
    }

    /**
     * A view whose tag holds another type makes the cast fail with ClassCastException.
     */
    public static ChatRedPacketHolder getHolder(View view) {
        ChatRedPacketHolder holder = (ChatRedPacketHolder) view.getTag();
        if (null == holder) {
            holder = new ChatRedPacketHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
