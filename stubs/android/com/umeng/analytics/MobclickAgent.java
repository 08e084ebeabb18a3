package com.umeng.analytics;

/**
 * Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:analytics): only counts its calls.
 */
public class MobclickAgent {
    public static int calls;

    public enum PageMode { AUTO, MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
        calls++;
    }
}
