/*
 * Shows the user's stored withdrawal accounts in a list loaded by a GET request, and works in one
 * of two modes taken from the "type" extra. In selection mode a tap returns the tapped account to
 * the caller under result code 101. In management mode a long press asks for confirmation and
 * sends a delete request, and the reply removes that row. The add button opens AddAccountActivity,
 * and the account it returns under result code 101 is appended to the same list. The accounts list
 * is shared by the adapter, the click handlers and the response handlers, and they address rows by
 * position.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.AccountListObj;
import cc.vv.lkdouble.bean.AccountZFBListObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.AccountListAdapter;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 账户管理
 */
@LKContentView(R.layout.activity_account_manager)
public class AccountManagerActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.lv_withdraw_accmanager)
    private ListView accountListView;
    /**
     * Built in initView over the accounts list itself, so every change to accounts must be
     * followed by notifyDataSetChanged for the screen to match.
     */
    private AccountListAdapter accountAdapter;
    /**
     * A value other than 0 or 1 leaves the layout's own title and turns on both tapping and long
     * pressing.
     */
    private int mode;// 0.账户选择 1.账户管理
    private ArrayList<AccountListObj> accounts = new ArrayList<>();
    private String userId;
    private String userToken;
    /**
     * Row index that both finishWithResult and the delete reply act on; it is set by the last tap
     * or long press.
     */
    private int selectedPosition = 0;
    /**
     * Saved account string of the current withdrawal account, used by getData to flag the matching
     * row.
     */
    private String withdrawAccount;

    @LKEvent({R.id.ll_back, R.id.rl_addcount})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_addcount:// 添加账户
                Intent intent = new Intent();
                intent.setClass(AccountManagerActivity.this, AddAccountActivity.class);
                // Request code 101; onActivityResult does not check it and only looks at result
                // code 101.
                startActivityForResult(intent, 101);
                break;
        }
    }

    /**
     * Confirm sends a GET to the delete URL with the account id in the path and the token as a
     * query parameter. The id travels in msg.obj with what 10, so dataUpdating can tell which
     * account was deleted.
     */
    private void showDeleteDialog(final String id) {
        View view = LayoutInflater.from(AccountManagerActivity.this).inflate(R.layout.dialog_affirm, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText("确定删除此支付宝账号?");
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final Dialog dialog = LKDialogUtils.getDialog(AccountManagerActivity.this, view, 0, 0, true);
        dialog.setCanceledOnTouchOutside(true);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                String url = ServerUrls.doublePayDelAccountUrl + id
                        + "?token=" + userToken;
                Message msg = new Message();
                msg.what = 10;
                msg.obj = id;
                LKGetRequest.getData(mHandler, url, msg, true);
            }
        });
        dialog.show();
    }

    @LKEvent(value = R.id.lv_withdraw_accmanager, type = AdapterView.OnItemLongClickListener.class)
    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Deleting is offered in every mode except selection mode. The reply removes by index, so
        // selectedPosition must still point at this row when it arrives.
        if (mode != 0) {
            showDeleteDialog(accounts.get(position).id);
            selectedPosition = position;
        }
        return false;
    }


    @LKEvent(value = R.id.lv_withdraw_accmanager, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping picks an account in every mode except management mode.
        if(mode != 1){
            selectedPosition = position;
            finishWithResult();
        }

    }

    private void finishWithResult() {
        // With an empty list the activity closes without setting a result, so the caller gets the
        // default canceled result and no extra.
        if (accounts.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("ADDACOUNT_FROM_DATA", accounts.get(selectedPosition));
            setResult(101, intent);
        }
        finish();
    }


    @Override
    protected void dataUpdating(Message message) {
        super.requestFail(message);
        // Only a message with what 10 and arg2 200 counts as a successful delete; every other
        // message that reaches here shows the delete-failed toast.
        if (message.what == 10 && message.arg2 == 200) {
            // delete success
            String deleteId = (String) message.obj;
            String accountId =  LKPrefUtils.getString("ZFB_WITHDRAW_ACCOUNT_ID", "");
            // If the deleted account is the one saved as the withdrawal account, both saved keys
            // are blanked so the deleted account no longer stays selected.
            if(!TextUtils.isEmpty(deleteId) && deleteId.equals(accountId)){
                LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT", "");
                LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT_ID", "");
            }
            accounts.remove(selectedPosition);
            accountAdapter.notifyDataSetChanged();
        } else {
            LKToastUtil.showToastShort(AccountManagerActivity.this, "删除失败,请重试");
        }
    }

    @Override
    protected void getData(Message message) {
        super.getData(message);
        if (message.obj instanceof AccountZFBListObj) {
            AccountZFBListObj result = (AccountZFBListObj) message.obj;
            if (result != null) {
                switch (result.code) {
                    case 200:
                        if (result.data != null) {
                            ArrayList<AccountListObj> list = result.data;
                            if (list != null) {
                                // Results are appended to whatever accounts already holds.
                                accounts.addAll(list);
                                // Only the first row whose accout equals withdrawAccount gets
                                // remarks "true". For example, with rows A and B and a saved B,
                                // only B is flagged.
                                for(AccountListObj obj : accounts){
                                    if(obj.accout.equals(withdrawAccount)){
                                        // 当前账号
                                        obj.remarks = "true";
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    // 505 means the token was rejected: the user is told and logged out.
                    case 505:
                        LKToastUtil.showToastShort(AccountManagerActivity.this, getResources().getString(R.string.string_token_error));
                        ImAccountHelper.getInstance().logout(true);
                        break;
                }
            }
            // Runs for every AccountZFBListObj reply, whatever its code, so the list is redrawn
            // even when nothing was added.
            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        userId = LKPrefUtils.getString("USER_ID", "");
        userToken = LKPrefUtils.getString("USER_TOKEN", "");
        // The user id goes in the path and the token in the query; the reply arrives in getData as
        // an AccountZFBListObj.
        String url = ServerUrls.doublePayGetAccountsUrl + userId + "?token=" + userToken;
        LKGetRequest.getData(mHandler, url, AccountZFBListObj.class, true);
    }

    @Override
    protected void initView() {
        super.initView();

        mode = getIntent().getIntExtra("type", 0);
        if(mode == 0){
            titleView.setText("账户选择");
        }else if(mode == 1){
            titleView.setText("账户管理");
        }

        titleView.setVisibility(View.VISIBLE);

        accountAdapter = new AccountListAdapter(accounts, AccountManagerActivity.this);
        accountListView.setAdapter(accountAdapter);

        // Used later by getData to flag the current withdrawal account in the loaded rows.
        withdrawAccount = LKPrefUtils.getString("ZFB_WITHDRAW_ACCOUNT", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 with data carries a new account, as AddAccountActivity sets on
        // success; leaving that screen with back adds nothing.
        if (data != null && resultCode == 101) {
            AccountListObj chooseDataObj = (AccountListObj) data.getSerializableExtra("ADDACOUNT_FROM_DATA");
            if (chooseDataObj != null) {
                accounts.add(chooseDataObj);
                accountAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
        LKToastUtil.showToastShort(AccountManagerActivity.this, getResources().getString(R.string.string_internet_error));
    }
}
