/*
 * Adds space only above each item, the first included, so a space of 8 puts 8 pixels over every
 * row and nothing elsewhere.
 */
package com.cysarix.dushu.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecorationTop extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecorationTop(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
    }
}
