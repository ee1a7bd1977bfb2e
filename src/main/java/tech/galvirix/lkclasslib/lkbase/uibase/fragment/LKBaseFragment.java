/*
 * Base for fragments. onCreateView inflates the layout id returned by initFragmentView, binds
 * annotated fields and events through LK.view(), builds mHandler, and then calls initView followed
 * by initData, so both can use injected views and the handler. mHandler routes each message by its
 * what value: 0 shows the loader, 1 goes to getData, 2 closes the loader, 3 goes to requestFail,
 * and any other value goes to dataUpdating. The loader calls do nothing unless the host activity
 * is an LKBaseActivity.
 */
package tech.galvirix.lkclasslib.lkbase.uibase.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.lkbase.uibase.activity.LKBaseActivity;

/**
 * Fragment基类: 布局取自initFragmentView, 注入后依次调用initView、initData; mHandler与LKBaseActivity相同。
 * 加载动画用所在LKBaseActivity的遮罩
 */
public abstract class LKBaseFragment extends Fragment {
    protected Activity mActivity;
    protected Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before anything else so that showLoader and closeLoader, called from initView
        // or initData, can reach the host activity.
        mActivity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(initFragmentView(), container, false);
        LK.view().inject(this, view);
        // Created after injection and before initView and initData, so subclasses may post to it
        // from either. Binding it to the main looper means handleMessage always runs on the UI
        // thread, whatever thread posts the message.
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
                    default:
                        dataUpdating(msg);
                        break;
                }
            }
        };
        initView();
        initData();
        return view;
    }

    protected abstract int initFragmentView();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * The defaults for what 1, 3 and unmatched values only close the loader, so an override that
     * still wants the loader hidden must call super or closeLoader itself.
     */
    protected void getData(Message msg) {
        closeLoader();
    }

    protected void requestFail(Message msg) {
        closeLoader();
    }

    protected void dataUpdating(Message msg) {
        closeLoader();
    }

    public void showLoader() {
        if (mActivity instanceof LKBaseActivity) {
            ((LKBaseActivity) mActivity).showLoader();
        }
    }

    public void closeLoader() {
        if (mActivity instanceof LKBaseActivity) {
            ((LKBaseActivity) mActivity).closeLoader();
        }
    }
}
