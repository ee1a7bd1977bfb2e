/*
 * Single no-argument callback invoked when some work completes.
 */
package cc.vv.lkdouble.listener;

/**
 * 完成后提示
 */
public interface CompleteListener {
    void complete();
}
