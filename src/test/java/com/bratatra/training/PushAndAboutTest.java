/*
 * Robolectric tests of three entry points: a tapped push notification of the custom kind, the
 * About screen reached from the Mine tab, and the feedback screen found through its intent action.
 * The notification is passed straight to the push agent's click handler, and the Intent it starts
 * is checked and then used to build MessActivity. The About and feedback screens are built from
 * the Intent that was started or resolved, and their texts and links are checked.
 */
package com.bratatra.training;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.bratatra.training.activity.AboutAsActivity;
import com.bratatra.training.activity.FeedBackActivity;
import com.bratatra.training.activity.MessActivity;
import com.bratatra.training.activity.MyFragment;
import com.bratatra.training.ui.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PushAndAboutTest extends AppTest {

    @Test
    public void tappedCustomNotificationOpensMessActivity() throws Exception {
        // A notification whose after_open is go_custom, with two string values under "extra".
        JSONObject json = new JSONObject("{\"after_open\":\"go_custom\",\"custom\":\"c\","
                + "\"extra\":{\"examId\":\"exam-1\",\"page\":\"2\"}}");
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).handleNotificationClick(new UMessage(json));
        Intent intent = nextStarted();
        assertEquals(MessActivity.class.getName(), intent.getComponent().getClassName());
        // The whole message JSON is passed on as KEY_MSG, and each "extra" entry becomes a string
        // extra of its own.
        assertEquals(json.toString(), intent.getStringExtra("KEY_MSG"));
        assertEquals("exam-1", intent.getStringExtra("examId"));
        assertEquals("2", intent.getStringExtra("page"));
        // The start comes from the application context, not an activity, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNotNull(Robolectric.buildActivity(MessActivity.class, intent).setup().get());
    }

    @Test
    public void aboutShowsItsTextAndLink() {
        // No one logs in here; the About row is reachable while logged out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.main_tab_section4).performClick();
        main.getFragmentManager().executePendingTransactions();
        MyFragment mine = (MyFragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        ((ListView) mine.getView().findViewById(R.id.listView)).performItemClick(null, 6, 6);
        AboutAsActivity about = Robolectric.buildActivity(AboutAsActivity.class, nextStarted()).setup().get();

        TextView first = (TextView) about.findViewById(R.id.about_us_textview01);
        Spanned text = (Spanned) first.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://www.dev.example", links[0].getURL());
        assertEquals("www.dev.example", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // LinkMovementMethod is what makes the span respond to taps.
        assertTrue(first.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(((TextView) about.findViewById(R.id.about_us_textview02)).getText().toString().contains("技术团队"));
    }

    @Test
    public void feedbackOpensOnItsAction() {
        Intent intent = new Intent("android.com.bratatra");
        // resolveActivity finds the activity declared for this action; null means no activity
        // declares it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing answers android.com.bratatra", info);
        assertEquals(FeedBackActivity.class.getName(), info.activityInfo.name);
        // The Intent is given the resolved package and class, making it explicit, before the
        // activity is built from it.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        assertEquals("意见反馈", feedback.getTitle().toString());
    }
}
