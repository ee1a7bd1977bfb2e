/*
 * Callback for a photo added by file path or deleted by id.
 */
package cc.vv.lkdouble.listener;

public interface PhotoChangeListener {
    void photoAdd(String imagePath);
    void photoDelete(String id);
}
