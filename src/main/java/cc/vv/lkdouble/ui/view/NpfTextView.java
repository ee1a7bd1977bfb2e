/*
 * Lays out a list of strings as red, padded TextViews in rows that wrap when the next item would
 * make a row wider than the screen. initView inflates the layout and injects rootLayout from it.
 * layoutItems then sets rootLayout to vertical and adds one horizontal LinearLayout per row to it.
 * Each call adds its rows after any rows already present.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

public class NpfTextView extends LinearLayout{

    private View contentView;
    private Context context;
    /**
     * This class never assigns the field; it is filled by the LK.view().inject call in initView,
     * using this id.
     */
    @LKViewInject(R.id.ll_root)
    private LinearLayout rootLayout;

    public NpfTextView(Context context) {
        this(context, null);
    }

    public NpfTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NpfTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_npftextview, null);
        LK.view().inject(NpfTextView.this, contentView);
        addView(contentView);
    }

    public void layoutItems(ArrayList<String> strs){
        final int padding_h = LKCommonUtils.dip2px(context, 10);
        final int padding_v = LKCommonUtils.dip2px(context, 5);
        final int screenWidth = LKCommonUtils.getScreenWidth(context);
        rootLayout.setOrientation(VERTICAL);
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(HORIZONTAL);
        final ArrayList<TextView> items = new ArrayList<TextView>();
        for(int i = 0; i < strs.size(); i++){
            // Width of the current row, summed again for each new string. measure(0, 0) asks each
            // item for its unconstrained natural width.
            int allWidth = 0;
            for(int j = 0; j < items.size(); j++){
                TextView tv = items.get(j);
                tv.measure(0, 0);
                allWidth += tv.getMeasuredWidth();
            }

            final String str = strs.get(i);
            TextView textView = new TextView(context);
            textView.setPadding(padding_h, padding_v, padding_h, padding_v);
            textView.setTextColor(Color.RED);
            textView.setText(str);
            textView.measure(0, 0);
            LKLogUtils.e(str + "=======" + textView.getMeasuredWidth() + "=====快读====" + allWidth + "====" + screenWidth);
            // On overflow, the full row is committed and the new item begins the next row. If the
            // item that overflowed is the last one, its row is added to rootLayout right away.
            if(textView.getMeasuredWidth() + allWidth > screenWidth){
                // Example: on a 1080 px screen with row items of 400 and 500 px, a new 300 px item
                // gives 1200 > 1080, so the row holding 400 and 500 is closed and the 300 px item
                // opens a new one.
                rootLayout.addView(itemLayout);
                items.clear();
                items.add(textView);
                itemLayout = new LinearLayout(context);
                itemLayout.setOrientation(HORIZONTAL);
                itemLayout.addView(textView);
                if(i == strs.size() - 1){
                    rootLayout.addView(itemLayout);
                }
                continue;
            }
            items.add(textView);
            itemLayout.addView(textView);
            // A row is added to rootLayout only when it overflows or when the last string has been
            // placed, so an empty list adds nothing.
            if(i == strs.size() - 1){
                rootLayout.addView(itemLayout);
            }
        }
    }
}
