/*
 * Holds a red-packet amount range together with the list of amounts and their counts offered
 * within it; a plain value holder with no checks.
 */
package com.tm.uone.redpackage;

import java.util.ArrayList;

public class RedPacketData {
    /**
     * 取值范围
     */
    private RedPacketRange range;
    private ArrayList<RedPacketItem> items;

    public RedPacketRange getRange() {
        return range;
    }

    public void setRange(RedPacketRange range) {
        this.range = range;
    }

    public ArrayList<RedPacketItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<RedPacketItem> items) {
        this.items = items;
    }
}
