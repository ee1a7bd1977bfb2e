/*
 * Holds the views of a chat row that shows a card, in two groups: one for a received message and
 * one for a sent message, both injected from the same row view. getHolder injects on the first
 * call for a view and stores the holder in its tag. Adapters that recycle the row then skip
 * injection.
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

public class ChatCardHolder {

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
    @LKViewInject(R.id.rl_cardReceive)
    public RelativeLayout cardReceiveLayout;
    @LKViewInject(R.id.iv_cardReceiveHead)
    public ImageView cardReceiveHead;
    @LKViewInject(R.id.tv_cardReceiveNick)
    public TextView cardReceiveNick;

    /**
     * 发送消息
     */
    @LKViewInject(R.id.rl_chatSend)
    public RelativeLayout chatSendLayout;
    @LKViewInject(R.id.rl_cardSend)
    public RelativeLayout cardSendLayout;
    @LKViewInject(R.id.iv_cardSendHead)
    public ImageView cardSendHead;
    @LKViewInject(R.id.tv_cardSendNick)
    public TextView cardSendNick;
    /**
     * The progress bar and failure icon belong to the sent side only; the received group has
     * neither.
     */
    @LKViewInject(R.id.pb_sending)
    public ProgressBar sendingProgress;
    @LKViewInject(R.id.iv_sendFail)
    public ImageView sendFailIcon;

    private ChatCardHolder(View view) {
        LK.view().inject(this, view);
    }

    /**
     * Fails with ClassCastException if the view's tag already holds some other object.
     */
    public static ChatCardHolder getHolder(View view) {
        ChatCardHolder holder = (ChatCardHolder) view.getTag();
        if (null == holder) {
            holder = new ChatCardHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
