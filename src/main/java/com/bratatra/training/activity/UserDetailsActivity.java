/*
 * Shows one ranked user's profile: name, salary, questions answered, correct count, rank and
 * correct rate, plus their portrait. The intent extras choose a row in one of three ranking
 * fragments' static lists, and that row's "avuser" supplies every value except the portrait.
 * initImageView then looks the user up again and loads the portrait from a cached file, or
 * downloads it when no cached file exists.
 */
package com.bratatra.training.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetDataCallback;
import com.bratatra.training.R;
import com.bratatra.training.util.UtilMethod;
import com.bratatra.training.view.CircleImageView;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class UserDetailsActivity extends BaseActivity {
	
	private TextView mTVUserName;
	private TextView mTVSalary;
	private TextView mTVAnswerSum;
	private TextView mTVCorrectSum;
	private TextView mTVCorrectRate;
	private TextView mTVRank;
	private CircleImageView imagePortrait;

	private List<HashMap<String, Object>> mListData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		initSystemBar(container);

		initView();
	}

	private void initView() {
		mTVUserName = (TextView) findViewById(R.id.text_username);
		mTVSalary = (TextView) findViewById(R.id.text_salary);
		mTVAnswerSum = (TextView) findViewById(R.id.text_answer_sum);
		mTVCorrectSum = (TextView) findViewById(R.id.text_correct_sum);
		mTVCorrectRate = (TextView) findViewById(R.id.text_correct_rate);
		mTVRank = (TextView) findViewById(R.id.text_rank);
		
		imagePortrait = (CircleImageView) findViewById(R.id.image_portrait);

		// The row index comes from the extra spelled "postion"; a sender has to use that exact
		// key.
		int position = getIntent().getIntExtra("postion", 0);
		int fragmentPosition = getIntent().getIntExtra("fragment", 0);
		// A fragment value that matches neither the salary page nor the question-sum page falls
		// through to the correct-rate list.
		List<HashMap<String, Object>> rows = fragmentPosition == SalaryRankFragment.FRAGMENT_PAGE ? SalaryRankFragment.listData
				: fragmentPosition == QuestionSumRankFragment.FRAGMENT_PAGE ? QuestionSumRankFragment.listData : CorrectReateRankFragment.listData;
		AVUser avUser = (AVUser) rows.get(position).get("avuser");

		String username = avUser.getUsername();
		mTVUserName.setText(username);
		
		String objectId = avUser.getObjectId();
		initImageView(objectId);
		
		String salary = avUser.get("salary").toString();
		// The counts are parsed as doubles, so their text shows a fraction part, such as "12.0".
		double answerSum = Double.parseDouble(avUser.get("completeQuestion").toString());
		double correctSum = Double.parseDouble(avUser.get("correct").toString());

		mTVSalary.setText(salary);
		mTVAnswerSum.setText(answerSum + "");
		mTVCorrectSum.setText(correctSum + "");
		// The list index is zero-based, so index 0 is shown as rank 1; the user's own row after the
		// gap (index 11) shows its own "order", as the list does.
		mTVRank.setText(position == 11 ? "" + rows.get(position).get("order") : (position + 1) + "");

		// Percent formatting multiplies by 100; for example 9 correct out of 12 answered gives
		// 0.75, shown as "75%".
		NumberFormat nt = NumberFormat.getPercentInstance();
		nt.setMinimumFractionDigits(0);
		
		// Dividing by zero answered questions would give NaN, so that case shows 0% instead.
		if(answerSum != 0){
			mTVCorrectRate.setText(nt.format(correctSum / answerSum));
		} else {
			mTVCorrectRate.setText(nt.format(0.00d));
		}
	}
	
	private void initImageView(final String objectId){
		// The user is queried again by objectId so that the "portrait" file field can be read.
		AVQuery<AVUser> avQuery = new AVQuery<AVUser>("_User");
		avQuery.whereEqualTo("objectId", objectId);
		avQuery.findInBackground(new FindCallback<AVUser>() {

			@Override
			public void done(List<AVUser> list, AVException e) {
				// When the query fails or finds no user, the portrait is left unchanged.
				if(e == null){
					if(list.size() > 0){
						String objectId = list.get(0).getObjectId();
						// The cache file is named after the user's objectId and stored in the
						// app's files directory, so a portrait saved once is reused on later
						// visits.
						File file = new File(getApplication().getFilesDir(), objectId + ".jpg");
						if(file.exists()){
							imagePortrait.setImageBitmap(UtilMethod.getUserImageFile(getApplication(),objectId,objectId));
						}else{
							// The default icon is shown while the download runs, and it stays when
							// the user has no portrait or the download fails.
							imagePortrait.setImageResource(R.drawable.icon);
							AVFile avFile = list.get(0).getAVFile("portrait");
							if(avFile != null){
								avFile.getDataInBackground(new GetDataCallback() {

									@Override
									public void done(byte[] data, AVException e) {
										if(e == null){
											// The downloaded bytes, the cache file name and the
											// image view are handed to UtilMethod.saveImage
											// together.
											UtilMethod.saveImage(getApplication(), data, objectId + ".jpg", imagePortrait);
										}else{
											imagePortrait.setImageResource(R.drawable.icon);
										}
									}
								});
							}else{
								imagePortrait.setImageResource(R.drawable.icon);
							}
						}
					}
				}
			}
		});
	}
}
