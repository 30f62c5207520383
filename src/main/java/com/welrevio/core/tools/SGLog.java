/*
 * Static logging helpers that pass each tag and message to the matching android.util.Log level:
 * info, warn, error, and Show for debug.
 */
package com.welrevio.core.tools;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A null message is logged as "null".
 */
public class SGLog {

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Debug-level output.
     */
    public static void Show(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
