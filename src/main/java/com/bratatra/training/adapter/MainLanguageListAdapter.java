/*
 * Binds a list to ListView rows showing a name and a type-based icon. The list may hold
 * UserTraining items or AVObjects, and getName and getType read either kind. Rows are recycled
 * through a ViewHolder kept in the view's tag. getView maps the type codes "1" to "9" to language
 * drawables and leaves the icon untouched for any other code.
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

import com.avos.avoscloud.AVObject;
import com.bratatra.training.R;
import com.bratatra.training.response.UserTraining;

import java.util.List;

public class MainLanguageListAdapter extends BaseAdapter {
	/**
	 * Typed as List<?> because it mixes two item kinds; items are only read through getName and
	 * getType.
	 */
	private List<?> uTraining;
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * The list is stored as given, so later changes to it reach the adapter once
	 * notifyDataSetChanged is called.
	 */
	public MainLanguageListAdapter(List<?> mTraining, Context context) {
		uTraining = mTraining;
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
		// Positions serve as ids, which shift when items are inserted or removed.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views only for new rows; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.list_text_item, null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.textView = (TextView) convertView
					.findViewById(R.id.text_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String languageName = getName(position).toString();
		holder.textView.setText(languageName);
		String intId = getType(position);
		// Only one branch can match, since each compares against a different code.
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
		return convertView;
	}

	/**
	 * The list holds UserTraining items (PlaceholderFragment) or LanguageType AVObjects
	 * (SelectedTrainingFragment).
	 */
	private String getName(int position) {
		Object item = uTraining.get(position);
		// Any item that is not an AVObject is cast to UserTraining, so a list holding another type
		// throws ClassCastException here.
		if (item instanceof AVObject) {
			return ((AVObject) item).getString("name");
		}
		return ((UserTraining) item).getName();
	}

	/**
	 * Mirrors getName, but reads the "type" field from an AVObject and getType() from a
	 * UserTraining.
	 */
	private String getType(int position) {
		Object item = uTraining.get(position);
		if (item instanceof AVObject) {
			return ((AVObject) item).getString("type");
		}
		return ((UserTraining) item).getType();
	}

	/**
	 * Holds the row's views so that getView only sets text and image on reused rows.
	 */
	class ViewHolder {
		ImageView imageview;
		TextView textView;
		TextView textSalary;
	}

}
