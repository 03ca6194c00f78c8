/*
 * Robolectric tests of the Mine tab, the fragment shown under the fourth main tab. They check that
 * a logged-out user is sent to log in, that each row opens its screen, and that the avatar
 * pick-then-crop result is shown, written to the files directory and uploaded to the cloud user.
 * They also check that cancelled or empty results leave the portrait unset, and that the portrait
 * comes from the local file, or is fetched from the cloud when the file is gone. Each test builds
 * a fresh MainActivity through mineTab, clicks views, then checks the next started Intent or the
 * cloud `_User` record read by cloudUser. idle() runs between an action and its check so that
 * queued main-looper work finishes first.
 */
package com.bratatra.training;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.bratatra.training.activity.AboutAsActivity;
import com.bratatra.training.activity.EditUserInfoActivity;
import com.bratatra.training.activity.LoginActivity;
import com.bratatra.training.activity.MyFragment;
import com.bratatra.training.activity.WebViewActivity;
import com.bratatra.training.ui.MainActivity;
import com.bratatra.training.ui.SignInActivity;
import com.bratatra.training.ui.UserCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTest {

    @Test
    public void loggedOutMineSaysSoAndLeadsToLogIn() {
        MyFragment mine = mineTab();
        View root = mine.getView();
        assertTrue(texts(root).contains("未登录，点击登录"));
        // Each of the three views is clicked in turn, and each must start LoginActivity on its
        // own; nextStarted takes that Intent, so the next pass checks a new one.
        for (int id : new int[]{R.id.user_avatar, R.id.relative_me, R.id.text_name}) {
            root.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        // The older user centre says so too, and its avatar leads to the older sign-in.
        UserCenterFragment center = UserCenterFragment.newInstance(4);
        ((MainActivity) mine.getActivity()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, center).commitNow();
        // commitNow adds the fragment at once, so center.getView() already exists on this line.
        assertEquals("请登录", ((TextView) center.getView().findViewById(R.id.text_username)).getText().toString());
        center.getView().findViewById(R.id.user_avatar).performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        logIn("zhangwei", "zhangwei123");
        MyFragment mine = mineTab();
        TextView name = (TextView) mine.getView().findViewById(R.id.text_name);
        assertEquals("张伟", name.getText().toString());
        name.performClick();
        Intent edit = nextStarted();
        assertEquals(EditUserInfoActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the login name as its "value" extra, not the nickname shown in the
        // name view.
        assertEquals("zhangwei", edit.getStringExtra("value"));
        // The name typed there is saved as the nickname that Mine shows.
        EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editText_userinfo)).setText("伟哥");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // The save goes to the cloud in the background, so the looper is idled before the stored
        // record is read.
        idle();
        assertEquals("伟哥", cloudUser("zhangwei").getString("nickname"));
        // A newly built Mine tab is read, so this checks the nickname loaded from the saved user
        // rather than a view changed in place.
        assertEquals("伟哥", ((TextView) mineTab().getView().findViewById(R.id.text_name)).getText().toString());

        ListView rows = (ListView) mine.getView().findViewById(R.id.listView);
        String[] pages = {"http://www.training-site.example/partner-companies.htm",
                "http://www.training-site.example/media-reports.htm"};
        for (int i = 0; i < pages.length; i++) {
            // Positions 3 and 4 map to pages[0] and pages[1]: when i is 0 the click is at 3 and
            // the partner page is expected; the id argument repeats the position.
            rows.performItemClick(null, 3 + i, 3 + i);
            Intent web = nextStarted();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            // The URL is read from the WebView's shadow, which records the last URL passed to
            // loadUrl.
            assertEquals(pages[i], shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        // Row 5 shows a feedback dialog rather than starting an activity; row 6 starts the About
        // screen.
        rows.performItemClick(null, 5, 5);
        assertEquals("反馈意见", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        rows.performItemClick(null, 6, 6);
        assertEquals(AboutAsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void croppedAvatarIsSavedUploadedAndSetAsPortrait() {
        logIn("zhangwei", "zhangwei123");
        MyFragment mine = mineTab();
        Activity activity = mine.getActivity();
        mine.getView().findViewById(R.id.user_avatar).performClick();
        // The choice dialog's list is found by walking its window's decor view; item 0 is the
        // choice that starts ACTION_PICK.
        ListView choices = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        choices.performItemClick(null, 0, 0);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The pick result is delivered with a content URI, and the fragment answers it by starting
        // a crop.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The crop result carries the cropped image as a Bitmap in the "data" extra.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();

        ImageView avatar = (ImageView) mine.getView().findViewById(R.id.user_avatar);
        // assertSame shows that the avatar displays the very Bitmap that the crop returned, not a
        // decoded copy.
        assertSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        // The local copy is named after the username: "user-" plus the name plus ".jpg".
        assertTrue(new File(activity.getFilesDir(), "user-zhangwei.jpg").exists());
        AVObject stored = cloudUser("zhangwei");
        AVFile portrait = stored.getAVFile("portrait");
        assertNotNull(portrait);
        // headPortrait must hold the object id of the uploaded portrait file, so the two fields
        // agree.
        assertEquals(portrait.getObjectId(), stored.getString("headPortrait"));
    }

    @Test
    public void cancelledOrEmptyResultsLeaveThePortrait() {
        logIn("zhangwei", "zhangwei123");
        MyFragment mine = mineTab();
        Activity activity = mine.getActivity();
        mine.getView().findViewById(R.id.user_avatar).performClick();
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class)
                .performItemClick(null, 0, 0);
        Intent pick = nextStarted();
        // A cancelled pick with no data must not lead to a crop, so no activity may be queued
        // after it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled pick was cropped", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // The crop then returns OK with a null Intent, which has no image, so nothing may be
        // uploaded.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_OK, null);
        idle();
        assertNull(cloudUser("zhangwei").getAVFile("portrait"));
    }

    @Test
    public void portraitComesFromTheLocalFileElseFromTheCloud() throws Exception {
        logIn("zhangwei", "zhangwei123");
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "user-zhangwei.jpg");
        try (FileOutputStream out = new FileOutputStream(local)) {
            // A 40x40 JPEG is written under the name that Mine looks for, before Mine is built.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MyFragment mine = mineTab();
        Drawable shown = ((ImageView) mine.getView().findViewById(R.id.user_avatar)).getDrawable();
        assertNotNull("the saved portrait is not shown", ((BitmapDrawable) shown).getBitmap());
        // Comparing constant states shows that the drawable is not the default icon.
        assertNotSame(mine.getActivity().getDrawable(R.drawable.icon).getConstantState(), shown.getConstantState());

        // Without the local file the cloud portrait is fetched and kept.
        AVUser user = AVUser.getCurrentUser();
        // The cloud user's portrait points at the same file; the local copy is then deleted, so
        // the next Mine tab has to fetch it and write it back.
        user.put("portrait", AVFile.withAbsoluteLocalPath("user-zhangwei.jpg", local.getPath()));
        user.saveInBackground(null);
        assertTrue(local.delete());
        // The returned fragment is not needed; building the tab is what starts the portrait load.
        mineTab();
        idle();
        assertTrue(local.exists());
    }

    /**
     * The first idle lets the activity finish starting. executePendingTransactions attaches the
     * tab's fragment before the lookup, and the second idle lets its loads finish. The cast fails
     * if another fragment fills the container.
     */
    private static MyFragment mineTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.main_tab_section4).performClick();
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return (MyFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Returns the first `_User` record whose username matches; get(0) throws if there is none.
     */
    static AVObject cloudUser(String username) {
        return query("_User", "username", username).get(0);
    }

    /**
     * Depth-first, pre-order search: the view itself wins if it is of the type, otherwise the
     * first match among its children in child order; null if no view matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
