package com.wcl.lib.common.utils;

import com.google.gson.Gson;

public class Util {
    private static final Gson gson = new Gson();

    /**
     * One shared Gson; it is thread-safe.
     */
    public static Gson getGsonIns() {
        return gson;
    }
}
