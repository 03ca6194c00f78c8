/*
 * Fills an item_time_axis row for each cloud record, reusing a recycled row. The date comes from
 * the record's creation time and the rating from its "rating" number. "accuracy" is shown as a
 * percentage and "salaryChange" as a signed whole number. The list is kept by reference.
 */
package com.bratatra.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.bratatra.training.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One row per TimeAxis record: its date, the training's name, the rating, the share answered
 * right and the salary change.
 */
public class TimeAxisBaseAdapter extends BaseAdapter {
    private Context context;
    private List<AVObject> listData;
    private LayoutInflater inflater;

    public TimeAxisBaseAdapter(Context context, List<AVObject> listData) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_time_axis, parent, false);
        }
        // A new SimpleDateFormat is made for each row, and it uses the device's time zone.
        AVObject record = listData.get(position);
        ((TextView) convertView.findViewById(R.id.time_axis_date)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(record.getCreatedAt()));
        ((TextView) convertView.findViewById(R.id.time_axis_name)).setText(record.getString("name"));
        ((RatingBar) convertView.findViewById(R.id.time_axis_rating)).setRating(record.getNumber("rating").floatValue());
        // The percent format multiplies by 100 and shows no decimals by default, so accuracy is a
        // fraction: 0.756 shows as 76%.
        NumberFormat nt = NumberFormat.getPercentInstance();
        nt.setMinimumFractionDigits(0);
        ((TextView) convertView.findViewById(R.id.time_axis_accuracy)).setText(
                context.getString(R.string.time_axis_accuracy, nt.format(record.getNumber("accuracy").doubleValue())));
        // intValue drops any fraction, so 12.9 shows as 12. Zero and above get a "+" (0 gives
        // "+0", 30 gives "+30"), and negatives keep their own minus sign.
        int salaryChange = record.getNumber("salaryChange").intValue();
        ((TextView) convertView.findViewById(R.id.time_axis_salary)).setText(
                context.getString(R.string.time_axis_salary, (salaryChange >= 0 ? "+" : "") + salaryChange));
        return convertView;
    }
}
