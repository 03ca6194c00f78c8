/*
 * Checks the home tab of MainActivity for a logged-in user: the figures it shows, the list of
 * chosen languages, and the add-language screen that edits that choice. Some tests first change a
 * seeded user in the cloud with query and saveInBackground; the save goes out at the next idle,
 * before the screen is built. Others leave or touch the screen while cloud replies are still
 * queued. Those tests end on an idle() with no assertion and pass as long as the late replies run
 * without throwing. tapRow and ticks work on laid-out rows, while language and selectedIds read
 * LanguageType rows and a user's saved choice.
 */
package com.bratatra.training;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bratatra.training.activity.AddLanguageActivity;
import com.bratatra.training.activity.LoginActivity;
import com.bratatra.training.ui.MainActivity;
import com.bratatra.training.ui.PlaceholderFragment;
import com.bratatra.training.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: the home tab of a logged-in user and the choice of languages. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsUserFiguresAndLanguages() {
        logIn("zhangwei", "zhangwei123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The user's salary is shown with the currency sign in front.
        assertEquals("￥3200", text(main, R.id.text_user_salary));
        assertEquals("60", text(main, R.id.textview_numb));
        // Accuracy is shown as a whole percent.
        assertEquals("75%", text(main, R.id.textview_accuracy));
        // 9 of the 14 users earn 3200 or less.
        assertEquals("你已超过了64%的用户", text(main, R.id.textThan));
        // The add entry always comes last, after the user's languages.
        assertEquals(Arrays.asList("Android", "Java", "添加"), texts(main.findViewById(R.id.listView)));

        // The older home fragment, left before its counts return, lets them go.
        PlaceholderFragment older = PlaceholderFragment.newInstance(1);
        // commitNow adds and then removes the fragment at once, so its queries are sent and it is
        // gone before idle delivers their replies.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
        main.getSupportFragmentManager().beginTransaction().remove(older).commitNow();
        idle();
    }

    @Test
    public void aRowTappedWhileTheLanguagesReloadIsSafe() {
        logIn("zhangwei", "zhangwei123");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Pausing and resuming reloads the languages; the tap below lands before idle delivers
        // that reload.
        home.pause().resume();
        ListView list = home.get().findViewById(R.id.listView);
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and then UP at the same time, 5 px inside the first row's corner, count as a
            // tap on that row.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 5, row.getTop() + 5, 0));
        }
        idle();
        assertEquals(Arrays.asList("Android", "Java", "添加"), texts(list));
    }

    @Test
    public void leavingHomeBeforeItsRepliesIsSafe() {
        // Logged out, then in: the tab is left before the language and rank replies come.
        for (int i = 0; i < 2; i++) {
            // The first pass runs logged out and the second logged in. Each pass builds a new
            // MainActivity.
            if (i == 1) {
                logIn("zhangwei", "zhangwei123");
            }
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            home.pause().resume();
            home.get().findViewById(R.id.main_tab_section2).performClick();
            // Switching tabs and executing the transaction removes the home fragment before idle
            // delivers its language and rank replies.
            home.get().getFragmentManager().executePendingTransactions();
            idle();
        }
    }

    @Test
    public void addLanguageTicksChosenRowsAndSavesNewChoice() {
        logIn("zhangwei", "zhangwei123");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Position 2 is the add entry, after Android and Java.
        tapRow((ListView) home.get().findViewById(R.id.listView), 2);
        Intent intent = nextStarted();
        assertEquals(AddLanguageActivity.class.getName(), intent.getComponent().getClassName());

        // Home is stopped here and restarted at the end, which reloads its list.
        home.pause().stop();
        // With the languages not loaded, a save does nothing.
        System.setProperty("cloud.down", "LanguageType");
        AddLanguageActivity add = Robolectric.buildActivity(AddLanguageActivity.class, intent).setup().get();
        idle();
        shadowOf(add).clickMenuItem(R.id.save);
        // The screen stays open because the save did nothing.
        assertFalse(add.isFinishing());
        System.clearProperty("cloud.down");
        // It is rebuilt with the same intent once the cloud answers again.
        add = Robolectric.buildActivity(AddLanguageActivity.class, intent).setup().get();
        idle();
        ListView rows = add.findViewById(R.id.listView);
        // All eight languages are listed; only the first three rows are checked here.
        assertEquals(8, rows.getAdapter().getCount());
        // Android, iOS, Java: the user's Android and Java start ticked.
        assertEquals(Arrays.asList(true, false, true), ticks(rows, 3));
        tapRow(rows, 1);
        assertEquals(Arrays.asList(true, true, true), ticks(rows, 3));
        shadowOf(add).clickMenuItem(R.id.save);
        idle();
        assertTrue(add.isFinishing());
        // The saved choice keeps the list's order, so iOS lands between Android and Java.
        assertEquals(Arrays.asList("lang-android", "lang-ios", "lang-java"), selectedIds("user-zhangwei"));

        home.restart().start().resume();
        idle();
        // The reloaded home list shows the new choice, followed by the add entry.
        assertEquals(Arrays.asList("Android", "iOS", "Java", "添加"),
                texts(home.get().findViewById(R.id.listView)));
    }

    @Test
    public void homeKeepsShownLanguagesOnlyAndAsksLoggedOutUsersToLogIn() {
        // A chosen language that is no longer shown is left out; no finished question gives 0%.
        AVObject user = query("_User", "objectId", "user-liuyang").get(0);
        // Both changes go out in one save, delivered by the idle inside logIn.
        user.put("completeQuestion", 0);
        user.put("selectedLanguage", Arrays.asList(language("lang-ruby"), language("lang-js")));
        user.saveInBackground(null);
        logIn("liuyang", "liuyang123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("0%", text(main, R.id.textview_accuracy));
        assertEquals(Arrays.asList("JavaScript", "添加"), texts(main.findViewById(R.id.listView)));
        // One who never chose a language, so the field is absent, gets only the add entry.
        user.put("selectedLanguage", null);
        user.saveInBackground(null);
        // A new MainActivity reads the user with the field now absent.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("添加"), texts(main.findViewById(R.id.listView)));

        // Logged out, a tap on a language leads to log-in.
        AVUser.logOut();
        // Both the cloud session and the app's static flag are cleared, matching what logIn set.
        Constant.isLogin = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Row 0 is the first entry the logged-out list shows.
        tapRow((ListView) main.findViewById(R.id.listView), 0);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt counts from the first visible row, so the position is offset by
        // getFirstVisiblePosition. The row must be on screen, or the child is null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        idle();
    }

    /**
     * Reads the checkbox of the first count children only, so those rows must be laid out.
     */
    private static List<Boolean> ticks(ListView list, int count) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add(((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox1)).isChecked());
        }
        return out;
    }

    private static AVObject language(String languageId) {
        // get(0) throws if no LanguageType row has that id.
        return query("LanguageType", "objectId", languageId).get(0);
    }

    private static List<String> selectedIds(String userId) {
        List<String> ids = new ArrayList<>();
        // selectedLanguage holds language objects. The field must be present, because a null list
        // would throw here.
        for (Object language : (List<?>) query("_User", "objectId", userId).get(0).get("selectedLanguage")) {
            ids.add(((AVObject) language).getObjectId());
        }
        return ids;
    }
}
