/*
 * Shows an H5 page in a WebView under a title taken from the starting Intent, and turns a
 * navigation to a URL carrying dataJson into a complaint request. initView reads the extras,
 * starts the refresh spinner and configures the WebView. The WebViewClient stops the spinner when
 * a page finishes and passes every intercepted URL to submitComplainFromUrl. That method decodes
 * the JSON in the URL, takes its remarks field and calls submitComplain, which posts it with the
 * stored user id and token through mHandler, tagged with COMPLAIN_REQUEST_CODE. The reply lands in
 * dataUpdating or requestFail, which close the loader, show a toast and finish the activity.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * H5页面(投诉页面)
 */
@LKContentView(R.layout.activity_webview)
public class WebViewActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.wv_web)
    private WebView webView;
    @LKViewInject(R.id.srl_refresh)
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page address from the H5_URL extra, loaded once in initWebView.
     */
    private String h5Url;
    /**
     * 用户组ID
     */
    private String groupId;
    /**
     * 是否是个人红包投诉
     * <p/>
     * true--是。false--否
     */
    private boolean isPersonComplain;

    /**
     * Set as Message.what on the complaint request so dataUpdating can recognise its reply.
     */
    private static final int COMPLAIN_REQUEST_CODE = 1001;   //发送投诉请求

    @LKEvent({R.id.ll_back})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        // Only closes the loading indicator; nothing is read from the message here.
        closeLoader();
    }

    @Override
    protected void dataUpdating(Message msg) {
        closeLoader();
        switch (msg.what) {
            case COMPLAIN_REQUEST_CODE:
                LKLogUtils.e("用户投诉接口的code:" + msg.arg2);
                // arg2 carries the reply's status code, and only 200 counts as success; the
                // activity finishes in both cases.
                if (200 == msg.arg2) {
                    LKToastUtil.showToastShort(WebViewActivity.this, "投诉成功");
                    finish();
                } else {
                    LKToastUtil.showToastShort(WebViewActivity.this, "投诉失败,请重试");
                    finish();
                }
                break;
        }
    }


    @Override
    protected void requestFail(Message msg) {
        // Any failed request closes the loader, shows a network error toast and ends the page.
        closeLoader();
        LKToastUtil.showToastShort(WebViewActivity.this, "网络异常");
        finish();
    }

    /**
     * 从H5界面(投诉页面)中提交投诉
     */
    private void submitComplainFromUrl(String url) {
        // Any URL containing dataJson anywhere is treated as a submission. For example,
        // ...?dataJson=%7B%22remarks%22%3A%22spam%22%7D splits into the prefix and the encoded
        // JSON; the second piece decodes to {"remarks":"spam"}, and "spam" is sent. Text after a
        // second '=' is cut off by split.
        if (url.contains("dataJson")) {
            String dataJson = url.split("=")[1];
            // A decoding or JSON error, such as a missing remarks key, is only printed: no request
            // is sent and the user sees nothing.
            try {
                String json = URLDecoder.decode(dataJson, "utf-8");
                JSONObject object = new JSONObject(json);
                String content = object.getString("remarks");
                LKLogUtils.e("json：" + json);
                LKLogUtils.e("投诉的内容：" + content);
                submitComplain(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交投诉接口
     *
     * @param complainContent 投诉的具体内容
     */
    private void submitComplain(String complainContent) {
        // Empty strings are sent when no user id or token has been stored.
        String userId = LKPrefUtils.getString("USER_ID", "");
        String tokenStr = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> complainparams = new HashMap<>();
        complainparams.put("token", tokenStr);
        complainparams.put("userId", userId);
        complainparams.put("groupId", groupId);
        complainparams.put("remarks", complainContent);
        // comType 1 marks a complaint against a person and 2 anything else; the flag comes from
        // COMPLAIN_IS_PERSON and defaults to false.
        if (isPersonComplain) {
            // 投诉个人
            complainparams.put("comType", 1);
        } else {
            complainparams.put("comType", 2);
        }

        Message complainMsg = new Message();
        complainMsg.what = COMPLAIN_REQUEST_CODE;
        // The reply comes back on mHandler as complainMsg, which is how dataUpdating matches it by
        // what.
        LKPostRequest.getData(mHandler, ServerUrls.imCreateComplaintUrl, complainparams, complainMsg, true);
        LKLogUtils.e("用户投诉接口的url:" + ServerUrls.imCreateComplaintUrl);
    }

    /**
     * 下拉刷新控件
     */
    private void setRefreshState(final boolean isRefresh) {
        //设置刷新进度条的颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_F1686C));
        // Posting runs setRefreshing from the view's queue, so it still takes effect when called
        // from initView before the first layout.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(isRefresh);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        Intent intent = getIntent();
        h5Url = intent.getStringExtra("H5_URL");
        String h5Title = intent.getStringExtra("H5_TITLE");
        // The group id is read from the USER_ID extra.
        groupId = intent.getStringExtra("USER_ID");
        isPersonComplain = intent.getBooleanExtra("COMPLAIN_IS_PERSON", false);
        titleView.setText(h5Title);
        titleView.setVisibility(View.VISIBLE);

        // Pull-to-refresh is turned off, so the layout only shows its spinner while the page
        // loads.
        refreshLayout.setEnabled(false);
        setRefreshState(true);
        initWebView();
    }


    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setAllowFileAccess(false);
        webSetting.setDatabaseEnabled(true);
        webSetting.setNeedInitialFocus(true);
        webSetting.setLoadsImagesAutomatically(true);
        webView.loadUrl(h5Url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the spinner started in initView.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LKLogUtils.e("shouldOverrideUrlLoading--WebView投诉H5界面中点击的url:" + url);
                // The null check keeps contains() from failing inside submitComplainFromUrl.
                if (null != url) {
                    submitComplainFromUrl(url);
                }
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
		});
	}

    @Override
    protected void initData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //覆盖安卓返回键事件
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first walks the WebView history; only when that history is empty does the key
            // fall through to the default handling.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
