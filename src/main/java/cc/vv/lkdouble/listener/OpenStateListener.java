/*
 * Callback reporting an open or closed state together with an int tag for its source.
 */
package cc.vv.lkdouble.listener;

/**
 * 开启关闭监听
 */
public interface OpenStateListener {
    void isOpen(int openTag,boolean isOpen);
}
