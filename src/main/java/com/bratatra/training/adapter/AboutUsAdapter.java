/*
 * Adapts a list of strings to item_about_us rows, reusing a recycled row and setting its text to
 * the string at that position. The list is kept by reference, so changes to it show once the
 * adapter is notified.
 */
package com.bratatra.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatra.training.R;

import java.util.ArrayList;

/**
 * One text row for each string.
 */
public class AboutUsAdapter extends BaseAdapter {
    private ArrayList<String> listData;
    private LayoutInflater inflater;

    public AboutUsAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids don't follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against parent for its layout params but not attached, because
            // the list adds it itself.
            convertView = inflater.inflate(R.layout.item_about_us, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.about_us_item_text)).setText(listData.get(position));
        return convertView;
    }
}
