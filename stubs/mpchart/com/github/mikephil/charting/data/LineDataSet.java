// Plain stand-in for MPAndroidChart, written for this project from the app's call sites
// (MPAndroidChart is not served by the registries this project can use).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A series of entries plus its style settings. The entry list is kept by reference. Only the line
 * colour is used for drawing; circles, values, fill and highlight lines are not drawn, so their
 * switches are ignored. Mode, fill drawable and fill alpha are not drawn either, but they keep a
 * field and a getter: the app sets them as Kotlin properties (mode = ...), which need the getter.
 */
public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private final List<Entry> entries;
    private Mode mode = Mode.LINEAR;
    private int color = Color.rgb(140, 234, 255);
    private Drawable fillDrawable;
    private int fillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawFilled(boolean enabled) {
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }

    public void setCircleColor(int color) {
    }

    public void setDrawHighlightIndicators(boolean enabled) {
    }
}
