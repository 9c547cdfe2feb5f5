// Plain stand-in for MPAndroidChart, written for this project from the app's call sites
// (MPAndroidChart is not served by the registries this project can use).
package com.github.mikephil.charting.highlight;

/** The highlighted value: the entry's x and y and the index of its data set. */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
