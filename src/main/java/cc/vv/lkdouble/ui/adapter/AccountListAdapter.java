/*
 * Binds each AccountListObj to a row of R.layout.adapter_acc_manager: the account text goes into a
 * TextView, and a check icon is shown only for the entry whose remarks field is the string "true".
 * Rows are recycled, and the nested holder caches its views in each row's tag, so the holder is
 * built once per inflated row.
 */
package cc.vv.lkdouble.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.bean.AccountListObj;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.adapter.LKBaseAdapter;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class AccountListAdapter extends LKBaseAdapter<AccountListObj>{
	public AccountListAdapter(ArrayList<AccountListObj> dataList,
							  Activity context) {
		super(dataList, context);
	}
	@Override
	protected View lpgetView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_acc_manager, null);
		}
		AccountViewHolder holder = AccountViewHolder.obtain(convertView);
		AccountListObj account = mObjList.get(position);
		holder.accountName.setText(account.accout);
		// Comparing against the literal first means a null remarks just hides the icon. Both
		// branches set visibility, so a recycled row never keeps a stale check mark.
		if("true".equals(account.remarks)){
			holder.checkedIcon.setVisibility(View.VISIBLE);
		}else{
			holder.checkedIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	static class AccountViewHolder{
		@LKViewInject(value=R.id.tv_account)
		private TextView accountName;
		@LKViewInject(value=R.id.iv_checked)
		private ImageView checkedIcon;
		
		public AccountViewHolder(View view){
			LK.view().inject(this, view);
		}
		public static AccountViewHolder obtain(View view){
			AccountViewHolder tag = (AccountViewHolder) view.getTag();
			if(tag == null){
				tag = new AccountViewHolder(view);
				view.setTag(tag);
			}
			return tag;
		}
	}
}
