// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.components;

/** A chart's description text. The stand-in charts draw none; only on/off is kept. */
public class Description extends ComponentBase {

    public Description() {
    }
}
