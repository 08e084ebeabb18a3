package com.hjq.permissions;

import android.Manifest;

/**
 * Stand-in for XXPermissions' Permission: the one permission group the app asks for.
 */
public class Permission {

    public static class Group {
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
