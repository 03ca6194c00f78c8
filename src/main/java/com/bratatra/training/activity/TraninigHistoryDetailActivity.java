/*
 * Shows a past training session read-only, one page per answered question, marking the correct
 * option and any wrong choice the user made. onCreate reads the session id from the intent and
 * starts a chain of background queries: the TimeAxis session gives its answerRecords, each record
 * is matched to the current user's PracticeHistory entry, and each entry's question is fetched
 * from QuestionBank. The callbacks share the index and count counters and the trainingData list,
 * and initViewPagerOnceAllReturned builds the pages only when the counters meet. A failed query
 * goes to loadFailed, which hides the progress wheel and shows a message.
 */
package com.bratatra.training.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.TrainingPagerAdapter;
import com.bratatra.training.view.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TraninigHistoryDetailActivity extends BaseActivity {

	private final String TAG = "FastTrainingActivity";
	private ViewPager mViewPager;
	private int viewPagerItem = 0;
	private int pagerIndex = 0;
	private int lastX = 0;
	private double correctNumb = 0;
	private double qQuantity = 0;
	private double rightAnswer = 0;
	private boolean isRight = false;
	private String userAnswer = null;
	private String type = null;
	private EditText edit_question_answer;
	
	
	private ProgressWheel progressWheel;
	private String name = null;
	private String id = null;
	
	/**
	 * Counts QuestionBank lookups that have finished. Pages are built only once this reaches
	 * count, that is once every lookup has returned.
	 */
	private int index = 0;//计数器，当等于count的时候再去设置数据
	/**
	 * Counts the pages awaited: one per answer record, less each record whose PracticeHistory
	 * lookup found no match.
	 */
	private int count = 0;
	
	private List<HashMap<String, AVObject>> trainingData = new ArrayList<HashMap<String, AVObject>>();

	public static List<AVObject> questionList;
	private TrainingPagerAdapter adapter;
	private List<View> listViews;
	private RadioGroup group_option;
	private RadioButton radiobutton_option_b;
	private LinearLayout linear_edit;
	private FrameLayout framelayout;
	private TextView text_title;
	private RadioButton radiobutton_option_c;
	private RadioButton radiobutton_option_a;

	private TextView textLabel;
	private TextView textViewAnalysis;
	private TextView textAnswer;

	private TextView textTitle;

	private RadioButton radiobutton_option_d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_detail);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		initSystemBar(container);
		progressWheel = (ProgressWheel)findViewById(R.id.progress_wheel);	
		// Stays visible until the pages are built or a lookup fails.
		progressWheel.setVisibility(View.VISIBLE);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		// The session to show arrives as the "id" intent extra, which is the TimeAxis objectId.
		String objectId = getIntent().getStringExtra("id");
		queryTrainingDetail(objectId);
	}

	private void queryTrainingDetail(String id) {

		AVQuery<AVObject> query = new AVQuery<AVObject>("TimeAxis");
		query.whereEqualTo("objectId", id);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					// Only the first TimeAxis match is read. Its "answerRecords" field holds the
					// question objects answered in that session.
					List<AVObject> objectList = (ArrayList<AVObject>) list.get(0).get("answerRecords");
					
					Log.e("queryTrainingDetail",list.toString());
					
					// count is set to the full total before any PracticeHistory lookup starts, so
					// no callback can see a partial total. An empty record list starts no lookups,
					// so nothing here reaches initViewPagerOnceAllReturned.
					count = objectList.size();
					for (int i = 0; i < objectList.size(); i++) {
						AVObject questionObj = objectList.get(i);
						AVQuery<AVObject> avQuery = new AVQuery<AVObject>("PracticeHistory");
						avQuery.whereEqualTo("question", questionObj);
						// Restricting by the current user makes the history entry the logged-in
						// user's own answer to that question.
						avQuery.whereEqualTo("user", AVUser.getCurrentUser());
						avQuery.findInBackground(new FindCallback<AVObject>() {

							@Override
							public void done(List<AVObject> list2, AVException e) {
								if (e == null) {
									
									Log.e("questionObj",list2.toString());
									
									// Only the first PracticeHistory match is used. A question
									// with no match gets no page and is taken off count.
									AVObject historyObj = list2.isEmpty() ? null : list2.get(0);
									if (historyObj != null) {
										queryQuestion(historyObj);
									} else {
										count--;
										initViewPagerOnceAllReturned();
									}
								} else {
									Log.e("queryTrainingDetail2", e.getMessage());
									loadFailed();
								}
							}
						});
					}
				} else {
					Log.e("queryTrainingDetail1", e.getMessage());
					loadFailed();
				}
			}
		});
	}
	
	private void queryQuestion(final AVObject object){
		
		// The history entry's "question" pointer gives only the objectId, so the full question row
		// is fetched again from QuestionBank.
		AVObject questionObject = (AVObject) object.get("question");
		AVQuery<AVObject> avQuery = new AVQuery<AVObject>("QuestionBank");
		avQuery.whereEqualTo("objectId", questionObject.getObjectId());
		avQuery.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					// index grows only on success, so a failed lookup never lets index reach
					// count. Entries are appended in the order responses arrive, which need not
					// match the order of answerRecords.
					index++;
					HashMap<String, AVObject> hs = new HashMap<String, AVObject>();
					// Each page entry pairs the user's history row under "historyobj" with the
					// question row under "questionObj"; initView reads both keys.
					hs.put("historyobj", object);
					hs.put("questionObj", list.get(0));
					trainingData.add(hs);
					
					initViewPagerOnceAllReturned();
				} else {
					Log.e("queryQuestion", "error---->" + e.getMessage());
					loadFailed();
				}
			}
			
		});
	}

	/**
	 * count only falls to index once every PracticeHistory lookup has returned, so the pages are
	 * built once, from every entry; a session with none of the user's answers says so instead.
	 */
	private void initViewPagerOnceAllReturned() {
		if (index >= count) {
			// For example, with 3 records where one has no history match, count drops to 2 and the
			// pages are built when the second QuestionBank result arrives.
			initViewPager(trainingData, trainingData.size());
			progressWheel.setVisibility(View.GONE);
			if (trainingData.isEmpty()) {
				Toast.makeText(getApplicationContext(), "你还没有做题呢...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Hides the spinner and says the load failed, once however many lookups fail. A failed lookup
	 * is never counted off, so no pages follow.
	 */
	private void loadFailed() {
		// The visibility check lets only the first failure show the toast; later failures find the
		// wheel already gone.
		if (progressWheel.getVisibility() == View.VISIBLE) {
			progressWheel.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "加载失败......", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one page per entry for the first size entries and hands the finished list of pages to
	 * TrainingPagerAdapter. Every page is inflated up front rather than when it is shown.
	 */
	public void initViewPager(List<HashMap<String, AVObject>> avObject, int size) {
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		for (int i = 0; i < size; i++) {
			listViews.add(initView(mInflater, i, avObject));
		}

		adapter = new TrainingPagerAdapter(listViews, getApplicationContext());
		mViewPager.setAdapter(adapter);
	}

	public View initView(LayoutInflater mInflater, int position,
			List<HashMap<String, AVObject>> avObject) {
		// Each call inflates a new page and points the shared view fields at that page's widgets,
		// so the fields always refer to the page built most recently.
		View view = mInflater.inflate(R.layout.pager_training, null);
		text_title = (TextView) view.findViewById(R.id.text_question_title);
		edit_question_answer = (EditText) view.findViewById(R.id.edit_question_answer);
		group_option = (RadioGroup) view.findViewById(R.id.group_option);
		linear_edit = (LinearLayout) view.findViewById(R.id.linear_edit);
		textLabel = (TextView)view.findViewById(R.id.textLabel);
		textViewAnalysis = (TextView) view.findViewById(R.id.textViewAnalysis);
		textAnswer = (TextView) view.findViewById(R.id.text_answer);
		textTitle = (TextView) view.findViewById(R.id.text_title);
		radiobutton_option_a = (RadioButton) view
				.findViewById(R.id.radio_option_a);
		radiobutton_option_b = (RadioButton) view
				.findViewById(R.id.radio_option_b);
		radiobutton_option_c = (RadioButton) view
				.findViewById(R.id.radio_option_c);
		radiobutton_option_d = (RadioButton) view
				.findViewById(R.id.radio_option_d);
		// The options are disabled so the history page can only be viewed, not answered again.
		radiobutton_option_a.setEnabled(false);
		radiobutton_option_b.setEnabled(false);
		radiobutton_option_c.setEnabled(false);
		radiobutton_option_d.setEnabled(false);
			// Only questions whose questionType is "1" (single choice) get filled in. A page for
			// any other type is returned as inflated, with no text.
			if (avObject.get(position).get("questionObj").getString(
					"questionType").equals("1")) {
				text_title.setText("【单选】"
						+ avObject.get(position).get("questionObj")
								.getString("questionTitle"));
				edit_question_answer.setVisibility(View.GONE);
				radiobutton_option_a.setText("A."
						+ avObject.get(position).get("questionObj").getString(
								"optionA"));
				radiobutton_option_b.setText("B."
						+ avObject.get(position).get("questionObj").getString(
								"optionB"));
				radiobutton_option_c.setText("C."
						+ avObject.get(position).get("questionObj").getString(
								"optionC"));
				radiobutton_option_d.setText("D."
						+ avObject.get(position).get("questionObj").getString(
								"optionD"));
				textLabel.setText(avObject.get(position).get("questionObj").getString("label"));
				// Prefixing "" turns a missing value into the text "null", so the equalsIgnoreCase
				// calls below never run on a null receiver.
				String strAnswer = "" + avObject.get(position).get("questionObj").getString("answer");
				userAnswer = "" + avObject.get(position).get("historyobj").getString("userAnswer");
				
				// The correct option is tinted light blue and given the checked icon. The
				// comparison ignores case, so "a" and "A" both mark option A.
				if(strAnswer.equalsIgnoreCase("A")){
					radiobutton_option_a.setTextColor(getResources().getColor(R.color.light_blue));
					Resources res = getResources(); 
					Drawable myImage = res.getDrawable(R.drawable.ic_radio_button_checked);
					radiobutton_option_a.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null); 
				}else if(strAnswer.equalsIgnoreCase("B")){
					radiobutton_option_b.setTextColor(getResources().getColor(R.color.light_blue));
					Resources res = getResources(); 
					Drawable myImage = res.getDrawable(R.drawable.ic_radio_button_checked);
					radiobutton_option_b.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null); 
				}else if(strAnswer.equalsIgnoreCase("C")){
					radiobutton_option_c.setTextColor(getResources().getColor(R.color.light_blue));
					Resources res = getResources(); 
					Drawable myImage = res.getDrawable(R.drawable.ic_radio_button_checked);
					radiobutton_option_c.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null); 
				}else if(strAnswer.equalsIgnoreCase("D")){
					radiobutton_option_d.setTextColor(getResources().getColor(R.color.light_blue));
					Resources res = getResources(); 
					Drawable myImage = res.getDrawable(R.drawable.ic_radio_button_checked);
					radiobutton_option_d.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null); 
				}
				// The user's own option is marked only when it differs from the correct answer.
				// For example, answer "B" and userAnswer "d" give B in blue with the checked icon
				// and D in red with the wrong icon, while a match leaves only the blue marking.
				if(!strAnswer.equalsIgnoreCase(userAnswer)){
					if(userAnswer.equalsIgnoreCase("A")){
						radiobutton_option_a.setTextColor(getResources().getColor(R.color.red));
						Resources res = getResources(); 
						Drawable myImage = res.getDrawable(R.drawable.ic_radio_button_wrong);
						radiobutton_option_a.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null); 
					}else if(userAnswer.equalsIgnoreCase("B")){
						radiobutton_option_b.setTextColor(getResources().getColor(R.color.red));
						Resources res = getResources(); 
						Drawable myImage = res.getDrawable(R.drawable.ic_radio_button_wrong);
						radiobutton_option_b.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null); 
					}else if(userAnswer.equalsIgnoreCase("C")){
						radiobutton_option_c.setTextColor(getResources().getColor(R.color.red));
						Resources res = getResources(); 
						Drawable myImage = res.getDrawable(R.drawable.ic_radio_button_wrong);
						radiobutton_option_c.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null); 
					}else if(userAnswer.equalsIgnoreCase("D")){
						radiobutton_option_d.setTextColor(getResources().getColor(R.color.red));
						Resources res = getResources(); 
						Drawable myImage = res.getDrawable(R.drawable.ic_radio_button_wrong);
						radiobutton_option_d.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null); 
					}
				}
				Log.d("strAnswer", userAnswer);
				// A missing userAnswer arrives here as the text "null" because of the
				// concatenation above, and this test catches it, so the page says the question was
				// not answered.
				if (userAnswer.equals(null) || userAnswer.equals("null") || userAnswer == null) {
					textAnswer.setText("正确答案：" + strAnswer + "\n"
							+ "这道题你没有作答哦！！！");
				} else {
					textAnswer.setText("正确答案：" + strAnswer + "\n" + "你选择的是：" + userAnswer);
				}
				// userAnswer is a field shared by every page, so it is cleared once this page has
				// finished using it.
				userAnswer = null;
				textTitle.setText("问题解析：");
				textTitle.setTextColor(getResources().getColor(R.color.light_blue));
				textViewAnalysis.setText(avObject.get(position).get("questionObj").getString("Interpretation"));
			}
		return view;
	}
}
