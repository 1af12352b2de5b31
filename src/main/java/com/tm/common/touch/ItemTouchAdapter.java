package com.tm.common.touch;

/**
 * An adapter whose rows can be dragged to another place or swiped away.
 */
public interface ItemTouchAdapter {
    void removeItem(int position);

    boolean moveItem(int fromPosition, int toPosition);
}
