// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.components;

/** A limit line on an axis: the app only declares a field of this type and never makes one. */
public class LimitLine extends ComponentBase {
}
