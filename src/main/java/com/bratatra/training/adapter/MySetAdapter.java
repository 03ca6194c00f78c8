/*
 * Builds a settings list from maps with a "key" and an optional "value". Keys listed in groupkey
 * become non-clickable headers. The non-header row at position 1 uses a switch layout that shows
 * only its key, and all other rows show the key plus an optional value.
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

public class MySetAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String,String>> listData;
	private List<String> groupkey;
	private LayoutInflater inflater; 
	
	public MySetAdapter(Context context,
			List<HashMap<String, String>> listData, List<String> groupkey) {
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
		// Returns the row's "key" string; the header check depends on this.
		return listData.get(position).get("key");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		//如果是组名就不响应列表单击事件
		if(groupkey.contains((String)getItem(position)))
			return false;
		// Non-header rows fall back to BaseAdapter's default of enabled.
		return super.isEnabled(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		//判断如果是组名key就用分组的样式，否则使用普通的列表样式
		if(groupkey.contains((String)getItem(position))){
			view = inflater.inflate(R.layout.addexam_list_item_tag, null);
		}else{
			// The switch row is fixed by position, not by key: for example, with a header at 0,
			// the row at 1 gets the switch layout and its "value" is ignored.
			if(position==1){
				view = inflater.inflate(R.layout.addexam_list_switchbutton_item, null);
				TextView mTextView=(TextView)view.findViewById(R.id.addexam_list_item_text);
				mTextView.setText((String)getItem(position));	
			}else{
				view = inflater.inflate(R.layout.addexam_list_item, null);
				TextView mTextView=(TextView)view.findViewById(R.id.addexam_list_item_text);
				TextView mTextView2=(TextView)view.findViewById(R.id.addexam_list_item_text2);
				mTextView.setText((String)getItem(position));	
				// A null value leaves the second text at its layout default.
				if(listData.get(position).get("value")!=null){
					mTextView2.setText(listData.get(position).get("value"));
				}		
			}
		}
		return view;
	}

}
