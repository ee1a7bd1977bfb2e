/*
 * Shows a web page under a fixed title, keeping the WebView hidden behind a loader until the page
 * finishes loading. initView sets up the settings, the client and a JavaScript bridge before
 * initData loads the page. Script on the page can close this screen through the bridge.
 */
package cc.vv.lkdouble.ui.activity.sideslip.exchange;

import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 兑换规则界面
 */
@LKContentView(R.layout.activity_exchange_rules)
public class ExchangeRulesActivity extends WhiteSBBaseActivity {

    //标题
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    //展示内容
    @LKViewInject(R.id.web_show)
    private WebView webView;

    /**
     * Kept from initView, where it is used only to configure the WebView.
     */
    private WebSettings webSettings;

    @SuppressWarnings("unused")
    @LKEvent(value = {R.id.ll_back})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();

        showLoader();
        webView.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.string_advert_show));
        titleView.setVisibility(View.VISIBLE);
        webSettings = webView.getSettings();
        //硬件加速渲染
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // JavaScript must be on for the page to reach the callAndroid bridge added below.
        webSettings.setJavaScriptEnabled(true);
        //填充视口
        webSettings.setUseWideViewPort(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //设置WebView触摸的时候获取焦点
        webView.requestFocusFromTouch();

        //webview与android相互调用
        webView.addJavascriptInterface(new AndroidBridge(), "callAndroid");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loader closes and the WebView shows only once the page finishes; until then
                // it stays GONE as set above.
                closeLoader();
                webView.setVisibility(View.VISIBLE);
            }

        });

    }

    @Override
    protected void initData() {
        // The page address is fixed here rather than taken from the starting intent.
        webView.loadUrl("https://www.baidu.com");
    }

    @Override
    protected void getData(Message msg) {

    }

    @Override
    protected void dataUpdating(Message msg) {
    }

    @Override
    protected void requestFail(Message msg) {
    }


    /**
     * 由JAVASCRIPT调用该类中的方法
     */
    public class AndroidBridge {
        //被调用方法必须使用@JavascriptInterface注解(否则方法可能失效)
        @JavascriptInterface
        public void JsCallandroid() {
            // Called from page script; it closes this screen.
            finish();
        }
    }


}
