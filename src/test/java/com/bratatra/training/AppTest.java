package com.bratatra.training;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.bratatra.training.util.Constant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: every test starts the real MyApplication, whose AVOSCloud.initialize seeds
 * the cloud replacement afresh from stubs/cloud-data.json (surefire sets cloud.seed). The app's
 * static state lives on between tests in one sandbox, so it is set back here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetAppState() {
        Constant.isLogin = false;
        Constant.loginType = 0;
        Constant.languageObj = null;
        Constant.finishActivities.clear();
        System.clearProperty("cloud.down");
    }

    /** Runs what the main thread has queued: the cloud's callbacks among it. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Logs a seeded user in as the log-in screen does. */
    public static AVUser logIn(String username, String password) {
        final AVUser[] result = new AVUser[1];
        AVUser.logInInBackground(username, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                result[0] = user;
            }
        });
        idle();
        assertNotNull(result[0]);
        Constant.isLogin = true;
        Constant.loginType = 1;
        return result[0];
    }

    /** The cloud's rows of a class whose key equals the value, newest first. */
    public static List<AVObject> query(String className, String key, Object value) {
        final List<AVObject> found = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>(className);
        query.whereEqualTo(key, value);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                found.addAll(list);
            }
        });
        idle();
        return found;
    }

    /** Runs the pager's scroll to its end, as the frames drawn on a device would. */
    public static void settle(ViewPager pager) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
    }

    /** The next activity that the app started, or fails. */
    public static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
