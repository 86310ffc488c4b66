// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.components;

/**
 * A chart's legend. The stand-in charts don't draw one (the pie slices carry their own labels), so
 * its layout settings have no effect.
 */
public class Legend extends ComponentBase {

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendForm { LINE }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setForm(LegendForm form) {
    }

    public void setDrawInside(boolean inside) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setXOffset(float offset) {
    }

    public void setYOffset(float offset) {
    }
}
