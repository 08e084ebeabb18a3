package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for Unity Ads' UnityAds (com.unity3d.ads:unity-ads): only counts initialize calls; no
 * ad is ever ready, so nothing is shown.
 */
public class UnityAds {
    public static int calls;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INTERNAL_ERROR }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        calls++;
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
