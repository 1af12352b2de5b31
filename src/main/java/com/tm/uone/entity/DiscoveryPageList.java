package com.tm.uone.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The categories of the discovery page.
 */
public class DiscoveryPageList implements Serializable {
    private ArrayList<DiscoveryPageCategory> typeSortLists;

    public ArrayList<DiscoveryPageCategory> getTypeSortLists() {
        return typeSortLists;
    }

    public void setTypeSortLists(ArrayList<DiscoveryPageCategory> typeSortLists) {
        this.typeSortLists = typeSortLists;
    }
}
