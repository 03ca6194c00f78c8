/*
 * Lists the logged-in user's saved TimeAxis practice records, newest first, and opens a detail
 * screen for a tapped record. The view starts with an adapter over an empty list. Each onStart
 * either shows the not-logged-in message or starts a background query, whose callback swaps in the
 * fetched list and a fresh adapter. listData is shared between that callback and the click
 * listener, so a row's position indexes the same list the adapter shows. Failed and empty results
 * hide the list and show the fail image and a message instead.
 */
package com.bratatra.training.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.TimeAxisBaseAdapter;
import com.bratatra.training.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人历史练习记录
 */
public class TrainingHistoryFragment extends Fragment {
	private ListView listView;
	/**
	 * Holds the rows behind the adapter; it is reassigned to the query result on each successful
	 * load and read by position when a row is tapped.
	 */
	private List<AVObject> listData = new ArrayList<AVObject>();
	private TimeAxisBaseAdapter adapter;
	private ImageView failImageView;
	private TextView failTextView;
	private List<HashMap<String, Object>> list;

	/**
	 * Creates the fragment with the section number stored under "num" in its arguments bundle.
	 */
	public static TrainingHistoryFragment newInstance(int sectionNumber) {
		TrainingHistoryFragment fragment = new TrainingHistoryFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		args.putInt("num", sectionNumber);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_trining_history,
				container, false);
		initView(rootView);

		return rootView;
	}

	private void initView(View rootView) {
		failImageView = (ImageView) rootView.findViewById(R.id.fail_time);
		failTextView = (TextView) rootView.findViewById(R.id.text_time);
		listView = (ListView) rootView.findViewById(R.id.listViewTimeAxis);

		listView.setOnItemClickListener(itemClickListener);
		// Bound to the still-empty list so the ListView has an adapter before any data arrives.
		adapter = new TimeAxisBaseAdapter(getActivity(), listData);
		listView.setAdapter(adapter);
	}

	@Override
	public void onStart() {

		// Runs on every start, so the history is fetched again each time the fragment becomes
		// visible.
		if (Constant.isLogin) {
			listView.setVisibility(View.VISIBLE);
			getUserTimeAxis();
		} else {
			failImageView.setVisibility(View.VISIBLE);
			failTextView.setVisibility(View.VISIBLE);
			failImageView.setImageResource(R.drawable.ic_fail);
			listView.setVisibility(View.GONE);
			failTextView.setText("你还没有登录呢...");
		}
		super.onStart();
	}

	public void getUserTimeAxis() {
		AVQuery<AVObject> query = AVQuery.getQuery("TimeAxis");
		// Only records whose user field points at the current user match, and the newest creation
		// time comes first.
		query.whereEqualTo("user", AVUser.getCurrentUser());
		query.orderByDescending("createdAt");
		query.findInBackground(new FindCallback<AVObject>() {

			@SuppressLint("NewApi")
			@Override
			public void done(List<AVObject> list, AVException e) {
				// The tab may have been left before the answer came; its views are gone then.
				if (getActivity() == null) {
					return;
				}
				if (e == null) {
					Log.i("getUserTimeAxis", list.toString());
					// A new adapter is built over the new list rather than updating the old one,
					// which keeps listData and the displayed rows the same object for the click
					// listener.
					listData = list;
					failImageView.setVisibility(View.GONE);
					failImageView.setVisibility(View.GONE);
					failTextView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter = new TimeAxisBaseAdapter(getActivity(), listData);
					listView.setAdapter(adapter);
				} else {
					failImageView.setVisibility(View.VISIBLE);
					failTextView.setVisibility(View.VISIBLE);
					failImageView.setImageResource(R.drawable.ic_fail);
					listView.setVisibility(View.GONE);
					failTextView.setText("加载失败......");
					return;
				}

				// This runs after a successful load. An empty result replaces the list with the
				// "no questions done yet" text.
				if (list == null || list.size() == 0) {
					failImageView.setVisibility(View.VISIBLE);
					failTextView.setVisibility(View.VISIBLE);
					failImageView.setImageResource(R.drawable.ic_fail);
					listView.setVisibility(View.GONE);
					failTextView.setText("你还没有做题呢...");
				} else {
					failImageView.setVisibility(View.GONE);
					failImageView.setVisibility(View.GONE);
				}

			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps open details only while the login flag is set, passing the record's objectId as
			// the "id" extra; otherwise the login screen is started.
			if (Constant.isLogin == true) {
				String objectId = listData.get(position).getObjectId();
				Intent intent = new Intent();
				intent.putExtra("id", objectId);
				intent.setClass(getActivity(), TraninigHistoryDetailActivity.class);
				startActivity(intent);
			}
			else {
				startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
			}
		}
	};

}
