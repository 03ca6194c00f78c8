/*
 * Adapts a list of UserTraining entries for a ListView, showing each entry's name and an icon. The
 * icon is picked from the entry's type code "1" to "9", and the names "首页" and "编辑" override it.
 * Row views are recycled, and their child views are cached in a ViewHolder kept in each view's
 * tag.
 */
package com.bratatra.training.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratatra.training.R;
import com.bratatra.training.response.UserTraining;

import java.util.List;

public class LeftListViewLanguageChoice extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes to the caller's list show up after
	 * notifyDataSetChanged.
	 */
	private List<UserTraining> uTraining;
	private Context context;
	private LayoutInflater layoutInflater;
	public LeftListViewLanguageChoice(List<UserTraining> uTraining, Context context) {
		this.uTraining = uTraining;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return uTraining.size();
	}

	@Override
	public Object getItem(int position) {
		return uTraining.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up; a recycled view brings its holder from the
		// tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			// A null root means the layout's own layout_ attributes are not applied against the
			// list.
			convertView = layoutInflater.inflate(
					R.layout.left_list_choice_language_item, null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.imageView_choice);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView_choice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String languageName = uTraining.get(position).getName();
		holder.textView.setText(languageName);
		// The type codes are distinct, so at most one of the following checks matches; an empty
		// code skips them all.
		String intId = uTraining.get(position).getType();
		if (!intId.isEmpty()) {
		if (intId.equals("1")) {
			holder.imageview.setImageResource(R.drawable.icon_android);
		}
		if (intId.equals("2")) {
			holder.imageview.setImageResource(R.drawable.icon_apple);
		}
		if (intId.equals("3")) {
			holder.imageview.setImageResource(R.drawable.icon_java);
		}
		if (intId.equals("4")) {
			holder.imageview.setImageResource(R.drawable.pyt);
		}
		if (intId.equals("5")) {
			holder.imageview.setImageResource(R.drawable.c);
		}
		if (intId.equals("6")) {
			holder.imageview.setImageResource(R.drawable.php);
		}
		if (intId.equals("7")) {
			holder.imageview.setImageResource(R.drawable.icon_c_add_01);
		}
		if (intId.equals("8")) {
			holder.imageview.setImageResource(R.drawable.ruby);
		}
		if (intId.equals("9")) {
			holder.imageview.setImageResource(R.drawable.js);
		}
	}
		// Checked after the type codes so these two names always win, compared case-insensitively.
		if (languageName.equalsIgnoreCase("首页")) {
			holder.imageview.setImageResource(R.drawable.ic_left_choice);
		}
		if (languageName.equalsIgnoreCase("编辑")) {
			holder.imageview.setImageResource(R.drawable.eidt_t);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row needs no view lookups.
	 */
	class ViewHolder {
		ImageView imageview;
		TextView textView;
		TextView textSalary;
	}

}
