/*
 * Shows the questions the user answered wrongly, from a local table that is refreshed from the
 * cloud on every start. onStart first lists what is already stored, then queryWrongQuestions finds
 * the user's wrong PracticeHistory rows and empties the table. It then starts one QuestionBank
 * query for each distinct questionId. Each answer is added to the table and redraws the whole
 * list, so the list fills in steps as answers arrive. showNotes and showFail switch the screen
 * between the list and a fail image with a message.
 */
package com.bratatra.training.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.bratatra.training.R;
import com.bratatra.training.db.DBManager;
import com.bratatra.training.response.Question;
import com.bratatra.training.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 错题本: the current user's wrongly answered questions. Their QuestionBank rows are stored in the
 * local trainingWrong table through DBManager and listed from it.
 */
public class WrongQuestionNoteFragment extends Fragment {
    /**
     * Only the list or the fail image and text is visible at a time; showNotes and showFail switch
     * between them.
     */
    private ListView listView;
    private ImageView failImageView;
    private TextView failTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wrong_question_note, container, false);
        failImageView = (ImageView) rootView.findViewById(R.id.wrong_fail_image);
        failTextView = (TextView) rootView.findViewById(R.id.wrong_fail_text);
        listView = (ListView) rootView.findViewById(R.id.wrong_list_view);
        return rootView;
    }

    @Override
    public void onStart() {
        // As in TrainingHistoryFragment, the login is checked on every start.
        if (Constant.isLogin) {
            // Stored questions are shown at once, before the network answers; a logged-out user
            // sees only the message and the table isn't read.
            showNotes();
            queryWrongQuestions();
        } else {
            showFail("你还没有登录呢...");
        }
        super.onStart();
    }

    /**
     * Finds the user's PracticeHistory rows answered wrongly, empties the table, then finds the
     * QuestionBank row of each and stores it; the list is shown again after each store.
     */
    private void queryWrongQuestions() {
        AVQuery<AVObject> query = AVQuery.getQuery("PracticeHistory");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        // The field is matched against the number 0.
        query.whereEqualTo("isCorrect", 0);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    // On a failed query the table and the shown list are left as they were.
                    Log.e("queryWrongQuestions", e.getMessage());
                    return;
                }
                // The table holds only the logged-in user's questions: it is emptied before they
                // are stored again.
                if (getActivity() == null) {
                    return;
                }
                // Each DBManager here is opened for a single call and closed right after it;
                // queryQuestion and showNotes do the same.
                DBManager dbManager = new DBManager(getActivity());
                dbManager.clear();
                dbManager.closeDB();
                // Right after clearing, the table is empty, so this shows the 还没有错题 message until
                // the first question is stored. If list is empty, the message stays.
                showNotes();
                List<String> questionIds = new ArrayList<String>();
                for (AVObject history : list) {
                    String questionId = history.getString("questionId");
                    // Repeated wrong answers to one question are fetched once: for ids A, B, A,
                    // two queries run.
                    if (!questionIds.contains(questionId)) {
                        questionIds.add(questionId);
                        // The queries run in parallel, so their answers can arrive in any order.
                        queryQuestion(questionId);
                    }
                }
            }
        });
    }

    private void queryQuestion(String questionId) {
        AVQuery<AVObject> query = new AVQuery<AVObject>("QuestionBank");
        // objectId picks out at most one question, and the whole result list is handed to add.
        query.whereEqualTo("objectId", questionId);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // The answer may come after the fragment has left its activity.
                if (e == null && getActivity() != null) {
                    DBManager dbManager = new DBManager(getActivity());
                    dbManager.add(list);
                    dbManager.closeDB();
                    // Every arrival redraws the list with a new adapter built from the whole
                    // table.
                    showNotes();
                }
            }
        });
    }

    /**
     * Lists the stored questions: title, answer and knowledge point.
     */
    private void showNotes() {
        // Callers make sure the fragment still has its activity, since both DBManager and
        // SimpleAdapter are given it.
        DBManager dbManager = new DBManager(getActivity());
        List<Question> questions = dbManager.query();
        dbManager.closeDB();
        if (questions.isEmpty()) {
            showFail("你还没有错题呢...");
            return;
        }
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        for (Question question : questions) {
            // The map keys must match the from array passed to SimpleAdapter below, which binds
            // each key to its text view.
            HashMap<String, String> hs = new HashMap<String, String>();
            hs.put("title", question.getTitle());
            hs.put("answer", "答案：" + question.getAnswer());
            hs.put("knowlege", "知识点：" + question.getKnowlege());
            data.add(hs);
        }
        listView.setAdapter(new SimpleAdapter(getActivity(), data, R.layout.item_wrong_question,
                new String[] { "title", "answer", "knowlege" },
                new int[] { R.id.item_wrong_title, R.id.item_wrong_answer, R.id.item_wrong_knowlege }));
        // The fail views are hidden only once there is at least one question to show.
        failImageView.setVisibility(View.GONE);
        failTextView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showFail(String text) {
        failImageView.setVisibility(View.VISIBLE);
        failTextView.setVisibility(View.VISIBLE);
        // The image is set on each call, so the same view shows ic_fail whichever message is
        // given.
        failImageView.setImageResource(R.drawable.ic_fail);
        listView.setVisibility(View.GONE);
        failTextView.setText(text);
    }
}
