/*
 * Signs a user in with a phone number and an SMS code, using the AVOS cloud SDK. Tapping the code
 * button checks the number, starts a 60-second countdown and requests a login code. If the number
 * is unverified, it requests a verification code instead; on other errors it signs up a new user
 * with a random password and the language pointers from addSelectedLanguage. Tapping sign-in
 * verifies the phone or logs in by code, chosen by the static flag Constant.MOBILE_PHONE_VERIFIED
 * that the code request set. After login, the user's selected languages are matched against
 * LanguageType rows and written into shared Constant lists, and the activity finishes with result
 * 1.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SignUpCallback;
import com.bratatra.training.R;
import com.bratatra.training.response.UserTraining;
import com.bratatra.training.util.Constant;
import com.bratatra.training.util.UtilMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SignInActivity extends Activity {
	private EditText editUserName, editPassword, editPhone, edit_smscode;
	/**
	 * username is re-read from the first field on every click and doubles as the phone number;
	 * password only gets a value in the sign-up branch, where it is a random UUID.
	 */
	private String username, password;
	private boolean judgeSign = true;
	private String TAG = "SignInActivity";
	private Button buttonSignIn;
	private ProgressDialog mDialog;
	private Dialog mAlertDialog;
	private ActionBar actionBar;
	/**
	 * Countdown that keeps the code button disabled between requests; created once in onCreate and
	 * restarted on each accepted code request.
	 */
	private MyCount mc;
	private TextView btn_get_smscode;
	/**
	 * Read on each sign-in tap and reused by logInIn as the second argument to sharedUserInfo.
	 */
	private String smsCode = null;
	private String numberStr = "";
	/**
	 * A single AVUser instance, filled in and signed up by the code-request flow; a successful
	 * sign-up publishes it as Constant.AVUSER.
	 */
	private AVUser user = new AVUser();
	/**
	 * Pointer array for the user's "selectedLanguage" field; addSelectedLanguage returns it at
	 * once and fills it later in a query callback.
	 */
	private JSONArray jsonArray = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		actionBar = getActionBar();
		actionBar.show();
		actionBar.setTitle(R.string.action_signin);

		actionBar.setIcon(R.drawable.ic_back);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		editUserName = (EditText) findViewById(R.id.edit_username);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editPhone = (EditText) findViewById(R.id.edit_phone_nub);
		edit_smscode = (EditText) findViewById(R.id.edit_smscode);
		btn_get_smscode = (TextView) findViewById(R.id.btn_get_smscode);
		buttonSignIn = (Button) findViewById(R.id.button_sign_in);
		btn_get_smscode.setOnClickListener(onClickListener);
		buttonSignIn.setOnClickListener(onClickListener);
		// 60000 ms total at 1000 ms steps, so the button label counts down whole seconds from
		// about 60.
		mc = new MyCount(60000, 1000);
		// Constant.isSignIn set elsewhere blocks code requests for this screen; resetting it makes
		// the warning appear only once.
		if (Constant.isSignIn == true) {
			btn_get_smscode.setEnabled(false);
			Toast.makeText(SignInActivity.this, "您的操作有误，请稍候重新注册！", Toast.LENGTH_LONG).show();
			Constant.isSignIn = false;
		}

	}

	/*
	 * 点击事件的 操作
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// 获取用户名
			username = editUserName.getText().toString();

			switch (v.getId()) {
			case R.id.btn_get_smscode:

				if (UtilMethod.isConnect(getApplicationContext())) {
					// Rebuilt while still empty, so a tap made before the first query returns
					// starts another query.
					if (jsonArray == null || jsonArray.length() == 0) {
						jsonArray = addSelectedLanguage();
					}
					numberStr = editUserName.getText().toString();
					if (numberStr.isEmpty()) {
						Toast.makeText(getApplicationContext(), "请输入手机号！",
								Toast.LENGTH_SHORT).show();
						editUserName.setEnabled(true);
						return;
					}
					if (!UtilMethod.isMobileNO(numberStr)) {
						Toast.makeText(getApplicationContext(), "请输入正确的手机号！",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Locks the number field once a valid number is accepted, so the code sent
						// and the number later signed in with stay the same.
						editUserName.setEnabled(false);

					}
					// The countdown starts before the request returns, so the button stays locked
					// even if sending fails.
					mc.start();
					AVUser.requestLoginSmsCodeInBackground(username,
							new RequestMobileCodeCallback() {
								@Override
								public void done(AVException e) {
									if (e == null) {
										Toast.makeText(getApplicationContext(),
												"验证码发送成功，注意查收！",
												Toast.LENGTH_SHORT).show();
										// True sends the later sign-in tap straight to
										// loginBySMSCode; false routes it through
										// verifyMobilePhone first.
										Constant.MOBILE_PHONE_VERIFIED = true;
									} else {
										Constant.MOBILE_PHONE_VERIFIED = false;
										String str = e.getMessage();
										// Only this exact server message selects the
										// verification-code path; every other error falls through
										// to sign-up.
										if ("Mobile phone number isn't verified."
												.equals(str)) {
											AVUser.requestMobilePhoneVerifyInBackground(
													username,
													new RequestMobileCodeCallback() {
														@Override
														public void done(
																AVException e) {
															if (e == null) {
																Toast.makeText(
																		getApplicationContext(),
																		"验证码发送成功，注意查收！",
																		Toast.LENGTH_SHORT)
																		.show();
																Log.i(TAG,
																		"successfully");
															} else {
																// 有异常
																Log.e(TAG,
																		"已经注册过的手机号："
																				+ e.getMessage());
																Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
															}
														}
													});
										} else {

											// Guards the sign-up path against an empty number,
											// since username is also the account name and phone.
											if (username == null
													|| username.equals("")) {
												Toast.makeText(
														getApplicationContext(),
														R.string.moblienumber_is_null,
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
											user.setUsername(username);
											// 用验证码登录，密码随机生成，不用手机号
											password = UUID.randomUUID().toString();
											user.setPassword(password);
											user.setMobilePhoneNumber(username);
											// Stores whatever jsonArray holds at this moment,
											// which can still be empty if addSelectedLanguage's
											// query has not returned.
											user.put("selectedLanguage",
													jsonArray);
											user.signUpInBackground(new SignUpCallback() {
												public void done(
														AVException e) {
													if (e == null) {
														Constant.AVUSER = user;
													} else {
														// A failed sign-up, for example when the number is
														// already taken, still asks for a verification code
														// for that number.
														AVUser.requestMobilePhoneVerifyInBackground(
																username,
																new RequestMobileCodeCallback() {
																	@Override
																	public void done(
																			AVException e) {
																		if (e == null) {
																			Log.i(TAG,
																					"successfully");
																			Toast.makeText(
																					getApplicationContext(),
																					"验证码发送成功，注意查收！",
																					Toast.LENGTH_SHORT)
																					.show();
																		} else {
																			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
																		}
																	}
																});
													}
												}
											});
										}
									}
								}
							});
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.check_internet, Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.button_sign_in:
				if (UtilMethod.isConnect(getApplicationContext())) {

					smsCode = edit_smscode.getText().toString();
					numberStr = editUserName.getText().toString();
					// Both the code and the number must be non-empty before any network call is
					// made.
					if (smsCode == null || smsCode.equals("")
							|| numberStr == null || numberStr.equals("")) {
						Toast.makeText(getApplicationContext(),
								R.string.smscode_is_null, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (!Constant.MOBILE_PHONE_VERIFIED) {
						verifyMobilePhone(smsCode);
					} else {
						loginBySMSCode(username, smsCode);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.check_internet, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	
	  /**
	   * Verifies the phone with the entered code; on success it logs in with username and the
	   * stored password, on failure it retries the same code as a login code.
	   */
	  public void verifyMobilePhone(final String smsCode) { 
		  AVUser.verifyMobilePhoneInBackground(smsCode, new AVMobilePhoneVerifyCallback() {
		     public void done(AVException e) { 
		        if (e == null) { // 验证成功
		          logInIn(username, password);
		        } else { 
		          //验证失败
		          Log.e(TAG, "2:"+e.getMessage());
		          loginBySMSCode(username, smsCode);
		        } 
		     } });
	     }

	
	/**
	 * Password login; on success it publishes the user, saves it to preferences and loads the
	 * user's language choices, otherwise it shows the server message.
	 */
	public void logInIn(final String username, final String password) {
		AVUser.logInInBackground(username, password, new LogInCallback() {
			public void done(AVUser user, AVException e) {
				if (user != null) {
					Constant.AVUSER = user;
					sharedUserInfo(username, smsCode);
					queryUserChoice();
				} else {
					Log.e(TAG, "1:"+e.getMessage());
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

/**
 * Login with phone number and SMS code; any error is shown as an incorrect code, whatever its
 * cause.
 */
public void  loginBySMSCode(final String phoneNumber,final String smsCode){
	AVUser.loginBySMSCodeInBackground(phoneNumber,smsCode, new LogInCallback<AVUser>() {
	    public void done(AVUser user, AVException e) {
	       if(e==null){
	       	Constant.AVUSER = user;
	       	sharedUserInfo(phoneNumber, smsCode);
	       	// Result 1 is set here and again in queryLanguage once its query completes.
	       	setResult(1);
			queryUserChoice();
	       }else{
	       	Log.e(TAG, "4:"+e.getMessage());
	       	Toast.makeText(getApplicationContext(), "验证码不正确", Toast.LENGTH_SHORT).show();
	       }
	    }
	}); 
	}

/**
 * Writes login state to the "user" preferences file.
 */
public void sharedUserInfo(String username,String password){
	SharedPreferences mSharedPreferences = getSharedPreferences("user",
			MODE_PRIVATE);
	SharedPreferences.Editor editor = mSharedPreferences.edit();
	editor.putBoolean("sign", true);
	editor.putString("username", username);
	editor.putString("password", username);// 记下用户名（手机号），不是账户密码
	// Reads Constant.AVUSER, so callers must assign it first, as both login callbacks do.
	editor.putString("phoneNumber",Constant.AVUSER.getMobilePhoneNumber());
	editor.commit();
}
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so only the action bar's up button acts.
		super.onCreateOptionsMenu(menu);

		return true;
	}

	// 保存phone
	public void savemobile() {
		// Saves numberStr to a separate "phone" file that getSharePreference reads back.
		SharedPreferences mSharedPreferences = getSharedPreferences("phone",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("phoneNumber", numberStr);
		editor.commit();
	}

	// 读取mobilePhone
	public void getSharePreference() {

		SharedPreferences mSharedPreferences = getSharedPreferences("phone",
				MODE_PRIVATE);
		String sNumber = mSharedPreferences.getString("phoneNumber", "");
		// Only a non-empty stored number overwrites the field.
		if (sNumber != null && !sNumber.equals("")) {

			numberStr = mSharedPreferences.getString("phoneNumber", "");
			editUserName.setText(numberStr);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar's up icon closes the screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paired between onPause and onResume.
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	// 查询用户选择的种类，并显示
	public void queryUserChoice() {
		// Marks the app as logged in before the query result is known.
		Constant.isLogin = true;
		if (AVUser.getCurrentUser() != null) {
			AVQuery<AVUser> query = AVUser.getQuery();
			// Fetches the current user's own row by objectId to read its "selectedLanguage"
			// pointers.
			query.whereEqualTo("objectId", AVUser.getCurrentUser()
					.getObjectId());
			query.findInBackground(new FindCallback<AVUser>() {
				public void done(List<AVUser> users, AVException error) {
					if (error == null) {
						Constant.userSelectedLanguage.clear();
						 Constant.uTraining.clear();
						 Constant.TRAINING_LANGUAGE.clear();
						// Replaces the shared list with the stored pointer list, which
						// queryLanguage then resolves.
						Constant.userSelectedLanguage = (ArrayList<AVObject>) users
								.get(0).get("selectedLanguage");
						if (Constant.userSelectedLanguage.size() == 0) {
							PlaceholderFragment.failImageView.setVisibility(View.VISIBLE);
							PlaceholderFragment.failTextView.setVisibility(View.VISIBLE);

						}
						queryLanguage(Constant.userSelectedLanguage);
						Log.i(TAG, "查询成功：" + Constant.userSelectedLanguage.size());
					} else {
						// On failure the lists get only the first and edit entries, the fail views
						// are shown and the screen closes without setting a result.
						Log.e(TAG, "查询失败：" + error.getMessage());
						Constant.uTraining.clear();
						Constant.TRAINING_LANGUAGE.clear();
						addFirstandEdit();
						PlaceholderFragment.failImageView.setVisibility(View.VISIBLE);
						PlaceholderFragment.failTextView.setVisibility(View.VISIBLE);
						finish();
					}
				}
			});

		} else {

			// Without a current user, a default list of Android then iOS is used and no query
			// runs.
			Constant.TRAINING_LANGUAGE = new ArrayList<UserTraining>();
			UserTraining utIOS = new UserTraining();
			utIOS.setName("iOS");
			UserTraining utAndroid = new UserTraining();
			utAndroid.setName("Android");

			Constant.TRAINING_LANGUAGE.add(utAndroid);
			Constant.TRAINING_LANGUAGE.add(utIOS);
		}
	}

	/**
	 * Loads every LanguageType row and keeps those whose objectId matches one of avObjects; for
	 * example, 5 rows with 2 selected give 2 entries, which addFirstandEdit turns into 4 in
	 * uTraining.
	 */
	public void queryLanguage(final List<AVObject> avObjects) {
		Constant.uTraining.clear();
		Constant.TRAINING_LANGUAGE.clear();
		AVQuery<AVObject> avQuery = new AVQuery<AVObject>("LanguageType");
		avQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> results, AVException error) {
				if (error == null) {
					Constant.uTraining.clear();
					for (int i = 0; i < results.size(); i++) {
						// A pointer listed twice adds the same language twice.
						for (int j = 0; j < avObjects.size(); j++) {
							if (avObjects.get(j).getObjectId()
									.equals(results.get(i).getObjectId())) {
								UserTraining userTraining = new UserTraining();
								userTraining.setName(results.get(i).getString(
										"name"));
								userTraining
										.setType(results.get(i).getString(
												"type"));
								userTraining.setId(results.get(i).getObjectId());
								Constant.uTraining.add(userTraining);
								Constant.TRAINING_LANGUAGE.add(userTraining);
							}
						}
					}
					if (Constant.TRAINING_LANGUAGE.size() == 0) {
						PlaceholderFragment.failImageView.setVisibility(View.VISIBLE);
						PlaceholderFragment.failTextView.setVisibility(View.VISIBLE);
					}
					addFirstandEdit();

				} else {
					Constant.uTraining.clear();
					addFirstandEdit();
					PlaceholderFragment.failImageView.setVisibility(View.VISIBLE);
					PlaceholderFragment.failTextView.setVisibility(View.VISIBLE);
				}
				// Runs after both success and failure, so the caller always gets result 1 once the
				// query ends.
				setResult(1);
				finish();
			}
		});
		// Runs right after the query starts, before the callback has filled the lists.
		PlaceholderFragment.adapter.notifyDataSetChanged();
	}

	/**
	 * Puts a type "99" entry in front and a type "100" edit entry at the end of uTraining; for
	 * example [a, b] becomes [first, a, b, edit].
	 */
	public void addFirstandEdit() {
		UserTraining ut1 = new UserTraining();
		ut1.setName(getString(R.string.title_section1));
		ut1.setType("99");
		Constant.uTraining.add(0, ut1);

		int index = Constant.uTraining.size();
		UserTraining ut2 = new UserTraining();
		ut2.setType("100");
		ut2.setName(getString(R.string.title_edit));
		Constant.uTraining.add(index, ut2);
	}

	/**
	 * Builds a JSON pointer for each LanguageType row with isShow true, and also rebuilds
	 * uTraining with those rows before a trailing edit entry.
	 */
	public JSONArray addSelectedLanguage() {
		final JSONArray jArray = new JSONArray();
		AVQuery<AVObject> avQuery = new AVQuery<AVObject>("LanguageType");
		avQuery.whereEqualTo("isShow", true);
		avQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> results, AVException error) {
				try {
					if (error == null) {
						// Drops the last entry, taken to be the edit entry, so the one added at
						// the end of this block stays last.
						if (Constant.uTraining.size() > 0) {
							Constant.uTraining
									.remove(Constant.uTraining.size() - 1);
						}
						for (int i = 0; i < results.size(); i++) {
							JSONObject jObj = new JSONObject();
							// Pointer objects in the "__type"/"className"/"objectId" form that the
							// cloud stores as references to LanguageType rows.
							jObj.put("__type", "Pointer");
							jObj.put("className", "LanguageType");
							jObj.put("objectId", results.get(i).getObjectId());
							jArray.put(jObj);
							UserTraining training = new UserTraining();
							training.setId(results.get(i).getObjectId());
							training.setName(results.get(i).getString("name"));
							training.setType(results.get(i).getString("type"));
							Constant.uTraining.add(training);
						}

						int index = Constant.uTraining.size();
						UserTraining ut2 = new UserTraining();
						ut2.setName(getString(R.string.title_edit));
						ut2.setType("100");
						Constant.uTraining.add(index, ut2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		return jArray;

	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_get_smscode.setText("重新获取");
			btn_get_smscode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds; re-disabling on every tick keeps the button
			// off for the full minute.
			btn_get_smscode.setText("请等待" + (millisUntilFinished / 1000) + "秒");
			btn_get_smscode.setEnabled(false);
		}
	}
}
