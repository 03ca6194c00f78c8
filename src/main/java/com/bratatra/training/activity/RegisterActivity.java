/*
 * Registers a user by phone number in two steps. Tapping textView4 checks the number and signs up
 * an AVUser whose username and phone number are both the mobile number, then starts myCount if
 * sign-up succeeds. Tapping button3 sends the SMS code for phone verification and, if it passes,
 * hands the same mobile and password to LoginActivity.logIn. Both steps read all three input
 * fields at click time, so the password in the field when verifying is the one used to log in.
 */
package com.bratatra.training.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.bratatra.training.R;
import com.bratatra.training.util.MyCounts;
import com.bratatra.training.util.UtilMethod;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    private EditText mEditTextPassword;
    private EditText mEditTextMobile;
    private Button mButton;
    private EditText mEditTextSmsCode;
    private TextView mTextView;
    private MyCounts myCount;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The verification callback below captures mMobile and mPassWord, so neither may be
            // reassigned after this point.
            final String mMobile = mEditTextMobile.getText().toString();
            String mPassWord = mEditTextPassword.getText().toString();
            String mSmsCode = mEditTextSmsCode.getText().toString();

            switch (v.getId()) {
                case R.id.textView4:
                    // An invalid number ends here with a toast, and no sign-up request is sent.
                    if (!UtilMethod.isMobileNO(mMobile)) {
                        Toast.makeText(getApplicationContext(), "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Signing up with a phone number makes the cloud send the verification code.
                    AVUser user = new AVUser();
                    user.setUsername(mMobile);
                    user.setPassword(mPassWord);
                    user.setMobilePhoneNumber(mMobile);
                    // On failure the cloud's error message is shown as it is, and myCount starts
                    // only on success.
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e != null) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                myCount.start();
                            }
                        }
                    });
                    break;
                case R.id.button3:
                    // Only the SMS code is sent here. On success the user logs in with the mobile
                    // number as username, which matches the username set at sign-up.
                    AVUser.verifyMobilePhoneInBackground(mSmsCode, new AVMobilePhoneVerifyCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                LoginActivity.logIn(RegisterActivity.this, mMobile, mPassWord);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.sms_code_is_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // registerat_form is hidden as soon as the layout is set.
        findViewById(R.id.registerat_form).setVisibility(View.GONE);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);

        initView();
        // Created after initView so that mTextView is already bound. Built before initView,
        // MyCounts would get a null view.
        myCount = new MyCounts(60000, 1000,mTextView);
    }

    private void initView() {
        mEditTextPassword = (EditText) findViewById(R.id.editText6);
        mEditTextMobile = (EditText) findViewById(R.id.editText5);
        mEditTextSmsCode = (EditText) findViewById(R.id.editText7);

        mButton = (Button) findViewById(R.id.button3);
        mTextView = (TextView) findViewById(R.id.textView4);
        mTextView.setOnClickListener(listener);
        mButton.setOnClickListener(listener);
    }

}
