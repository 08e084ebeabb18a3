package com.wcl.lib.common.youtube;

/**
 * Result of a stream task, reported on the main thread.
 */
public interface GetDesiredStreamListener {
    void onGetDesiredStream(StreamMetaData streamMetaData);

    void onGetDesiredStreamError(String errorMsg);
}
