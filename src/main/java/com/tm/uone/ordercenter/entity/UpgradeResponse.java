/*
 * Extends ResponseBase with a single AppUpgrade payload in content, which is null until set.
 */
package com.tm.uone.ordercenter.entity;

/**
 * 升级返回结果
 */
public class UpgradeResponse extends ResponseBase{

    private AppUpgrade content;

    public AppUpgrade getContent() {
        return content;
    }

    public void setContent(AppUpgrade content) {
        this.content = content;
    }
}
