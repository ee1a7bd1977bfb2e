/*
 * Adapts the base password view for the payment dialog. It turns the extra text view into a
 * "forgot password?" link, picks the title for each input step, and returns from the loading state
 * to the keyboard. The forgot link reports to the same listener as finished input, through its
 * onStop callback.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cc.vv.lkdouble.listener.ActionListener;

/**
 * 弹出框里的六位支付密码输入：标题随输入步骤变化，"忘记密码"回调 onStop，关闭回调 onStart，输完回调 onStartWith
 */
public class PasswordView extends LKUpdatePwdView {

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The link text is set and shown as soon as the view is built, but clicking it does
        // nothing until setOnFinishInput attaches a handler.
        getTextViewOver().setText("忘记密码?");
        getTextViewOver().setVisibility(VISIBLE);
    }

    /**
     * @param mode 0 第一次设置密码，1 输入已有密码，2 再次输入新密码确认
     */
    public void setTitleInput(int mode) {
        // Mode 1, and any value other than 0 or 2, falls through to the generic prompt.
        if (mode == 0) {
            setTitle("请设置支付密码");
        } else if (mode == 2) {
            setTitle("请再次输入支付密码");
        } else {
            setTitle("请输入支付密码");
        }
    }

    @Override
    public void setOnFinishInput(final ActionListener listener) {
        super.setOnFinishInput(listener);
        getTextViewOver().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener that receives the finished password also receives the
                // forgot-password click.
                listener.onStop();
            }
        });
    }

    public void hideLoading() {
        setLoading(false);
        // Leaving the loading state also returns the user to the keyboard with the link shown
        // again.
        resetResult();
    }

    /**
     * 收起结果，回到键盘重新输入
     */
    public void resetResult() {
        showKeyboard();
        getTextViewOver().setVisibility(VISIBLE);
    }

    public void clearInput() {
        clearPassword();
    }
}
