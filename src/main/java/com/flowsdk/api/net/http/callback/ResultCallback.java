package com.flowsdk.api.net.http.callback;

/**
 * Hears a flow call's answer: what is 0 on success, obj is the answer's JSON text.
 */
public interface ResultCallback {
    void onResult(int what, String obj);
}
