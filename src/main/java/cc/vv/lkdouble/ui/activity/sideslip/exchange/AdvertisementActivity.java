/*
 * Shows a fixed web page in a WebView under a title bar and lets that page close the screen from
 * JavaScript. initView configures the WebView, keeps it hidden behind a loader and installs a
 * client whose onPageFinished reveals it; initData then starts the load. No server requests are
 * made here, so the handler callbacks stay empty.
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
 * desc:广告
 */
@LKContentView(R.layout.activity_advertisement)
public class AdvertisementActivity extends WhiteSBBaseActivity{

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;

    @LKViewInject(R.id.web_show)
    private WebView webView;

    private WebSettings webSettings;                     //webview 设置

    /**
     * 点击事件
     * @param v
     */
    @LKEvent({R.id.ll_back})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void getData(Message msg) {

    }

    @Override
    protected void initData() {
        webView.loadUrl("https://www.baidu.com");
    }

    @Override
    protected void initView() {
        super.initView();
        // The loader stays up and the WebView stays hidden until onPageFinished, so a
        // half-rendered page is not shown.
        showLoader();
        webView.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.string_advert_show));
        titleView.setVisibility(View.VISIBLE);

        webSettings = webView.getSettings();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webSettings.setJavaScriptEnabled(true);                                 //启用javascript
        webSettings.setUseWideViewPort(false);                                  //是否应该支持使用meta tag来缩放的设置
        webSettings.setAllowFileAccess(true);                                   // 允许访问文件
        webSettings.setPluginState(WebSettings.PluginState.ON);                 //插件支持
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    // 关闭webview中缓存
        webView.setHorizontalScrollBarEnabled(false);                           //水平不显示
        webView.setVerticalScrollBarEnabled(false);                             //垂直不显示
        webView.requestFocusFromTouch();
        // 添加js调用接口
        webView.addJavascriptInterface(new JsBridge(), "callAndroid");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished fires for each completed navigation, so these calls repeat on
                // later page loads as well.
                closeLoader();
                webView.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * 供js调用的接口
     */
    public class JsBridge {

        /**
         * Only methods carrying this annotation are callable from page JavaScript; the call
         * arrives on the WebView's bridge thread, not the main thread.
         */
        @JavascriptInterface
        public void JsCallandroid() {
            AdvertisementActivity.this.finish();
        }
    }

    @Override
    protected void requestFail(Message msg) {

    }

    @Override
    protected void dataUpdating(Message msg) {

    }
}
