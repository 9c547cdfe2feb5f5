// Plain stand-in for MPAndroidChart, written for this project from the app's call sites
// (MPAndroidChart is not served by the registries this project can use).
package com.github.mikephil.charting.components;

/** Held by LineChart only for its enabled flag; nothing is drawn for it. */
public class XAxis extends ComponentBase {
}
