package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for Baidu's push SDK, which is not served here. There is no push server behind it:
 * starting work binds nothing and no message ever arrives.
 */
public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
