/*
 * Runs a practice session over one exam's questions. On creation it fetches up to 300 QuestionBank
 * records linked to the exam object held by CompanyTrainingFragment, builds one ViewPager page per
 * record and raises the exam's headCount. Pages are filled once in initView, but the answer logic
 * is attached in the page-scroll callback, which points the shared view fields at the page being
 * shown. A pick on a single-choice page colours the options, reveals the answer and analysis,
 * writes a PracticeHistory record, updates counters on the question and the exam, and moves on
 * when correct. The session ends by opening TrainingOverActivity with the totals, either after a
 * correct answer on the last page or on a touch release there once some answer exists.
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
import android.widget.Toast;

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

/**
 * 公司历年真题（可做一天）
 */
public class CompanyQuestionTrainingActivity extends BaseActivity implements View.OnTouchListener {

	private final String TAG = "CompanyQuestionTrainingActivity";
	// 问题列表
	public static List<AVObject> questionList;
	private ActionBar actionBar;
	/**
	 * These view fields hold whichever page was bound last: initView points them at each newly
	 * inflated page, and onPageScrolled rebinds them to the page being scrolled, so the listeners
	 * that read them act on that page.
	 */
	private EditText edit_question_answer;
	private LinearLayout linear_edit;
	private RadioGroup group_option;
	private TextView textAnswer , text_title , textLabel , textViewAnalysis ,textTitle;
	private RadioButton radiobutton_option_a , radiobutton_option_b , radiobutton_option_c , radiobutton_option_d;
	private List<View> listViews;
	/**
	 * Index of the page the scroll callback last reported; it picks the question whose answer is
	 * checked and decides whether the last page is reached. It is kept across instance state.
	 */
	private int viewPagerItem = 0;
	int eventMove;
	private int pagerIndex = 0;
	private int lastX = 0;
	private TrainingPagerAdapter adapter;
	private ViewPager mViewPager;
	/**
	 * Temporaries filled inside the updateAnswer callback with the question's stored counters plus
	 * one.
	 */
	private Number answerCount,rightCount;
	private double correctNumb = 0;
	/**
	 * Set to the number of fetched questions when the query succeeds; it is sent as a double extra
	 * together with rightAnswer.
	 */
	private double qQuantity = 0;//一共做了多少题
	private double rightAnswer = 0;//一共答对多少题
	/**
	 * Set by a correct pick and cleared by updateAnswer right after that method captures it.
	 */
	private boolean isRight = false;
	/**
	 * Null until the first pick in the session; onTouch uses a non-null value as the condition for
	 * leaving from the last page.
	 */
	private String userAnswer = null;//用户填写的答案
	/**
	 * Recomputed on each scroll callback for a single-choice page, so it holds the normalized
	 * answer of the page scrolled last.
	 */
	private String strAnswer = null;//正确答案
	private String type = null;//题目分类 (一模拟，二模拟。。。)
	private String name = null;//从 Intent 传入
	private String id = null;//objectId
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		initSystemBar(container);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The touch listener lets a finger release on the last page end the session.
		mViewPager.setOnTouchListener(this);
		// The query runs in the background; pages appear only when its callback builds them, so
		// the pager is empty until then.
		queryQuestionBank(CompanyTrainingFragment.examObj);
		// headCount goes up by one each time onCreate runs, which includes the activity being
		// recreated after a configuration change other than a rotation (the manifest keeps it then).
		updateExamHeadCount();//更新考试的headCount
		actionBar = getActionBar();
		// Read after the query starts; it feeds the action-bar title and is passed on to the
		// result screen.
		name =  getIntent().getStringExtra("name");
	}

	/**
	 * 查询问题库
	 * 
	 * @param examObj
	 *            考试对象
	 */
	private void queryQuestionBank(AVObject examObj) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("QuestionBank");
		query.whereEqualTo("exam", examObj);
		// Questions past the first 300 for one exam are not fetched.
		query.limit(300);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					questionList = list;
					Log.e("queryQuestionBank", list.toString());
					// Pages are built in the query's order, so page index equals list index
					// throughout this class.
					initViewPager(list, list.size());
					qQuantity = list.size();
				} else {
					Log.e("queryQuestionBank", e.getMessage());
					// On failure no pages are built and the pager stays empty.
					Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * init ViewPager
	 * 
	 * @param avObject
	 * @param size
	 */
	public void initViewPager(final List<AVObject> avObject, int size) {
		// One view per question; size is the list size, so every record gets a page.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		for (int i = 0; i < size; i++) {
			listViews.add(initView(mInflater, i, avObject));
		}
		adapter = new TrainingPagerAdapter(listViews,getApplicationContext());
		mViewPager.setAdapter(adapter);
		// 监听viewpager滑动
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {}
			@SuppressLint("NewApi")
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// This callback runs repeatedly during a swipe, so the rebinding and listener
				// setup below are redone many times for the same page, each time from the same
				// record.
				if (listViews.size() != 0) {
					// With name "Mock" and page index 2 of 10, the title becomes "Mock", a line
					// break, then "3/10".
					actionBar.setTitle(name + "\n" + (mViewPager.getCurrentItem() + 1) + "/" + listViews.size());
					// Signed step from the previous reported position, e.g. moving from page 3 to
					// page 4 gives 1.
					pagerIndex = position - viewPagerItem;
					viewPagerItem = position;
					text_title = (TextView) listViews.get(position).findViewById(R.id.text_question_title);
					edit_question_answer = (EditText) listViews.get(position).findViewById(R.id.edit_question_answer);
					group_option = (RadioGroup) listViews.get(position).findViewById(R.id.group_option);
					linear_edit = (LinearLayout) listViews.get(position).findViewById(R.id.linear_edit);
					textLabel = (TextView) listViews.get(position).findViewById(R.id.textLabel);
					textViewAnalysis = (TextView) listViews.get(position).findViewById(R.id.textViewAnalysis);
					textAnswer = (TextView)listViews.get(position).findViewById(R.id.text_answer);
					textTitle = (TextView)listViews.get(position).findViewById(R.id.text_title);
					group_option.setEnabled(true);
					radiobutton_option_a = (RadioButton)listViews.get(position).findViewById(R.id.radio_option_a);
					radiobutton_option_b = (RadioButton)listViews.get(position).findViewById(R.id.radio_option_b);
					radiobutton_option_c = (RadioButton)listViews.get(position).findViewById(R.id.radio_option_c);
					radiobutton_option_d = (RadioButton)listViews.get(position).findViewById(R.id.radio_option_d);
					// questionType "1" is handled as single choice and "2" as short answer; any
					// other value only gets the rebinding above.
					if (avObject.get(position).getString("questionType").equals("1")) {
						text_title.setText("【单选】" + avObject.get(viewPagerItem).getString("questionTitle"));
						edit_question_answer.setVisibility(View.GONE);
						radiobutton_option_a.setText("A." + avObject.get(position).getString("optionA"));
						radiobutton_option_b.setText("B." + avObject.get(position).getString("optionB"));
						radiobutton_option_c.setText("C." + avObject.get(position).getString("optionC"));
						radiobutton_option_d.setText("D." + avObject.get(position).getString("optionD"));
						textLabel.setText(avObject.get(position).getString("label"));
						 strAnswer = "";
						 // Removing all whitespace and upper-casing makes " b " become "B"; a
						 // missing answer leaves "", which matches no letter, so no pick counts as
						 // correct and the record-keeping block below is skipped.
						 if (avObject.get(viewPagerItem).getString("answer")!=null) {
							 strAnswer =avObject.get(viewPagerItem).getString("answer").replaceAll("\\s*", "").toUpperCase();
								
						}
						 group_option.setEnabled(false);
						 // Replaces any listener set on this group by an earlier scroll callback;
						 // it runs when the user checks one of the four options.
						 group_option.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							
							@SuppressLint("ResourceAsColor")
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// Disabling all four buttons after the first pick keeps the user
								// from changing the choice on this page.
								radiobutton_option_a.setEnabled(false);
								radiobutton_option_b.setEnabled(false);
								radiobutton_option_c.setEnabled(false);
								radiobutton_option_d.setEnabled(false);
								textAnswer.setText("正确答案是:"+strAnswer);
								
								// Marks only the chosen option: blue and counted when it equals
								// strAnswer, red with the wrong icon otherwise.
								switch (checkedId) {
								case R.id.radio_option_a:
									 userAnswer = "A";
									// Only a match with the stored letter, without its whitespace and
									// in upper case, counts as correct and raises rightAnswer.
									if (strAnswer.equals(userAnswer)) {
										radiobutton_option_a.setTextColor(Color.BLUE);
										radiobutton_option_a.setChecked(true);
										rightAnswer ++;
									} else {
										radiobutton_option_a.setTextColor(Color.RED);
										Drawable myImage = getResources().getDrawable( R.drawable.ic_radio_button_wrong);
										radiobutton_option_a.setCompoundDrawablesWithIntrinsicBounds(null, null,myImage, null);
									}
									break;
								case R.id.radio_option_b:
									 userAnswer = "B";
									if (strAnswer.equals(userAnswer)) {
										radiobutton_option_b.setTextColor(Color.BLUE);
										radiobutton_option_b.setChecked(true);
										rightAnswer ++;
									} else {
										radiobutton_option_b.setTextColor(Color.RED);
										Drawable myImage = getResources().getDrawable( R.drawable.ic_radio_button_wrong);
										radiobutton_option_b.setCompoundDrawablesWithIntrinsicBounds(null, null,myImage, null);
									}
									break;
								case R.id.radio_option_c:
									 userAnswer = "C";
									if (strAnswer.equals(userAnswer)) {
										radiobutton_option_c.setTextColor(Color.BLUE);
										radiobutton_option_c.setChecked(true);
										rightAnswer ++;
									} else {
										radiobutton_option_c.setTextColor(Color.RED);
										Drawable myImage = getResources().getDrawable( R.drawable.ic_radio_button_wrong);
										radiobutton_option_c.setCompoundDrawablesWithIntrinsicBounds(null, null,myImage, null);
									}
									break;
								case R.id.radio_option_d:
									 userAnswer = "D";
									if (strAnswer.equals(userAnswer)) {
										radiobutton_option_d.setTextColor(Color.BLUE);
										radiobutton_option_d.setChecked(true);
										rightAnswer ++;
									} else {
										radiobutton_option_d.setTextColor(Color.RED);
										Drawable myImage = getResources().getDrawable( R.drawable.ic_radio_button_wrong);
										radiobutton_option_d.setCompoundDrawablesWithIntrinsicBounds(null, null,myImage, null);
									}
									break;
								default:
									break;
								}
								//选完之后  加载正确答案
								Drawable checkImage = getResources().getDrawable( R.drawable.ic_radio_button_checked);
								// The correct letter is marked afterwards whatever was chosen, so
								// a wrong pick shows both the red choice and the blue answer.
								if (strAnswer.equalsIgnoreCase("A")) {
									radiobutton_option_a.setTextColor(Color.BLUE);
									radiobutton_option_a.setCompoundDrawablesWithIntrinsicBounds(null, null,checkImage, null);
								}
								if (strAnswer.equalsIgnoreCase("B")) {
									radiobutton_option_b.setTextColor(Color.BLUE);
									radiobutton_option_b.setCompoundDrawablesWithIntrinsicBounds(null, null,checkImage, null);
								}
								if (strAnswer.equalsIgnoreCase("C")) {
									radiobutton_option_c.setTextColor(Color.BLUE);
									radiobutton_option_c.setCompoundDrawablesWithIntrinsicBounds(null, null,checkImage, null);
								}
								if (strAnswer.equalsIgnoreCase("D")) {
									radiobutton_option_d.setTextColor(Color.BLUE);
									radiobutton_option_d.setCompoundDrawablesWithIntrinsicBounds(null, null,checkImage, null);
								}
								textTitle.setText("问题解析:");
								textViewAnalysis.setText(avObject.get(viewPagerItem).getString("Interpretation"));
								textViewAnalysis.setVisibility(View.VISIBLE);
								// Sent to PracticeHistory as 1 for a correct pick and 0 otherwise.
								int isCorrect = 0;
								if (avObject.get(viewPagerItem).getString("answer")!=null) {
									if (strAnswer.equals(userAnswer)) {
										isCorrect = 1;
										// 跳到下一题
										mViewPager.setCurrentItem(viewPagerItem + 1);
										//如果跳到最后一题 就去TrainingOverActivity 页面 结束
										if (viewPagerItem == listViews.size() - 1) {
											// The 1000 ms delay leaves the coloured answer on
											// screen before the result screen opens and this
											// activity finishes.
											mViewPager.postDelayed(new Runnable() {
												@Override
												public void run() {
												Intent intent = new Intent(getApplicationContext(), TrainingOverActivity.class);
												intent.putExtra("qQuantity", qQuantity);
												intent.putExtra("rightAnswer", rightAnswer);
												intent.putExtra("type", type);
												intent.putExtra("name", name);
												intent.putExtra("come", 2);//2 表示公司历年真题
												startActivity(intent);
												finish();
												}
											}, 1000);
										}
										isRight = true;
									}
									//记录考生练习记录
									updateHistory(avObject.get(viewPagerItem),isCorrect,userAnswer);//更新考试历史记录
									//查询题目  更新题目   次数 +1
									updateAnswer(avObject.get(viewPagerItem).getObjectId() , isRight);
								}
							}
						}); 
					} else if (avObject.get(position).getString("questionType").equals("2")) {
						// Short-answer pages show the stored answer in the edit box and get no
						// listener, so they never change rightAnswer.
						text_title.setText("【简答】" + avObject.get(position).getString("questionTitle"));
						edit_question_answer.setVisibility(View.VISIBLE);
						linear_edit.setVisibility(View.VISIBLE);
						group_option.setVisibility(View.GONE);
						edit_question_answer.setText(avObject.get(position).getString("answer"));
					}
					// Re-sets the title as a SpannableStringBuilder copy of its current text.
					SpannableStringBuilder spanBuilder =  new SpannableStringBuilder(text_title.getText());
					text_title.setText(spanBuilder);
				}
			}
			public void onPageScrollStateChanged(int state) {}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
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
			// The home button leaves without opening the result screen.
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
		// Kept paired with the AVAnalytics.onResume call below so each visible period is reported.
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
		case MotionEvent.ACTION_DOWN:// 点下
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP: // 抬起
			eventMove = (int) event.getX();
			// Any earlier pick makes userAnswer non-null, so a release while the last page is
			// current opens the result screen with the current totals.
			if (userAnswer != null) {
				if (viewPagerItem == listViews.size()-1) {
					Intent intent = new Intent(getApplicationContext(), TrainingOverActivity.class);
					intent.putExtra("qQuantity", qQuantity);
					intent.putExtra("rightAnswer", rightAnswer);
					intent.putExtra("type", type);
					intent.putExtra("name", name);
					intent.putExtra("come", 2);//2 表示公司历年真题
					startActivity(intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event to the ViewPager, so swiping still works.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored as a long and cast back to int on restore.
		outState.putLong("viewPagerItem", viewPagerItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		viewPagerItem = (int) savedInstanceState.getLong("viewPagerItem");
		super.onRestoreInstanceState(savedInstanceState);
	}


	/**
	 * init Pager-Item View
	 * 
	 * @param layoutInflater
	 * @param position
	 * @param avObject
	 * @return
	 */
	public View initView(LayoutInflater layoutInflater, int position, final List<AVObject> avObject) {
		final View view;
		// Inflated with no parent; TrainingPagerAdapter receives the finished views.
		view = layoutInflater.inflate(R.layout.pager_training, null);
		text_title = (TextView) view.findViewById(R.id.text_question_title);
		edit_question_answer = (EditText) view.findViewById(R.id.edit_question_answer);
		group_option = (RadioGroup) view.findViewById(R.id.group_option);
		linear_edit = (LinearLayout) view.findViewById(R.id.linear_edit);
		textLabel = (TextView) view.findViewById(R.id.textLabel);
		textViewAnalysis = (TextView) view.findViewById(R.id.textViewAnalysis);
		textAnswer = (TextView)view.findViewById(R.id.text_answer);
		textTitle = (TextView)view.findViewById(R.id.text_title);
		radiobutton_option_a = (RadioButton)view.findViewById(R.id.radio_option_a);
		radiobutton_option_b = (RadioButton)view.findViewById(R.id.radio_option_b);
		radiobutton_option_c = (RadioButton)view.findViewById(R.id.radio_option_c);
		radiobutton_option_d = (RadioButton)view.findViewById(R.id.radio_option_d);
	
		// Only content is set here; the single-choice listener is attached later, in
		// onPageScrolled.
		if (avObject.get(position).getString("questionType").equals("1")) {
			text_title.setText("【单选】" + avObject.get(position).getString("questionTitle"));
			edit_question_answer.setVisibility(View.GONE);
			radiobutton_option_a.setText("A." + avObject.get(position).getString("optionA"));
			radiobutton_option_b.setText("B." + avObject.get(position).getString("optionB"));
			radiobutton_option_c.setText("C." + avObject.get(position).getString("optionC"));
			radiobutton_option_d.setText("D." + avObject.get(position).getString("optionD"));
			textLabel.setText(avObject.get(position).getString("label"));
			
		} else if (avObject.get(position).getString("questionType").equals("2")) {
			text_title.setText("【简答】" + avObject.get(position).getString("questionTitle"));
			edit_question_answer.setVisibility(View.VISIBLE);
			linear_edit.setVisibility(View.VISIBLE);
			group_option.setVisibility(View.GONE);
			edit_question_answer.setText(avObject.get(position).getString("answer"));
		}
		return view;
	}
	/**
	 * 问题库 
	 * 1.可用次数
	 * 2.正确次数
	 * 
	 * @param objectId 对象主键
	 * @param isRight 是否答对
	 */
	private void updateAnswer(String objectId, boolean isRight){
		AVQuery<AVObject> avQuery = new AVQuery<AVObject>("QuestionBank");
		avQuery.whereEqualTo("objectId", objectId);
		// A final copy is needed because the field is reset at the end of this method before the
		// query finishes; for a correct pick, isFinalRight stays true while this.isRight is
		// already false.
		final boolean isFinalRight = isRight; 
		avQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					// Uses the first match of the objectId query.
					answerCount = list.get(0).getNumber("answerCount");
					rightCount = list.get(0).getNumber("rightCount");
					// Both counters get one added, but rightCount is stored only on a correct
					// pick: with answerCount 7 and rightCount 4, a wrong pick saves 8 and 4, a
					// right one 8 and 5.
					answerCount = answerCount.intValue() + 1;
					rightCount = rightCount.intValue() + 1;
					list.get(0).put("answerCount", answerCount);
					if(isFinalRight)
						list.get(0).put("rightCount", rightCount);
					// Save failures are only logged; the local screen is not changed.
					list.get(0).saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								Log.i("upload Count", "OK");
							}else{
								Log.e("upload Count",e.getCode() + ">>>>" +e.getMessage());
							}
						}
					});
				}
			}
		});
		this.isRight = false;
		
	}
	
	/**
	 * 更新考试记录对象 
	 * 1.更新相应的考试历史记录
	 * @param avObject
	 * @param isCorrect
	 * @param userAnswer
	 */
	public void updateHistory(final AVObject avObject,int isCorrect,String userAnswer) {
		// A new PracticeHistory row is created on each call.
		AVObject practiceHistoryObj = new AVObject("PracticeHistory");// 新建对象
		practiceHistoryObj.put("questionId", avObject.getObjectId());

		// 设置用户ID到 PracticeHistory userId
		practiceHistoryObj.put("userId", AVUser.getCurrentUser().getObjectId());
		// 设置题目分类到 PracticeHistory type
		practiceHistoryObj.put("type", type);
		// 设置用户对象到 PracticeHistory  史记录中关联的问题
		practiceHistoryObj.put("question", avObject);
		// 设置用户对象到 PracticeHistory  isCorrect
		practiceHistoryObj.put("isCorrect", isCorrect);
		// 设置用户对象到 考试历史记录中 user
		practiceHistoryObj.put("user", AVUser.getCurrentUser());
		// 设置用户答案到 PracticeHistory
		practiceHistoryObj.put("userAnswer", userAnswer);
		// Saved in the background; errors are only logged.
		practiceHistoryObj.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Log.i("save", "save practice history ok");
				} else {
					Log.i("save exception", e.getMessage());
				}
			}
		});
		// Only correct answers touch the exam's counter.
		if (isCorrect == 1) {
			updateExam();
		}
	}
	/**
	 *  更新考试信息
	 */
	private void updateExam() {
		// Read-modify-write on the locally held exam object: a stored 12 becomes 13 and is saved
		// in the background.
		int number = CompanyTrainingFragment.examObj.getNumber("correctRate").intValue();
		number++;
		CompanyTrainingFragment.examObj.put("correctRate", number);
		// The save result is ignored.
		CompanyTrainingFragment.examObj.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(AVException e) {
			}
		});
	}
	
	/**
	 * 更新exam的headCount
	 */
	private void updateExamHeadCount(){
		// Same pattern as updateExam: a stored 0 becomes 1, and the outcome is only logged.
		int number = CompanyTrainingFragment.examObj.getNumber("headCount").intValue();
		number++;
		CompanyTrainingFragment.examObj.put("headCount", number);
		CompanyTrainingFragment.examObj.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(AVException e) {
				if(e==null){
					Log.i("save exception", "成功");
				}else{
					Log.e("save", e.getMessage());
				}
				
			}
		});
	}
}
