/*
 * Holds the nick text, head image and option icon of one user row, injected by LK from the row
 * view. getHolder injects on first use and keeps the holder in the view's tag, returning it on
 * later calls.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class UserOptionHolder {

	@LKViewInject(R.id.tv_userNick)
	public TextView userNick;
	@LKViewInject(R.id.iv_userHead)
	public ImageView userHead;
	@LKViewInject(R.id.iv_option)
	public ImageView optionIcon;
	
    private UserOptionHolder(View view) {
        LK.view().inject(this, view);
    }
	
    public static UserOptionHolder getHolder(View view) {
        UserOptionHolder holder = (UserOptionHolder) view.getTag();
        if (null == holder) {
            holder = new UserOptionHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
	
}
