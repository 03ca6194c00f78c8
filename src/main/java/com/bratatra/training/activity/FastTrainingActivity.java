/*
 * Runs one practice session for a question category: onCreate asks the backend for up to ten
 * questions of the intent's type that the current user has not yet answered correctly, and
 * initViewPager builds one pager page for each. While the pager scrolls, the shared widget fields
 * are pointed at the page in view, and single-choice pages get a grading listener. Picking an
 * option colours the options, shows the analysis, writes a PracticeHistory row and bumps the
 * question's counters. A correct pick moves to the next page. The session ends on the last page,
 * either after a correct pick or when a finger is lifted once the page is answered, and the
 * summary activity then opens with the totals.
 */
package com.bratatra.training.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.TrainingPagerAdapter;
import com.bratatra.training.util.Constant;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Acts as its own touch listener for the pager, so it can see lifted fingers on the last page; see
 * onTouch.
 */
public class FastTrainingActivity extends BaseActivity implements
		View.OnTouchListener {

	private final String TAG = FastTrainingActivity.class.getSimpleName();
	
	// 问题布局
	private EditText edit_question_answer;
	/**
	 * These widget fields point at one page at a time. initView binds them to each page it
	 * inflates, and onPageScrolled rebinds them to the page at the scrolled position.
	 */
	private TextView text_title;
	private LinearLayout linear_edit;
	private RadioGroup group_option;
	private RadioButton radiobutton_option_a, radiobutton_option_b,
			radiobutton_option_c, radiobutton_option_d;
	private FrameLayout framelayout;

	private TrainingPagerAdapter adapter;
	private List<View> listViews; // Tab页面列表
	/**
	 * Set from the query result in onCreate; being public and static, it outlives this activity
	 * instance.
	 */
	public static List<AVObject> questionList;// 问题列表
	private TextView textViewAnalysis, textAnswer, textTitle, textLabel;
	private ActionBar actionBar;
	private MaterialDialog mMaterialDialog = null;
	/**
	 * Index of the page last reported by onPageScrolled. The grading listener and onTouch treat it
	 * as the current page.
	 */
	private int viewPagerItem = 0;
	/**
	 * Letter of the latest single-choice pick. It stays null until the first pick of the session,
	 * and onTouch waits for that before it opens the summary.
	 */
	private String userAnswer = null;
	private ViewPager mViewPager;

	private int lastX = 0;
	/**
	 * Scratch holders for the counters read and incremented in updateAnswer.
	 */
	private Number answerCount, rightCount;
	/**
	 * qQuantity is the number of questions loaded and rightAnswer counts correct picks; both
	 * travel to the summary as double extras.
	 */
	private double correctNumb, qQuantity, rightAnswer;
	/**
	 * Set true on a correct pick just before updateAnswer, which resets it to false.
	 */
	private boolean isRight = false;
	/**
	 * 1 for the pick being recorded if it was correct, else 0; reset to 0 after each record.
	 */
	private int isCorrect = 0;
	private String type = null;
	private String name = null;
	private String id = null;
	/**
	 * Step between the previous and the new scroll position, e.g. 3 after 2 gives 1.
	 */
	int pagerIndex = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training);

		Constant.finishActivities.add(this);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		initSystemBar(container);

		final TextView text = (TextView) findViewById(R.id.textView);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnTouchListener(this);
		// type selects the category for both queries and is written into each history row; name
		// titles the action bar and is passed on to the summary.
		type = this.getIntent().getStringExtra("type");
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");

		actionBar = getActionBar();
		actionBar.show();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(name);

		AVQuery.clearAllCachedResults();
		// 查询当前用户正确的答题记录
		AVQuery<AVObject> innerQuery = AVQuery.getQuery("PracticeHistory");
		// Matches this user's PracticeHistory rows of this type that were answered correctly, up
		// to 10000 of them. Wrong picks are stored with isCorrect 0, so they do not match.
		innerQuery.whereEqualTo("userId", AVUser.getCurrentUser().getObjectId());
		innerQuery.whereEqualTo("type", type);
		innerQuery.whereEqualTo("isCorrect", 1);
		innerQuery.setLimit(10000);

		// 查询未刷到的题目
		AVQuery<AVObject> query4 = AVQuery.getQuery("QuestionBank");
		query4.whereEqualTo("type", type);
		// Keeps only questions whose objectId is not among the questionId values of those rows, so
		// a question answered correctly once is not served again; at most ten come back.
		query4.whereDoesNotMatchKeyInQuery("objectId", "questionId", innerQuery);
		query4.setLimit(10);
		query4.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				// An empty list shows a placeholder and sets up no pager, and qQuantity is then
				// left at 0. An error shows a different placeholder.
				if (e == null) {
					if (list.size() == 0) {
						text.setText("正在抓紧开发中......");
					} else {
						questionList = list;
						initViewPager(list, list.size());
						qQuantity = list.size();
					}
				} else {
					text.setText("Sorry，出错了......");
				}
			}
		});
	}

	/**
	 * Builds every page up front from the first size questions, hands them to the adapter, then
	 * installs the listener that does all per-page binding and grading.
	 */
	public void initViewPager(final List<AVObject> avObject, int size) {
		listViews = new ArrayList<View>(); // 初始化列表
		LayoutInflater mInflater = getLayoutInflater();
		for (int i = 0; i < size; i++) {
			listViews.add(initView(mInflater, i, avObject));
		}

		adapter = new TrainingPagerAdapter(listViews, this.getApplicationContext());
		mViewPager.setAdapter(adapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				if (pagerIndex == viewPagerItem - 1) {

				}
			}

			// Called repeatedly while a page moves, with the position of the leftmost page
			// showing. Everything below is redone on each call, including attaching a fresh
			// grading listener.
			@SuppressLint("NewApi")
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Title is the name, a line break and a 1-based counter, e.g. on the third of ten
				// pages it ends with 3/10.
				actionBar
						.setTitle(name
								+ "\n"
								+ (mViewPager.getCurrentItem() + 1)
								+ "/"
								+ listViews.size());

				pagerIndex = position - viewPagerItem;
				viewPagerItem = position;

				// Every scroll callback rebinds these shared fields to the page at position. The
				// listener below reads the fields, not the page, so it acts on whichever page was
				// scrolled to last.
				text_title = (TextView) listViews.get(position).findViewById(R.id.text_question_title);
				edit_question_answer = (EditText) listViews.get(position).findViewById(R.id.edit_question_answer);
				group_option = (RadioGroup) listViews.get(position).findViewById(R.id.group_option);
				linear_edit = (LinearLayout) listViews.get(position).findViewById(R.id.linear_edit);
				textLabel = (TextView) listViews.get(position).findViewById(R.id.textLabel);
				textViewAnalysis = (TextView) listViews.get(position).findViewById(R.id.textViewAnalysis);
				textAnswer = (TextView) listViews.get(position).findViewById(R.id.text_answer);
				textTitle = (TextView) listViews.get(position).findViewById(R.id.text_title);
				group_option.setEnabled(true);
				radiobutton_option_a = (RadioButton) listViews.get(position)
						.findViewById(R.id.radio_option_a);
				radiobutton_option_b = (RadioButton) listViews.get(position)
						.findViewById(R.id.radio_option_b);
				radiobutton_option_c = (RadioButton) listViews.get(position)
						.findViewById(R.id.radio_option_c);
				radiobutton_option_d = (RadioButton) listViews.get(position)
						.findViewById(R.id.radio_option_d);
				// questionType "1" is single choice and "2" is short answer; any other value gets
				// only the bindings above.
				if (avObject.get(position).getString("questionType").equals("1")) {
					// viewPagerItem equals position here, since it was just assigned above.
					text_title.setText("【单选】"+ avObject.get(viewPagerItem).getString("questionTitle"));
					edit_question_answer.setVisibility(View.GONE);
					
					radiobutton_option_a.setText("A."+ avObject.get(position).getString("optionA"));
					radiobutton_option_b.setText("B."+ avObject.get(position).getString("optionB"));
					radiobutton_option_c.setText("C."+ avObject.get(position).getString("optionC"));
					radiobutton_option_d.setText("D."+ avObject.get(position).getString("optionD"));
					textLabel.setText(avObject.get(position).getString("label"));

					// Stored answer with all whitespace removed, e.g. " B " becomes "B", so it can
					// be compared with the picked letter.
					final String strAnswer = avObject.get(viewPagerItem).getString("answer").replaceAll("\\s*", "");
					group_option.setEnabled(false);
					// The grading listener is attached only here, never in initView, and each
					// scroll callback for this page replaces the one set before.
					group_option.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@SuppressLint("ResourceAsColor")
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Disabling all four buttons stops further picks on this page once one
							// option is chosen.
							radiobutton_option_a.setEnabled(false);
							radiobutton_option_b.setEnabled(false);
							radiobutton_option_c.setEnabled(false);
							radiobutton_option_d.setEnabled(false);
							textAnswer.setText("正确答案是:" + strAnswer);
							// The picked option turns blue and adds 1 to rightAnswer if it
							// matches; otherwise it turns red and gets the wrong-answer icon.
							switch (checkedId) {
							case R.id.radio_option_a:
								userAnswer = "A";
								if (strAnswer.equals(userAnswer)) {
									radiobutton_option_a.setTextColor(Color.BLUE);
									radiobutton_option_a.setChecked(true);
									rightAnswer = rightAnswer + 1;
								} else {
									radiobutton_option_a.setTextColor(Color.RED);
									Drawable myImage = getResources().getDrawable(R.drawable.ic_radio_button_wrong);
									radiobutton_option_a.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null);
								}
								break;
							case R.id.radio_option_b:
								userAnswer = "B";
								if (strAnswer.equals(userAnswer)) {
									radiobutton_option_b.setTextColor(Color.BLUE);
									radiobutton_option_b.setChecked(true);
									rightAnswer = rightAnswer + 1;
								} else {
									radiobutton_option_b.setTextColor(Color.RED);
									Drawable myImage = getResources().getDrawable(R.drawable.ic_radio_button_wrong);
									radiobutton_option_b.setCompoundDrawablesWithIntrinsicBounds(null,null, myImage, null);
								}
								break;
							case R.id.radio_option_c:
								userAnswer = "C";
								if (strAnswer.equals(userAnswer)) {
									radiobutton_option_c.setTextColor(Color.BLUE);
									radiobutton_option_c.setChecked(true);
									rightAnswer = rightAnswer + 1;
								} else {
									radiobutton_option_c.setTextColor(Color.RED);
									Drawable myImage = getResources().getDrawable(R.drawable.ic_radio_button_wrong);
									radiobutton_option_c.setCompoundDrawablesWithIntrinsicBounds(null, null, myImage, null);
								}
								break;
							case R.id.radio_option_d:
								userAnswer = "D";
								if (strAnswer.equals(userAnswer)) {
									radiobutton_option_d.setTextColor(Color.BLUE);
									radiobutton_option_d.setChecked(true);
									rightAnswer = rightAnswer + 1;
								} else {
									radiobutton_option_d.setTextColor(Color.RED);
									Drawable myImage = getResources().getDrawable(R.drawable.ic_radio_button_wrong);
									radiobutton_option_d.setCompoundDrawablesWithIntrinsicBounds(null, null,myImage, null);
								}
								break;
							}

							// The correct option is then marked blue with the checked icon
							// whatever was picked, so a right pick is styled twice.
							Drawable checkImage = getResources().getDrawable(R.drawable.ic_radio_button_checked);
							if (strAnswer.equals("A")) {
								radiobutton_option_a.setTextColor(Color.BLUE);
								radiobutton_option_a.setCompoundDrawablesWithIntrinsicBounds(null, null, checkImage, null);
							}
							if (strAnswer.equals("B")) {
								radiobutton_option_b.setTextColor(Color.BLUE);
								radiobutton_option_b.setCompoundDrawablesWithIntrinsicBounds(null, null, checkImage, null);
							}
							if (strAnswer.equals("C")) {
								radiobutton_option_c.setTextColor(Color.BLUE);
								radiobutton_option_c.setCompoundDrawablesWithIntrinsicBounds(null, null, checkImage, null);
							}
							if (strAnswer.equals("D")) {
								radiobutton_option_d.setTextColor(Color.BLUE);
								radiobutton_option_d.setCompoundDrawablesWithIntrinsicBounds(null, null, checkImage, null);
							}
							textTitle.setText("问题解析:");
							textViewAnalysis.setText(avObject.get(viewPagerItem).getString("Interpretation"));
							textViewAnalysis.setVisibility(View.VISIBLE);
							// Grading compares the stored answer, its whitespace stripped, with the
							// chosen letter.
							if (avObject.get(viewPagerItem).getString("answer") != null) {
								// A correct pick advances the pager at once; a wrong pick leaves
								// the pager where it is.
								if (strAnswer.equals(userAnswer)) {
									isCorrect = 1;
									mViewPager.setCurrentItem(viewPagerItem + 1);
									// On the last page there is no next page, so after 500 ms the
									// summary opens and this activity finishes. For example, ten
									// questions with seven right send qQuantity 10.0 and
									// rightAnswer 7.0.
									if (viewPagerItem == listViews.size() - 1) {
										mViewPager.postDelayed(new Runnable() {
											@Override
											public void run() {
												Intent intent = new Intent( getApplicationContext(), TrainingOverActivity.class);
												intent.putExtra("qQuantity", qQuantity);
												intent.putExtra("rightAnswer", rightAnswer);
												intent.putExtra("type", type);
												intent.putExtra("name", name);
												intent.putExtra("come", 1);
												startActivity(intent);
												finish();
											}
										}, 500);
									}
									isRight = true;
								}
								// Each pick with a stored answer is recorded, right or wrong.
								// isCorrect is cleared afterwards so the next pick starts as
								// wrong.
								updateHistory(avObject.get(viewPagerItem),isCorrect, userAnswer);
								updateAnswer(avObject.get(viewPagerItem).getObjectId(),isRight);
								isCorrect = 0;
							}
						};
					});
				} else if (avObject.get(position).getString("questionType").equals("2")) {
					// Short-answer pages show the stored answer in the edit box and hide the
					// options, and no grading listener is attached to them.
					text_title.setText("【简答】"+ avObject.get(position).getString("questionTitle"));
					edit_question_answer.setVisibility(View.VISIBLE);
					linear_edit.setVisibility(View.VISIBLE);
					group_option.setVisibility(View.GONE);
					edit_question_answer.setText(avObject.get(position).getString("answer"));
				}
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text_title.getText());
				text_title.setText(spanBuilder);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void openContextMenu(View view) {
		super.openContextMenu(view);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The prompt decides; BaseActivity would finish at once.
			backup();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	int eventMove;

	/**
	 * Returning false leaves every event to the pager, so swiping still works while this listener
	 * watches for a lifted finger.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastX = (int) event.getX();
			System.out.println("event.getAction()" + event.getAction());
		}
			break;
		case MotionEvent.ACTION_UP: {
			eventMove = (int) event.getX();
			if (userAnswer != null) {
				// Lifting a finger on the last page opens the summary once its question is answered,
				// or at once on a short-answer page, which takes no answer. userAnswer is non-null
				// once any question in the session was answered. group_option is rebound together
				// with viewPagerItem, so it is the last page's here.
				if (viewPagerItem == listViews.size() - 1 && (group_option.getVisibility() == View.GONE
						|| group_option.getCheckedRadioButtonId() != -1)) {
					Intent intent = new Intent(getApplicationContext(), TrainingOverActivity.class);
					intent.putExtra("qQuantity", qQuantity);
					intent.putExtra("rightAnswer", rightAnswer);
					intent.putExtra("type", type);
					intent.putExtra("name", name);
					intent.putExtra("come", 1);
					startActivity(intent);
					finish();
				}
			}
		}
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the page index is kept, stored as a long and cast back on restore. The questions
		// are not saved; onCreate fetches them again.
		outState.putLong("viewPagerItem", viewPagerItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and only updates the field; the pager is not moved to this index.
		viewPagerItem = (int) savedInstanceState.getLong("viewPagerItem");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Inflates one page without a parent and fills its title and options from the question at
	 * position. It also points the shared widget fields at this page, so after initViewPager they
	 * refer to the last page built until a scroll callback rebinds them.
	 */
	public View initView(LayoutInflater layoutInflater, int position,
			List<AVObject> avObject) {
		View view = layoutInflater.inflate(R.layout.pager_training, null);
		text_title = (TextView) view.findViewById(R.id.text_question_title);
		edit_question_answer = (EditText) view.findViewById(R.id.edit_question_answer);
		group_option = (RadioGroup) view.findViewById(R.id.group_option);
		linear_edit = (LinearLayout) view.findViewById(R.id.linear_edit);
		textLabel = (TextView) view.findViewById(R.id.textLabel);
		textViewAnalysis = (TextView) view.findViewById(R.id.textViewAnalysis);
		textAnswer = (TextView) view.findViewById(R.id.text_answer);
		textTitle = (TextView) view.findViewById(R.id.text_title);
		radiobutton_option_a = (RadioButton) view.findViewById(R.id.radio_option_a);
		radiobutton_option_b = (RadioButton) view.findViewById(R.id.radio_option_b);
		radiobutton_option_c = (RadioButton) view.findViewById(R.id.radio_option_c);
		radiobutton_option_d = (RadioButton) view.findViewById(R.id.radio_option_d);

		// Only types "1" and "2" are filled. Grading for single-choice pages is wired later, in
		// onPageScrolled.
		if (avObject.get(position).getString("questionType").equals("1")) {
			text_title.setText("【单选】"+ avObject.get(position).getString("questionTitle"));
			edit_question_answer.setVisibility(View.GONE);
			radiobutton_option_a.setText("A."+ avObject.get(position).getString("optionA"));
			radiobutton_option_b.setText("B."+ avObject.get(position).getString("optionB"));
			radiobutton_option_c.setText("C."+ avObject.get(position).getString("optionC"));
			radiobutton_option_d.setText("D."+ avObject.get(position).getString("optionD"));
			textLabel.setText(avObject.get(position).getString("label"));
		} else if (avObject.get(position).getString("questionType").equals("2")) {
			text_title.setText("【简答】"+ avObject.get(position).getString("questionTitle"));
			edit_question_answer.setVisibility(View.VISIBLE);
			linear_edit.setVisibility(View.VISIBLE);
			group_option.setVisibility(View.GONE);
			edit_question_answer.setText(avObject.get(position).getString("answer"));
		}
		return view;
	}

	/**
	 * Fetches the question by id and adds 1 to answerCount, and to rightCount only for a right
	 * answer, then saves it. For example, counts 4 and 2 become 5 and 3 after a right answer, or 5
	 * and 2 after a wrong one. The read and the save are separate requests, and a failed read
	 * writes nothing.
	 */
	private void updateAnswer(String objectId, final boolean isAnswerRight) {
		AVQuery<AVObject> avQuery = new AVQuery<AVObject>("QuestionBank");
		avQuery.whereEqualTo("objectId", objectId);
		avQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					answerCount = list.get(0).getNumber("answerCount");
					rightCount = list.get(0).getNumber("rightCount");
					answerCount = answerCount.intValue() + 1;
					rightCount = rightCount.intValue() + 1;
					list.get(0).put("answerCount", answerCount);
					if (isAnswerRight) {
						list.get(0).put("rightCount", rightCount);
					}
					// Save failures are only logged; the session goes on either way.
					list.get(0).saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								Log.i("upload Count", "OK");
							} else {
								Log.e("upload Count", e.getCode() + ">>>>" + e.getMessage());
							}
						}
					});
				}
			}
		});
		// Runs as soon as the query is started, not when it returns. The callback reads the
		// isAnswerRight parameter, so this reset does not change its result.
		this.isRight = false;
	}

	/**
	 * 保存答题历史
	 */
	public void updateHistory(AVObject avObject, int isCorrect,String userAnswer) {
		Log.i("save", "" + userAnswer);
		// Adds a new row for every pick rather than updating an earlier one. The rows with
		// isCorrect 1 are what onCreate's inner query uses to skip questions in later sessions,
		// and save failures are only logged.
		AVObject practiceHistory = new AVObject("PracticeHistory");
		practiceHistory.put("questionId", avObject.getObjectId());
		practiceHistory.put("userId", AVUser.getCurrentUser().getObjectId());
		practiceHistory.put("type", type);
		practiceHistory.put("question", avObject);
		practiceHistory.put("isCorrect", isCorrect);
		practiceHistory.put("user", AVUser.getCurrentUser());
		practiceHistory.put("userAnswer", userAnswer);
		practiceHistory.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Log.i("save", "save practice history ok");
				}else {
					Log.i("save exception", e.getMessage());
				}
			}
		});
	}

	/**
	 * 返回提示
	 */
	private void backup() {
		// Confirming leaves the training; cancelling only dismisses the dialog.
		mMaterialDialog = new MaterialDialog(this)
				.setTitle("提示")
				.setMessage("退出将不会保存你的答题记录？")
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing before finish closes the dialog, and confirming then ends the
						// session without opening the summary.
						mMaterialDialog.dismiss();
						finish();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				});
		mMaterialDialog.show();
	}
}
