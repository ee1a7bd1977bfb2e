/*
 * Callback taking one name string from an alphabet index.
 */
package cc.vv.lkdouble.listener;

public interface AlphaIndexListener {
    void alphaIndexListener(String name);
}
