/*
 * Pairs a BaseURLListItem with a selection flag, so a list can track which bookmarks are selected
 * without changing the items themselves.
 */
package com.tm.uone.entity;

public class BookmarkItem {

    private boolean isSelected;

    private BaseURLListItem baseItem;

    public BookmarkItem(boolean isSelected, BaseURLListItem baseItem) {
        super();
        this.isSelected = false;
        this.baseItem = null;

        // These assignments replace the defaults set just above, so the instance holds the
        // constructor's arguments.
        this.isSelected = isSelected;
        this.baseItem = baseItem;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public BaseURLListItem getBookmarkItem() {
        return baseItem;
    }

    public void setBookmarkItem(BaseURLListItem baseItem) {
        this.baseItem = baseItem;
    }

}
