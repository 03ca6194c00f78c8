package com.bratatra.training.bean;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a language row with a check box, kept in the row's tag.
 */
public class ViewHolder {
    public ImageView imageview;
    public TextView textView;
    public CheckBox checkbox;
}
