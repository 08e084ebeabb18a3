package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's ExecuteCallback: gets the exit code of an executeAsync run.
 */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
