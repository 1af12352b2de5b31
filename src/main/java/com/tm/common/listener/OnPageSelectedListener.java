package com.tm.common.listener;

/**
 * Told which page of a paged list is selected.
 */
public interface OnPageSelectedListener {
    void onPageSelected(int position);
}
