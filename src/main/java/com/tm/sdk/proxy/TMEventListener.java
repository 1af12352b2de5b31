package com.tm.sdk.proxy;

/**
 * Told when the client info that the proxy holds changes: state 1 when the phone number was got,
 * 0 when it was not.
 */
public interface TMEventListener {
    void onClientInfoChanged(int state);
}
