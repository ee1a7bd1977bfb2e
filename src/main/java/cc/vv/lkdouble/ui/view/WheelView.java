/*
 * Vertical picker built on a ScrollView that holds a column of fixed-height TextViews, with one
 * blank row above and one below the items. The height is forced to three rows, so the scroll
 * offset divided by the row height is the selected item index. onScrollChanged keeps selectedIndex
 * and the highlight colour up to date. After the finger lifts, snapTask polls until scrolling
 * stops and then glides to the nearest row.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

/**
 * 滚轮选择：一次显示三行，中间一行为选中项，松手后停在最近的一项
 */
public class WheelView extends ScrollView {

    /**
     * 上下各补一个空行，第一项和最后一项也能滚到中间
     */
    private static final int OFFSET = 1;
    /**
     * With OFFSET 1, three rows are visible: one blank or neighbouring row, the selected row, and
     * another.
     */
    private static final int DISPLAY_COUNT = OFFSET * 2 + 1;

    private LinearLayout itemLayout;
    private List<String> items = new ArrayList<String>();
    /**
     * One row height, 40dp converted to pixels, is used for every row and for all scroll
     * arithmetic.
     */
    private int itemHeight;
    private int selectedIndex = 0;
    /**
     * The scroll position seen at the previous snap check, used to tell whether the scroll has
     * stopped.
     */
    private int lastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = LKCommonUtils.dip2px(context, 40);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemLayout);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        itemLayout.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            itemLayout.addView(createItem(""));
        }
        for (String item : items) {
            itemLayout.addView(createItem(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            itemLayout.addView(createItem(""));
        }
        // New items always start with the first one selected and the scroll at the top.
        selectedIndex = 0;
        scrollTo(0, 0);
        refreshItems();
    }

    public void setSeletion(final int position) {
        selectedIndex = position;
        refreshItems();
        // The scroll is posted so it runs after layout, when the content height is known;
        // scrolling before that would be clamped to 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
    }

    /**
     * 没有数据时返回空字符串
     */
    public String getSeletedItem() {
        if (items.isEmpty()) {
            return "";
        }
        return items.get(selectedIndex);
    }

    private TextView createItem(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setText(text);
        return textView;
    }

    private void refreshItems() {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            TextView textView = (TextView) itemLayout.getChildAt(i);
            // The child index is the item index plus OFFSET because of the leading blank row, so
            // item 0 is child 1.
            textView.setTextColor(i == selectedIndex + OFFSET ? Color.parseColor("#323232") : Color.parseColor("#A1A1A1"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly three row heights, whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * DISPLAY_COUNT, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // For example, with a row height of 120px, t = 170 gives 1.42, which rounds to 1; t = 190
        // gives 1.58, which rounds to 2. The result is then clamped to a valid item index, and
        // becomes 0 when there are no items.
        int index = Math.round((float) t / itemHeight);
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        refreshItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The position at lift is recorded because the ScrollView may keep flinging after the
            // finger leaves.
            lastScrollY = getScrollY();
            postDelayed(snapTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 惯性滚动停下后对齐到选中项
     */
    private Runnable snapTask = new Runnable() {
        @Override
        public void run() {
            // If the position has not changed for 50 ms, scrolling has stopped and the view glides
            // to the selected row; otherwise it checks again after another 50 ms.
            if (lastScrollY == getScrollY()) {
                smoothScrollTo(0, selectedIndex * itemHeight);
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };
}
