/*
 * Holds the account, time, type and money texts of one withdraw detail row, injected by LK.
 * getHolder caches the holder in the row view's tag. The public constructor can also be called
 * directly, which skips that cache.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class WithdrawDetailHolder {
	@LKViewInject(R.id.tv_zfb_account)
	public TextView zfbAccount;
	@LKViewInject(R.id.tv_withdetail_time)
	public TextView time;
	@LKViewInject(R.id.tv_withdetail_type)
	public TextView type;
	@LKViewInject(R.id.tv_withdeail_money)
	public TextView money;
	
	public WithdrawDetailHolder(View view) {
        LK.view().inject(this, view);
    }

    public static WithdrawDetailHolder getHolder(View view) {
    	WithdrawDetailHolder holder = (WithdrawDetailHolder) view.getTag();
        if (null == holder) {
            holder = new WithdrawDetailHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
