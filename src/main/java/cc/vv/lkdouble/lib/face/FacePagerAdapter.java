/*
 * Pager adapter over a fixed list of prebuilt page views: a page's view is added to the pager when
 * shown, removed when destroyed, and returned as its own key.
 */
package cc.vv.lkdouble.lib.face;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 表情页的适配器
 */
public class FacePagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public FacePagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys are the page views themselves, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }
}
