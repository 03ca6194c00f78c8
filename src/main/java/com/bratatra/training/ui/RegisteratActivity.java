/*
 * Registers a user by phone in two steps. The code button fills the shared Constant.AVUSER with
 * username, password and phone, then signs it up in the background; the success toast treats this
 * as sending an SMS code. The register button then verifies that code and closes the screen on
 * success. One click listener serves both buttons and the agreement link, reading all four input
 * fields on every click before branching on the view id. Registering also requires the agreement
 * box to be checked, and a progress dialog covers the verification call.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.bratatra.training.R;
import com.bratatra.training.activity.WebViewActivity;
import com.bratatra.training.util.Constant;

/**
 * 用户注册子界面
 */
public class RegisteratActivity extends Activity {
	private EditText editUserName;
	private EditText editPassword;
	private EditText editPhone;
	private EditText editSmsCode;
	private Button btnGetVerification;
	private Button btnRegister;
	private TextView textAgreement;
	private CheckBox checkAgreement;
    private ActionBar actionBar;
    private Dialog mAlertDialog;
    private ProgressDialog mDialog;
    private String username;
    private String password;
    private String mobilePhone;
    private String smsCode;
    private boolean isAgreement;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The view with id register_form starts hidden, and nothing in this class shows it again.
        findViewById(R.id.register_form).setVisibility(View.GONE);
        actionBar = getActionBar();
        actionBar.show();
        actionBar.setTitle(R.string.action_registration);
        actionBar.setIcon(R.drawable.ic_back);
        // The home icon acts as up, and onOptionsItemSelected finishes the activity when it is
        // pressed.
        actionBar.setDisplayShowHomeEnabled(false);
    	 actionBar.setDisplayHomeAsUpEnabled(true);

    	editUserName = (EditText) findViewById(R.id.edit_username);
    	editPassword = (EditText) findViewById(R.id.edit_password);
    	editPhone = (EditText) findViewById(R.id.edit_phone_nub);
    	editSmsCode = (EditText) findViewById(R.id.edit_smscode);

    	btnGetVerification = (Button) findViewById(R.id.btn_get_smscode);
    	btnGetVerification.setOnClickListener(buttonListener);
    	btnRegister = (Button) findViewById(R.id.button_register);
    	btnRegister.setOnClickListener(buttonListener);
    	textAgreement = (TextView) findViewById(R.id.text_agreement);
    	// The text is rendered as a link, but its click is handled by buttonListener, which opens
    	// the same page in WebViewActivity.
    	textAgreement.setText(Html.fromHtml("<a href=\"http://www.training.example/agreement\">猿圈用户协议</a>"));
    	textAgreement.setOnClickListener(buttonListener);
    	checkAgreement = (CheckBox) findViewById(R.id.check_agreement);
    	checkAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Starts false, so registration is refused until the box is checked.
				isAgreement = isChecked;
			}
		});
       
    }
 
    View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Read on every click, including the agreement link. getText().toString() yields an
			// empty string for an empty field, which the checks below reject.
			username = editUserName.getText().toString();
			password = editPassword.getText().toString();
			mobilePhone = editPhone.getText().toString();
			smsCode = editSmsCode.getText().toString();
			// Logs the username and phone number at info level.
			Log.i("数据",new StringBuilder(String.valueOf(username)).append("--").append(mobilePhone).toString());
			if (v.getId() == R.id.button_register) {
				if (smsCode != null && !smsCode.equals("")) {
					if (isAgreement) {
						  // Verification needs the code sent after a successful sign-up, so the
						  // code button must be used first.
						  AVUser.verifyMobilePhoneInBackground(smsCode, new AVMobilePhoneVerifyCallback(){
								
								@Override
								public void done(AVException e) {
									// mDialog is assigned just after this call starts, so the
									// callback relies on the result arriving after the dialog
									// exists.
									mDialog.dismiss();
									if(e==null){
										
										Log.i("成功", "验证成功");
										finish();
									}else{
										Log.i("失败", "验证失败   "+e.getMessage());
										// This exact server message shows the wrong-code toast; other
										// failures show their message.
										if(e.getMessage().equals("Invalid sms code.")){
											Toast.makeText(getApplicationContext(), R.string.sms_code_is_error, Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
										}
										
									}
								};
								
							});
						   // Cancelable, so the user can dismiss the spinner while verification
						   // continues in the background.
						   mDialog = new ProgressDialog(RegisteratActivity.this);  
					        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
					        mDialog.setMessage("正在注册......");  
					        mDialog.setIndeterminate(false);
					        mDialog.setCancelable(true);  
					        mDialog.show();
					}else {
						Toast.makeText(getApplicationContext(), R.string.agreement_is_null, Toast.LENGTH_SHORT).show();
					} 
				}else {
					Toast.makeText(getApplicationContext(), R.string.smscode_is_null, Toast.LENGTH_SHORT).show();
				}
			}else if (v.getId() == R.id.btn_get_smscode) {
				// Fields are checked in the order username, password, phone; only the first empty
				// one gets a toast.
				if (username != null && !username.equals("")) {
					if (password != null && !password.equals("")) {
						if (mobilePhone!= null && !mobilePhone.equals("")) {
							// Writes into the shared Constant.AVUSER, which must be non-null here;
							// a failed sign-up leaves these values on it.
							Constant.AVUSER.setUsername(username);
							Constant.AVUSER.setPassword(password);
							Constant.AVUSER.setMobilePhoneNumber(mobilePhone);
							Constant.AVUSER.signUpInBackground(new SignUpCallback() {
								
								@Override
								public void done(AVException e) {
									if(e==null) {
										Log.i("成功", "注册成功");
										// The screen stays open for the code; it closes once the
										// code is verified.
										Toast.makeText(getApplicationContext(), "验证码发送成功，注意查收！", Toast.LENGTH_SHORT).show();
									}else {
										Log.i("失败", e.getMessage());
										// Matched against the exact server message text; other
										// failures show their message.
										if ("Mobile phone number has already been taken".equals(e.getMessage())) {
											// Kept in a field so that its button handler can
											// dismiss it.
											mAlertDialog = new AlertDialog.Builder(RegisteratActivity.this)
											.setTitle("注册失败")
											.setMessage("该手机号已经被注册")
											.setIcon(R.drawable.ic_launcher)
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mAlertDialog.dismiss();
												}
											}).create();
											mAlertDialog.show();
										}else{
											Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									}
									
								}
							});
						}else {
							Toast.makeText(getApplicationContext(), R.string.moblienumber_is_null, Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(getApplicationContext(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getApplicationContext(), R.string.username_is_null, Toast.LENGTH_SHORT).show();
				}
			}else if (v.getId() == R.id.text_agreement) {
				// Opens the agreement page, passing its address under the extra key value.
				startActivity(new Intent(RegisteratActivity.this, WebViewActivity.class).putExtra("value", "http://www.training.example/agreement"));
			}
		}
	};
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes the activity; the item is still passed to the superclass, and its result
		// is returned.
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume to close the analytics session for this activity.
		AVAnalytics.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}
}
