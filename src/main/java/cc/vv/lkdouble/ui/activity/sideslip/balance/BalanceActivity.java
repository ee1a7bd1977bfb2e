/*
 * Shows the stored balance and a collapsible rules panel, and links to the bill list and to
 * withdrawal. Nothing is fetched over the network. The minimum withdrawal amount and the fee rate
 * come from preferences once in initView, and the balance is read from preferences again in
 * onResume each time the screen comes back. The four handler hooks are empty because this screen
 * makes no request.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.ui.activity.base.RPBaseActivity;
import cc.vv.lkdouble.utils.MoneyUtils;
import cc.vv.lkdouble.utils.StatusBarUtils;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_balance)
public class BalanceActivity extends RPBaseActivity {

    @LKViewInject(R.id.iv_balance_ruel)
    private ImageView ivRuel;
    @LKViewInject(R.id.ll_ruel)
    private LinearLayout llRuel;
    @LKViewInject(R.id.vw_line)
    private View vwLine;
    @LKViewInject(R.id.tv_balance_min_pay)
    private TextView tvBalanceMin;
    @LKViewInject(R.id.tv_balance_charge)
    private TextView tvBalanceCharge;
    @LKViewInject(R.id.rl_top)
    private RelativeLayout topView;
    @LKViewInject(R.id.tv_title)
    private TextView tvTitle;
    @LKViewInject(R.id.tv_right)
    private TextView tvRight;
    @LKViewInject(R.id.rl_guize)
    private RelativeLayout rlGuize;
    @LKViewInject(R.id.tv_balance_number)
    private TextView tvBalanceNumber;

    /**
     * The rule icon and the rule text share one toggle.
     */
    @LKEvent({R.id.ll_back, R.id.tv_right, R.id.rl_withdraw, R.id.iv_balance_ruel, R.id.tv_balance_ruel})
    private void onViewClick(View v){
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, BillActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_withdraw:
                Intent withdrawIntent = new Intent(this, WithdrawActivity.class);
                startActivity(withdrawIntent);
                break;
            case R.id.iv_balance_ruel:
            case R.id.tv_balance_ruel:
                // The icon follows the panel, showing the open icon while it is visible and the
                // closed icon while it is hidden; initView starts it open.
                if(llRuel.getVisibility() == View.VISIBLE){
                    llRuel.setVisibility(View.GONE);
                    vwLine.setVisibility(View.GONE);
                    ivRuel.setBackgroundResource(R.mipmap.icon_balanceruleclose);
                }else{
                    llRuel.setVisibility(View.VISIBLE);
                    vwLine.setVisibility(View.VISIBLE);
                    ivRuel.setBackgroundResource(R.mipmap.icon_balancerule);
                }
                break;
        }
    }

    @Override
    protected void dataUpdating(Message message) {

    }

    @Override
    protected void getData(Message message) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtils.setStatusBarLightMode(this,false);
        StatusBarUtils.fitStatusBar(topView);
        tvTitle.setText("余额");
        tvRight.setText("账单");
        ivRuel.setBackgroundResource(R.mipmap.icon_balancerule);
        llRuel.setVisibility(View.VISIBLE);
        vwLine.setVisibility(View.VISIBLE);
        // Minimum withdrawal amount in whole yuan, 50 when no value has been stored.
        int payFee = LKPrefUtils.getInt("USER_MIN_PAYMENT", 50);
        tvBalanceMin.setText("1.提现单笔最低金额为"+payFee+"元");
        // The fee rate is the one the server gave with the account, 3% when never stored.
        tvBalanceCharge.setText("5.单笔提现手续费率为提现金额的" + LKPrefUtils.getInt("USER_BALANCE_CHARGE", 3) + "%");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, so a balance changed in preferences while another
        // screen was open shows on return. The value is "0.00" when absent and passes through
        // MoneyUtils.formatMoney for display.
        String balance = LKPrefUtils.getString("USER_MONEY","0.00");
        tvBalanceNumber.setText(MoneyUtils.formatMoney(balance));
    }

    @Override
    protected void requestFail(Message message) {

    }
}
