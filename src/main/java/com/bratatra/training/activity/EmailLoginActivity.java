/*
 * Logs a user in with an email address and password. It first looks for a cloud "_User" with that
 * exact email and logs in directly if one exists. If none exists, it asks an external server
 * whether the email is known, posts the credentials there, and then creates a matching cloud
 * account and logs into it. The blocking HTTP steps run on worker threads. Every outcome is
 * reported through the Handler as code 0 (failure), 1 (success) or 3 (user not found), which the
 * Handler shows as a toast on the thread it was created on.
 */
package com.bratatra.training.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;
import com.google.gson.Gson;
import com.bratatra.training.R;
import com.bratatra.training.bean.Response;
import com.bratatra.training.bean.UserInfoResponse;
import com.bratatra.training.util.Constant;
import com.bratatra.training.util.UtilMethod;
import com.bratatra.training.view.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class EmailLoginActivity extends BaseActivity {

    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private Button mButton;
    private CircleImageView mImageView;

    /**
     * The base URL comes from the "email.server" system property, with a default; the URL-encoded
     * email is appended as the query value.
     */
    private final String CHECK_EMAIL_URL = System.getProperty("email.server", "http://www.training-api.example") + "/appApi/app-check-email.action?userEmail=";
    /**
     * Receives the credentials as a form-encoded POST body.
     */
    private final String LOGIN_EMAIL_URL = System.getProperty("email.server", "http://www.training-api.example") + "/appApi/appApi/app-user-login.action";
    private String result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emial_login);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);
        initView();
    }

    public void initView() {
        mEditTextEmail = (EditText) findViewById(R.id.editText4);
        mEditTextPassword = (EditText) findViewById(R.id.editText3);
        mButton = (Button) findViewById(R.id.button2);
        mImageView = (CircleImageView) findViewById(R.id.user_avatar);
        mImageView.setImageResource(R.drawable.icon);
        mButton.setOnClickListener(onClickListener);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.button2:
                    // Declared final so the worker-thread Runnable below can capture them.
                    final String email = mEditTextEmail.getText().toString();
                    final String password = mEditTextPassword.getText().toString();
                    if (email.isEmpty()) {
                        Toast.makeText(getApplicationContext(), EmailLoginActivity.this.getResources().getString(R.string.hint_input_email), Toast.LENGTH_SHORT).show();
                    } else if (password.isEmpty()) {
                        Toast.makeText(getApplicationContext(), EmailLoginActivity.this.getResources().getString(R.string.hint_input_password), Toast.LENGTH_SHORT).show();
                    } else {
                        // Checks the email format locally so no network call is made for malformed
                        // input.
                        if (UtilMethod.checkEmail(email)) {
                            // checkedAndLoginCloud only starts an asynchronous query, and its
                            // callbacks start their own threads for the blocking HTTP work.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    checkedAndLoginCloud(email, password);
                                }
                            }).start();
                        } else {
                            Toast.makeText(getApplicationContext(), "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

            }
        }
    };


    /**
     * Blocking GET request, so it must run off the main thread; both callers start a new Thread
     * for it.
     */
    private void checkedUser(String email, String password) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(CHECK_EMAIL_URL + URLEncoder.encode(email, "UTF-8"));
            Log.d("checkedUser", CHECK_EMAIL_URL + email);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader bf = new BufferedReader(in);
            String result = "";
            String str;
            while ((str = bf.readLine()) != null) {
                result += str;
            }
            in.close();
            Log.d("checkedUser", result);
            // Strips every backslash, then drops the first and last characters. For example, a
            // body of "{\"su\":false}" with its outer quotes becomes {"su":false}. A body shorter
            // than two characters throws and ends in code 0.
            String backlogJsonStrTmp = result.replace("\\", "");
            result = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
            Gson gson = new Gson();
            Response response = gson.fromJson(result, Response.class);
            // The branch follows the code as written: su false goes on to emailLogin on this same
            // thread, and su true posts code 3.
            if (!response.isSu()) {
                emailLogin(email, password);
            }else {
                handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("checkedUser", e.getMessage() + "");
            handler.sendEmptyMessage(0);
        } finally {
            // Disconnects in finally so the connection is released on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    private void emailLogin(String email, String password) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(LOGIN_EMAIL_URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            OutputStream out = urlConnection.getOutputStream();
            // Both values are URL-encoded so characters such as & or = in a password can't break
            // the form fields.
            out.write(("userEmail=" + URLEncoder.encode(email, "UTF-8") + "&userPwd=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader bf = new BufferedReader(in);
            String result = "";
            String str;
            while ((str = bf.readLine()) != null) {
                result += str;
            }
            in.close();
            // Unwraps the body the same way as in checkedUser.
            String backlogJsonStrTmp = result.replace("\\", "");
            result = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
            Log.d("emialLogin", result);
            JSONObject jsonObject = new JSONObject(result);
            // A missing "userInfo" key throws JSONException before su is read, which also ends in
            // code 0.
            String userInfo = jsonObject.get("userInfo").toString();
            jsonObject.get("msg").toString();
            // The cast requires su to be a JSON boolean; a string value throws ClassCastException,
            // which the catch turns into code 0.
            boolean su = (Boolean) jsonObject.get("su");
            if (su) {
                Gson gson = new Gson();
                Log.d("emialLogin", userInfo + "");
                UserInfoResponse userInfoResponse = gson.fromJson(userInfo, UserInfoResponse.class);
                // Registers the server's user in the cloud, using the password the user typed.
                registerUser(userInfoResponse, password);
            } else {
                handler.sendEmptyMessage(0);
            }
            Log.d("emialLogin", result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("emialLogin", e.getMessage() + "");
            handler.sendEmptyMessage(0);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Created on the main thread, so its Looper is the main one and background threads can post
     * toasts through it; codes other than 0, 1 and 3 are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "用户不存在", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Creates the cloud account: the server's email becomes both the username and the email, and
     * its name becomes the nickname. A successful sign-up is followed by an explicit login.
     */
    private void registerUser(final UserInfoResponse userInfoResponse, final String password) {
        AVUser user = new AVUser();
        user.setUsername(userInfoResponse.getEmail());
        user.setPassword(password);
        user.setEmail(userInfoResponse.getEmail());
        user.put("nickname", userInfoResponse.getName());
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Log.d("registerUser", "注册成功");
                    // Logs in with the email the server returned, which is also the username just
                    // registered.
                    login(userInfoResponse.getEmail(), password);
                } else {
                    Log.e("registerUser", e.getMessage());
                    handler.sendEmptyMessage(0);

                }
            }
        });

    }


    private void login(final String username, final String password) {
        AVUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // Success is judged by a non-null user; the failure branch reads e's message.
                if (avUser != null) {
                    Constant.isLogin = true;
                    // Login type 2 marks this email route; it is persisted together with the
                    // credentials.
                    Constant.loginType = 2;
                    Log.e("login", "登录成功");

                    UtilMethod.saveLoginInfo(getApplicationContext(), username, password, Constant.loginType);
                    handler.sendEmptyMessage(1);
                    // Finishes right after posting code 1; the toast uses the application context,
                    // so it still appears after the activity closes.
                    EmailLoginActivity.this.finish();
                } else {
                    Log.e("login", e.getMessage());
                    handler.sendEmptyMessage(0);
                }

            }
        });
    }


    private void checkedAndLoginCloud(final String email, final String password) {
        AVQuery<AVUser> query = new AVQuery<AVUser>("_User");
        // Exact match on the stored email field; the loop below still re-checks each result with
        // equals.
        query.whereEqualTo("email", email);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {
                    boolean isHave = false;
                    Log.d("checkedAndLoginCloud", list.toString());
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            String userEmail = list.get(i).getEmail();
                            Log.d("checkedAndLoginCloud", userEmail);
                            if (email.equals(userEmail)) {
                                // login is started once for each row whose email equals the input.
                                login(email, password);
                                isHave = true;
                            }
                        }
                        Log.d("checkedAndLoginCloud", isHave + "");
                        // With no exact match, checkedUser goes to the external server on a new
                        // thread because it blocks.
                        if (!isHave) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    checkedUser(email, password);
                                }
                            }).start();
                        }
                    } else {
                        // An empty result also falls back to the external server check.
                        if (!isHave) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    checkedUser(email, password);
                                }
                            }).start();
                        }
                    }
                } else {
                    Log.e("checkedAndLoginCloud", e.getMessage());
                    // A failed cloud query stops the flow at code 0, and the external server is
                    // never contacted.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

}
