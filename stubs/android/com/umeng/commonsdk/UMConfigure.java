package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common): only counts its calls.
 */
public class UMConfigure {
    public static int calls;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        calls++;
    }
}
