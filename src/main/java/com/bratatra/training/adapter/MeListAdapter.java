/*
 * Shows a flat list of maps, each with a "key" and an optional "value". Rows whose key appears in
 * groupkey become section headers with their own layout and ignore clicks; the other rows show the
 * key and, if present, the value.
 */
package com.bratatra.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatra.training.R;

import java.util.HashMap;
import java.util.List;

public class MeListAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, String>> listData;
    private List<String> groupkey;
    private LayoutInflater inflater;

    public MeListAdapter(Context context, List<HashMap<String, String>> listData, List<String> groupkey) {
        super();
        this.context = context;
        this.listData = listData;
        this.groupkey = groupkey;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's "key" string rather than the map; isEnabled and getView both compare
        // it against groupkey.
        return listData.get(position).get("key");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // 如果是组名就不响应列表单击事件
        if (groupkey.contains((String) getItem(position)))
            return false;
        // Non-header rows keep BaseAdapter's default, which is enabled.
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and ignores convertView, so a recycled header view
        // is never reused for a normal row.
        View view;
        // 判断如果是组名key就用分组的样式，否则使用普通的列表样式
        if (groupkey.contains((String) getItem(position))) {
            view = inflater.inflate(R.layout.add_me_list_item_tag, null);
        } else {
            view = inflater.inflate(R.layout.addexam_list_item, null);
        }
        // Both layouts must contain these ids; a header row with a non-null value also needs the
        // second text view.
        TextView mTextView1 = (TextView) view.findViewById(R.id.addexam_list_item_text);
        TextView mTextView2 = (TextView) view.findViewById(R.id.addexam_list_item_text2);
        mTextView1.setText((String) getItem(position));
        // A null value leaves the second text at the layout's default.
        if (listData.get(position).get("value") != null) {
            mTextView2.setText(listData.get(position).get("value"));
        }
        return view;
    }

}
