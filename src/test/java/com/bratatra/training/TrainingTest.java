/*
 * Drives the quick-training screens under Robolectric against the seeded in-memory store: each
 * test logs a user in, opens the home list, clicks a language row and builds FastTrainingActivity
 * from the intent that click started. Answers are given by clicking radio buttons on the pager's
 * pages. The outcome is read back from the store (PracticeHistory, QuestionBank counts, _User,
 * TimeAxis) and from the intent that opens TrainingOverActivity. The static
 * FastTrainingActivity.questionList, filled when training starts, is what page() uses to find the
 * shown page, so startTraining must run before page() or option(). Every store callback is posted
 * to the main looper, so results are checked only after idle() or settle().
 */
package com.bratatra.training;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.bratatra.training.activity.FastTrainingActivity;
import com.bratatra.training.activity.TrainingOverActivity;
import com.bratatra.training.ui.MainActivity;
import com.bratatra.training.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: quick training of a language from home and its result. */
public class TrainingTest extends AppTest {

    @Test
    public void quickTrainingServesUnansweredQuestionsAndRecordsAnswers() {
        // Row 0 of the home list is Android for this user, as the languageObj check confirms.
        FastTrainingActivity training = startTraining("zhangwei", 0);
        assertEquals("lang-android", Constant.languageObj.getObjectId());
        ViewPager pager = training.findViewById(R.id.viewpager);
        // 13 Android questions, q-android-01 and -02 answered right before: ten of the others.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals("q-android-03", FastTrainingActivity.questionList.get(0).getObjectId());
        assertEquals("q-android-12", FastTrainingActivity.questionList.get(9).getObjectId());

        View page = page(pager);
        option(page, R.id.radio_option_b).performClick(); // the answer is A
        idle();
        assertEquals(Color.RED, option(page, R.id.radio_option_b).getCurrentTextColor());
        assertEquals(Color.BLUE, option(page, R.id.radio_option_a).getCurrentTextColor());
        assertEquals("正确答案是:A", ((TextView) page.findViewById(R.id.text_answer)).getText().toString());
        // A wrong answer keeps the pager on page 0 instead of moving on, unlike the right answers
        // in the later tests.
        assertEquals(0, pager.getCurrentItem());
        // The history row records the wrong answer as isCorrect 0, with the chosen letter, the
        // user's id and type "1".
        AVObject history = query("PracticeHistory", "questionId", "q-android-03").get(0);
        assertEquals(Arrays.asList(0, "B", "user-zhangwei", "1"), Arrays.asList(history.get("isCorrect"),
                history.get("userAnswer"), history.get("userId"), history.get("type")));
        assertCounts("q-android-03", 31, 27);

        // Jumps straight to the tenth page without animation, so pages 2 to 9 stay unanswered.
        pager.setCurrentItem(9, false);
        idle();
        option(page(pager), R.id.radio_option_b).performClick(); // right
        settle(pager); // the summary opens after a pause
        assertCounts("q-android-12", 11, 9);
        assertEquals(1, query("PracticeHistory", "questionId", "q-android-12").get(0).get("isCorrect"));
        Intent result = nextStarted();
        assertEquals(TrainingOverActivity.class.getName(), result.getComponent().getClassName());
        // qQuantity counts the 10 questions served, not the 2 answered. rightAnswer is 1 because
        // only the last answer was right. Both are sent as doubles.
        assertEquals(10.0, result.getDoubleExtra("qQuantity", 0), 0);
        assertEquals(1.0, result.getDoubleExtra("rightAnswer", 0), 0);
        // The training screen finishes itself once it has started the summary.
        assertTrue(training.isFinishing());
    }

    @Test
    public void resultRatesTheSessionSavesItAndStartsAgain() {
        FastTrainingActivity training = startTraining("zhangwei", 1); // Java: q-java-02 (C) and q-java-03 (A) are left
        ViewPager pager = training.findViewById(R.id.viewpager);
        // C is the answer to q-java-02, so settle lets the pager advance to page 1.
        option(page(pager), R.id.radio_option_c).performClick();
        settle(pager); // a right answer moves on
        assertEquals(1, pager.getCurrentItem());
        option(page(pager), R.id.radio_option_a).performClick();
        settle(pager);

        TrainingOverActivity over = Robolectric.buildActivity(TrainingOverActivity.class, nextStarted()).setup().get();
        idle();
        // Two questions, both right, show as 100% and a salary change of +300.
        assertTrue(texts(over).containsAll(Arrays.asList("Java快速智能练习", "2", "100%", "身价+300")));
        assertEquals(5.0f, ((RatingBar) over.findViewById(R.id.ratingBar)).getRating(), 0);
        // If the seed starts zhangwei at a salary of 3200, the +300 here gives 3500. The later
        // rating test implies that starting value, since it reaches 2900 after −300.
        AVObject user = query("_User", "objectId", "user-zhangwei").get(0);
        assertEquals(Arrays.asList(3500, 62, 47), Arrays.asList(user.getNumber("salary").intValue(),
                user.getNumber("completeQuestion").intValue(), user.getNumber("correct").intValue()));
        // accuracy is kept as a fraction (1.0) while the screen shows a percentage, and language
        // is a pointer to the Java row.
        AVObject record = query("TimeAxis", "uid", "user-zhangwei").get(0);
        assertEquals(Arrays.asList(5.0, 2.0, 1.0, 300.0, "Java快速智能练习", "lang-java"), Arrays.asList(
                record.getNumber("rating").doubleValue(), record.getNumber("question").doubleValue(),
                record.getNumber("accuracy").doubleValue(), record.getNumber("salaryChange").doubleValue(),
                record.getString("name"), ((AVObject) record.get("language")).getObjectId()));
        // answerRecords keeps the order of answering: index 1 is the second question answered,
        // q-java-03.
        List<?> answered = (List<?>) record.get("answerRecords");
        assertEquals("q-java-03", ((AVObject) answered.get(1)).getObjectId());

        over.findViewById(R.id.llRestart).performClick();
        Intent again = nextStarted();
        assertEquals(FastTrainingActivity.class.getName(), again.getComponent().getClassName());
        // Restarting from the summary reopens FastTrainingActivity with type "3" and closes the
        // summary.
        assertEquals("3", again.getStringExtra("type"));
        assertTrue(over.isFinishing());
        // Both Java questions are now answered right: none is served again.
        FastTrainingActivity next = Robolectric.buildActivity(FastTrainingActivity.class, again).setup().get();
        idle();
        // With no Java question left to serve, the new training screen shows only its placeholder
        // text.
        assertEquals("正在抓紧开发中......", ((TextView) next.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void shortAnswerPagesAreShownNotGradedAndASwipeOnTheLastPageEnds() {
        FastTrainingActivity training = startTraining("chenjing", 0); // iOS: two choices, then a short answer
        ViewPager pager = training.findViewById(R.id.viewpager);
        // A is right on both choice pages, so each settle moves on and the loop ends on page 2,
        // the short answer.
        for (int i = 0; i < 2; i++) {
            option(page(pager), R.id.radio_option_a).performClick();
            settle(pager);
        }
        View page = page(pager);
        // The short-answer page hides the option group and fills the answer field with the stored
        // answer.
        assertEquals(View.GONE, page.findViewById(R.id.group_option).getVisibility());
        assertEquals(FastTrainingActivity.questionList.get(2).getString("answer"),
                ((TextView) page.findViewById(R.id.edit_question_answer)).getText().toString());
        // Nothing is graded on that page: no PracticeHistory row is written for q-ios-03.
        assertTrue(query("PracticeHistory", "questionId", "q-ios-03").isEmpty());

        // A swipe on the last page ends the session: 3 questions served, 2 right.
        swipe(pager);
        Intent result = nextStarted();
        assertEquals(TrainingOverActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3.0, result.getDoubleExtra("qQuantity", 0), 0);
        assertEquals(2.0, result.getDoubleExtra("rightAnswer", 0), 0);
    }

    @Test
    public void upAsksFirstAndATouchEndsOnTheLastPageOnlyOnceItIsAnswered() {
        FastTrainingActivity training = startTraining("zhangwei", 1); // Java: C, then A
        ViewPager pager = training.findViewById(R.id.viewpager);
        // The up button asks for confirmation first instead of leaving.
        shadowOf(training).clickMenuItem(android.R.id.home);
        View prompt = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(texts(prompt).contains("退出将不会保存你的答题记录？"));
        assertFalse(training.isFinishing());
        // Cancelling the prompt keeps the session open.
        assertTrue(ProfileTest.click(prompt, "取消"));
        assertFalse(training.isFinishing());

        option(page(pager), R.id.radio_option_c).performClick();
        settle(pager);
        swipe(pager); // the last page, not answered yet
        // A swipe does not end the session while the last page is unanswered, so no activity is
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        option(page(pager), R.id.radio_option_b).performClick(); // wrong: the page stays
        idle();
        // Once the last page is answered, even wrongly, the swipe ends the session. rightAnswer is
        // 1, from the C on page 0.
        swipe(pager);
        assertEquals(1.0, nextStarted().getDoubleExtra("rightAnswer", 0), 0);
    }

    @Test
    public void ratingAndSalaryFollowTheShareRight() {
        logIn("zhangwei", "zhangwei123");
        // right of 10 -> rating, salary change; 0.7 is the top of its band.
        Object[][] cases = {{0.0, 0.0f, "身价-300", 2900}, {7.0, 3.5f, "身价+100", 3000}};
        for (Object[] c : cases) {
            TrainingOverActivity over = Robolectric.buildActivity(TrainingOverActivity.class, new Intent()
                    .putExtra("qQuantity", 10.0).putExtra("rightAnswer", (double) c[0])
                    .putExtra("type", "1").putExtra("name", "Android快速智能练习").putExtra("come", 1)).setup().get();
            idle();
            // c[1] is a boxed Float, so this compares objects and 3.5f must match exactly.
            // Together with the 5.0 of the two-of-two session, the cases fit a rating of five
            // times the share right: 0 gives 0, 0.7 gives 3.5, 1.0 gives 5.
            assertEquals(c[1], ((RatingBar) over.findViewById(R.id.ratingBar)).getRating());
            assertTrue(texts(over).contains(c[2]));
            // Both cases use one store, so the second salary builds on the first: 2900 + 100 =
            // 3000.
            assertEquals(c[3], query("_User", "objectId", "user-zhangwei").get(0).getNumber("salary").intValue());
        }
    }

    /**
     * Sends a down, two moves and an up at y 100, going left from x 300 to x 50 over 60 ms, all
     * sharing one down time. A ViewPager reads this leftward drag as a move to the next page.
     */
    private static void swipe(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 250, 150, 50};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 100, 0));
        }
    }

    /**
     * Each user's password here is the user name followed by "123".
     */
    private FastTrainingActivity startTraining(String user, int row) {
        logIn(user, user + "123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView list = main.findViewById(R.id.listView);
        // getChildAt(row) indexes the list's laid-out children, so the row must be on screen; row
        // is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = nextStarted();
        // Fails early if the row opened any other screen.
        assertEquals(FastTrainingActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so the extras set by the home screen
        // reach it.
        FastTrainingActivity training = Robolectric.buildActivity(FastTrainingActivity.class, intent).setup().get();
        idle();
        return training;
    }

    /** The shown page: the child of the pager holding the current question. */
    private static View page(ViewPager pager) {
        // The pager holds only some pages as children, and a child's index need not match the
        // adapter position. The page is therefore found by its title, and endsWith allows text in
        // front of the question title.
        String title = FastTrainingActivity.questionList.get(pager.getCurrentItem()).getString("questionTitle");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.text_question_title)).getText().toString().endsWith(title)) {
                return child;
            }
        }
        // Reached when no child of the pager shows the current question's title.
        throw new AssertionError("no page shows " + title);
    }
    private static RadioButton option(View page, int id) {
        return page.findViewById(id);
    }

    private static void assertCounts(String questionId, int answerCount, int rightCount) {
        // Reads the question's answer and right totals from QuestionBank as ints.
        AVObject question = query("QuestionBank", "objectId", questionId).get(0);
        assertEquals(answerCount, question.getNumber("answerCount").intValue());
        assertEquals(rightCount, question.getNumber("rightCount").intValue());
    }
}
