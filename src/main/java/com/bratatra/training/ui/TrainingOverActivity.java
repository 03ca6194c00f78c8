/*
 * Shows the result of a finished training round and records it. onCreate reads the correct count
 * and question count from the launching intent. It turns their ratio into a star rating and a
 * salary change through a fixed ladder of ten-point bands. It then adds the round's totals to the
 * shared Constant.AVUSER and saves it, and separately saves one TimeAxis record for the round. The
 * restart button relaunches FastTrainingActivity with the same type and name extras, and the
 * action bar offers back and a share board.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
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
import com.bratatra.training.view.CustomShareBoard;

import java.text.NumberFormat;

public class TrainingOverActivity extends Activity {
	private ActionBar actionBar;
	private TextView textviewNumb, textviewStatus;
	private LinearLayout llRestart;
	private RatingBar mRatingBar;
	private TextView textViewPrice;
	private int correctNumb = 0;
	private double sizeNumb = 0.0;
	private double qQuantity = 0.0;
	private int uSalary = 0;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_training);
		actionBar = getActionBar();
		actionBar.show();
		actionBar.setTitle(R.string.training_check_result);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_back);
		actionBar.setDisplayShowHomeEnabled(false);
		findViewById(R.id.llRestart).setOnClickListener(btnListener);
		findViewById(R.id.llWrongResolve).setOnClickListener(btnListener);
		textviewNumb = (TextView) findViewById(R.id.textviewNumb);
		textviewStatus = (TextView) findViewById(R.id.textviewStatus);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		llRestart = (LinearLayout) findViewById(R.id.llRestart);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		// Both counts arrive as double extras; correctNumb is truncated to int while qQuantity
		// keeps its double, so the division below is floating point.
		correctNumb = (int) this.getIntent().getDoubleExtra("rightAnswer", 0);
		qQuantity = this.getIntent().getDoubleExtra("qQuantity", 0);
		// Worked: 7 correct of 10 gives 0.7. If qQuantity is 0 the result is NaN, or Infinity when
		// correctNumb is positive. Either value matches no band below and lands in the final else,
		// with rating 0 and uSalary left at 0.
		final double percent = correctNumb / qQuantity;
		textviewNumb.setText(new StringBuilder(String.valueOf(correctNumb))
				.toString());
		// The percent formatter scales by 100, so 0.7 shows as 70% and 2/3 as 66.667%, with at
		// most three fraction digits.
		NumberFormat nt = NumberFormat.getPercentInstance();
		nt.setMaximumFractionDigits(3);
		textviewStatus.setText(nt.format(percent) + "");

		// Each band is open below and closed above, so a ratio exactly on a boundary takes the
		// lower band; 0.7 falls in (0.6, 0.7] for 3.5 stars and +100. Only exactly 0 reaches this
		// first band, and anything over 1 takes the else branch.
		if (percent == 0) {
			mRatingBar.setRating(0);
			textViewPrice.setText("身价-300");
			uSalary = -300;
		} else if (0 < percent && percent <= 0.1) {
			mRatingBar.setRating((float) 0.5);
			textViewPrice.setText("身价-200");
			uSalary = -200;
		} else if (0.1 < percent && percent <= 0.2) {
			mRatingBar.setRating(1);
			textViewPrice.setText("身价-150");
			uSalary = -150;
		} else if (0.2 < percent && percent <= 0.3) {
			mRatingBar.setRating((float) 1.5);
			textViewPrice.setText("身价-100");
			uSalary = -100;
		} else if (0.3 < percent && percent <= 0.4) {
			mRatingBar.setRating(2);
			textViewPrice.setText("身价-50");
			uSalary = -50;
		} else if (0.4 < percent && percent <= 0.5) {
			mRatingBar.setRating((float) 2.5);
			textViewPrice.setText("身价+0");
			uSalary = 0;
		} else if (0.5 < percent && percent <= 0.6) {
			mRatingBar.setRating(3);
			textViewPrice.setText("身价+50");
			uSalary = 50;
		} else if (0.6 < percent && percent <= 0.7) {
			mRatingBar.setRating((float) 3.5);
			textViewPrice.setText("身价+100");
			uSalary = 100;
		} else if (0.7 < percent && percent <= 0.8) {
			mRatingBar.setRating(4);
			textViewPrice.setText("身价+150");
			uSalary = 150;
		} else if (0.8 < percent && percent <= 0.9) {
			mRatingBar.setRating((float) 4.5);
			textViewPrice.setText("身价+200");
			uSalary = 200;
		} else if (0.9 < percent && percent <= 1) {
			mRatingBar.setRating(5);
			textViewPrice.setText("身价+300");
			uSalary = 300;
		} else {
			mRatingBar.setRating(0);
		}

		// The running totals are read as Numbers, so these fields must already exist on the user
		// object before intValue is called.
		Number nCompleteQuestion = Constant.AVUSER.getNumber("completeQuestion");
		Number nCorrect = Constant.AVUSER.getNumber("correct");
		Number nSalary = Constant.AVUSER.getNumber("salary");
		int completeQuestion = nCompleteQuestion.intValue();
		int uCorrect = nCorrect.intValue();
		int salary = nSalary.intValue();
		// The stored salary is floored at zero: a salary of 100 with a -300 round stores 0 rather
		// than -200.
		if((uSalary + salary) > 0){
			Constant.AVUSER.put("salary", uSalary + salary);
		}else{
			Constant.AVUSER.put("salary", 0);
		}
		// qQuantity is a double, so completeQuestion is written back as a double sum.
		Constant.AVUSER.put("completeQuestion", qQuantity + completeQuestion);
		Constant.AVUSER.put("correct", correctNumb + uCorrect);
		// The save runs in the background and its outcome is only logged; the screen does not wait
		// for it.
		Constant.AVUSER.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException ex) {
				if (ex == null) {
					Log.i("Save", "Save successfully.");
				} else {
					Log.e("Save", "Save failed.");
				}
			}
		});

		// 每次保存题库成绩有关数据到时间轴
		AVObject trainingScore = new AVObject("TimeAxis");
		// The rating is read back from the bar, so it is the value chosen in the band ladder
		// above.
		trainingScore.put("rating", mRatingBar.getRating());
		trainingScore.put("uid", AVUser.getCurrentUser().getObjectId());
		trainingScore.put("question", qQuantity);
		trainingScore.put("accuracy", percent);
		trainingScore.put("salaryChange", uSalary);
		trainingScore.put("name", this.getIntent().getStringExtra("name"));
		trainingScore.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Log.i("Save", "时间轴TimeAxis Save successfully." + percent + "//"
							+ mRatingBar.getRating());
				} else {
					Log.e("Save", "时间轴:" + e.getMessage());
				}
			}
		});
	}

	View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llRestart:
				Intent mIntent = new Intent(getApplicationContext(),
						FastTrainingActivity.class);
				// Forwarding type and name lets the new session start on the same question set,
				// and finish removes this result screen from the back stack.
				mIntent.putExtra("type", TrainingOverActivity.this.getIntent().getStringExtra("type"));
				mIntent.putExtra("name", TrainingOverActivity.this.getIntent().getStringExtra("name"));
				startActivity(mIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items still fall through to the superclass, whose result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_share:
			CustomShareBoard shareBoard = new CustomShareBoard(this);
			shareBoard.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to AVAnalytics for session tracking.
		AVAnalytics.onPause(this);
	}

	@Override
	public void openContextMenu(View view) {
		super.openContextMenu(view);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
