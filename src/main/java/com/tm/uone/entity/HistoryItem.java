/*
 * Extends BaseURLListItem with bookmarked and checked flags; the inherited equals and hashCode
 * ignore both flags.
 */
package com.tm.uone.entity;

public class HistoryItem extends BaseURLListItem {

    private boolean BookMarked;
    private boolean Checked;

	/**
	 * Sets both flags to false, the same as the boolean defaults.
	 */
	public HistoryItem() {
        BookMarked = false;
        Checked = false;
    }

    public boolean isBookMarked() {
        return BookMarked;
    }

    public void setBookMarked(boolean bookMarked) {
        this.BookMarked = bookMarked;
    }

    public boolean isChecked() {
        return Checked;
    }

	public void setChecked(boolean checked) {
        this.Checked = checked;
    }
}
