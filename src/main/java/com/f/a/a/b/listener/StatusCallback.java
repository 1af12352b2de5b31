/*
 * Callback that reports an error code, a success flag and a message object of any type.
 */
package com.f.a.a.b.listener;

public abstract interface StatusCallback {
        public abstract void onStatus(int errorCode, boolean isSuccess, Object msg);
}
