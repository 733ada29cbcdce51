package ru.tordarix.vdgb_async_activity;

import androidx.annotation.NonNull;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;

public class ThreadUtils {
    private static String TAG = "ThreadUtils";
    //ms
    public static void sleep(int seconds) {
        try {
            // The value is passed to Thread.sleep as milliseconds despite the parameter name, so
            // sleep(500) waits half a second.
            Thread.sleep(seconds);
        } catch (InterruptedException e) {
            // The interrupt is logged and the interrupted flag restored, so callers can tell the
            // sleep ended early.
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }

    //ms, ns
    public static void sleep(int seconds, int nanoseconds) {
        try {
            // Thread.sleep rejects nanoseconds outside 0..999999 with IllegalArgumentException,
            // which is not caught here.
            Thread.sleep(seconds, nanoseconds);
        } catch (InterruptedException e) {
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }
    
    public static void sleep(int seconds, @NonNull String tag) {
        try {
            // The same as sleep(int), but the warning goes under the caller's tag.
            Thread.sleep(seconds);
        } catch (InterruptedException e) {
            VdgbLogger.w(tag, "error: " + e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }
    public static void sleep(int seconds, int nanoseconds, @NonNull String tag) {
        try {
            Thread.sleep(seconds, nanoseconds);
        } catch (InterruptedException e) {
            VdgbLogger.w(tag, "error: " + e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }
}
