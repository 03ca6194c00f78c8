package com.bratatra.training.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratatra.training.R;
import com.bratatra.training.util.MyCounts;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    private EditText mEdittextPassword;
    private EditText mEidtTextMobile;
    private Button mButton;
    private EditText mEditTextSmsCode;
    private TextView mTextView;
    private MyCounts myCount;

    /**
     * Shared by mButton and mTextView, so the action is picked by view id. All three inputs are
     * read on every click, before that check.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final String mMobile = mEidtTextMobile.getText().toString();
            String mPassWord = mEdittextPassword.getText().toString();
            String mSmsCode = mEditTextSmsCode.getText().toString();

            switch (v.getId()) {
                case R.id.button3:

                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);

        // Runs after setContentView so findViewById can find the container in the inflated layout.
        initView();
        // Built after initView so the counter gets the bound mTextView instead of null.
        myCount = new MyCounts(60000, 1000,mTextView);
    }

    private void initView() {
        mEdittextPassword = (EditText) findViewById(R.id.editText6);
        mEidtTextMobile = (EditText) findViewById(R.id.editText5);
        mEditTextSmsCode = (EditText) findViewById(R.id.editText7);

        mButton = (Button) findViewById(R.id.button3);
        mTextView = (TextView) findViewById(R.id.textView4);
        mTextView.setOnClickListener(listener);
        mButton.setOnClickListener(listener);
    }

}
