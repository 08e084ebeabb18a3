/*
 * Holds the Uri that a stream task parses from the resolved URL.
 */
package com.wcl.lib.common.youtube;

import android.net.Uri;

/**
 * A resolved stream.
 */
public class StreamMetaData {
    private final Uri uri;

    public StreamMetaData(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
