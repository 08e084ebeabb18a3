package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg): runs the system's `ffmpeg`
 * program with the same arguments off the main thread and reports its exit code on the main
 * thread (1 when the program can't be run).
 */
public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = executionIds.incrementAndGet();
        new Thread(() -> {
            int returnCode;
            try {
                List<String> command = new ArrayList<>(Arrays.asList(arguments));
                command.add(0, "ffmpeg");
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                // Its output goes to the log, as mobile-ffmpeg's does.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    Log.d("mobile-ffmpeg", line);
                }
                returnCode = process.waitFor();
            } catch (Exception e) {
                Log.e("mobile-ffmpeg", "ffmpeg failed", e);
                returnCode = 1;
            }
            final int code = returnCode;
            new Handler(Looper.getMainLooper()).post(() -> callback.apply(executionId, code));
        }).start();
        return executionId;
    }
}
