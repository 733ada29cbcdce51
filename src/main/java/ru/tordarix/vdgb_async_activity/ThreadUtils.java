/*
 * Wraps Thread.sleep in four overloads that never throw InterruptedException. Each one catches it,
 * logs a warning through VdgbLogger under either the fixed class tag or a tag supplied by the
 * caller, and then sets the thread's interrupted flag again before returning.
 */
package ru.tordarix.vdgb_async_activity;

import androidx.annotation.NonNull;

import ru.tordarix.vdgb_baseobjects.VdgbLogger;

public class ThreadUtils {
    private static String TAG = "ThreadUtils";
    //ms
    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            // The interrupt is logged and the interrupted flag restored, so callers can tell the
            // sleep ended early.
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }

    //ms, ns
    public static void sleep(int milliseconds, int nanoseconds) {
        try {
            // Thread.sleep throws IllegalArgumentException for negative milliseconds or for
            // nanoseconds outside 0 to 999999, and that exception is not caught here.
            Thread.sleep(milliseconds, nanoseconds);
        } catch (InterruptedException e) {
            VdgbLogger.w(TAG, "error: " + e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Works like the one-argument sleep, but the warning is logged under the caller's tag instead
     * of the class tag.
     */
    public static void sleep(int milliseconds, @NonNull String tag) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            VdgbLogger.w(tag, "error: " + e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }
    public static void sleep(int milliseconds, int nanoseconds, @NonNull String tag) {
        try {
            Thread.sleep(milliseconds, nanoseconds);
        } catch (InterruptedException e) {
            VdgbLogger.w(tag, "error: " + e.toString(), e);
            Thread.currentThread().interrupt();
        }
    }
}
