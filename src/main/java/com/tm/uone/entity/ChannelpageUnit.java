/*
 * Extends WebDiscoverypage with a category name, a category code, a default flag and a date.
 * Identity depends only on the inherited code.
 */
package com.tm.uone.entity;

import java.io.Serializable;

public class ChannelpageUnit extends WebDiscoverypage implements Serializable {
    /**
     * Every instance returns this one value as its hash, so all units hash alike.
     */
    private static final int hashCode = 20160710;

    private String categaryName;
    private String categaryCode;
    private int isDefaultCategory;
    private long date;

    public String getCategaryName() {
        return categaryName;
    }

    public void setCategaryName(String categaryName) {
        this.categaryName = categaryName;
    }

    public String getCategaryCode() {
        return categaryCode;
    }

    public void setCategaryCode(String categaryCode) {
        this.categaryCode = categaryCode;
    }

    public int getIsDefaultCategory() {
        return isDefaultCategory;
    }

    public void setIsDefaultCategory(int isDefaultCategory) {
        this.isDefaultCategory = isDefaultCategory;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        // Two units are equal when their getCode() values are equal. Category fields and date are
        // ignored, and instanceof also admits subclasses.
        return o != null && o instanceof ChannelpageUnit
                && ((ChannelpageUnit) o).getCode().equals(getCode());
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal codes hashing alike. Hash-based sets and maps then tell
        // units apart only through equals.
        return hashCode;
    }
}
