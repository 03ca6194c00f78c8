/*
 * Runs a practice round for one question type. onCreate asks the backend for up to ten
 * QuestionBank rows of the type passed in the intent, leaving out any the current user already has
 * a PracticeHistory record for, and hands them to initViewPager. initViewPager builds one page per
 * question through initView. On every scroll callback it rebinds the shared view fields to the
 * page at that position and installs an answer listener for single-choice questions. A correct
 * answer is saved as PracticeHistory and advances the pager; finishing the last page opens
 * TrainingOverActivity with the question count and the correct count.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

import java.util.ArrayList;
import java.util.List;

public class FastTrainingActivity extends Activity implements View.OnTouchListener {
	private final String TAG = FastTrainingActivity.class.getSimpleName();
	private ActionBar actionBar;
	private ViewPager mViewPager;
	private List<View> listViews;
	private TrainingPagerAdapter adapter;
	private TextView text_title;// 题目的标题的textview
	private EditText edit_question_answer;// 题目是简答题的时候显示edittext

	private RadioGroup group_option;// 题目是选择题的时候显示选项
	private LinearLayout linear_edit;// 题目是简答题的时候显示的Linearlayout
	private TextView textLabel;

	private RadioButton radiobutton_option_a;
	private RadioButton radiobutton_option_b;
	private RadioButton radiobutton_option_c;
	private RadioButton radiobutton_option_d;

	/**
	 * Position of the page last reported by onPageScrolled. The answer listener and onTouch read
	 * it to find the current question and to tell whether it is the last one.
	 */
	private int viewPagerItem = 0;
	/**
	 * Step between the new and the previous scroll position. For example, previous 2 and new 3
	 * gives 1.
	 */
	private int index = 0;
	/**
	 * Set by onTouch: the x of the last finger-down is stored here, and the x of the last
	 * finger-up goes into eventMove.
	 */
	private int lastX = 0;
	int eventMove;

	private double correctNumb = 0;
	/**
	 * Number of questions loaded for this round. It and rightAnswer are doubles, so both reach
	 * TrainingOverActivity as double extras.
	 */
	private double qQuantity = 0;
	/**
	 * Count of correct single-choice answers in this round. It only grows; nothing resets it while
	 * the activity lives.
	 */
	private double rightAnswer = 0;

	/**
	 * Letter (A–D) of the most recently chosen option. It stays null until the first choice, which
	 * onTouch relies on.
	 */
	private String userAnswer = null;
	private TextView textViewAnalysis;
	private TextView textAnswer;
	private TextView textTitle;

	/**
	 * Loaded from assets inside onPageScrolled, so it is still null while initView builds the
	 * pages.
	 */
	Typeface face;

	/**
	 * Question type from the intent. It filters both queries and is written into each saved
	 * PracticeHistory record.
	 */
	private String type = null;
	private String name = null;
	private String id = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training);
		actionBar = this.getActionBar();
		actionBar.show();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// Status text that shows the empty-result or error message when no pages are built.
		final TextView text = (TextView) findViewById(R.id.textView);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Lets onTouch end the round on a finger-up once the last page has been answered.
		mViewPager.setOnTouchListener(this);

		type = this.getIntent().getStringExtra("type");
		name = this.getIntent().getStringExtra("name");
		id = this.getIntent().getStringExtra("id");
		actionBar.setTitle(name);

		// Cached query results are cleared before the two queries below are built.
		AVQuery.clearAllCachedResults();
		AVQuery<AVObject> innerQuery = AVQuery.getQuery("PracticeHistory");

		// 查找当前登录用户userId所对应的记录
		innerQuery.whereEqualTo("userId", AVUser.getCurrentUser().getObjectId());
		innerQuery.whereEqualTo("type", type);
		// The subquery may match up to 10000 history rows, so the exclusion below covers that many
		// answered questions.
		innerQuery.setLimit(10000);

		// This run only logs the answered question ids. The filtering below does not wait for it,
		// because innerQuery itself is handed over as a subquery.
		innerQuery.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// Returns early when no list comes back, so a failed lookup only skips the
				// logging.
				if (avObjects == null) {
					return;
				}
				for (int i = 0; i < avObjects.size(); i++) {
					Log.i(TAG, avObjects.get(i).get("questionId").toString());
				}
			}
		});

		AVQuery<AVObject> query01 = AVQuery.getQuery("QuestionBank");
		query01.whereEqualTo("type", type);
		// 去除练习过得题目
		query01.whereDoesNotMatchKeyInQuery("objectId", "questionId",
				innerQuery);
		// At most ten unanswered questions make up one round.
		query01.setLimit(10);

		query01.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObject, AVException e) {
				// There are three outcomes: an error shows the sorry text, an empty list shows the
				// in-development text, and otherwise the pager is built.
				if (e == null) {
					if (avObject.size() == 0) {
						text.setText("正在抓紧开发中......");
					} else {
						initViewPager(avObject, avObject.size());
						// For example, 7 rows give 7 pages and qQuantity 7.0.
						qQuantity = avObject.size();
					}

				} else {
					text.setText("Sorry，出错了......");
				}

			}
		});
	}

	/**
	 * 初始化ViewPager
	 * 
	 * @param avObject
	 * @param size
	 */
	public void initViewPager(final List<AVObject> avObject, int size) {

		// Pages are added in the order of avObject, so a pager position doubles as an index into
		// the question list.
		listViews = new ArrayList<View>();

		LayoutInflater mInflater = getLayoutInflater();
		for (int i = 0; i < size; i++) {
			listViews.add(initView(mInflater, i, avObject));
		}

		adapter = new TrainingPagerAdapter(listViews, getApplicationContext());

		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@SuppressLint("NewApi")
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The title shows the round name above the page counter. For example, current item
				// 2 of 10 pages gives "name\n3/10".
				actionBar
						.setTitle(name + "\n" + (mViewPager.getCurrentItem() + 1)
								+ "/" + listViews.size());
				
				face = Typeface.createFromAsset(getAssets(), "roboto.TTF");
				index = position - viewPagerItem;
				viewPagerItem = position;

				// Every view field is pointed at the page at the scrolled position. All code after
				// this, including the answer listener installed below, works on that page.
				text_title = (TextView) listViews.get(position).findViewById(
						R.id.text_question_title);
				edit_question_answer = (EditText) listViews.get(position)
						.findViewById(R.id.edit_question_answer);
				group_option = (RadioGroup) listViews.get(position)
						.findViewById(R.id.group_option);
				
				linear_edit = (LinearLayout) listViews.get(position)
						.findViewById(R.id.linear_edit);
				textLabel = (TextView) listViews.get(position).findViewById(
						R.id.textLabel);

				textViewAnalysis = (TextView) listViews.get(position)
						.findViewById(R.id.textViewAnalysis);

				textAnswer = (TextView) listViews.get(position).findViewById(
						R.id.text_answer);

				textTitle = (TextView) listViews.get(position).findViewById(
						R.id.text_title);

				group_option.setEnabled(true);
				radiobutton_option_a = (RadioButton) listViews.get(position)
						.findViewById(R.id.radio_option_a);
				radiobutton_option_b = (RadioButton) listViews.get(position)
						.findViewById(R.id.radio_option_b);
				radiobutton_option_c = (RadioButton) listViews.get(position)
						.findViewById(R.id.radio_option_c);
				radiobutton_option_d = (RadioButton) listViews.get(position)
						.findViewById(R.id.radio_option_d);

				// Single-choice questions are re-filled here and get their answer listener. Type
				// "2" is only re-filled. Any other type gets neither.
				if (avObject.get(position).getString("questionType").equals("1")) {

					text_title.setTypeface(face);
					text_title.setText("【单选】"
							+ avObject.get(viewPagerItem).getString(
									"questionTitle"));
					edit_question_answer.setVisibility(View.GONE);

					radiobutton_option_a.setTypeface(face);
					radiobutton_option_b.setTypeface(face);
					radiobutton_option_c.setTypeface(face);
					radiobutton_option_d.setTypeface(face);
					radiobutton_option_a.setText("A."
							+ avObject.get(position).getString("optionA"));
					radiobutton_option_b.setText("B."
							+ avObject.get(position).getString("optionB"));
					radiobutton_option_c.setText("C."
							+ avObject.get(position).getString("optionC"));
					radiobutton_option_d.setText("D."
							+ avObject.get(position).getString("optionD"));
					
					textLabel.setText(avObject.get(position).getString("label"));

					// Expected answer letter, compared against the letter of the chosen option.
					final String strAnswer = avObject.get(viewPagerItem)
							.getString("answer");
																
					group_option.setEnabled(false);
					
					// Each scroll callback replaces the listener. Because it reads the fields and
					// viewPagerItem when it fires, it acts on whichever page was bound last.
					group_option
							.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

								@SuppressLint("ResourceAsColor")
								@Override
								public void onCheckedChanged(
										RadioGroup group, int id) {

									// All four options are disabled on the first choice, so each
									// question is scored once and the answer cannot be changed.
									radiobutton_option_a.setEnabled(false);
									radiobutton_option_b.setEnabled(false);
									radiobutton_option_c.setEnabled(false);
									radiobutton_option_d.setEnabled(false);

									Drawable radioDrawable;
									
									textAnswer.setTypeface(face);
									textAnswer.setText("正确答案是:" + strAnswer);
									
									// A correct pick is colored blue and adds one to rightAnswer.
									// A wrong pick is colored red and gets the wrong-answer icon
									// on its right.
									switch (id) {
									case R.id.radio_option_a:
										userAnswer = "A";

										if (strAnswer.equals(userAnswer)) {
											// 设置选中文字的颜色，并将正确答案记录加1
											radiobutton_option_a
													.setTextColor(Color.BLUE);
											radiobutton_option_a
													.setChecked(true);

											rightAnswer++;
										} else {
											radiobutton_option_a.setTextColor(Color.RED);
											radioDrawable = getResources()
													.getDrawable(
															R.drawable.ic_radio_button_wrong);
											radiobutton_option_a
													.setCompoundDrawablesWithIntrinsicBounds(
															null, null,
															radioDrawable, null);
										}

										break;

									case R.id.radio_option_b:
										userAnswer = "B";
										if (strAnswer.equals(userAnswer)) {
											// 设置选中文字的颜色，并将正确答案记录加1
											radiobutton_option_b
													.setTextColor(Color.BLUE);
											radiobutton_option_b
													.setChecked(true);
											rightAnswer++;
										} else {
											radiobutton_option_b
													.setTextColor(Color.RED);
											radioDrawable = getResources()
													.getDrawable(
															R.drawable.ic_radio_button_wrong);
											radiobutton_option_b
													.setCompoundDrawablesWithIntrinsicBounds(
															null, null,
															radioDrawable, null);

										}
										break;

									case R.id.radio_option_c:
										userAnswer = "C";
										if (strAnswer.equals(userAnswer)) {
											// 设置选中文字的颜色，并将正确答案记录加1
											radiobutton_option_c
													.setTextColor(Color.BLUE);
											radiobutton_option_c
													.setChecked(true);
											rightAnswer++;
										} else {
											radiobutton_option_c
													.setTextColor(Color.RED);
											radioDrawable = getResources()
													.getDrawable(
															R.drawable.ic_radio_button_wrong);
											radiobutton_option_c
													.setCompoundDrawablesWithIntrinsicBounds(
															null, null,
															radioDrawable, null);
										}
										break;

									case R.id.radio_option_d:
										userAnswer = "D";
										if (strAnswer.equals(userAnswer)) {
											// 设置选中文字的颜色，并将正确答案记录加1
											radiobutton_option_d
													.setTextColor(Color.BLUE);
											radiobutton_option_d
													.setChecked(true);
											rightAnswer++;
										} else {
											radiobutton_option_d
													.setTextColor(Color.RED);
											radioDrawable = getResources()
													.getDrawable(
															R.drawable.ic_radio_button_wrong);
											radiobutton_option_d
													.setCompoundDrawablesWithIntrinsicBounds(
															null, null,
															radioDrawable, null);
										}
										break;
									default:
										break;
									}

									// 用图案显示正确答案
									radioDrawable = getResources().getDrawable(
											R.drawable.ic_radio_button_checked);
									// The correct option is marked regardless of the choice. After
									// a wrong pick, both the red choice and the blue correct
									// option are visible.
									if (strAnswer.equals("A")) {
										radiobutton_option_a.setTextColor(Color.BLUE);
										radiobutton_option_a
												.setCompoundDrawablesWithIntrinsicBounds(
														null, null,
														radioDrawable, null);
									}
									if (strAnswer.equals("B")) {
										radiobutton_option_b.setTextColor(Color.BLUE);
										radiobutton_option_b
												.setCompoundDrawablesWithIntrinsicBounds(
														null, null,
														radioDrawable, null);
									}
									if (strAnswer.equals("C")) {
										radiobutton_option_c.setTextColor(Color.BLUE);
										radiobutton_option_c
												.setCompoundDrawablesWithIntrinsicBounds(
														null, null,
														radioDrawable, null);
									}
									if (strAnswer.equals("D")) {
										radiobutton_option_d.setTextColor(Color.BLUE);
										radiobutton_option_d
												.setCompoundDrawablesWithIntrinsicBounds(
														null, null,
														radioDrawable, null);
									}

									//设置解析
									textTitle.setText("问题解析:");
									textViewAnalysis.setTypeface(face);
									textViewAnalysis.setText(avObject
											.get(viewPagerItem).getString(
													"Interpretation"));
									textViewAnalysis.setVisibility(View.VISIBLE);                  
								
									// 如果回答正确，保存操作记录到服务器
									if (avObject.get(viewPagerItem).getString(
											"answer") != null
											&& avObject.get(viewPagerItem)
													.getString("answer")
													.equals(userAnswer)) {

										// The record carries the same questionId, userId and type
										// fields that onCreate filters on. The question is
										// therefore left out of this user's later rounds, and only
										// correctly answered questions are left out.
										AVObject practiceHistory = new AVObject(
												"PracticeHistory");

										practiceHistory
												.put("questionId",
														avObject.get(
																viewPagerItem)
																.getObjectId());
										practiceHistory
												.put("userId", AVUser
														.getCurrentUser()
														.getObjectId());
										practiceHistory.put("type", type);

										practiceHistory
												.saveInBackground(new SaveCallback() {

													@Override
													public void done(
															AVException e) {
														if (e == null) {
															Log.i("save",
																	"save practice history ok");
														} else {
															Log.i("save exception",
																	e.getMessage());
														}

													}
												});
										// The pager advances on its own only after a correct
										// answer. After a wrong one the user has to swipe.
										mViewPager.setCurrentItem(
												viewPagerItem + 1);

										// On the last page, the round ends 500 ms later. For
										// example, with 10 pages this happens when viewPagerItem
										// is 9.
										if (viewPagerItem == listViews.size() - 1) {
											mViewPager.postDelayed(new Runnable() {
											public void run() {
												Intent intent = new Intent(
														getApplicationContext(),
														TrainingOverActivity.class);
												
												// The counts are passed as doubles, e.g. qQuantity
												// 10.0 and rightAnswer 7.0.
												intent.putExtra("qQuantity",
														qQuantity);
												intent.putExtra("rightAnswer",
														rightAnswer);
												intent.putExtra("type", type);
												intent.putExtra("name", name);
												startActivity(intent);
												// The activity finishes after starting the result
												// screen, so going back does not return to the
												// finished round.
												finish();
											}
											}, 500);

										}
									}

								}
							});

				} else if (avObject.get(position).getString("questionType")
						.equals("2")) {
					// Short-answer questions hide the options and put the stored answer straight
					// into the edit box. No listener or score applies to them.
					text_title.setText("【简答】"
							+ avObject.get(position).getString("questionTitle"));
					edit_question_answer.setVisibility(View.VISIBLE);
					linear_edit.setVisibility(View.VISIBLE);
					group_option.setVisibility(View.GONE);
					edit_question_answer.setText(avObject.get(position)
							.getString("answer"));
					
				}

				// The title text is copied into a SpannableStringBuilder and set back. No spans
				// are added here.
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
						text_title.getText());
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
	public void openContextMenu(View v) {
		super.openContextMenu(v);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button closes the activity; super still receives the item afterwards.
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired across the two lifecycle methods.
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The finger-down x is stored and the action code is printed to standard output.
			lastX = (int) event.getX();
			System.out.println("event.getAction()" + event.getAction());
			break;
		case MotionEvent.ACTION_UP:
			eventMove = (int) event.getX();

			// userAnswer is checked first, so listViews, which is null until initViewPager runs,
			// is not read before any answer has been given.
			if (userAnswer != null && viewPagerItem == listViews.size() - 1) {
				// This path also ends the round when the last question was answered wrongly, which
				// the answer listener never does. Any finger-up on the pager then opens the result
				// screen.
				Intent intent = new Intent(getApplicationContext(),
						TrainingOverActivity.class);
				intent.putExtra("qQuantity", qQuantity);
				intent.putExtra("rightAnswer", rightAnswer);
				intent.putExtra("type", type);
				intent.putExtra("name", name);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}

		// Returning false leaves the event to the ViewPager, so swiping keeps working.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The page index is stored as a long and read back with a cast to int.
		outState.putLong("viewPagerItem", viewPagerItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the field is restored. The pager's current item is not set from it here, and the
		// next onPageScrolled overwrites it.
		viewPagerItem = (int) savedInstanceState.getLong("viewPagerItem");

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Inflates one page and fills it from the question at position. It also points the view fields
	 * at this page, so after the build loop they refer to the last page until onPageScrolled
	 * rebinds them.
	 */
	public View initView(LayoutInflater layoutInflater, int position,
			List<AVObject> avObject) {
		// Pages are inflated without a parent; TrainingPagerAdapter receives them through
		// listViews.
		View view = layoutInflater.inflate(R.layout.pager_training, null);
		text_title = (TextView) view.findViewById(R.id.text_question_title);
		edit_question_answer = (EditText) view
				.findViewById(R.id.edit_question_answer);
		group_option = (RadioGroup) view.findViewById(R.id.group_option);
		
		linear_edit = (LinearLayout) view.findViewById(R.id.linear_edit);

		textLabel = (TextView) view.findViewById(R.id.textLabel);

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
		// Only single-choice and short-answer questions are filled in. Any other questionType
		// returns the page as inflated.
		if (avObject.get(position).getString("questionType").equals("1")) {

			text_title.setTypeface(face);
			text_title.setText("【单选】"
					+ avObject.get(position).getString("questionTitle"));
			edit_question_answer.setVisibility(View.GONE);

			radiobutton_option_a.setText("A."
					+ avObject.get(position).getString("optionA"));
			radiobutton_option_b.setText("B."
					+ avObject.get(position).getString("optionB"));
			radiobutton_option_c.setText("C."
					+ avObject.get(position).getString("optionC"));
			radiobutton_option_d.setText("D."
					+ avObject.get(position).getString("optionD"));
			
			textLabel.setText(avObject.get(position).getString("label"));

			return view;
		} else if (avObject.get(position).getString("questionType").equals("2")) {
			text_title.setText("【简答】"
					+ avObject.get(position).getString("questionTitle"));
			edit_question_answer.setVisibility(View.VISIBLE);
			linear_edit.setVisibility(View.VISIBLE);
			group_option.setVisibility(View.GONE);
			edit_question_answer.setText(avObject.get(position).getString(
					"answer"));
			return view;
		} else {
			return view;
		}

	}

	void noClick() {
		// Disables the four options of whichever page the fields were last bound to.
		radiobutton_option_a.setEnabled(false);
		radiobutton_option_b.setEnabled(false);
		radiobutton_option_c.setEnabled(false);
		radiobutton_option_d.setEnabled(false);
	}

}
