/*
 * Shows the about screen: two introductory paragraphs, the first with a tappable link, and a list
 * built from the about_us string array. Tapping the first row fires an implicit intent. Tapping
 * the second row starts an Umeng update check, and its listener reports the result. The host
 * activity must be MainActivity, which is told the section number on attach. Analytics page timing
 * starts in onResume and ends in onPause.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.bratatra.training.R;
import com.bratatra.training.adapter.AboutUsAdapter;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;

public class AboutUsFragment extends Fragment {
	private static final String ARG_SECTION_NUMBER = "section_number";
	private ActionBar actionBar;
	private ArrayList<String> listData = new ArrayList<String>();
	private AboutUsAdapter adapter = null;

	/**
	 * Use this factory rather than the constructor, because onAttach reads the section number from
	 * the arguments bundle set here and getArguments() would otherwise return null.
	 */
	public static AboutUsFragment newInstance(int sectionNumber) {
		AboutUsFragment fragment = new AboutUsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aboutus, container,
				false);
		TextView text01 = (TextView) rootView
				.findViewById(R.id.about_us_textview01);
		TextView text02 = (TextView) rootView
				.findViewById(R.id.about_us_textview02);
		// 设置超链接。
		SpannableString sp = new SpannableString(
				"    示例软件开发工作小组（www.app.example）是新一代的互联网技术人才职业成长平台，包含了在线编程评测、互联网数据挖掘、大数据分析等核心技术。");
		// Only characters 15 to 29 of the text become a link, since the end index is exclusive, so
		// editing the text means moving these offsets.
		sp.setSpan(new URLSpan("http://www.app.example"), 15, 30,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text01.setText(sp);
		// Without LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
		text01.setMovementMethod(LinkMovementMethod.getInstance());
		text02.setText("    我们可以使企业在很短时间内识别一个技术人员的技术水平以及技术素养，从而省时省力的搭建和评估技术团队。");
		ListView lv = (ListView) rootView.findViewById(R.id.lv);
		String[] items = getActivity().getResources().getStringArray(
				R.array.about_us);
		// Rebuilt on each view creation so that returning to the fragment does not append the
		// array a second time.
		listData = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			listData.add(items[i]);
		}
		adapter = new AboutUsAdapter(getActivity(), listData);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of the about_us array, and rows past index 1 do
				// nothing when tapped.
				switch (position) {
				case 0:
					Intent gIntent = new Intent();
					// Launches whichever activity declares this action in its intent filter; if
					// none does, startActivity throws ActivityNotFoundException.
					gIntent.setAction("android.com.bratatra");
					startActivity(gIntent);
					break;
				case 1:// 检查更新
					
					// Auto popup is off so that the listener below decides what to show for each
					// status.
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(
										getActivity(), updateInfo);
								break;
							case 1: // has no update
								Toast.makeText(getActivity(), "您已经是最新版本了！",
										Toast.LENGTH_SHORT).show();
								break;
							case 2: // none wifi
								Toast.makeText(getActivity(),
										"您没有wifi连接，建议只在wifi下更新",
										Toast.LENGTH_SHORT).show();
								break;
							case 3: // time out
								Toast.makeText(getActivity(), "超时",
										Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
					// The check runs asynchronously and reports to the listener set just above, so
					// that listener must be registered before this call.
					UmengUpdateAgent.update(getActivity());

					
					break;
				}
			}
		});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page timing begun in onResume, and the name must match the one passed there.
		AVAnalytics.onFragmentEnd("AboutUsFragment");

	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("AboutUsFragment");

	}

	
}
