/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package ru.tordarix.lombard.logic;

import android.util.Log;

public class MLog {

    private static final String LOG_TAG = "LOMBARD_MAIN_TAG";

    public static void log(String message) {
        Log.d(LOG_TAG, message);
    }

}
