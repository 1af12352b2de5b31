package com.tm.uone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One category of the discovery page with its sites.
 */
public class DiscoveryPageCategory implements Serializable {
    private String categoryTitle;
    private List<HomepageUnit> indexPageList;

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public List<HomepageUnit> getIndexPageList() {
        return indexPageList;
    }

    public void setIndexPageList(List<HomepageUnit> indexPageList) {
        this.indexPageList = indexPageList;
    }
}
