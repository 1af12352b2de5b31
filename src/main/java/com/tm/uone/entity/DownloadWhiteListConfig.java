package com.tm.uone.entity;

/**
 * The download white list of ConfigCheck: isOpen 1 lets the pages' APK links download
 * (AppPreferences "download_list_is_open").
 */
public class DownloadWhiteListConfig {
    private int isOpen;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
