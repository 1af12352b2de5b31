/*
 * Pairs one ShareCommonInfo with an ArrayList of SharedRecord entries. Both start null, and the
 * getter returns the stored list itself, so changes a caller makes alter this object.
 */
package com.tm.uone.ordercenter.entity;

import java.util.ArrayList;

/**
 * 会员内容体。
 */
public class ShareTotalContent {

    private ShareCommonInfo commonInfo;
    private ArrayList<SharedRecord> shareRecords;

    public ShareCommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(ShareCommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public ArrayList<SharedRecord> getShareRecords() {
        return shareRecords;
    }

    public void setShareRecords(ArrayList<SharedRecord> shareRecords) {
        this.shareRecords = shareRecords;
    }
}
