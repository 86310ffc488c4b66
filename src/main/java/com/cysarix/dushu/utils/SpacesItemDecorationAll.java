/*
 * Adds space on all four sides of every item, so neighbours end up twice as far apart as the outer
 * edges: space 8 gives 16 between items and 8 at the border.
 */
package com.cysarix.dushu.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecorationAll extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecorationAll(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space;
        outRect.left = space;
        outRect.bottom = space;
        outRect.right = space;
    }
}
