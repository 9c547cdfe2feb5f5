// Plain stand-in for MPAndroidChart, written for this project from the app's call sites
// (MPAndroidChart is not served by the registries this project can use).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A plain line chart. It holds the data it is given and draws a straight polyline through the
 * entries of each data set (x and y scaled linearly into the view bounds), or the no-data text
 * when there is no entry. A chart with no entry takes no touch; otherwise touching highlights the
 * entry whose x is nearest the touch (the marker, if any, is refreshed and drawn there); a touch
 * that does not move beyond the touch slop is a click. Zoom, scale, pinch and the components are
 * settings only; nothing else is drawn.
 */
public class LineChart extends View {

    private LineData data;
    private MarkerView marker;
    private Highlight highlight;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean autoScaleMinMaxEnabled = false;
    private String noDataText = "No chart data available.";

    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean movedBeyondSlop;

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        noDataPaint.setColor(Color.rgb(247, 189, 51));
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(12f * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Math.max(1f, density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- data ----

    public LineData getData() {
        return data;
    }

    /** Replaces the data, drops any highlight and recomputes the range. */
    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        data.calcMinMax();
        invalidate();
    }

    /** Recomputes the x/y range after the entries changed. */
    public void notifyDataSetChanged() {
        data.calcMinMax();
    }

    /** Drops the data and the highlight and redraws (the no-data text). */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    // ---- components and marker ----

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    // ---- settings ----

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** This stand-in neither zooms nor scales: these settings are accepted and ignored. */
    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return autoScaleMinMaxEnabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
    }

    // ---- drawing ----

    private boolean hasEntries() {
        return data != null && data.getEntryCount() > 0;
    }

    private float toPixelX(float x) {
        float range = data.getXMax() - data.getXMin();
        if (range == 0f) return getWidth() / 2f;
        return (x - data.getXMin()) / range * getWidth();
    }

    private float toPixelY(float y) {
        float range = data.getYMax() - data.getYMin();
        if (range == 0f) return getHeight() / 2f;
        return getHeight() - (y - data.getYMin()) / range * getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            if (noDataText.length() > 0) {
                float y = getHeight() / 2f - (noDataPaint.descent() + noDataPaint.ascent()) / 2f;
                canvas.drawText(noDataText, getWidth() / 2f, y, noDataPaint);
            }
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            linePaint.setColor(set.getColor());
            Entry previous = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (previous != null) {
                    canvas.drawLine(toPixelX(previous.getX()), toPixelY(previous.getY()),
                            toPixelX(e.getX()), toPixelY(e.getY()), linePaint);
                }
                previous = e;
            }
        }
        if (marker != null && highlight != null) {
            marker.draw(canvas, toPixelX(highlight.getX()), toPixelY(highlight.getY()));
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) return false;
        if (!touchEnabled) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                movedBeyondSlop = false;
                if (dragEnabled) getParent().requestDisallowInterceptTouchEvent(true);
                highlightNearest(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop) {
                    movedBeyondSlop = true;
                }
                if (dragEnabled) highlightNearest(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                if (!movedBeyondSlop) performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                movedBeyondSlop = true;
                return true;
            default:
                return true;
        }
    }

    /** Highlights the entry whose pixel x is nearest to touchX (the first entry if width is 0). */
    private void highlightNearest(float touchX) {
        Entry best = null;
        float bestDistance = Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = getWidth() == 0 ? 0f : Math.abs(toPixelX(e.getX()) - touchX);
                if (best == null || distance < bestDistance) {
                    best = e;
                    bestDistance = distance;
                }
            }
        }
        highlight = new Highlight(best.getX(), best.getY());
        if (marker != null) marker.refreshContent(best, highlight);
        invalidate();
    }
}
