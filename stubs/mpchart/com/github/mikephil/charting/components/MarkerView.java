// Plain stand-in for MPAndroidChart, written for this project from the app's call sites
// (MPAndroidChart is not served by the registries this project can use).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn by the chart at the highlighted point. The constructor inflates the given layout
 * into this view, so subclasses can find its children from their field initialisers. The marker
 * is not attached to the window; the chart measures, lays out and draws it onto its own canvas.
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** Called by the chart when an entry is highlighted; re-measures and lays out the marker. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Offset of the marker's top-left corner from the highlighted point, in pixels. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /** Draws the marker with its top-left corner at (posX, posY) plus getOffset(). */
    public void draw(Canvas canvas, float posX, float posY) {
        measureAndLayout();
        MPPointF offset = getOffset();
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    private void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
