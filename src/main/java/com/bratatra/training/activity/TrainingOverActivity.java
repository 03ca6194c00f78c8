/*
 * Shows the result of a finished practice round and records it on the server. onCreate reads the
 * round's title, correct count and question count from the intent. It formats the accuracy and
 * maps it to a star rating and a salary change, then adds these to the current user's stored
 * totals and saves the user in the background. It then saves a TimeAxis record, taking the answer
 * list from the static questionList of the training screen named by the "come" extra. The restart
 * button reopens FastTrainingActivity with the same type and name.
 */
package com.bratatra.training.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.bratatra.training.R;
import com.bratatra.training.util.Constant;

import java.text.NumberFormat;

public class TrainingOverActivity extends BaseActivity{

	private ActionBar actionBar;
	private int correctNumb = 0;
	private double sizeNumb = 0;
	private double qQuantity = 0;
	/**
	 * Salary change chosen by the accuracy band, from -300 to +300; it stays 0 when no band
	 * matches.
	 */
	private int uSalary = 0;
	/**
	 * Source of the round from the "come" extra, defaulting to 1; the value 2 hides the restart
	 * button and takes answer records from CompanyQuestionTrainingActivity.
	 */
	private int come = 0;
	

	private AVUser user = null;
	private String qTitle;
	private TextView textviewNumb;
	private TextView textviewStatus;
	private LinearLayout llRestart;
	private LinearLayout linearLayout;
	private TextView textViewPrice;
	private RatingBar mRatingBar;
	private TextView textViewTitle;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_training);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		initSystemBar(container);
		user = AVUser.getCurrentUser();

		findViewById(R.id.llRestart).setOnClickListener(btnListener);
	    findViewById(R.id.llWrongResolve).setOnClickListener(btnListener);

		this.textviewNumb = (TextView) findViewById(R.id.textviewNumb);
		this.textviewStatus = (TextView) findViewById(R.id.textviewStatus);
		this.textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		this.textViewTitle = (TextView) findViewById(R.id.textview_title);
		llRestart = (LinearLayout) findViewById(R.id.llRestart);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		come = getIntent().getIntExtra("come",1); 
		if(come==2){
			llRestart.setVisibility(View.GONE); //如果是针对性练习，则隐藏再做一次按钮！
		}
		qTitle = getIntent().getStringExtra("name");
		// The count arrives as a double extra and is truncated to int, so 7.9 would become 7.
		correctNumb = (int) getIntent().getDoubleExtra("rightAnswer", 0);
		qQuantity = getIntent().getDoubleExtra("qQuantity", 0);
		// qQuantity is a double, so this is not integer division, e.g. 7 / 10.0 = 0.7. If
		// qQuantity is 0, the result is NaN or infinity, and no range below matches.
		double percent = correctNumb / qQuantity;
		
		this.textViewTitle.setText(qTitle);
		this.textviewNumb.setText("" + correctNumb);

		// The percent format multiplies by 100, so 2 of 3 correct, about 0.66667, shows as 66.667%
		// with at most three fraction digits.
		NumberFormat nt = NumberFormat.getPercentInstance();
		// 设置百分数精确度，最多保留三位小数
		nt.setMaximumFractionDigits(3);
		this.textviewStatus.setText(nt.format(percent));

		// 根据正确率设置评分和身价变化
		if (percent == 0.000) {
			// Only an exact zero lands here; each later band is open below and closed above, so
			// exactly 0.1 gives 0.5 stars.
			mRatingBar.setRating((float) 0.0);
			this.textViewPrice.setText("身价-300");
			uSalary = -300;
		} else if (0.000 < percent && percent <= 0.100) {
			mRatingBar.setRating((float) 0.5);
			this.textViewPrice.setText("身价-200");
			uSalary = -200;
		} else if (0.100 < percent && percent <= 0.200) {
			mRatingBar.setRating((float) 1.0);
			this.textViewPrice.setText("身价-150");
			uSalary = -150;
		} else if (0.200 < percent && percent <= 0.300) {
			mRatingBar.setRating((float) 1.5);
			this.textViewPrice.setText("身价-100");
			uSalary = -100;
		} else if (0.300 < percent && percent <= 0.400) {
			mRatingBar.setRating((float) 2.0);
			this.textViewPrice.setText("身价-50");
			uSalary = -50;
		} else if (0.400 < percent && percent <= 0.500) {
			mRatingBar.setRating((float) 2.5);
			this.textViewPrice.setText("身价+0");
			uSalary = 0;
		} else if (0.500 < percent && percent <= 0.600) {
			mRatingBar.setRating((float) 3.0);
			this.textViewPrice.setText("身价+50");
			uSalary = 50;
		} else if (0.600 < percent && percent <= 0.700) {
			// With 7 of 10 correct, percent is 0.7, which falls in this band and gives 3.5 stars
			// and +100.
			mRatingBar.setRating((float) 3.5);
			this.textViewPrice.setText("身价+100");
			uSalary = 100;
		} else if (0.700 < percent && percent <= 0.800) {
			mRatingBar.setRating((float) 4.0);
			this.textViewPrice.setText("身价+150");
			uSalary = 150;
		} else if (0.800 < percent && percent <= 0.900) {
			mRatingBar.setRating((float) 4.5);
			this.textViewPrice.setText("身价+200");
			uSalary = 200;
		} else if (0.900 < percent && percent <= 1.000) {
			mRatingBar.setRating((float) 5.0);
			this.textViewPrice.setText("身价+300");
			uSalary = 300;
		} else
			mRatingBar.setRating((float) 0.0);

		// 获得当前用户历史数据
		int nCompleteQuestion = user.getNumber("completeQuestion").intValue();
		// The stored totals are read before anything is put on the user, so they are the values
		// from before this round.
		int uCorrect = user.getNumber("correct").intValue();
		// The salary read here plus uSalary is put on the user next and is sent by the same
		// background save that updateUserData starts.
		int salary = user.getNumber("salary").intValue();
		// 保存用户新的身价数值
		user.put("salary", uSalary + salary);
		// 更新用户数据：完成问题（总数）、正确题目（总计）
		updateUserData(nCompleteQuestion, uCorrect);

		// 保存用户练习数据
		saveUserTimeAxis(percent);
	}

	/**
	 * 保存用户个人练习历史记录
	 */
	private void saveUserTimeAxis(final double accuracy) {
		// This must run after the rating bar is set, because the stored rating is read back from
		// it; uSalary is likewise the band result.
		AVObject trainingScore = new AVObject("TimeAxis");
		trainingScore.put("rating", mRatingBar.getRating());
		// Both the user's objectId and a pointer to the user are stored; the history list queries
		// by the pointer.
		trainingScore.put("uid", AVUser.getCurrentUser().getObjectId());
		trainingScore.put("question", qQuantity);
		trainingScore.put("accuracy", accuracy);
		trainingScore.put("salaryChange", uSalary);
		trainingScore.put("name", getIntent().getStringExtra("name"));
		trainingScore.put("user", AVUser.getCurrentUser());
		
		// The answer list is taken from a static field of whichever training screen the round came
		// from.
		if(come==2){
			trainingScore.put("answerRecords",CompanyQuestionTrainingActivity.questionList);
		}else{
			trainingScore.put("answerRecords",FastTrainingActivity.questionList);
		}
		trainingScore.put("language", Constant.languageObj);
		// Save errors are only logged; the result screen shows the same values either way.
		trainingScore.saveInBackground(new SaveCallback() {
			public void done(AVException e) {
				if (e == null) {
					Log.i("TimeAxis", "TimeAxis Save successfully.");
				} else {
					Log.e("TimeAxis", e.getMessage() + "");
				}
			}
		});
	}

	/**
	 * 更新用户数据
	 */
	private void updateUserData(int completeQuestion, int uCorrect) {
		// 更新用户完成问题（总数）、正确题目（总计）
		user.put("completeQuestion", qQuantity + completeQuestion);
		user.put("correct", correctNumb + uCorrect);

		// This one save sends the salary put in onCreate together with both new totals;
		// completeQuestion becomes a double sum because qQuantity is a double.
		user.saveInBackground(new SaveCallback() {
			public void done(AVException e) {
				if (e == null) {
					Log.i("updateUserDate", "Save successfully.");
				} else {
					Log.e("updateUserDate", "Save failed.");
				}
			}
		});
	}

	View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.llRestart:
				// Restart opens a new fast round with the original type and name, then finishes
				// this screen so that back does not return to the old result.
				Intent mIntent = new Intent(TrainingOverActivity.this
						.getApplicationContext(), FastTrainingActivity.class);
				mIntent.putExtra("type", getIntent().getStringExtra("type"));
				mIntent.putExtra("name", getIntent().getStringExtra("name"));
				startActivity(mIntent);
				finish();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
				
	}
}
