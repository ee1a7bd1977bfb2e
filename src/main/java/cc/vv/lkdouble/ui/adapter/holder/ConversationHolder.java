/*
 * Holds the views of one conversation list row: background, head image, nick, time, message,
 * unread count, a disturb icon, a silence-unread text and a group tag. LK injects them from the
 * row view. getHolder caches the holder in the view's tag for reuse.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ConversationHolder {

	@LKViewInject(R.id.rl_bg)
	public RelativeLayout bgLayout;
	@LKViewInject(R.id.civ_userHead)
	public ImageView userHead;
	@LKViewInject(R.id.tv_userNick)
	public TextView userNick;
    @LKViewInject(R.id.tv_time)
    public TextView timeView;
	@LKViewInject(R.id.tv_msg)
	public TextView msgView;
	/**
	 * Two separate text views carry unread counts; the holder itself does not choose between them.
	 */
	@LKViewInject(R.id.tv_unreadNumber)
    public TextView unreadNumber;
	@LKViewInject(R.id.iv_disturbState)
    public ImageView disturbIcon;
	@LKViewInject(R.id.tv_silenceUnread)
    public TextView silenceUnread;
	@LKViewInject(R.id.iv_groupTag)
    public ImageView groupTag;
	
    private ConversationHolder(View view) {
        LK.view().inject(this, view);
    }
	
    public static ConversationHolder getHolder(View view) {
        ConversationHolder holder = (ConversationHolder) view.getTag();
        if (null == holder) {
            holder = new ConversationHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
