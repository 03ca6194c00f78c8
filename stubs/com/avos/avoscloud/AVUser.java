// Stand-in for the cloud SDK's AVUser: a row of class _User in the in-process store (CloudStore),
// with sign-up, log-in and the current user. SMS codes are made by the store and written to the log
// (tag "CloudSMS") instead of being sent.
package com.avos.avoscloud;

public class AVUser extends AVObject {

    public AVUser() {
        super(CloudStore.USER_CLASS);
    }

    /**
     * The current user is kept only in memory and is cleared by AVOSCloud.initialize. The SDK
     * restores a logged-in user from disk after a restart.
     */
    public static AVUser getCurrentUser() {
        return CloudStore.getCurrentUser();
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<AVUser>(CloudStore.USER_CLASS);
    }

    public static void logOut() {
        CloudStore.setCurrentUser(null);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    public void signUpInBackground(final SignUpCallback callback) {
        final AVException error = CloudStore.signUp(this);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }

    public static void logInInBackground(String username, String password, final LogInCallback<AVUser> callback) {
        // The lookup and the change of current user happen during this call; only the callback is
        // posted.
        AVUser user = null;
        AVException error = null;
        try {
            user = CloudStore.logIn(username, password);
        } catch (AVException e) {
            error = e;
        }
        postLogIn(user, error, callback);
    }

    public static void loginBySMSCodeInBackground(String phone, String smsCode, final LogInCallback<AVUser> callback) {
        AVUser user = null;
        AVException error = null;
        try {
            user = CloudStore.logInBySmsCode(phone, smsCode);
        } catch (AVException e) {
            error = e;
        }
        postLogIn(user, error, callback);
    }

    private static void postLogIn(final AVUser user, final AVException error, final LogInCallback<AVUser> callback) {
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(user, error);
            }
        });
    }

    public static void requestLoginSmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        final AVException error = CloudStore.requestSmsCode(phone, CloudStore.SMS_LOGIN);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }

    public static void requestMobilePhoneVerifyInBackground(String phone, final RequestMobileCodeCallback callback) {
        final AVException error = CloudStore.requestSmsCode(phone, CloudStore.SMS_VERIFY);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }

    public static void verifyMobilePhoneInBackground(String smsCode, final AVMobilePhoneVerifyCallback callback) {
        final AVException error = CloudStore.verifyPhone(smsCode);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }
}
