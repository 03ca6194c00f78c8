// Stand-in for the cloud SDK's AVOSCloud: initialize resets the in-process store (CloudStore) and
// seeds it from the JSON file named by the system property "cloud.seed" (empty without it).
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    static boolean lastModifyEnabled;
    static boolean debugLogEnabled;

    public static void initialize(Context context, String applicationId, String clientKey) {
        CloudStore.reset(context);
    }

    public static void setLastModifyEnabled(boolean enabled) {
        lastModifyEnabled = enabled;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }
}
