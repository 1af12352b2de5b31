// Stand-in for Alibaba feedback's unread-count callback, which no registry serves.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int count);

    void onError(int code, String message);
}
