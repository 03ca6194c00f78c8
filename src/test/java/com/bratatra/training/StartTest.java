/*
 * Checks that the app runs under MyApplication and that MainActivity starts on the home tab with
 * its action-bar title and its shown languages, leaving out a hidden one. It then clicks each
 * other tab, checking the title and the fragment class in the container, and finally returns to
 * the first tab. shown runs pending fragment transactions so the lookup sees what the last click
 * committed.
 */
package com.bratatra.training;

import android.app.Fragment;

import com.bratatra.training.activity.AnswerAnnalFragment;
import com.bratatra.training.activity.CompanyTrainingFragment;
import com.bratatra.training.activity.MyFragment;
import com.bratatra.training.activity.SelectedTrainingFragment;
import com.bratatra.training.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsShownLanguagesAndTabsSwitch() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("首页", activity.getActionBar().getTitle());
        List<String> texts = texts(activity);
        assertTrue(texts.containsAll(List.of("Android", "iOS", "Java", "JavaScript")));
        // "Ruby" is present in the data but marked hidden, so it must not be listed.
        assertFalse("a hidden language is listed", texts.contains("Ruby"));

        String[] titles = {"企业题库", "答题记录", "我的"};
        Class<?>[] sections = {CompanyTrainingFragment.class, AnswerAnnalFragment.class, MyFragment.class};
        // The title, fragment and tab id for a tab share one index: when i is 1, section3 is
        // clicked and "答题记录" with AnswerAnnalFragment is expected.
        for (int i = 0; i < titles.length; i++) {
            activity.findViewById(new int[]{R.id.main_tab_section2, R.id.main_tab_section3,
                    R.id.main_tab_section4}[i]).performClick();
            idle();
            assertEquals(titles[i], activity.getActionBar().getTitle());
            assertEquals(sections[i], shown(activity).getClass());
        }
        // The first tab is clicked last, so switching back to the home fragment is checked as
        // well.
        activity.findViewById(R.id.main_tab_section1).performClick();
        idle();
        assertEquals(SelectedTrainingFragment.class, shown(activity).getClass());
    }

    private static Fragment shown(MainActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }
}
