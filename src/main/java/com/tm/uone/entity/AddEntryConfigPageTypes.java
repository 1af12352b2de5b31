package com.tm.uone.entity;

import java.util.List;

/**
 * One category of the sites the user can add to the home page.
 */
public class AddEntryConfigPageTypes {
    private String name;
    private List<NewHomePageUnit> entryPages;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<NewHomePageUnit> getEntryPages() {
        return entryPages;
    }

    public void setEntryPages(List<NewHomePageUnit> entryPages) {
        this.entryPages = entryPages;
    }
}
