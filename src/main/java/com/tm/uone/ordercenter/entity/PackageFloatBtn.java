package com.tm.uone.ordercenter.entity;

import java.io.Serializable;

/**
 * A floating button of the order page: its name, the link it opens and its icon.
 */
public class PackageFloatBtn implements Serializable {
    private String eventName;
    private String eventLink;
    private String eventIcon;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventLink() {
        return eventLink;
    }

    public void setEventLink(String eventLink) {
        this.eventLink = eventLink;
    }

    public String getEventIcon() {
        return eventIcon;
    }

    public void setEventIcon(String eventIcon) {
        this.eventIcon = eventIcon;
    }
}
