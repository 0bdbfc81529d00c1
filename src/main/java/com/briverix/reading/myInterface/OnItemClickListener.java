package com.briverix.reading.myInterface;

import android.view.View;

/**
 * Click on a view inside a list row: the view, the row position and an id
 * (the callers pass the view id, or a value of their own).
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position, long id);
}
