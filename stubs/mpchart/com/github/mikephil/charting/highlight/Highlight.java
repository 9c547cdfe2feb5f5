// Plain stand-in for MPAndroidChart, written for this project from the app's call sites
// (MPAndroidChart is not served by the registries this project can use).
package com.github.mikephil.charting.highlight;

/** The highlighted value: the entry's x and y. */
public class Highlight {
    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
