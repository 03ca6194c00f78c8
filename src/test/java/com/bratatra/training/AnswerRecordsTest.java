/*
 * Tests the records tab of MainActivity: its wrong-question list, the history list behind its
 * second button and the question titles stored on the device through DBManager. They then follow a
 * history row into TraninigHistoryDetailActivity with the intent it starts. The cloud.down system
 * property names a class whose cloud lookups are to fail, as the expected failure texts show.
 * Objects saved with save add to the records the logged-in users already have.
 */
package com.bratatra.training;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bratatra.training.activity.TraninigHistoryDetailActivity;
import com.bratatra.training.db.DBManager;
import com.bratatra.training.response.Question;
import com.bratatra.training.ui.MainActivity;
import com.bratatra.training.ui.TimeAxisUserTrainingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AnswerRecordsTest extends AppTest {

    /**
     * Each call builds and sets up a fresh MainActivity, runs idle, then opens the third tab and
     * runs idle again.
     */
    private static MainActivity recordsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.main_tab_section3).performClick();
        idle();
        return main;
    }

    /**
     * button2 switches the records tab to its history list, and button1 switches back to the
     * wrong-question list.
     */
    private static void historyTab(MainActivity main) {
        main.findViewById(R.id.button2).performClick();
        idle();
    }

    /**
     * Reads the titles of the questions stored on the device and closes the database afterwards.
     */
    private static List<String> storedTitles() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        for (Question question : db.query()) {
            titles.add(question.getTitle());
        }
        db.closeDB();
        return titles;
    }

    @Test
    public void recordsListWrongNotesAndNewestHistoryAndTapShowsAnswers() {
        logIn("zhangwei", "zhangwei123");
        MainActivity main = recordsTab();
        // Each wrong question shows three texts (title, answer, knowledge point), so two questions
        // give six.
        List<String> wrong = texts(main.findViewById(R.id.wrong_list_view));
        assertEquals(List.of("Android应用的清单文件名是？", "答案：A", "知识点：清单文件",
                "下列哪个集合不允许重复元素？", "答案：C", "知识点：集合"), wrong);
        assertEquals(List.of("Android应用的清单文件名是？", "下列哪个集合不允许重复元素？"), storedTitles());
        // The history tab left before its list arrives: the list comes to a fragment that is gone.
        main.findViewById(R.id.button2).performClick();
        // Each switch is committed at once with no idle between, so the history's load is still
        // pending when its tab is gone. The idle below delivers it late, and the test goes on only
        // if that raises nothing.
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.button1).performClick();
        main.getFragmentManager().executePendingTransactions();
        idle();

        historyTab(main);
        ListView history = main.findViewById(R.id.listViewTimeAxis);
        List<String> rows = texts(history);
        // If the Java row were missing, -1 would still be below the Android index, which is why
        // the next assertion checks that the row is present.
        assertTrue(rows.toString(), rows.indexOf("Java快速智能练习") < rows.indexOf("Android快速智能练习"));
        assertTrue(rows.indexOf("Java快速智能练习") >= 0);

        history.performItemClick(history.getChildAt(0), 0, 0);
        Intent intent = nextStarted();
        // The first row's intent carries its TimeAxis record's id, and the detail screen is built
        // from that same intent.
        assertEquals("ta-02", intent.getStringExtra("id"));
        TraninigHistoryDetailActivity detail =
                Robolectric.buildActivity(TraninigHistoryDetailActivity.class, intent).setup().get();
        idle();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // One page per answer record, and both pages' question and answer texts are expected among
        // the screen's texts.
        assertEquals(2, pager.getAdapter().getCount());
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(List.of("【单选】Java中所有类的共同父类是？",
                "正确答案：A\n你选择的是：A", "【单选】下列哪个集合不允许重复元素？", "正确答案：C\n你选择的是：A")));
    }

    @Test
    public void leavingRecordsLeavesNoTabFragmentBehind() {
        MainActivity main = recordsTab();
        main.findViewById(R.id.main_tab_section1).performClick();
        idle();
        // Only one fragment is left, so the records tab's fragment is removed rather than kept
        // when another tab opens.
        assertEquals(1, main.getFragmentManager().getFragments().size());
    }

    @Test
    public void loggedOutAndEmptyRecordsSaySo() {
        MainActivity main = recordsTab();
        assertEquals("你还没有登录呢...", textOf(main, R.id.wrong_fail_text));
        historyTab(main);
        assertEquals("你还没有登录呢...", textOf(main, R.id.text_time));
        assertEquals(View.GONE, main.findViewById(R.id.listViewTimeAxis).getVisibility());

        logIn("zhangwei", "zhangwei123");
        // Opening the tab as the first user fills the device store, so the empty storedTitles
        // later shows it was cleared for the next user.
        recordsTab(); // zhangwei's wrong questions are stored on the device
        AVUser.logOut();
        logIn("wangfang", "wangfang123"); // no wrong answers, no history
        main = recordsTab();
        assertEquals("你还没有错题呢...", textOf(main, R.id.wrong_fail_text));
        assertEquals(View.GONE, main.findViewById(R.id.wrong_list_view).getVisibility());
        assertEquals(List.of(), storedTitles());
        historyTab(main);
        assertEquals("你还没有做题呢...", textOf(main, R.id.text_time));

        // The older time axis says when its records fail to load.
        System.setProperty("cloud.down", "TimeAxis");
        // The property stays set for the rest of this test and here makes TimeAxis lookups fail.
        TimeAxisUserTrainingActivity axis = Robolectric.buildActivity(TimeAxisUserTrainingActivity.class).setup().get();
        idle();
        assertEquals("加载失败......", ((TextView) axis.findViewById(R.id.text_time)).getText().toString());
    }

    @Test
    public void repeatedWrongAnswerIsNotedOnceAndUnansweredQuestionIsSaid() {
        AVUser user = logIn("zhangwei", "zhangwei123");
        AVObject question = query("QuestionBank", "objectId", "q-python-01").get(0);
        // A second wrong answer to an already noted question must add no row: the stored titles
        // grow by one, to three, for the new question only.
        save("PracticeHistory", user, "questionId", "q-java-02", "isCorrect", 0); // q-java-02 wrong again
        save("PracticeHistory", user, "questionId", "q-python-01", "isCorrect", 0, "question", question);
        save("TimeAxis", user, "name", "Python快速智能练习", "answerRecords", List.of(question),
                "rating", 0, "accuracy", 0, "salaryChange", -300);
        MainActivity main = recordsTab();
        // Reopening the list makes it load again and pick up the records saved above.
        main.findViewById(R.id.button1).performClick(); // the tab opened again
        idle();
        assertEquals(List.of("Android应用的清单文件名是？", "下列哪个集合不允许重复元素？",
                "Python中定义函数的关键字是？"), storedTitles());
        // Three questions with three texts each give nine.
        assertEquals(9, texts(main.findViewById(R.id.wrong_list_view)).size());

        historyTab(main);
        ListView history = main.findViewById(R.id.listViewTimeAxis);
        history.performItemClick(history.getChildAt(0), 0, 0);
        TraninigHistoryDetailActivity detail =
                Robolectric.buildActivity(TraninigHistoryDetailActivity.class, nextStarted()).setup().get();
        idle();
        // The record's only question was saved as wrong with no chosen answer, so its page says it
        // was not answered.
        assertTrue(texts(detail).contains("正确答案：B\n这道题你没有作答哦！！！"));
    }

    @Test
    public void detailSaysWhenItsLookupsFailOrNoAnswerOfTheUserIsFound() {
        AVUser user = logIn("zhangwei", "zhangwei123");
        save("TimeAxis", user, "name", "none", "answerRecords", query("QuestionBank", "objectId", "q-python-01"));
        String none = query("TimeAxis", "name", "none").get(0).getObjectId();
        // Each case gives the class whose lookups fail, the record id and the one toast expected.
        // The last case names no class and opens the record saved above, whose question has no
        // practice history of this user.
        String[][] cases = {{"TimeAxis", "ta-02", "加载失败......"}, {"PracticeHistory", "ta-02", "加载失败......"},
                {"QuestionBank", "ta-02", "加载失败......"}, {"", none, "你还没有做题呢..."}};
        for (String[] c : cases) {
            System.setProperty("cloud.down", c[0]);
            ShadowToast.reset();
            TraninigHistoryDetailActivity detail = Robolectric.buildActivity(TraninigHistoryDetailActivity.class,
                    new Intent().putExtra("id", c[1])).setup().get();
            idle();
            // c[0] labels the failure, so a failing case names its class. In every case the
            // progress wheel must be hidden and exactly one toast shown.
            assertEquals(c[0], View.GONE, detail.findViewById(R.id.progress_wheel).getVisibility());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    /**
     * pairs alternates keys and values and must have even length, e.g. ("questionId", "q-java-02",
     * "isCorrect", 0) puts two fields. The object is saved with no callback, and idle runs before
     * the test goes on.
     */
    private static void save(String className, AVUser user, Object... pairs) {
        AVObject object = new AVObject(className);
        object.put("user", user);
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        object.saveInBackground(null);
        idle();
    }

    private static String textOf(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
