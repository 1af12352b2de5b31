package com.tm.drag.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Starts a drag of the given row.
 */
public interface DragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
