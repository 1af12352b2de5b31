package com.tm.uone.entity;

/**
 * A home page entry in the favourites grid. itemStatus: 1000 recommended, 1001 added by the user
 * (shown with a letter icon), 2000 the local "add" cell, 0 not editable.
 */
public class NewHomePageUnitRecord extends NewHomePageUnit {
    private int itemStatus;

    public int getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }
}
