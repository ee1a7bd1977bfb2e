/*
 * Holds the views of one exchange list row: name, buff, experience count and a background layout,
 * injected by LK from the row view. getHolder creates the holder on first use and keeps it in the
 * view's tag for later calls.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class ExchangeHolder {

	@LKViewInject(R.id.tv_exchange_name)
	public TextView exchangeName;
	@LKViewInject(R.id.tv_exchange_buff)
	public TextView exchangeBuff;
	@LKViewInject(R.id.tv_experience_num)
	public TextView experienceNum;
	@LKViewInject(R.id.rl_exchange_list_background)
	public RelativeLayout backgroundLayout;
	
	private ExchangeHolder(View view){
		LK.view().inject(this, view);
	}
	
	public static ExchangeHolder getHolder(View view){
		ExchangeHolder holder = (ExchangeHolder) view.getTag();
		if(null == holder){
			holder = new ExchangeHolder(view);
			view.setTag(holder);
		}
		return holder;
	}
}
