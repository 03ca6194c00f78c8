// Stand-in for the push SDK's notification-click handler: hands a tapped message to the action
// its after-open kind names.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    private static final String TAG = "NotificationClick";

    public void handleMessage(Context context, UMessage msg) {
        if ("go_app".equals(msg.after_open)) {
            launchApp(context, msg);
        } else if ("go_url".equals(msg.after_open)) {
            openUrl(context, msg);
        } else if ("go_activity".equals(msg.after_open)) {
            openActivity(context, msg);
        } else if ("go_custom".equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        }
    }

    public void launchApp(Context context, UMessage msg) {
        Log.i(TAG, "launchApp");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * This only logs, unlike the push SDK's handler, which opens the message's URL.
     */
    public void openUrl(Context context, UMessage msg) {
        Log.i(TAG, "openUrl");
    }

    /**
     * This only logs, unlike the push SDK's handler, which starts the activity the message names.
     */
    public void openActivity(Context context, UMessage msg) {
        Log.i(TAG, "openActivity");
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
        Log.i(TAG, "dealWithCustomAction");
    }
}
