/*
 * Describes one discovery page: its index page list, a layout id, a page type code, a URL-add
 * count and per-type data. It is Serializable so it can be written with Java serialization.
 */
package com.tm.uone.entity;

import java.io.Serializable;
import java.util.List;

public class DiscoveryPage implements Serializable {

    /**
     * Java serialization also needs DiscoveryPageList and PageTypeData to be serializable;
     * otherwise writing fails at runtime.
     */
    private DiscoveryPageList indexPages;

    /**
     * Boxed Long, so it is null when no layout id was set.
     */
    private Long layoutId;

    private int pageType;

    private int urlAddNum;

    private List<PageTypeData> pageTypeData;


    public DiscoveryPageList getIndexPages() {
        return indexPages;
    }

    public void setIndexPages(DiscoveryPageList indexPages) {
        this.indexPages = indexPages;
    }

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getUrlAddNum() {
        return urlAddNum;
    }

    public void setUrlAddNum(int urlAddNum) {
        this.urlAddNum = urlAddNum;
    }

    public List<PageTypeData> getPageTypeData() {
        return pageTypeData;
    }

    public void setPageTypeData(List<PageTypeData> pageTypeData) {
        this.pageTypeData = pageTypeData;
    }
}
