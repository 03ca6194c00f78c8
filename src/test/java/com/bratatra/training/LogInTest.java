/*
 * Covers the ways into an account: username log-in, phone registration with an SMS code, the older
 * register and sign-in screens, and email log-in through a local EmailLoginServer. Tests type into
 * EditTexts, click, and call idle() so the cloud answers. Results are read from Constant's flags,
 * AVUser.getCurrentUser, toasts and _User rows. SMS codes are read back from CloudSMS log lines
 * through smsCode. Email tests start the server, hand its base URL to the app through the
 * email.server property, and poll with waitFor because its answers need real time to pass, not
 * just idling. stopServer stops the server and clears that property after every test.
 */
package com.bratatra.training;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.bratatra.training.activity.EmailLoginActivity;
import com.bratatra.training.activity.LoginActivity;
import com.bratatra.training.activity.RegisterActivity;
import com.bratatra.training.ui.MainActivity;
import com.bratatra.training.ui.PlaceholderFragment;
import com.bratatra.training.ui.RegisteratActivity;
import com.bratatra.training.ui.SignInActivity;
import com.bratatra.training.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import emailserver.EmailLoginServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogInTest extends AppTest {

    /**
     * Set only by emailLogin and left null by the other tests.
     */
    private EmailLoginServer server;

    @After
    public void stopServer() {
        // Only email tests start a server, hence the null check.
        if (server != null) {
            server.stop();
        }
        System.clearProperty("email.server");
    }

    @Test
    public void rightPasswordLogsInAndClosesTheScreen() {
        // loginFromHome reaches the log-in screen by tapping a language while logged out.
        LoginActivity login = loginFromHome();
        type(login, R.id.login_edit_username, "zhangwei");
        type(login, R.id.login_edit_password, "zhangwei123");
        login.findViewById(R.id.login_button).performClick();
        idle();
        assertTrue(login.isFinishing());
        assertTrue(Constant.isLogin);
        // Username log-in sets loginType 1, and the same value is kept in the "user" preferences.
        assertEquals(1, Constant.loginType);
        assertEquals("user-zhangwei", AVUser.getCurrentUser().getObjectId());
        SharedPreferences saved = login.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("zhangwei", saved.getString("username", null));
        assertEquals(1, saved.getInt("loginType", 0));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsSaid() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty username is reported first; the password is checked only after it.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_edit_username, "zhangwei");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_edit_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        idle();
        // Only the start of the failure toast is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertFalse(login.isFinishing());
        assertFalse(Constant.isLogin);
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void registerSignsUpVerifiesTheLoggedCodeAndLogsIn() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The log-in screen is stopped here and restarted at the end to show that it closes.
        login.get().findViewById(R.id.login_text_register).performClick();
        login.pause().stop();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        // RegisterActivity shows only its phone fields; the username form and its button stay
        // hidden.
        assertTrue(register.findViewById(R.id.editText5).isShown());
        assertFalse(register.findViewById(R.id.edit_username).isShown());
        assertFalse(register.findViewById(R.id.button_register).isShown());
        type(register, R.id.editText5, "13712345678");
        type(register, R.id.editText6, "secret1");
        TextView getCode = (TextView) register.findViewById(R.id.textView4);
        // Asking for a code first signs the number up. The new row has the number as username and
        // is not yet verified.
        getCode.performClick();
        idle();
        assertFalse(getCode.isEnabled());
        // A sent code starts a countdown: the button is disabled and its text begins with the
        // waiting prompt.
        assertTrue(getCode.getText().toString().startsWith("请等待"));
        AVObject stored = cloudUser("mobilePhoneNumber", "13712345678");
        assertEquals("13712345678", stored.getString("username"));
        assertEquals(false, stored.get("mobilePhoneVerified"));

        type(register, R.id.editText7, smsCode("13712345678"));
        register.findViewById(R.id.button3).performClick();
        idle();
        assertTrue(register.isFinishing());
        assertTrue(Constant.isLogin);
        assertEquals(stored.getObjectId(), AVUser.getCurrentUser().getObjectId());
        // The right code marks the stored number as verified.
        assertEquals(true, cloudUser("mobilePhoneNumber", "13712345678").get("mobilePhoneVerified"));
        // Back on the log-in screen, it closes too.
        login.restart().start().resume();
        // Resumed after the registration, the log-in screen finishes too.
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void registerSaysBadNumberTakenNumberAndWrongCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editText6, "secret1");
        // A five-digit number is refused with a toast.
        type(register, R.id.editText5, "12345");
        register.findViewById(R.id.textView4).performClick();
        idle();
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

        type(register, R.id.editText5, "13800138001");
        register.findViewById(R.id.textView4).performClick();
        idle();
        // The cloud's own message is shown as is, and no second row is made for the taken number.
        assertEquals("Mobile phone number has already been taken", ShadowToast.getTextOfLatestToast());
        assertEquals(1, query("_User", "mobilePhoneNumber", "13800138001").size());
        // A failed sign-up sends no code, so no countdown holds the user back.
        TextView getCode = (TextView) register.findViewById(R.id.textView4);
        assertTrue(getCode.isEnabled());
        // The button keeps its original get-code text.
        assertEquals(register.getString(R.string.get_smscode), getCode.getText().toString());

        type(register, R.id.editText5, "13712345678");
        register.findViewById(R.id.textView4).performClick();
        idle();
        String code = smsCode("13712345678");
        // Picks a six-digit code sure to differ from the sent one: 111111 if the real code is
        // 000000, otherwise 000000.
        type(register, R.id.editText7, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.button3).performClick();
        idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertFalse(Constant.isLogin);

        // The older screen on the same layout shows only its own form.
        RegisteratActivity older = Robolectric.buildActivity(RegisteratActivity.class).setup().get();
        assertTrue(older.findViewById(R.id.button_register).isShown());
        assertFalse(older.findViewById(R.id.editText5).isShown());
    }

    @Test
    public void olderRegisterStaysOpenUntilTheCodeIsVerified() {
        // A fresh AVUser is put in Constant.AVUSER before the older screen is built.
        Constant.AVUSER = new AVUser();
        RegisteratActivity older = Robolectric.buildActivity(RegisteratActivity.class).setup().get();
        type(older, R.id.edit_username, "laoli");
        type(older, R.id.edit_password, "secret1");
        type(older, R.id.edit_phone_nub, "13712345678");
        older.findViewById(R.id.btn_get_smscode).performClick();
        idle();
        // Sending the code leaves the older screen open.
        assertFalse(older.isFinishing());
        type(older, R.id.edit_smscode, smsCode("13712345678"));
        ((CheckBox) older.findViewById(R.id.check_agreement)).setChecked(true);
        // Registering needs the agreement box checked, which the test does first.
        older.findViewById(R.id.button_register).performClick();
        idle();
        assertTrue(older.isFinishing());
        assertEquals(true, cloudUser("username", "laoli").get("mobilePhoneVerified"));
    }

    @Test
    public void olderSignInLogsANewNumberInByItsCodeButTheNumberIsNoPassword() {
        // AppTest's reset does not touch this static flag, so the test sets it itself.
        Constant.MOBILE_PHONE_VERIFIED = false;
        // It is opened from the older home fragment, whose views it updates.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The older fragment is added with commitNow so it exists when sign-in updates its views.
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PlaceholderFragment.newInstance(1)).commitNow();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.edit_username, "13712345678");
        signIn.findViewById(R.id.btn_get_smscode).performClick();
        idle();
        type(signIn, R.id.edit_smscode, smsCode("13712345678"));
        signIn.findViewById(R.id.button_sign_in).performClick();
        idle();
        // Signing in by code made a cloud user for the new number.
        String id = cloudUser("mobilePhoneNumber", "13712345678").getObjectId();
        assertEquals(id, AVUser.getCurrentUser().getObjectId());
        final AVException[] failed = new AVException[1];
        // Logging in with the number as its own password fails, so the callback gets an error.
        AVUser.logInInBackground("13712345678", "13712345678", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                failed[0] = e;
            }
        });
        idle();
        assertNotNull(failed[0]);
    }

    @Test
    public void emailKnownToTheCloudLogsIn() throws Exception {
        EmailLoginActivity email = emailLogin();
        type(email, R.id.editText4, "lina@example.com");
        type(email, R.id.editText3, "anything");
        email.findViewById(R.id.button2).performClick();
        // A wrong password for an email the cloud knows fails and leaves no one logged in.
        waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(email.isFinishing());
        assertNull(AVUser.getCurrentUser());
        type(email, R.id.editText3, "lina123");
        email.findViewById(R.id.button2).performClick();
        waitFor(email::isFinishing);
        assertTrue(Constant.isLogin);
        // Email log-in sets loginType 2.
        assertEquals(2, Constant.loginType);
        assertEquals("user-lina", AVUser.getCurrentUser().getObjectId());
        // Still one row: logging in creates no duplicate account.
        assertEquals(1, query("_User", "email", "lina@example.com").size());
    }

    @Test
    public void emailKnownOnlyToTheServerIsSignedUpAndLoggedIn() throws Exception {
        EmailLoginActivity email = emailLogin();
        // An address only the server knows is signed up in the cloud, with the address as username
        // and the nickname the server gives.
        type(email, R.id.editText4, "li.na@mail-users.example");
        type(email, R.id.editText3, "lina123");
        email.findViewById(R.id.button2).performClick();
        waitFor(email::isFinishing);
        assertTrue(Constant.isLogin);
        assertEquals(2, Constant.loginType);
        AVObject stored = cloudUser("email", "li.na@mail-users.example");
        assertEquals("li.na@mail-users.example", stored.getString("username"));
        assertEquals("Li Na", stored.getString("nickname"));
        assertEquals(stored.getObjectId(), AVUser.getCurrentUser().getObjectId());
        // The cloud account's password is the one the server accepted.
        logIn("li.na@mail-users.example", "lina123");
    }

    @Test
    public void emailUnknownWrongPasswordMalformedOrEmptyIsSaid() throws Exception {
        EmailLoginActivity email = emailLogin();
        // An empty email is reported before anything else.
        email.findViewById(R.id.button2).performClick();
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        type(email, R.id.editText4, "not-an-address");
        type(email, R.id.editText3, "x");
        email.findViewById(R.id.button2).performClick();
        // A malformed address is refused with its own toast before any request.
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());

        type(email, R.id.editText4, "nobody@mail-users.example");
        email.findViewById(R.id.button2).performClick();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // An address the server does not know creates no cloud row.
        assertTrue(query("_User", "email", "nobody@mail-users.example").isEmpty());

        type(email, R.id.editText4, "wang.lei@mail-users.example");
        type(email, R.id.editText3, "wrong");
        email.findViewById(R.id.button2).performClick();
        waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password for an address the server knows creates no cloud row either.
        assertTrue(query("_User", "email", "wang.lei@mail-users.example").isEmpty());
        assertFalse(email.isFinishing());
        assertFalse(Constant.isLogin);
    }

    // ---- helpers ----

    private static LoginActivity loginFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView languages = (ListView) main.findViewById(R.id.listView);
        // Logged out, a tap on the first language row starts the log-in screen.
        languages.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private EmailLoginActivity emailLogin() throws Exception {
        server = EmailLoginServer.start();
        // The property is set before the log-in screen is built, and it carries the running
        // server's URL.
        System.setProperty("email.server", server.getBaseUrl());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_text_email).performClick();
        // Clicking the email link on the log-in screen starts the email screen, which is built
        // from that intent.
        return Robolectric.buildActivity(EmailLoginActivity.class, nextStarted()).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 tries of 50 ms each gives 5 s. The condition is checked before every sleep,
        // so one that already holds returns at once.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked one last time so that a timeout fails with a message.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String smsCode(String phone) {
        // The phone is put into the pattern as is; test numbers are digits only, so nothing needs
        // quoting.
        Pattern pattern = Pattern.compile("SMS code (\\d{6}) sent to " + phone + " for verify");
        String code = null;
        // The last matching line wins, so after a second request the newest code is used.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CloudSMS")) {
            Matcher m = pattern.matcher(item.msg);
            if (m.matches()) {
                code = m.group(1);
            }
        }
        assertNotNull("no code logged for " + phone, code);
        return code;
    }


    private static AVObject cloudUser(String key, String value) {
        List<AVObject> users = query("_User", key, value);
        // Exactly one cloud user must match the key.
        assertEquals(1, users.size());
        return users.get(0);
    }
}
