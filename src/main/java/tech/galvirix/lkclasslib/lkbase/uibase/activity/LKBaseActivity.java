/*
 * Base activity that sets the layout from @LKContentView, injects views through LK.view() on the
 * decor view, builds mHandler and then calls initView and initData in that order. The order
 * matters: injection needs the layout already set, and mHandler must exist before the init methods
 * run. Worker threads send Messages to mHandler, and its switch either shows the loading overlay
 * or passes the message to an overridable hook. Each default hook hides the overlay again.
 */
package tech.galvirix.lkclasslib.lkbase.uibase.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

/**
 * Activity基类: 布局取自@LKContentView, 注入控件与事件后依次调用initView、initData。
 * mHandler: what 0 显示加载, 1 getData, 2 请求取消(关闭加载), 3 requestFail, 其他 dataUpdating
 */
public abstract class LKBaseActivity extends FragmentActivity {
    /**
     * Null until onCreate has run.
     */
    protected Handler mHandler;
    /**
     * 加载遮罩, setLoadRootView之后才有
     */
    private View loadRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LKContentView contentView = getClass().getAnnotation(LKContentView.class);
        if (contentView != null) {
            setContentView(contentView.value());
        }
        // Runs after setContentView so the injected fields can find views in the inflated layout.
        // Without the annotation, only the bare decor view is available.
        LK.view().inject(this, getWindow().getDecorView());
        // Bound to the main looper, so every branch runs on the UI thread whichever thread sent
        // the message. For example, a worker sending what 1 with a parsed bean reaches getData,
        // which hides the overlay.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        showLoader();
                        break;
                    case 1:
                        getData(msg);
                        break;
                    case 2:
                        closeLoader();
                        break;
                    case 3:
                        requestFail(msg);
                        break;
                    // Covers every what other than 0 to 3, for example 4.
                    default:
                        dataUpdating(msg);
                        break;
                }
            }
        };
        initView();
        initData();
    }

    protected void initView() {
    }

    protected abstract void initData();

    /**
     * what 1: obj为解析后的对象
     */
    protected void getData(Message msg) {
        closeLoader();
    }

    /**
     * what 3: obj为失败说明
     */
    protected void requestFail(Message msg) {
        closeLoader();
    }

    /**
     * 其他what, 例如调用者自己的Message
     */
    protected void dataUpdating(Message msg) {
        closeLoader();
    }

    /**
     * 在内容上方加一层遮罩, 中间是以drawableRes为背景、边长size dp的加载动画; 初始隐藏
     */
    public void setLoadRootView(int drawableRes, int size) {
        // The overlay fills android.R.id.content. Calling this again adds another overlay, and
        // only the newest one is tracked.
        FrameLayout root = new FrameLayout(this);
        // 显示时拦截点击
        root.setClickable(true);
        root.setVisibility(View.GONE);
        LKLoadingView loadingView = new LKLoadingView(this);
        loadingView.setBackgroundResource(drawableRes);
        // For example, size 40 at density 3.0 gives 120 px for the side and 30 px of padding on
        // each edge.
        int px = LKCommonUtils.dip2px(this, size);
        loadingView.setPadding(px / 4, px / 4, px / 4, px / 4);
        root.addView(loadingView, new FrameLayout.LayoutParams(px, px, Gravity.CENTER));
        ((ViewGroup) findViewById(android.R.id.content)).addView(root,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadRootView = root;
    }

    /**
     * Does nothing before setLoadRootView. bringToFront keeps the overlay above views added after
     * it.
     */
    public void showLoader() {
        if (loadRootView != null) {
            loadRootView.setVisibility(View.VISIBLE);
            loadRootView.bringToFront();
        }
    }

    public void closeLoader() {
        if (loadRootView != null) {
            loadRootView.setVisibility(View.GONE);
        }
    }
}
