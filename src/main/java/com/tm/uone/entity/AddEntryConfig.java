/*
 * Carries entry display settings as two int codes plus a list of per-page-type entries. The class
 * only stores these values and gives the codes no meaning.
 */
package com.tm.uone.entity;

import java.util.List;

public class AddEntryConfig {
    
    private int display;
    private int showType;
    /**
     * Null until setPageTypes is called.
     */
    private List<AddEntryConfigPageTypes> pageTypes;
    
    public int getDisplay() {
        return display;
    }
    public void setDisplay(int display) {
        this.display = display;
    }
    public int getShowType() {
        return showType;
    }
    public void setShowType(int showType) {
        this.showType = showType;
    }
    public List<AddEntryConfigPageTypes> getPageTypes() {
        return pageTypes;
    }
    public void setPageTypes(List<AddEntryConfigPageTypes> pageTypes) {
        this.pageTypes = pageTypes;
    }

}
