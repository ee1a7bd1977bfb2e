/*
 * Holds the views of one income record row: record data, data and time texts, a state icon, an
 * added-money text, an income type and a line view, all injected by LK. getHolder caches the
 * holder in the row view's tag so a recycled row reuses it.
 */
package cc.vv.lkdouble.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class IncomeRecordHolder {

	@LKViewInject(R.id.tv_recode_data)
	public TextView recordData;
	@LKViewInject(R.id.tv_data)
	public TextView data;
	@LKViewInject(R.id.tv_time)
	public TextView time;
	@LKViewInject(R.id.iv_state)
	public ImageView stateIcon;
	@LKViewInject(R.id.tv_add_money)
	public TextView addMoney;
	@LKViewInject(R.id.tv_income_type)
	public TextView incomeType;
	@LKViewInject(R.id.view_line)
	public View line;
	
	public IncomeRecordHolder(View view) {
        LK.view().inject(this, view);
    }

    public static IncomeRecordHolder getHolder(View view) {
        IncomeRecordHolder holder = (IncomeRecordHolder) view.getTag();
        if (null == holder) {
            holder = new IncomeRecordHolder(view);
            view.setTag(holder);
        }
        return holder;
    }
}
