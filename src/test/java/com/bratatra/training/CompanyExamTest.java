/*
 * Drives the company tab and the company exam training screen against the seeded cloud.
 * companyList builds a MainActivity and switches to the second tab. tapExam clicks a group and
 * then one of its exams and returns the intent the app started. openExam builds the training
 * activity from that intent, and answer taps an option on the page the pager shows. Assertions
 * read rows back from the cloud through query and number, so figures such as headCount and
 * correctRate are what the app saved. Every cloud reply only arrives at idle(), and the static
 * questionList and examObj of the app's classes are read directly.
 */
package com.bratatra.training;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.avos.avoscloud.AVObject;
import com.bratatra.training.activity.CompanyQuestionTrainingActivity;
import com.bratatra.training.activity.CompanyTrainingFragment;
import com.bratatra.training.activity.LoginActivity;
import com.bratatra.training.activity.TrainingOverActivity;
import com.bratatra.training.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyExamTest extends AppTest {

    /**
     * Builds and sets up a fresh MainActivity on each call. The idle() after setup and after the
     * tab click lets the queued cloud replies fill the list before it is returned.
     */
    private static ExpandableListView companyList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.main_tab_section2).performClick();
        idle();
        return main.findViewById(R.id.explistview);
    }

    /** Taps a company open, then the exam below it; returns what the app started. */
    private static Intent tapExam(int group, int child) {
        ExpandableListView list = companyList();
        // getPackedPositionForGroup packs the group index, and getFlatListPosition turns it into a
        // row index among the rows shown. For group 0 this is 0, so its children then sit at 1, 2
        // and so on.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, 0);
        // Must follow the group click: only an expanded group has child rows at flat + 1 + child.
        list.performItemClick(null, flat + 1 + child, 0);
        return nextStarted();
    }

    /**
     * Finds the row by objectId and reads one numeric field. get(0) throws if the seed has no row
     * with that id.
     */
    private static int number(String className, String objectId, String key) {
        return query(className, "objectId", objectId).get(0).getNumber(key).intValue();
    }

    /**
     * Opens child 0 of group 0, which the title asserted in the tests shows to be the Android
     * exam. The controller is returned so a test can drive the lifecycle, for example
     * configurationChange.
     */
    private static ActivityController<CompanyQuestionTrainingActivity> openExam() {
        ActivityController<CompanyQuestionTrainingActivity> training = Robolectric.buildActivity(
                CompanyQuestionTrainingActivity.class, tapExam(0, 0)).setup();
        idle();
        return training;
    }

    /** Taps an option on the shown question, then lets the pager's scroll run to its end. */
    private static void answer(ViewPager pager, int option) {
        // The static questionList holds the session's questions in pager order, so the current
        // item index gives the shown question's title.
        String title = CompanyQuestionTrainingActivity.questionList.get(pager.getCurrentItem()).getString("questionTitle");
        // The pager also keeps neighbouring pages as children, so the shown page is found by its
        // single-choice title text and not by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains("【单选】" + title)) {
                pager.getChildAt(i).findViewById(option).performClick();
            }
        }
        // settle finishes the pager's scroll to the next page; idle then delivers the cloud saves
        // that the answer started.
        settle(pager);
        idle();
    }

    @Test
    public void companyTabGroupsShownExamsAndTapOpensExamTraining() {
        logIn("zhangwei", "zhangwei123");
        ExpandableListView list = companyList();
        // Expanding both groups shows their exams. The last seven texts are each company's name,
        // its exam count and its exam titles.
        list.expandGroup(0);
        list.expandGroup(1);
        idle();
        List<String> texts = texts(list);
        assertEquals(List.of("星辰科技", "2 套试题", "星辰科技Android笔试", "星辰科技Java笔试",
                "蓝海网络", "1 套试题", "蓝海网络iOS笔试"), texts.subList(texts.size() - 7, texts.size()));
        assertFalse(texts.contains("旧日软件"));

        // Group 0 sits at flat position 0, so position 1 is its first exam and position 2 its
        // second, the Java exam.
        list.performItemClick(null, 2, 0);
        Intent intent = nextStarted();
        assertEquals(CompanyQuestionTrainingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("星辰科技Java笔试", intent.getStringExtra("name"));
        // The intent carries only the exam's name; the chosen exam object itself is read from the
        // static examObj that the tap set.
        assertEquals("exam-alpha-java", CompanyTrainingFragment.examObj.getObjectId());
    }

    @Test
    public void companyTabOutlivesAFailedExamQueryAndAnswersAfterLeaving() {
        // Setting cloud.down to a class name makes queries on that class fail. With Exam down, no
        // company is listed.
        System.setProperty("cloud.down", "Exam");
        assertFalse(texts(companyList()).contains("星辰科技"));
        System.clearProperty("cloud.down");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.main_tab_section2).performClick();
        // executePendingTransactions attaches the tab's fragment at once, so its queries start
        // before the activity is destroyed.
        main.get().getFragmentManager().executePendingTransactions();
        main.pause().stop().destroy();
        idle(); // the company and exam queries answer after the screen is gone
    }

    @Test
    public void examTapWhenLoggedOutOpensLogIn() {
        // AppTest's reset leaves the user logged out. The null check that follows shows that only
        // the log-in screen was started.
        Intent intent = tapExam(1, 0);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void examTrainingCountsAndOpensResultWithoutAgain() {
        logIn("zhangwei", "zhangwei123");
        AVObject first = query("QuestionBank", "objectId", "q-exam-01").get(0);
        // The save is delivered at the idle inside openExam, before the session loads its
        // questions.
        first.put("answer", "A\n"); // stored with a trailing newline
        first.saveInBackground(null);
        ActivityController<CompanyQuestionTrainingActivity> exam = openExam();
        CompanyQuestionTrainingActivity training = exam.get();
        ViewPager pager = training.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("星辰科技Android笔试\n1/3", training.getActionBar().getTitle());
        // The headCount read right after the session starts is the baseline; it must be the same
        // after the rotation.
        assertEquals(13, number("Exam", "exam-alpha-android", "headCount"));

        answer(pager, R.id.radio_option_a);
        // setQualifiers switches to landscape and configurationChange applies it. assertSame shows
        // the same activity instance was kept, so the pager reference is still valid afterwards.
        RuntimeEnvironment.setQualifiers("+land");
        exam.configurationChange(); // a rotation keeps the session and counts no second start
        assertSame(training, exam.get());
        assertEquals(13, number("Exam", "exam-alpha-android", "headCount"));
        answer(pager, R.id.radio_option_b);
        answer(pager, R.id.radio_option_b);
        // Every test starts from the same seed. The other test reads 18 after a wrong answer and
        // 19 after a right one, so three right answers here give 18 + 3 = 21.
        assertEquals(21, number("Exam", "exam-alpha-android", "correctRate"));
        assertEquals(8, query("PracticeHistory", "userId", "user-zhangwei").size());

        // The third right answer on the last page starts the result screen by itself, with no
        // swipe.
        Intent intent = nextStarted();
        assertEquals(TrainingOverActivity.class.getName(), intent.getComponent().getClassName());
        // come is 2 on the company exam path, and the result screen then hides its restart row.
        assertEquals(2, intent.getIntExtra("come", 0));
        assertEquals(3.0, intent.getDoubleExtra("rightAnswer", 0), 0);
        TrainingOverActivity over = Robolectric.buildActivity(TrainingOverActivity.class, intent).setup().get();
        idle();
        assertEquals(View.GONE, over.findViewById(R.id.llRestart).getVisibility());
        // answerRecords on the exam's TimeAxis row keep answer order, so index 2 is the third
        // question.
        List<?> records = (List<?>) query("TimeAxis", "name", "星辰科技Android笔试").get(0).get("answerRecords");
        assertEquals("q-exam-03", ((AVObject) records.get(2)).getObjectId());
    }

    @Test
    public void wrongAnswerStaysAndCountsOnlyTheTryAndLastPageTouchEndsTraining() {
        logIn("zhangwei", "zhangwei123");
        CompanyQuestionTrainingActivity training = openExam().get();
        ViewPager pager = training.findViewById(R.id.viewpager);

        answer(pager, R.id.radio_option_b); // wrong: A is right
        // A wrong answer leaves the pager on the same page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(18, number("Exam", "exam-alpha-android", "correctRate"));
        assertEquals(10, number("QuestionBank", "q-exam-01", "answerCount"));
        assertEquals(6, number("QuestionBank", "q-exam-01", "rightCount"));
        // The wrong try is stored as a history row with isCorrect 0 and the chosen letter.
        AVObject history = query("PracticeHistory", "questionId", "q-exam-01").get(0);
        assertEquals(0, history.getNumber("isCorrect").intValue());
        assertEquals("B", history.getString("userAnswer"));
        assertTrue(texts(training).contains("正确答案是:A"));

        // Passing false jumps without animation, so nothing needs to settle before the next
        // answer.
        pager.setCurrentItem(1, false);
        answer(pager, R.id.radio_option_b); // right
        assertEquals(19, number("Exam", "exam-alpha-android", "correctRate"));
        assertEquals(10, number("QuestionBank", "q-exam-02", "answerCount"));
        assertEquals(6, number("QuestionBank", "q-exam-02", "rightCount"));

        pager.setCurrentItem(2, false);
        // A drag from x = 200 to x = 100 on the last page, with event times 0, 10 and 20, ends the
        // training.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent intent = nextStarted();
        assertEquals(2, intent.getIntExtra("come", 0));
        // Only the second question was answered right, so rightAnswer is 1.0. qQuantity stays 3.0
        // even though the third question was never answered.
        assertEquals(1.0, intent.getDoubleExtra("rightAnswer", 0), 0);
        assertEquals(3.0, intent.getDoubleExtra("qQuantity", 0), 0);
    }
}
