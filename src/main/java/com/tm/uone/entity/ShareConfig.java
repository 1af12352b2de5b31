package com.tm.uone.entity;

/**
 * What the app shares: link, text and title.
 */
public class ShareConfig {
    private String shareLink;
    private String shareContent;
    private String shareTitle;

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public boolean isEmpty() {
        return android.text.TextUtils.isEmpty(shareLink) && android.text.TextUtils.isEmpty(shareContent)
                && android.text.TextUtils.isEmpty(shareTitle);
    }
}
