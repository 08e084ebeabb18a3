package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads): only
 * counts its calls, so a test can see the SDK was started.
 */
public class MobileAds {
    public static int calls;

    public static void initialize(Context context) {
        calls++;
    }
}
