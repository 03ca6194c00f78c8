/*
 * Edits a single profile field of the current user. The intent's "type" chooses which user field
 * is written, and "value" prefills the text box. On save, non-empty text is put on the current
 * AVUser and saved in the background. The screen closes only after the save succeeds.
 */
package com.bratatra.training.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.bratatra.training.R;
import com.bratatra.training.util.Constant;

public class EditUserInfoActivity extends BaseActivity {

    private EditText mEditInfo;

    /**
     * Chosen from the intent: 1 nickname, 2 mobilePhoneNumber, 3 email, 5 degree, 6 school, 7
     * theProfessional.
     */
    private int type=0;

    private String inputText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);
        initView();
    }

    public void initView(){
        mEditInfo = (EditText) findViewById(R.id.editText_userinfo);
        type = getIntent().getIntExtra("type", 0);
        inputText=getIntent().getStringExtra("value");

        // Skips the prefill when the value is absent or is the literal text "null", so a missing
        // field is not shown as the word null.
        if (inputText !=null&&!inputText.equals(null)&&!inputText.equals("null")){
            mEditInfo.setText(inputText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            inputText = mEditInfo.getText().toString();
            String key=null;
            // Empty input saves nothing, but the menu event is still consumed by returning true.
            if (!inputText.isEmpty()) {
                switch (type){
                    case 1:
                        key="nickname";
                        // A nickname change also updates the Constant.username held in memory,
                        // before the save has succeeded.
                        Constant.username=inputText;
                        break;
                    case 2:
                        key="mobilePhoneNumber";
                        break;
                    case 3:
                        key="email";
                        break;
                    case 5:
                        key="degree";
                        break;
                    case 6:
                        key="school";
                        break;
                    case 7:
                        key="theProfessional";
                        break;
                }
                AVUser.getCurrentUser().put(key,""+inputText);
                // Saves asynchronously; the callback runs when the server answers.
                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Closes only on success; on failure the screen stays open with the
                            // text, so the user can retry.
                            EditUserInfoActivity.this.finish();
                            Toast.makeText(getApplicationContext(),"保存成功",Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(),"保存失败",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
