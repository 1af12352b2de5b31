// Stand-in for Baidu push (com.baidu.android.pushservice.PushManager), which no registry serves.
// A push channel is a service that is not rebuilt: it keeps the key it was started with.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static volatile String startedKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        startedKey = apiKey;
    }
}
