// Stand-in for the cloud SDK's analytics service AVAnalytics: it only writes each event to the log.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {
    private static final String TAG = "AVAnalytics";

    public static void enableCrashReport(Context context, boolean enable) {
        Log.d(TAG, "enableCrashReport " + enable);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onFragmentStart(String name) {
        Log.d(TAG, "onFragmentStart " + name);
    }

    public static void onFragmentEnd(String name) {
        Log.d(TAG, "onFragmentEnd " + name);
    }
}
