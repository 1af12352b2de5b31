package com.tm.uone.entity;

import java.util.List;

/**
 * One category of a home page module, with its sites, index pages and function pages.
 */
public class NewPageTypes {
    private String name;
    private String imgUrl;
    private List<NewHomePageUnit> webPages;
    private List<NewHomePageUnit> indexPages;
    private List<NewHomePageUnit> functionPages;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<NewHomePageUnit> getWebPages() {
        return webPages;
    }

    public void setWebPages(List<NewHomePageUnit> webPages) {
        this.webPages = webPages;
    }

    public List<NewHomePageUnit> getIndexPages() {
        return indexPages;
    }

    public void setIndexPages(List<NewHomePageUnit> indexPages) {
        this.indexPages = indexPages;
    }

    public List<NewHomePageUnit> getFunctionPages() {
        return functionPages;
    }

    public void setFunctionPages(List<NewHomePageUnit> functionPages) {
        this.functionPages = functionPages;
    }
}
