/*
 * Shows the current user's profile as a sectioned list and routes taps to editing or sign-out.
 * initView binds an adapter to the shared listData and groupkey lists. onResume refills those
 * lists in place from the current AVUser each time the screen returns. A tapped field row opens
 * EditUserInfoActivity with its value and a type code, and the last row asks for confirmation
 * before logging out and closing the screen.
 */
package com.bratatra.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.MeListAdapter;
import com.bratatra.training.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class MeActivity extends BaseActivity {

	private ListView mListView;
	private MeListAdapter adapter;
	/**
	 * The adapter holds this list from initView onward, so initData clears and refills this same
	 * list instead of replacing it.
	 */
	private List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	/**
	 * Section titles; they match the key of header rows 0 and 2 and the empty-string key of spacer
	 * row 6 in listData.
	 */
	private List<String> groupkey = new ArrayList<String>();
	/**
	 * Kept as a field so the button listeners built inside logout can dismiss the dialog they
	 * belong to.
	 */
	private MaterialDialog mMaterialDialog = null;
	String number = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		LinearLayout container = (LinearLayout)findViewById(R.id.container);
		this.initSystemBar(container);
		
		// Must run before initData, which calls notifyDataSetChanged on the adapter created here;
		// onCreate always precedes onResume, so the order holds.
		this.initView();
	}

	private void initView() {
		mListView = (ListView) this.findViewById(R.id.listView);
		adapter = new MeListAdapter(this.getApplicationContext(), listData, groupkey);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// positions follow the row order built in initData
				switch (position) {
				// Row 1 is the name; appending to an empty string turns a null value into the text
				// "null", so the extra is never null.
				case 1:{
					String username = "";
					username += listData.get(position).get("value") ;
					
					MeActivity.this.startActivity(new Intent().setClass(getApplicationContext(), EditUserInfoActivity.class).putExtra("value", username).putExtra("type", 1));	
					break;
				}
				
				// Rows 3, 4 and 5 hold degree, school and major, and each passes its own type code
				// (5, 6, 7) along with the current value.
				case 3: {
					String degree = "";
					degree += listData.get(position).get("value");
					
					MeActivity.this.startActivity(new Intent().setClass(MeActivity.this.getApplicationContext(), EditUserInfoActivity.class).putExtra("value", degree).putExtra("type", 5));
					break;
				}
				case 4:{
					String school = "";
					school += listData.get(position).get("value");
					
					MeActivity.this.startActivity(new Intent().setClass(MeActivity.this.getApplicationContext(), EditUserInfoActivity.class).putExtra("value", school).putExtra("type", 6));
					break;
				}
				case 5: {
					String professional = "";
					professional += listData.get(position).get("value");
					

					MeActivity.this.startActivity(new Intent().setClass(MeActivity.this.getApplicationContext(), EditUserInfoActivity.class).putExtra("value", professional).putExtra("type", 7));
					break;
				}
				// Row 7 is the sign-out row; with no user logged in the tap does nothing.
				case 7:
					if(Constant.isLogin){
						MeActivity.this.logout();
					}
					break;
				default:
					break;
				}
			}
		});

	}

	private void showToast(String content) {
		Toast.makeText(this.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds both lists from scratch in the order the click handler expects: header, name,
	 * header, degree, school, major, blank spacer, sign-out. With no user logged in, every field
	 * row gets a null value.
	 */
	public void initData() {
		String username = null, degree = null, professional = null, school = null, mobileNumber = null, email = null;

		groupkey.clear();
		groupkey.add("基本资料");
		groupkey.add("详细资料");
		groupkey.add("");

		if (Constant.isLogin) {
			AVUser user = AVUser.getCurrentUser();
			username = user.getString("nickname");
			email = user.getEmail();
			school = user.getString("school");
			degree = user.getString("degree");
			professional = user.getString("theProfessional");
			mobileNumber = user.getMobilePhoneNumber();
		}
		listData.clear();
		HashMap<String, String> hs = new HashMap<String, String>();
		hs.put("key", "基本资料");
		hs.put("value", null);
		listData.add(hs);
		
		HashMap<String, String> hs1 = new HashMap<String, String>();
		hs1.put("key", "姓名");
		hs1.put("value", username);
		listData.add(hs1);
		
		HashMap<String, String> hs2 = new HashMap<String, String>();
		hs2.put("key", "手机号");
		hs2.put("value", mobileNumber);
		
		HashMap<String, String> hs3 = new HashMap<String, String>();
		hs3.put("key", "邮箱");
		hs3.put("value", email);
		
		HashMap<String, String> hs4 = new HashMap<String, String>();
		hs4.put("key", "详细资料");
		hs4.put("value", null);
		listData.add(hs4);
		
		HashMap<String, String> hs5 = new HashMap<String, String>();
		hs5.put("key", "最高学历");
		hs5.put("value", degree);
		listData.add(hs5);
		
		HashMap<String, String> hs6 = new HashMap<String, String>();
		hs6.put("key", "学校");
		hs6.put("value", school);
		listData.add(hs6);
		
		HashMap<String, String> hs7 = new HashMap<String, String>();
		hs7.put("key", "专业");
		hs7.put("value", professional);
		listData.add(hs7);
		
		HashMap<String, String> hs8 = new HashMap<String, String>();
		hs8.put("key", "");
		hs8.put("value", null);
		listData.add(hs8);
		
		HashMap<String, String> hs9 = new HashMap<String, String>();
		hs9.put("key", "退出登录");
		hs9.put("value", null);
		listData.add(hs9);	

		adapter.notifyDataSetChanged();

	}

	private String getMobileNumber(String name) {
		// Searches the "_User" class by username in the background; on success the callback stores
		// the first match's mobile number in the number field.
		AVQuery<AVUser> query = new AVQuery<AVUser>("_User");
		query.whereEqualTo("username", name);
		query.findInBackground(new FindCallback<AVUser>() {

			@Override
			public void done(List<AVUser> list, AVException e) {
				if (e == null) {
					number = list.get(0).getMobilePhoneNumber().toString();
				}
			}
		});
		return number;
	}

	/**
	 * Only the positive button logs out; both buttons dismiss the dialog.
	 */
	private void logout(){
		mMaterialDialog = new MaterialDialog(this)
		.setTitle("提示")
		.setMessage("确定退出登录？")
		.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AVUser.logOut();
				// Clearing the flag makes later row-7 taps and initData calls skip the user.
				Constant.isLogin = false;
				for(int i = 0; i < listData.size(); i++){
					listData.get(i).put("value", null);
				}
				adapter.notifyDataSetChanged();
				finish();
				
				mMaterialDialog.dismiss();
			}
		})
		.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
			}
		});
		
		mMaterialDialog.show();
	}
	
	@Override
	protected void onResume() {
		// Refreshing on every return picks up changes to the current user made while another
		// screen was on top.
		this.initData();
		super.onResume();
	}

}
