/*
 * Callback reporting the search view's on or off state as a boolean.
 */
package cc.vv.lkdouble.listener;

public interface SearchViewListener {
    void searchViewState(boolean searchViewState);
}
