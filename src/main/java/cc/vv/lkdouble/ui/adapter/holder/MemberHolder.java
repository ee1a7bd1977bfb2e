/*
 * Holds the views of one member row: position text, head image, nick, a system tag icon, an option
 * icon and a line view, injected by LK from the row view. getHolder caches the holder in the
 * view's tag so recycled rows reuse it without injecting again.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class MemberHolder {
	
	@LKViewInject(R.id.tv_position)
	public TextView position;
	@LKViewInject(R.id.iv_userHead)
	public ImageView userHead;
	@LKViewInject(R.id.tv_userNick)
	public TextView userNick;
	@LKViewInject(R.id.iv_systemTag)
	public ImageView systemTagIcon;
	@LKViewInject(R.id.iv_option)
	public ImageView optionIcon;
	@LKViewInject(R.id.v_line)
    public View line;
	
	private MemberHolder(View view) {
        LK.view().inject(this, view);
    }

    public static MemberHolder getHolder(View view) {
        MemberHolder holder = (MemberHolder) view.getTag();
        if (null == holder) {
            holder = new MemberHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
	
}
