package com.tm.recyclerview.helper;

/**
 * Told when an item of a paged list was removed.
 */
public interface OnPageSelectedListener {
    void onItemRemoved(int position);
}
