/*
 * Plain holder for a red packet's title, description text and code, set and read through accessors
 * with no validation or defaults, so unset fields stay null.
 */
package com.tm.uone.redpackage;

public class RedPacketInfo {
    /**
     *红包标题
     */
    private String title;
    /**
     *红包描述
     */
    private  String content;
    /**
     * 红包码
     */
    private String code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
