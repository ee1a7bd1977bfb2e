/*
 * Lets the user redeem a code and shows the outcome in a dialog, alongside an advert banner
 * fetched for placement 2. initView keeps the submit button unclickable until CodeTextWatcher sees
 * non-blank input, and initData requests the advert. Both server replies arrive in getData, told
 * apart by the type of msg.obj. A redeem reply fills exchangeRecords and opens showResultDialog;
 * an advert reply stores the link, title and id that a banner tap later forwards to
 * ADVWebViewActivity. Code 505 on either reply shows a token error and logs the user out.
 */
package cc.vv.lkdouble.ui.activity.sideslip.exchange;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.AdvertiseObj;
import cc.vv.lkdouble.bean.ExchangeDataObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.ADVWebViewActivity;
import cc.vv.lkdouble.ui.activity.redpacket.WebViewActivity;
import cc.vv.lkdouble.ui.adapter.ExchangeListAdapter;
import cc.vv.lkdouble.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * desc:兑换
 */
@LKContentView(R.layout.activity_exchange)
public class ExchangeActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;

    @LKViewInject(R.id.iv_expandType)
    private ImageView expandButton;

    @LKViewInject(R.id.iv_exchange_advert)
    private ImageView advertImage;        // 广告

    @LKViewInject(R.id.et_exchange)
    private EditText codeInput;           // 兑换码

    @LKViewInject(R.id.tv_exchange)
    private TextView submitButton;        // 兑换按钮

    /**
     * Rows shown in the success dialog; replaced, not appended, by each successful redeem reply
     * that carries a non-empty list.
     */
    private ArrayList<ExchangeDataObj.ExchangeListObj> exchangeRecords = new ArrayList<>();

    private String exchangeCode;                          // 兑换码
    /**
     * Stays null until an advert reply with data arrives; until then a banner tap does nothing.
     */
    private String advLink;                               // 广告跳转链接
    private String advTitle;
    private String advId;                                 // 广告id

    /**
     * 点击事件
     *
     * @param v
     */
    @LKEvent({R.id.ll_back, R.id.ll_expandOption, R.id.ll_exchange_rules, R.id.tv_exchange, R.id.iv_exchange_advert})
    private void onClick4(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;

            case R.id.ll_expandOption:
                // 跳转到兑换列表
                startActivity(new Intent(ExchangeActivity.this, ExchangeListActivity.class));
                break;

            case R.id.ll_exchange_rules:
                // 兑换规则
                String token = LKPrefUtils.getString("USER_TOKEN", "");
                Intent intent = new Intent(ExchangeActivity.this, WebViewActivity.class);
                intent.putExtra("H5_TITLE", "兑换规则");
                // The stored token is passed as a query parameter on the rules page URL; with no
                // stored token the parameter is sent empty.
                intent.putExtra("H5_URL", ServerUrls.h5ExchangeRuleUrl + "?token=" + token);
                startActivity(intent);
                break;

            case R.id.tv_exchange:
                // 兑换
                KeyboardUtils.hideSoftInput(ExchangeActivity.this);
                // Trimmed before the check, so input made only of spaces gets a toast instead of
                // being sent.
                String code = codeInput.getText().toString().trim();
                LKPrefUtils.getString("USER_ID", "");
                LKPrefUtils.getString("USER_TOKEN", "");

                if (!TextUtils.isEmpty(code)) {
                    requestExchange(code);
                } else {
                    LKToastUtil.showToastShort(ExchangeActivity.this, getResources().getString(R.string.string_input_exchange_code));
                }
                break;

            case R.id.iv_exchange_advert:
                // The banner only navigates once an advert reply has supplied a target link;
                // location "2" matches the placement asked for in requestAdvert.
                if (!TextUtils.isEmpty(advLink)){
                    intent = new Intent(ExchangeActivity.this, ADVWebViewActivity.class);
                    intent.putExtra("ADVWEB_TITLE", advTitle);
                    intent.putExtra("ADV_WEB_URL", advLink);
                    intent.putExtra("IS_SPLASH_ADV", false);
                    intent.putExtra("ADV_LOCATION", "2");
                    intent.putExtra("ADV_ID", advId);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 动态改变文字色值
     */
    private void showRewardText(TextView textView, String reward, String reward_type) {
        // The highlight starts at index 2 and covers rewardLength characters, so it lands on the
        // amount only when the string_exchange_get prefix is two characters long; e.g. reward
        // "5.00" colors characters 2 to 5 of the text.
        int rewardLength = reward.length();                       // 金额长度

        String rewardTotal = getResources().getString(R.string.string_exchange_get) + reward + reward_type;

        SpannableString spannableString = new SpannableString(rewardTotal);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FDD798)), 2, 2 + rewardLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * 请求兑换
     */
    private void requestExchange(String exchangeCode) {
        String user_id = LKPrefUtils.getString("USER_ID", "");
        String token_ma = LKPrefUtils.getString("USER_TOKEN", "");

        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("token", token_ma);
        params.put("code", exchangeCode);

        // The reply is delivered to getData as an ExchangeDataObj, or to requestFail if the
        // request fails.
        LKPostRequest.getData(mHandler, ServerUrls.doubleFunctionCheckRedeemCodeUrl, params, ExchangeDataObj.class, true);
    }

    /**
     * 兑换结果弹窗
     */
    private void showResultDialog(boolean isSuccess, String messgae) {
        /** 1.设置布局 */
        View exchangeView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange, null);
        Dialog dialog = LKDialogUtils.getDialog(this, exchangeView, R.style.dialog, Gravity.NO_GRAVITY, true);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (LKCommonUtils.getScreenWidth(this) * 0.8);       // 宽度设置为屏幕的0.8
        /** 2.控件实例化 */
        LinearLayout successParent = (LinearLayout) dialog.findViewById(R.id.ll_exchange_success_parent);
        ImageView exitDialog = (ImageView) dialog.findViewById(R.id.iv_exit_dialog);
        ListView successList = (ListView) dialog.findViewById(R.id.lv_exchange_list);
        View successListButtom = (View) dialog.findViewById(R.id.v_exchange_list_bel);

        successList.setAdapter(new ExchangeListAdapter(exchangeRecords, this));   // 兑换成功的列表
        ImageView stateImage = (ImageView) dialog.findViewById(R.id.iv_exchange_state);
        TextView stateText = (TextView) dialog.findViewById(R.id.tv_exchange_state);
        TextView rewardText = (TextView) dialog.findViewById(R.id.tv_reward_state);

        // On success the dialog keeps the layout's default visibility and lists exchangeRecords;
        // on failure the list, its parent and its bottom view are hidden and the server message is
        // shown instead.
        if (isSuccess) {
            stateImage.setBackgroundResource(R.mipmap.icon_exchange_success);
        } else {
            stateImage.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            successParent.setVisibility(View.GONE);
            successList.setVisibility(View.GONE);
            successListButtom.setVisibility(View.GONE);
            stateImage.setBackgroundResource(R.mipmap.icon_exchange_failed);
            stateText.setText(messgae);                  // 失败的信息
        }

        TextView commitButton = (TextView) dialog.findViewById(R.id.tv_commit);

        /** 3.显示 */
        dialog.show();

        // The close icon and the commit button both just cancel the dialog; the commit button also
        // hides the keyboard.
        exitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                KeyboardUtils.hideSoftInput(ExchangeActivity.this);
            }
        });
    }

    /**
     * 请求广告
     */
    private void requestAdvert() {
        // 需要请求参数
        String user_id = LKPrefUtils.getString("USER_ID", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user_id);
        // Placement 2 is the redeem screen, matching the ADV_LOCATION sent when the banner is
        // tapped.
        params.put("location", 2);             // 广告位置:2兑换

        // The reply reaches getData as an AdvertiseObj.
        LKPostRequest.getData(mHandler, ServerUrls.adFindAdvByLocationAltUrl, params, AdvertiseObj.class, false);
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);

        if (msg.obj instanceof ExchangeDataObj) {            // 请求结果
            // The input is cleared on every redeem reply, and through CodeTextWatcher this also
            // makes the submit button unclickable again.
            codeInput.setText("");
            ExchangeDataObj resultDialogObj = (ExchangeDataObj) msg.obj;
            String result = resultDialogObj.message;        // 信息

            // A reply with an empty message is dropped without any dialog or logout, whatever its
            // code.
            if (!TextUtils.isEmpty(result)) {
                // 兑换成功
                if (resultDialogObj.code == 200) {
                    ArrayList<ExchangeDataObj.ExchangeListObj> resultList = resultDialogObj.data;
                    // A 200 reply with a null or empty list shows no dialog at all and leaves the
                    // previous records in place.
                    if (resultList != null && resultList.size() > 0) {
                        exchangeRecords.clear();
                        exchangeRecords.addAll(resultList);   // 得到兑换列表

                        // 请求成功的弹窗
                        showResultDialog(true, result);
                    }

                    // token失效
                } else if (resultDialogObj.code == 505) {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                } else {
                    // 请求失败的弹窗
                    showResultDialog(false, result);
                }
            }

        } else if (msg.obj instanceof AdvertiseObj) {
            AdvertiseObj advertiseObj = (AdvertiseObj) msg.obj;
            String advPicUrl = "";
            if (advertiseObj.code == 200) {
                // The banner image URL comes from advLink while the tap target comes from
                // advOutLink; nothing is stored or bound when data is null.
                AdvertiseObj.AdvertiseDatasObj AdvertiseObj = advertiseObj.data;
                if (AdvertiseObj != null) {
                    advPicUrl = AdvertiseObj.advLink;
                    advTitle = AdvertiseObj.advTitle;
                    advLink = AdvertiseObj.advOutLink;
                    advId = AdvertiseObj.advId;
                    LK.image().bind(advertImage, advPicUrl);
                }

            } else if (advertiseObj.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }
            LKLogUtils.e(msg.toString());
        }
    }

    @Override
    protected void initData() {
        requestAdvert();
    }

    @Override
    protected void initView() {
        super.initView();

        /** 标题文字 */
        titleView.setText(getResources().getString(R.string.string_mine_exchange));
        titleView.setVisibility(View.VISIBLE);

        /** 竖向展开按钮 */
        expandButton.setBackgroundResource(R.mipmap.icon_exchange_list);
        expandButton.setVisibility(View.VISIBLE);

        codeInput.addTextChangedListener(new CodeTextWatcher());    // 输入框监听

        // Starts unclickable; CodeTextWatcher enables it once the field holds non-blank text.
        submitButton.setClickable(false);                           // 按钮不可点击

        // 图片宽高
        int screenWidth = LKCommonUtils.getScreenWidth(this);

        // The banner is sized to 90% of screen width at a 2:1 ratio, e.g. a 1080 px wide screen
        // gives 972 by 486.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advertImage.getLayoutParams();
        params.width = screenWidth * 9 / 10;
        params.height = screenWidth * 9 / 20;
        advertImage.setLayoutParams(params);
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);

        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    /**
     * 编辑框输入监听
     */
    class CodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank or whitespace-only text resets both backgrounds and disables the button; any
            // other text switches them and enables it.
            if (!TextUtils.isEmpty(s.toString().trim())) {
                codeInput.setBackgroundResource(R.drawable.shape_exchange_have_data);
                submitButton.setBackgroundResource(R.drawable.selector_im_btnstatus);
                submitButton.setClickable(true);
            } else {
                codeInput.setBackgroundResource(R.drawable.shape_exchange_no_data);
                submitButton.setBackgroundResource(R.drawable.shape_exchange_statues);
                submitButton.setClickable(false);
            }
        }
    }

}
