package com.tm.uone.entity;

/**
 * The home page footer: display 0 hides it; align is "center" or "left".
 */
public class NewFootConfig {
    private int display;
    private String content;
    private String align;

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }
}
