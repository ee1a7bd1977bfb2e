/*
 * Holds the views of a voice chat row, all injected by LK from one row view. They are split into a
 * received group with an unread tag and a sent group with send progress and a failure icon.
 * getHolder injects on a view's first use and stores the holder in its tag, which later calls
 * return.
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

public class ChatVoiceHolder {

	@LKViewInject(R.id.tv_time)
	public TextView timeView;
	@LKViewInject(R.id.civ_userHead)
	public ImageView userHead;
	@LKViewInject(R.id.tv_userNick)
    public TextView userNick;


    /**接收语音**/
    @LKViewInject(R.id.rl_chatReceive)
	public RelativeLayout chatReceiveLayout;
    @LKViewInject(R.id.rl_chatReceiveVoice)
	public RelativeLayout receiveVoiceLayout;
    @LKViewInject(R.id.iv_chatReceiveVoice)
	public ImageView receiveVoiceIcon;
    @LKViewInject(R.id.tv_receiveVoiceTime)
	public TextView receiveVoiceTime;
    /**
     * The unread tag exists only on the received side.
     */
    @LKViewInject(R.id.tv_unreadTag)
    public TextView unreadTag;


    /**发送语音**/
    @LKViewInject(R.id.rl_chatSend)
	public RelativeLayout chatSendLayout;
    @LKViewInject(R.id.rl_chatSendVoice)
	public RelativeLayout sendVoiceLayout;
    @LKViewInject(R.id.iv_chatSendVoice)
	public ImageView sendVoiceIcon;
    @LKViewInject(R.id.tv_sendVoiceTime)
	public TextView sendVoiceTime;
    @LKViewInject(R.id.pb_sending)
    public ProgressBar sendingProgress;
    @LKViewInject(R.id.iv_sendFail)
    public ImageView sendFailIcon;

    private ChatVoiceHolder(View view) {
        LK.view().inject(this, view);
    }

    /**
     * The constructor is private, so this is the only way to obtain a holder; a tag of another
     * type fails the cast.
     */
    public static ChatVoiceHolder getHolder(View view) {
        ChatVoiceHolder holder = (ChatVoiceHolder) view.getTag();
        if (null == holder) {
            holder = new ChatVoiceHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
