/*
 * Robolectric tests of the profile screen, MeActivity, reached from the Mine tab's me row. They
 * check that the rows show the user's fields, that an edit made in EditUserInfoActivity is saved
 * to the cloud and shown after resume, that logging out asks for confirmation, and that an empty
 * entry is not saved. openMe and openRow build each screen from the Intent that the previous click
 * started, so a chain of screens is driven one step at a time. rowTexts and click walk view trees
 * to read and press what is on screen.
 */
package com.bratatra.training;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.bratatra.training.activity.EditUserInfoActivity;
import com.bratatra.training.activity.MeActivity;
import com.bratatra.training.ui.MainActivity;
import com.bratatra.training.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    @Test
    public void profileRowsShowTheFieldsAndAnEditIsSaved() {
        logIn("zhangwei", "zhangwei123");
        ActivityController<MeActivity> me = openMe();
        // containsAll ignores order; the four values only need to appear somewhere among the rows'
        // texts.
        assertTrue(rowTexts(me.get()).containsAll(List.of("张伟", "本科", "江城理工大学", "软件工程")));

        // Row 4 edits the school, as the prefilled field shows.
        EditUserInfoActivity edit = openRow(me.get(), 4);
        EditText field = (EditText) edit.findViewById(R.id.editText_userinfo);
        assertEquals("江城理工大学", field.getText().toString());
        field.setText("北方大学");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        idle();
        // A finishing editor means the save succeeded and closed the screen.
        assertTrue(edit.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("北方大学", MineTest.cloudUser("zhangwei").getString("school"));
        // Pausing and resuming makes MeActivity show the rows again, so the new school must appear
        // without rebuilding the activity.
        me.pause().resume();
        assertTrue(rowTexts(me.get()).contains("北方大学"));
    }

    @Test
    public void logOutAsksFirstAndThenLogsOut() {
        logIn("zhangwei", "zhangwei123");
        MeActivity me = openMe().get();
        ListView rows = (ListView) me.findViewById(R.id.listView);
        // Row 7 is log out. Cancel is pressed first: the user must stay logged in and the screen
        // must stay open.
        rows.performItemClick(null, 7, 7);
        assertTrue(click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "取消"));
        assertNotNull(AVUser.getCurrentUser());
        assertFalse(me.isFinishing());

        rows.performItemClick(null, 7, 7);
        // Confirming clears the current user and the Constant.isLogin flag and finishes the
        // screen.
        assertTrue(click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "确定"));
        assertNull(AVUser.getCurrentUser());
        assertFalse(Constant.isLogin);
        assertTrue(me.isFinishing());
    }

    @Test
    public void aMissingFieldOpensEmptyAndAnEmptyEntryIsNotSaved() {
        // This account has no degree, the field that row 3 edits, so the editor opens empty.
        logIn("13800138002", "13800138002");
        EditUserInfoActivity edit = openRow(openMe().get(), 3);
        EditText field = (EditText) edit.findViewById(R.id.editText_userinfo);
        assertEquals("", field.getText().toString());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        idle();
        // Saving an empty entry keeps the editor open and leaves the cloud field null.
        assertFalse(edit.isFinishing());
        assertNull(MineTest.cloudUser("13800138002").getString("degree"));
    }

    /**
     * Unlike MineTest's mineTab, no idle follows the tab click; the me row is clicked right after
     * the transaction runs.
     */
    private static ActivityController<MeActivity> openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.main_tab_section4).performClick();
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.relative_me).performClick();
        Intent intent = nextStarted();
        assertEquals(MeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MeActivity.class, intent).setup();
    }

    private static EditUserInfoActivity openRow(MeActivity me, int row) {
        ((ListView) me.findViewById(R.id.listView)).performItemClick(null, row, row);
        Intent intent = nextStarted();
        assertEquals(EditUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup().get();
    }

    /** The texts of the profile rows as the list's adapter shows them. */
    private static List<String> rowTexts(MeActivity me) {
        ListView rows = (ListView) me.findViewById(R.id.listView);
        List<String> out = new java.util.ArrayList<>();
        // getView with a null convertView builds a fresh row view for each position, so rows off
        // screen are counted too.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            out.addAll(texts(rows.getAdapter().getView(i, null, rows)));
        }
        return out;
    }

    /**
     * Depth-first search for the first TextView, Buttons included, whose text equals the given
     * text exactly. It returns that view's performClick result and stops there even when the
     * result is false; it returns false when no view matches.
     */
    static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
