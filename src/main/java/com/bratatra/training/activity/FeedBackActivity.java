/*
 * Shows the feedback layout and applies the shared system bar setup to its container; the screen
 * has no other behavior.
 */
package com.bratatra.training.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bratatra.training.R;

public class FeedBackActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feddback);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);
    }

}
