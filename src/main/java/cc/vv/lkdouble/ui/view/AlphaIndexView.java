/*
 * Draws a vertical strip of index labels and reports which label the finger is over. setData
 * stores the labels and the listener, then sizes the view through updateLayout. updateLayout reads
 * the offset set by setTopOffset, so setTopOffset must be called first for the offset to apply.
 * dispatchTouchEvent maps each touch's y to a label slot, updates selectedIndex and pressed, and
 * calls invalidate. onDraw then reads those fields to highlight the selected label and to shade
 * the background while pressed.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.listener.AlphaIndexListener;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

public class AlphaIndexView extends View {
    /**
     * Only the length of this array (27) is used, to split the available height into equal slots;
     * the labels actually drawn come from indexItems.
     */
    private String[] indexLetters = new String[]{"#", "A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};
    private ArrayList<String> indexItems = new ArrayList<>();
    private int itemHeight;
    /**
     * -1 means no label is highlighted.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private AlphaIndexListener listener;
    boolean pressed = false;
    private int viewWidth;
    private int offsetPx = 0;
    private int topPadding;
    private int footerHeight;
    private int availableHeight;

    public AlphaIndexView(Context context) {
        this(context, null);
    }

    public AlphaIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The slot height in pixels comes from the screen height minus the status bar, the footer, two
     * top paddings and the offset. Example at density 3 with a 1920px screen, a 60px status bar,
     * height 50 and no offset: 1860 - 150 - 120 = 1590, and itemHeight = 1590 / 27 = 58, so ten
     * labels give a view height of 580 + 24 = 604. getLayoutParams must be non-null, so call this
     * only once the view is in a layout.
     */
    private void updateLayout(Context context, int width, int height) {
        int statusHeight = LKCommonUtils.getStatusBarHeight(context);
        int screenHeight = LKCommonUtils.getScreenHeight(context);
        screenHeight = screenHeight - statusHeight;
        topPadding = LKCommonUtils.dip2px(context, 20);
        // The height argument is a dp value for the area below the strip, not the view's own
        // height.
        footerHeight = LKCommonUtils.dip2px(context, height);
        availableHeight = screenHeight - footerHeight - topPadding * 2 - offsetPx;
        itemHeight = availableHeight / indexLetters.length;
        viewWidth = LKCommonUtils.dip2px(context, width);
        int viewHeight = itemHeight * indexItems.size() + LKCommonUtils.dip2px(context, 8);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        setLayoutParams(params);
    }

    /**
     * 传值：控件距离父控件顶部偏移
     */
    public void setTopOffset(Context context, int offset) {
        this.offsetPx = LKCommonUtils.dip2px(context, offset);
    }

    public void setData(Context context, int width, int height, ArrayList<String> indexItem, AlphaIndexListener listener) {
        this.listener = listener;
        this.indexItems = indexItem;
        updateLayout(context, width, height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        final AlphaIndexListener listener = this.listener;
        // Scales y by the current view height to a slot index. For example, y 300 in a 604px view
        // with ten labels gives 4. Touches past the bottom edge give size or more and are ignored
        // below.
        final int c = (int) (y / getHeight() * indexItems.size());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // The listener fires only when the slot changes, so dragging within one label
                // reports it once.
                if (oldSelected != c && listener != null) {
                    if (c >= 0 && c < indexItems.size()) {
                        listener.alphaIndexListener(indexItems.get(c));
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldSelected != c && listener != null) {
                    if (c >= 0 && c < indexItems.size()) {
                        listener.alphaIndexListener(indexItems.get(c));
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                pressed = false;
                selectedIndex = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Consuming every event without calling super keeps the gesture coming to this view; it
        // also means onTouchEvent is never reached through this method.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            canvas.drawColor(Color.parseColor("#30000000"));
        }
        for (int i = 0; i < indexItems.size(); i++) {
            paint.setColor(getResources().getColor(R.color.color_7E7E7E));
            paint.setTextSize(LKCommonUtils.sp2px(RedPacketApplication.getContext(), 15));
            paint.setAntiAlias(true);
            if (i == selectedIndex) {
                paint.setColor(getResources().getColor(R.color.color_F1686C));
                paint.setTextSize(LKCommonUtils.sp2px(RedPacketApplication.getContext(), 20));
                paint.setFakeBoldText(true);
            }
            // Centres the text horizontally. y is the text baseline, so the first label's baseline
            // sits at topPadding.
            float x = viewWidth / 2 - paint.measureText(indexItems.get(i)) / 2;
            float y = topPadding + itemHeight * i;
            canvas.drawText(indexItems.get(i), x, y, paint);
            // Resetting clears the bold flag and the selected colour so they do not carry over to
            // the next label.
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
