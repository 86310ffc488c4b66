// Stand-in for MPAndroidChart (com.github.mikephil.charting, the v3.1 API), which no registry serves.
// Written from the app's report screens: only the members they call.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every chart part has: on or off, its text colour and text size (dp). */
public abstract class ComponentBase {
    boolean mEnabled = true;
    int mTextColor = Color.BLACK;
    float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
