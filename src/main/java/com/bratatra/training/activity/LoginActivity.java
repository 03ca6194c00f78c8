/*
 * Collects an account name and a password, and checks them in that order with a toast for the
 * first one that is empty. It then passes them to logIn, whose asynchronous AVUser callback sets
 * the shared Constant flags, saves the credentials and finishes the given screen. The e-mail and
 * register links start their own screens. When this screen comes back to the front already logged
 * in, onResume closes it, so Constant.isLogin is the state these screens share.
 */
package com.bratatra.training.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.bratatra.training.R;
import com.bratatra.training.util.Constant;
import com.bratatra.training.util.UtilMethod;

/**
 * 登录: phone number or user name and password. Leads to EmailLoginActivity and RegisterActivity.
 */
public class LoginActivity extends BaseActivity {

    private EditText mEditUsername;
    private EditText mEditPassword;

    /**
     * One listener serves all three clickable views and tells them apart by view id. It reads the
     * edit fields, so it only works once onCreate has found them.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_button:
                    String username = mEditUsername.getText().toString();
                    String password = mEditPassword.getText().toString();
                    // With both fields empty only the username toast shows. Text of spaces alone
                    // passes, since isEmpty checks length only.
                    if (username.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.username_is_null, Toast.LENGTH_SHORT).show();
                    } else if (password.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
                    } else {
                        // The activity is passed in because logIn is static and must finish and
                        // toast on a screen it doesn't own.
                        logIn(LoginActivity.this, username, password);
                    }
                    break;
                case R.id.login_text_email:
                    startActivity(new Intent(LoginActivity.this, EmailLoginActivity.class));
                    break;
                case R.id.login_text_register:
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);

        mEditUsername = (EditText) findViewById(R.id.login_edit_username);
        mEditPassword = (EditText) findViewById(R.id.login_edit_password);
        // The listener is attached only after both edit fields are assigned, so a click never
        // finds them null.
        findViewById(R.id.login_button).setOnClickListener(listener);
        findViewById(R.id.login_text_email).setOnClickListener(listener);
        findViewById(R.id.login_text_register).setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from EmailLoginActivity or RegisterActivity after they logged the user in.
        if (Constant.isLogin && AVUser.getCurrentUser() != null) {
            finish();
        }
    }

    /**
     * Logs in as EmailLoginActivity.login does, with loginType 1, and closes the given screen; a
     * failure is shown on it.
     */
    static void logIn(final Activity activity, final String username, final String password) {
        AVUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // Success is told by a non-null user; any other result goes to the toast branch
                // with e's message.
                if (avUser != null) {
                    // The flags are set before saving, so saveLoginInfo records loginType 1.
                    Constant.isLogin = true;
                    Constant.loginType = 1;
                    UtilMethod.saveLoginInfo(activity.getApplicationContext(), username, password, Constant.loginType);
                    // Constant.isLogin is already true when this runs, so a LoginActivity resumed
                    // underneath also finishes through its onResume.
                    activity.finish();
                } else {
                    Toast.makeText(activity.getApplicationContext(), "登录失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
