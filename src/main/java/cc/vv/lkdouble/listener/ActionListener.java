package cc.vv.lkdouble.listener;

/**
 * Lifecycle callbacks; onStartWith also carries an image path.
 */
public interface ActionListener {
    void onStart();
    void onStop();
    void onStartWith(String imgPath);
}
