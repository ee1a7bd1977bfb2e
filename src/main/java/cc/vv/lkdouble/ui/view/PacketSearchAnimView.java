/*
 * Draws concentric rings around the view centre that grow outward and fade while animating. Each
 * ring is a pair of entries at the same index in alphas and radii, stored as decimal strings and
 * parsed on every frame. While animating, onDraw grows each ring by one pixel and lowers its alpha
 * by one per frame, spawns new rings and drops the oldest. onDraw always ends with invalidate, so
 * the view redraws continuously, and start and stop only switch whether the rings change.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cc.vv.lkdouble.R;

import java.util.ArrayList;
import java.util.List;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

/**
 * 向外扩散的圆环动画
 */
public class PacketSearchAnimView extends View{

    private Paint paint;
    private boolean animating = false;
    private int maxRadius;
    private int radius;
    private List<String> alphas = new ArrayList<String>();
    private List<String> radii = new ArrayList<String>();

    public PacketSearchAnimView(Context context) {
        super(context);
        initState();
    }

    public PacketSearchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public PacketSearchAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState(){
        radius = LKCommonUtils.dip2px(getContext(), 60);
        // With the 60 dp base radius at density 3 (180 px), the growth cap is 306 px and a new
        // ring appears once the newest ring has grown 102 px.
        maxRadius = (int)(radius * 1.7);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_8B2C2C));
        alphas.add("150");
        radii.add("0");
    }

    public void start(){
        animating = true;
    }

    public void stop() {
        animating = false;
    }

    public boolean isAnimating(){
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int i = 0; i < alphas.size(); i++){
            int alpha = Integer.parseInt(alphas.get(i));
            int r = Integer.parseInt(radii.get(i));
            paint.setAlpha(alpha);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius + r, paint);
            // A ring stops changing once its alpha reaches 0 or its growth reaches maxRadius.
            // Starting from 150, alpha reaches 0 after 150 frames.
            if(animating && alpha > 0 && r < maxRadius){
                alphas.set(i, "" + (alpha-1));
                radii.set(i, "" + (r+1));
            }
        }

        // Only the newest ring is checked, so the next ring starts once it has grown maxRadius / 3
        // px. Adding a third ring causes the oldest to be removed in the same frame, leaving two.
        if(animating && Integer.parseInt(radii.get(radii.size() - 1)) == maxRadius / 3){
            alphas.add("150");
            radii.add("0");
        }

        if(animating && radii.size() == 3){
            radii.remove(0);
            alphas.remove(0);
        }

        invalidate();
    }
}
