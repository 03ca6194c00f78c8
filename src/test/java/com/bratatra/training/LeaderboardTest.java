/*
 * Exercises the leaderboard screen, opened from three home buttons that each land on a different
 * pager page: salary, completed count and accuracy. openBoard builds SalaryLeaderboardActivity
 * from the intent that home started and keeps it in the static board, so that page, rows and
 * resumeThenFailCounts can reach its fragments. rows renders every adapter position through
 * getView, so rows below the screen are checked too. resumeThenFailCounts lets the pages' resume
 * queries start, then takes _User down so their replies fail, optionally after the board is
 * destroyed.
 */
package com.bratatra.training;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import com.bratatra.training.activity.LoginActivity;
import com.bratatra.training.activity.SalaryLeaderboardActivity;
import com.bratatra.training.activity.UserDetailsActivity;
import com.bratatra.training.ui.MainActivity;
import com.bratatra.training.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LeaderboardTest extends AppTest {

    /** Taps a home button and returns the intent that the app started. */
    private static Intent tapHome(int button) {
        // Builds a fresh MainActivity on each call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(button).performClick();
        return nextStarted();
    }

    /**
     * Set by openBoard, or directly in a test, and shared by the helpers. Each test sets it before
     * using it.
     */
    private static SalaryLeaderboardActivity board;

    /** Opens the leaderboard through a home button; returns the list of the page it shows. */
    private static ListView openBoard(int button) {
        board = Robolectric.buildActivity(SalaryLeaderboardActivity.class, tapHome(button)).setup().get();
        idle();
        ViewPager pager = board.findViewById(R.id.leaderboard_pager);
        return page(pager.getCurrentItem()).findViewById(R.id.listView);
    }

    /** Resumes the board again; once its pages have asked for the top ten, the cloud goes down. */
    private static void resumeThenFailCounts(boolean leave) {
        // A bare Instrumentation calls the lifecycle methods directly, outside any controller.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(board);
        instrumentation.callActivityOnResume(board);
        // Running one task rather than idling leaves the replies queued, so the outage set below
        // hits them.
        shadowOf(getMainLooper()).runOneTask(); // the pages resume: their queries start
        if (leave) { // the user leaves before the answers come
            instrumentation.callActivityOnPause(board);
            instrumentation.callActivityOnStop(board);
            instrumentation.callActivityOnDestroy(board);
        }
        System.setProperty("cloud.down", "_User");
        // idle now delivers the waiting replies while _User is down.
        idle();
    }

    /** The view of the board's page at an index. */
    private static View page(int index) {
        // Pager pages are found by the "android:switcher:<pager id>:<index>" tag. Only pages the
        // pager has created have a fragment here.
        return board.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.leaderboard_pager + ":" + index).getView();
    }

    /** Each row's shown texts, joined. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes getView build a new row each time, so positions off screen
            // are rendered too.
            rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    @Test
    public void salaryBoardShowsTopTenGapAndOwnRankAndRowOpensDetails() {
        logIn("13800138002", "13800138002");
        ListView list = openBoard(R.id.toSalary);
        assertEquals(0, ((ViewPager) board.findViewById(R.id.leaderboard_pager)).getCurrentItem());
        // Ranks 1 to 3 show no number and ranks 4 to 10 do. Then comes the gap row, and last one's
        // own row at rank 13.
        assertEquals(List.of("王芳 ￥：5800", "李强 ￥：4500", "陈静 ￥：4100", "4 杨洋 ￥：3900",
                "5 赵磊 ￥：3500", "6 张伟 ￥：3200", "7 黄敏 ￥：2900", "8 李娜 ￥：2600", "9 周杰 ￥：2300",
                "10 吴昊 ￥：1800", "………此处省略若干人", "13 bratatra8002 ￥：500"), rows(list));
        ListAdapter adapter = list.getAdapter(); // one's own row drawn on a view recycled from the gap
        // Row 11 is drawn on the gap row's view, to show that a recycled view gets the rank, the
        // name, the salary and a visible image back.
        View own = adapter.getView(11, adapter.getView(10, null, list), list);
        assertEquals(List.of("13", "bratatra8002", "￥：500"), texts(own));
        assertEquals(View.VISIBLE, own.findViewById(R.id.image).getVisibility());

        // Position 1 is second place.
        list.performItemClick(null, 1, 1);
        Intent intent = nextStarted();
        UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
        idle();
        // The details show username, rank, salary, answer sum, correct sum and correct rate, in
        // that order.
        assertEquals(List.of("liqiang", "2", "4500", "100.0", "70.0", "70%"), List.of(
                text(details, R.id.text_username), text(details, R.id.text_rank), text(details, R.id.text_salary),
                text(details, R.id.text_answer_sum), text(details, R.id.text_correct_sum),
                text(details, R.id.text_correct_rate)));

        list.performItemClick(null, 11, 11); // one's own row: the details show its rank too
        details = Robolectric.buildActivity(UserDetailsActivity.class, nextStarted()).setup().get();
        assertEquals("13", text(details, R.id.text_rank));

        list.performItemClick(null, 10, 10); // the gap opens nothing
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        resumeThenFailCounts(false); // back on the board: the top ten come, the count fails
        // When the count fails, only the top ten remain: the gap and own rows are dropped.
        assertEquals(10, list.getCount());
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
    }

    private static String text(UserDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countAndAccuracyButtonsOpenTheirPagesWithOwnRankRules() {
        logIn("xuli", "xuli123"); // completeQuestion rank 11, accuracy rank 11
        List<String> sum = rows(openBoard(R.id.relative_question_sum));
        assertEquals(1, ((ViewPager) board.findViewById(R.id.leaderboard_pager)).getCurrentItem());
        // Rank 11 follows 10 directly, so there is no gap row: the top ten plus one's own row make
        // 11.
        assertEquals(11, sum.size());
        assertEquals("王芳 120题", sum.get(0));
        // Index 10 is one's own row.
        assertEquals("11 徐丽 20题", sum.get(10));

        List<String> accuracy = rows(openBoard(R.id.relative_accuracy));
        // The accuracy button lands on page 2.
        assertEquals(2, ((ViewPager) board.findViewById(R.id.leaderboard_pager)).getCurrentItem());
        assertEquals("周杰 92%正确率", accuracy.get(0));
        assertEquals("11 徐丽 55%正确率", accuracy.get(10));
    }

    @Test
    public void failedQueriesHideTheWheelAndWarnEvenAfterTheBoardIsLeft() {
        logIn("xuli", "xuli123");
        Intent intent = tapHome(R.id.relative_question_sum); // the middle page: all three are made
        // _User is down before the build, so every page's first query fails.
        System.setProperty("cloud.down", "_User");
        board = Robolectric.buildActivity(SalaryLeaderboardActivity.class, intent).setup().get();
        for (int index = 0; index < 3; index++) {
            // Each of the three pages hides its wheel after the failure.
            assertEquals(View.GONE, page(index).findViewById(R.id.progress_wheel).getVisibility());
        }
        // One toast per page gives 3.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());

        System.clearProperty("cloud.down");
        resumeThenFailCounts(true);
        // Still 3: replies that fail after the board is destroyed add no toast.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void userInTopTenGetsNoExtraRowAndLoggedOutGoesToLogIn() {
        logIn("zhangwei", "zhangwei123");
        List<String> salary = rows(openBoard(R.id.toSalary));
        // Rank 6 is inside the top ten, so exactly ten rows show and no own row is added.
        assertEquals(10, salary.size());
        assertEquals("6 张伟 ￥：3200", salary.get(5));

        AVUser.logOut();
        Constant.isLogin = false;
        // Logged out, the salary button opens the log-in screen instead.
        assertEquals(LoginActivity.class.getName(), tapHome(R.id.toSalary).getComponent().getClassName());
    }
}
