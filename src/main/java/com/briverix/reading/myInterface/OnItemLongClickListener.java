package com.briverix.reading.myInterface;

import android.view.View;

/**
 * Long press on a list row: the pressed view, the row position and an id
 * (the callers pass the view id).
 */
public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position, long id);
}
