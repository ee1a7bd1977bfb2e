/*
 * Draws a line chart on a Canvas: horizontal grid lines with value labels, one vertical grid line
 * and label per data point, a filled area under the polyline, and a ring marker at each point.
 * setData must be called before the first draw, and onSizeChanged fixes the chart geometry from
 * the first size it receives. In onDraw the x axis is drawn before the points are computed,
 * because drawXAxis fills the xPositions list that getPoints reads. All coordinates are integer
 * pixels, so spacing and positions are truncated.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cc.vv.lkdouble.R;

import java.util.ArrayList;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;

/**
 * this class represents a lineChart
 */
public class LineGraphicView extends View {
    private Paint linePaint;
    private Paint fillPaint;
    private Linestyle lineStyle;
    private Paint gradientPaint;
    /**
     * Data values. getPoints scales each one against maxValue, so a value equal to maxValue lands
     * on the top grid line.
     */
    private ArrayList<Double> values;
    private ArrayList<String> labels;
    /**
     * Plot height in px. It stays 0 until onSizeChanged, which sets it to viewHeight minus 90.
     */
    private int chartHeight = 0;
    private int viewHeight;
    private int viewWidth;
    private Point points[];
    private Path path;
    private int paddingLeft;
    private Paint pointFillPaint;
    private int maxValue;
    private int valueStep;
    /**
     * paddingTop shifts every y coordinate down, while paddingBottom is used only in the
     * chartHeight formula.
     */
    private int paddingTop = 20;
    private int paddingBottom = 40;
    private ArrayList<Integer> xPositions = new ArrayList<Integer>();
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen pixel count, which drawLabel uses to choose a text offset.
     */
    private long screenArea;
    private static final int LABEL_OFFSET = 10;
    private int gridLines = 4;
    private DisplayMetrics displayMetrics;
    private Context context;
    private Resources resources;
    private float firstX;
    private float firstY;
    private float lastX;
    private float lastY;
    /**
     * Lets onSizeChanged record the geometry once, so later resizes are ignored.
     */
    private boolean firstLayout = true;

    public LineGraphicView(Context context) {
        this(context, null);
    }

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private enum Linestyle {
        Line, Curve
    }

    /**
     * Rounds to the nearest pixel: at density 3, 12 dp gives 36.5, which truncates to 36 px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Both colour stops are identical, so the fill is one colour whatever the coordinates. The
     * shared gradientPaint is returned with the new shader set.
     */
    private Paint createGradient(float x, float y, float x2, float y2) {
        LinearGradient linearGradient = new LinearGradient(x, y, x2, y2,
                new int[]{Color.parseColor("#55FF7A00"), Color.parseColor("#55FF7A00")}, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);
        return gradientPaint;
    }

    private void init() {
        lineStyle = Linestyle.Curve;
        resources = context.getResources();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint();
        displayMetrics = new DisplayMetrics();
        // Screen size is read from the default display rather than from this view.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        screenArea = screenWidth * screenHeight;
        path = new Path();//路径因创建Path对象
        fillPaint = new Paint();//创建画笔


        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private void drawYAxis(Canvas canvas) {
        // Draws gridLines + 1 lines from the bottom up. Example with chartHeight 400 and
        // paddingTop 20: the lines sit at y 420, 320, 220, 120 and 20, labelled "", step, 2·step,
        // 3·step and 4·step.
        for (int i = 0; i < gridLines + 1; i++) {
            canvas.drawLine(
                    paddingLeft,
                    chartHeight - (chartHeight / gridLines) * i + paddingTop,
                    viewWidth - paddingLeft,
                    chartHeight - (chartHeight / gridLines) * i + paddingTop,
                    linePaint);

            if (i == 0) {
                drawShiftedLabel(
                        "",
                        (paddingLeft / 2) - LABEL_OFFSET,
                        chartHeight - (chartHeight / gridLines) * i + paddingTop + 5,
                        canvas);
            } else {
                drawShiftedLabel(
                        valueStep * i + "",
                        paddingLeft / 2 - LABEL_OFFSET,
                        chartHeight - (chartHeight / gridLines) * i + paddingTop + 5,
                        canvas);
            }
        }
    }

    private void drawLabel(String s, int x, int y, Canvas canvas) {
        Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
        pText.setTextSize(dpToPx(12));
        pText.setColor(resources.getColor(R.color.color_8F8E94));
        pText.setTextAlign(Paint.Align.CENTER);

        // Screens of up to 960×960 px get the text 5 dp below y; larger screens get it 2 dp above
        // y.
        if (screenArea <= 960 * 960) {
            canvas.drawText(s, x, y + dpToPx(5), pText);
        } else {
            canvas.drawText(s, x, y - dpToPx(2), pText);
        }
    }

    private void drawXAxis(Canvas canvas) {
        // xPositions is rebuilt on every draw, so getPoints reads the positions for the
        // current values.
        xPositions.clear();
        for (int i = 0; i < values.size(); i++) {
            // Points are spaced by (viewWidth - paddingLeft) / n with integer division. Example:
            // width 1080, paddingLeft 90 and 7 values give a step of 141 and x = 90, 231, … 936,
            // so the last point sits one step short of the right edge.
            xPositions.add(paddingLeft + (viewWidth - paddingLeft) / values.size() * i);
            // Each vertical line runs from paddingTop - 20 down to the baseline at chartHeight +
            // paddingTop.
            canvas.drawLine(
                    paddingLeft + (viewWidth - paddingLeft) / values.size() * i,
                    paddingTop - 20,
                    paddingLeft + (viewWidth - paddingLeft) / values.size() * i,
                    chartHeight + paddingTop,
                    linePaint);

            // Labels are read by the value index, so labels needs at least as many entries as
            // values.
            drawLabel(
                    labels.get(i),
                    paddingLeft + (viewWidth - paddingLeft) / values.size() * i,
                    chartHeight + dpToPx(24),
                    canvas);
        }
    }

    private void drawShiftedLabel(String s, int x, int y, Canvas canvas) {
        Paint pText = new Paint(Paint.ANTI_ALIAS_FLAG);
        pText.setTextSize(dpToPx(12));
        pText.setColor(resources.getColor(R.color.color_8F8E94));
        pText.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(s, x + LABEL_OFFSET, y + dpToPx(5), pText);
    }

    /**
     * For each pair of neighbouring points, draws the segment and adds a closed quadrilateral
     * reaching down to the baseline at chartHeight + paddingTop, all into one Path that is filled
     * once at the end. lastX/lastY become the first point of the last segment and firstX/firstY
     * the second point of the first segment, and these two set the gradient's direction.
     */
    private void drawArea(Canvas canvas) {
        Point p1 = new Point();
        Point p2 = new Point();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setColor(resources.getColor(R.color.color_F16868));
        Point endPoint = new Point();
        Path path = new Path();
        for (int i = 0; i < points.length - 1; i++) {
            p1 = points[i];
            p2 = points[i + 1];
            LKLogUtils.e("位置x-===" + p2);
            if (i == points.length - 2) {
                lastX = p1.x;
                lastY = p1.y;
            }
            if (i == 0) {
                firstX = p2.x;
                firstY = p2.y;
            }
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p2.x, chartHeight + paddingTop);
            path.lineTo(p1.x, chartHeight + paddingTop);
            path.close();
        }
        canvas.drawPath(path, createGradient(lastX, lastY, firstX, firstY));
        LKLogUtils.e("位置最后===" + firstX);
        LKLogUtils.e("位置最后===" + "Y" + lastY);
    }

    private void drawConnectors(Canvas canvas) {
        Point p1 = new Point();
        Point p2 = new Point();
        for (int i = 0; i < points.length - 1; i++) {
            p1 = points[i];
            p2 = points[i + 1];
            canvas.drawLine(0, 0, p2.x, p2.y, linePaint);
        }
    }

    private Point[] getPoints() {
        Point pointBuffer[] = new Point[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // Values are Double, so the ratio is computed in floating point before truncation.
            // Example: chartHeight 400, maxValue 100 and value 25 give 400 - 100 = 300, plus
            // paddingTop 20, so y is 320. Values above maxValue plot above the top line.
            int valueYPosition = chartHeight - (int) (chartHeight * (values.get(i) / maxValue));

            pointBuffer[i] = new Point(
                    xPositions.get(i),
                    valueYPosition + paddingTop);
        }
        return pointBuffer;
    }

    public void setData(ArrayList<Double> values,
                        ArrayList<String> labels, int maxVal, int step) {
        this.maxValue = maxVal;
        this.valueStep = step;
        // onDraw replaces points with the array from getPoints on every draw.
        this.points = new Point[values.size()];
        this.labels = labels;
        this.values = values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // linePaint is shared: it is grey for the grid here, then recoloured, thinned and set to
        // stroke for the series, then set to fill for the markers. That is why its colour is reset
        // at the start of each draw.
        linePaint.setColor(resources.getColor(R.color.color_F0F0F0));
        pointFillPaint.setColor(resources.getColor(R.color.color_FFFFFF));
        drawYAxis(canvas);
        drawXAxis(canvas);

        this.points = getPoints();

        linePaint.setColor(resources.getColor(R.color.color_F16868));
        linePaint.setStrokeWidth(dpToPx(0.5f));
        linePaint.setStyle(Paint.Style.STROKE);
        drawArea(canvas);

        linePaint.setStyle(Paint.Style.FILL);
        // Each marker is a 10 px circle in the series colour with a 6 px white circle on top. The
        // markers are drawn last, so they cover the line ends.
        for (int i = 0; i < points.length; i++) {
            canvas.drawCircle(points[i].x, points[i].y, 10, linePaint);
            canvas.drawCircle(points[i].x, points[i].y, 6, pointFillPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (firstLayout) {
            viewHeight = getHeight();
            viewWidth = getWidth();

            // Example: a 500 px tall view gives 500 - 40 - 50 = 410 px of plot height.
            if (chartHeight == 0) {
                chartHeight = viewHeight - paddingBottom - 50;
            }
            // paddingLeft is the gutter for the y labels, and the horizontal grid lines also stop
            // this far short of the right edge.
            paddingLeft = dpToPx(30);
            firstLayout = false;
        }
    }

}
