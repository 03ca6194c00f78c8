package com.bratatra.training.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a rank row's child views so recycled rows skip lookups.
 */
class ViewHolder {
    TextView textUserName;
    TextView textOrder;
    ImageView image;
    ImageView imageOrder;
    TextView textSalary;
}
