package cc.vv.lkdouble.listener;

/**
 * Callbacks of the pay-password input: onStartWith gets the six digits entered, onStart the close
 * button, onStop "忘记密码".
 */
public interface ActionListener {
    void onStart();
    void onStop();
    void onStartWith(String password);
}
