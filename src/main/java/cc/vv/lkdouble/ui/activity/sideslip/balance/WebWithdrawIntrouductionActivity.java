/*
 * Shows a web page in a WebView under a title bar, taking both the title and the URL from the
 * launching intent. initData reads an integer page type: 1 selects the level-rules title and a URL
 * passed in the intent. Any other value, including a missing extra, selects the
 * withdrawal-instructions title and a fixed URL. initWebView then configures the view and loads
 * the page, and the back key walks the WebView history before it closes the activity.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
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
 * description:提现说明
 *
 */
@LKContentView(R.layout.activity_withdraw_introduction)
public class WebWithdrawIntrouductionActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;

    @LKViewInject(R.id.wv_introduction_web)
    private WebView webView;

    /**
     * Set in initData before initWebView reads it; with page type 1 it holds whatever the intent
     * carries, which is null if that extra is absent.
     */
    public String webUrl;
    public int pageType;

    @LKEvent(R.id.ll_back)
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void dataUpdating(Message msg) {

    }

    @Override
    protected void getData(Message msg) {
    }

    @Override
    protected void initData() {
        // The extra defaults to 0, so callers that pass nothing get the withdrawal-instructions
        // page.
        pageType = getIntent().getIntExtra("MYLEVEL_GUIZE_TYPE", 0);
        if (pageType==1){
            titleView.setText("等级规则");
            webUrl = getIntent().getStringExtra("MYLEVEL_GUIZE_WEBURL");
        }else {
            titleView.setText("提现说明");
            webUrl = "http://www.baidu.com";
        }
        titleView.setVisibility(View.VISIBLE);
        initWebView();
    }

    private void initWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even a stale one, and the network is used
        // only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Loading starts before the clients are attached; the client set just below handles
        // navigations from then on.
        webView.loadUrl(webUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded into this same WebView and true is returned, so navigation
                // stays inside the activity and every page adds to the history that onKeyDown
                // steps back through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is history; only on the first page does it
        // fall through to the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void requestFail(Message msg) {
    }

}
