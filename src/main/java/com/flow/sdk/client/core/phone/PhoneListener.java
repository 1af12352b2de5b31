package com.flow.sdk.client.core.phone;

/**
 * Hears the answer of a phone-number or URL-list call.
 */
public interface PhoneListener {
    void onResponse(String response);
}
