/*
 * Builds a full-width popup from the share_board layout and serves as both buttons' click
 * listener. It keeps the activity to read its action bar title and to start the chooser from it.
 */
package com.bratatra.training.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bratatra.training.R;

/**
 * A panel shown at the bottom of a screen. Its share button hands the screen's action bar title
 * to the system share sheet; cancel, or a tap outside, closes it.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    private final Activity activity;

    public CustomShareBoard(Activity activity) {
        super(activity);
        this.activity = activity;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.share_board, null);
        rootView.findViewById(R.id.share_board_share).setOnClickListener(this);
        rootView.findViewById(R.id.share_board_cancel).setOnClickListener(this);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a non-null background together are what make a tap
        // outside close the popup. The transparent colour leaves the layout's own look.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_board_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(activity.getActionBar().getTitle()));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_board_title)));
        }
        // Reached from both buttons, after the share intent has been started, so the board closes
        // either way.
        dismiss();
    }
}
