/*
 * Shows an advertisement page in a WebView and sends one click-statistics request to the server
 * when the screen opens. initView turns off the pull gesture, shows the refresh spinner and
 * configures the WebView, whose client hides the spinner when a page finishes loading. initData
 * reads the intent extras, sets the title, loads the ad URL and picks one of two report calls
 * based on the IS_SPLASH_ADV flag. The on-screen back button and the hardware back key leave the
 * screen by the same rule, and the report's reply reaches getData under message code 1, where it
 * is only logged.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.login.LoginActivity;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_adv_web_view)
public class ADVWebViewActivity extends WhiteSBBaseActivity {
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;

    @LKViewInject(R.id.ll_back)
    private LinearLayout backLayout;

    @LKViewInject(R.id.wv_all_rules)
    private WebView rulesWebView;
    /**
     * 广告web地址
     */
    private String advWebUrl;

    /**
     * 广告ID
     */
    private String advId;

    @LKViewInject(R.id.srl_adv_refresh)
    private SwipeRefreshLayout refreshLayout;
    /**
     * userId
     */
    private String userId;
    /**
     * 是否是开屏闭环广告
     */
    private boolean isSplashAdv;
    /**
     * Only ll_back is bound here, so the switch has a single case; the exit logic matches
     * onKeyDown.
     */
    @LKEvent(R.id.ll_back)
    private void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                // 返回按钮
                if (isSplashAdv) {
                    // 开屏进入，返回闭环首页或者登录页
                    if (LKPrefUtils.getBoolean("ISFRISTLOGIN", false)){
                            // A stored ISFRISTLOGIN of true leads to RedPacketActivity; a missing
                            // key defaults to false, so a splash visitor without it goes to
                            // LoginActivity instead.
                            Intent intent = new Intent(this, RedPacketActivity.class);
                            startActivity(intent);
                            finish();
                    }else{
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                } else {
                    // 正常流程进入，直接返回
                    finish();
                }
                break;
        }
    }

    /**
     * 初始化WebSettings配置
     */
    private void initWebSettings(WebView webView) {
        WebSettings settings = rulesWebView.getSettings();
        // 设置js可用
        settings.setJavaScriptEnabled(true);
        // 缓存设置
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets the page read local files and use WebView database storage.
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // 缩放设置
        settings.setBuiltInZoomControls(true);
        // 隐藏原生缩放控件
        settings.setDisplayZoomControls(false);
        // A wide viewport with overview mode makes the page lay out at its full width and start
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setNeedInitialFocus(true);
        settings.setLoadsImagesAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the spinner that initView turned on; this runs after every finished page,
                // including links followed inside the WebView.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default client returns false, so links open inside this WebView rather than
                // an external app.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    @Override
    protected void requestFail(Message msg) {

    }

    @Override
    protected void initData() {
        // Falls back to an empty string when no user id is stored; the value is only used by the
        // non-splash report.
        userId = LKPrefUtils.getString("USER_ID","");
        String advTitle = getIntent().getStringExtra("ADVWEB_TITLE");
        // Null if the extra is absent; it is put into the request parameters unchanged.
        String location = getIntent().getStringExtra("ADV_LOCATION");
        advWebUrl = getIntent().getStringExtra("ADV_WEB_URL");

        advId = getIntent().getStringExtra("ADV_ID");
        // 是否开屏进入
        isSplashAdv = getIntent().getBooleanExtra("IS_SPLASH_ADV", false);

        titleView.setText(advTitle);
        titleView.setVisibility(View.VISIBLE);
        // 加载广告
        rulesWebView.loadUrl(advWebUrl);
        // 打点统计
        if (isSplashAdv) {
            // The splash report sends advId, optMarke and location but no userId; both reports go
            // to the same URL with optMarke 2.
            reportSplashAdv(advId,location);
        }else{
            reportAdvClick(userId,advId,location);
        }

    }
    @Override
    protected void initView() {
        super.initView();
        // 禁用下拉手势
        refreshLayout.setEnabled(false);
        // Shows the spinner while the first page loads; onPageFinished turns it off.
        setRefreshing(true);
        initWebSettings(rulesWebView);
    }

    /**
     * 申请开屏广告被点击
     */
    private void reportSplashAdv(String id,String location) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("advId", id); // 广告id
        params.put("optMarke", 2);// 广告统计动作
        params.put("location", location);// 广告位置
        final Message msg = new Message();
        // Code 1 routes the server reply to the statistics branch of getData.
        msg.what = 1;
        LKPostRequest.getData(mHandler, ServerUrls.adModifyRuleByClickUrl,
                params, msg, false);
    }


    /**
     * 通用点击统计打点
     */
    private void reportAdvClick(String userId,String id,String location) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("advId", id); // 广告id
        params.put("optMarke", 2);// 广告统计动作
        params.put("userId", userId);
        params.put("location", location);// 广告位置
        final Message msg = new Message();
        // Same reply code as the splash report, so both share one handler branch.
        msg.what = 1;
        LKPostRequest.getData(mHandler, ServerUrls.adModifyRuleByClickUrl,
                params, msg, false);
    }


    /**
     * 设置刷新功能
     *
     * @param isrefesing 是否显示刷新指示器
     */
    private void setRefreshing(final boolean isrefesing) {

        // 下拉刷新动画颜色设置
        refreshLayout
                .setColorSchemeColors(this.getResources().getColor(
                        R.color.color_F1686C));

        // 是否显示刷新指示器
        refreshLayout.post(new Runnable() {

            @Override
            public void run() {
                // Runs from the view's message queue, so the indicator change is applied after the
                // layout has been attached.
                refreshLayout.setRefreshing(isrefesing);
            }
        });
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        switch (msg.what){
            case 1: // 广告点击统计
                // Only an arg2 of 200 counts as success; anything else is logged with the whole
                // message.
                if (msg.arg2 == 200) {
                    LKLogUtils.e("统计成功");
                }else{
                    LKLogUtils.e("统计异常" + msg.toString());
                }

                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies the same exit rule as the ll_back button, so both ways out lead to the same
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSplashAdv) {
                // 开屏进入，返回闭环首页或者登录页
                if (LKPrefUtils.getBoolean("ISFRISTLOGIN", false)){
                    Intent intent = new Intent(this, RedPacketActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // 正常流程进入，直接返回
                finish();
            }

        }
        // The result comes from the superclass, so this method does not itself mark the back key
        // as consumed.
        return super.onKeyDown(keyCode, event);
    }
}
