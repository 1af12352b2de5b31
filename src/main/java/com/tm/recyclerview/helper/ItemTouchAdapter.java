package com.tm.recyclerview.helper;

/**
 * An adapter whose items can be dragged to another place or swiped away.
 */
public interface ItemTouchAdapter {
    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
