/*
 * Sets up process-wide services once, when the application object is created. It initializes the
 * AVOSCloud SDK with crash reporting, last-modify handling and debug logging, and gives the shared
 * ImageLoader a default configuration. It then registers a notification click handler on the
 * PushAgent. Launch, activity and URL clicks keep the default behaviour, then also show the
 * message as a toast and log it. Custom actions instead open MessActivity with the message copied
 * into the intent.
 */
package com.bratatra.training;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.bratatra.training.activity.MessActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

public class MyApplication extends Application{
	/**
	 * Assigned only in onCreate and kept for the life of the process so the click handler stays
	 * attached to this agent.
	 */
	private PushAgent mPushAgent;
	public void onCreate() {
		String appid = "YOUR_APP_ID";
		String appkey = "YOUR_APP_KEY";
		AVOSCloud.initialize(this, appid, appkey);
		// Uses the application context, so crash reporting is tied to the process rather than to
		// any single activity.
		AVAnalytics.enableCrashReport(this.getApplicationContext(), true);
		AVOSCloud.setLastModifyEnabled(true); //更新时间设置
		AVOSCloud.setDebugLogEnabled(true);
		// UserRankListAdapter shows the portraits through the image loader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		
		mPushAgent = PushAgent.getInstance(this);
        // Each override calls super first, so the library's default handling still runs before the
        // extra toast and logging.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                super.handleMessage(context, uMessage);
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
                // Java string concatenation turns a null custom payload into the text "null" in
                // front of the raw message.
                Toast.makeText(context, uMessage.custom+uMessage.getRaw().toString(), Toast.LENGTH_LONG).show();
                Log.i("-----launchApp", uMessage.getRaw().toString());
                Log.i("-----launchApp---custom", uMessage.custom);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
                Toast.makeText(context, uMessage.custom+uMessage.getRaw().toString(), Toast.LENGTH_LONG).show();
                Log.i("-----activity", uMessage.getRaw().toString());
                Log.i("-----activity---custom", uMessage.custom);
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
                Toast.makeText(context, uMessage.custom+uMessage.getRaw().toString(), Toast.LENGTH_LONG).show();
                Log.i("-----openUrl", uMessage.getRaw().toString());
                Log.i("-----openUrl---custom", uMessage.custom);
            }

            // Copies every extra entry into the intent, skipping entries whose key is null but
            // keeping null values. A null intent or message returns the intent unchanged. For
            // example, extras {"id":"42"} give the intent an extra id = "42".
            private Intent addMessageToIntent1(Intent intent, UMessage msg) {
                if (intent != null && msg != null) {
                    if (msg.extra != null) {
                        for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (key != null) {
                                intent.putExtra(key, value);
                            }
                        }
                    }
                }
                return intent;
            }
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                Intent intent = new Intent();
                // Needed because startActivity is called on the Application context, which has no
                // activity task to start into.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extras are copied after this, so an extra whose key is "KEY_MSG" would
                // replace the raw message.
                intent.putExtra("KEY_MSG", uMessage.getRaw().toString());

                intent = addMessageToIntent1(intent, uMessage);
                // The target class is set after the extras, giving an explicit intent to
                // MessActivity whatever the payload holds.
                intent.setClass(MyApplication.this.getApplicationContext(), MessActivity.class);
                MyApplication.this.startActivity(intent);
                Log.i("-----dealWithCustomAction", uMessage.getRaw().toString());
                Log.i("-----dealWithCustomAction---custom", uMessage.custom);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
	
	
	
	
	
}
