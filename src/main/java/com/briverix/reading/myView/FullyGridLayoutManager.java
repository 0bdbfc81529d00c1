package com.briverix.reading.myView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid for RecyclerViews placed inside a scrolling page: the grid measures to its full height
 * and does not scroll by itself, so every row is shown and the page scrolls instead.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
