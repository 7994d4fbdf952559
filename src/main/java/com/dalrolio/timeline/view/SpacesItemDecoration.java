package com.dalrolio.timeline.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Every item gets left, right and bottom space. Only position 0 also gets top space, so gaps
 * between items stay one space wide.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = space;

        outRect.right = space;

        outRect.bottom = space;

        // Add top margin only for the first item to avoid double space between items

        if (parent.getChildLayoutPosition(view) == 0)

            outRect.top = space;

        else

            outRect.top = 0;

    }
}
