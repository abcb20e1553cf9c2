/*
 * Stand-in for Crashlytics, the crash-report service's kit (not served here; a service is not
 * rebuilt): it writes the messages to the log only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String message) {
        Log.d("Crashlytics", message);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
