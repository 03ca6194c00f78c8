/*
 * Lets the user pick one more training language from the server's visible LanguageType records,
 * leaving out any already chosen. queryLanguage fills the shared Constant.LANGUAGE_OBJ list in the
 * background and builds the adapter. A tap appends the pick to Constant.userSelectedLanguage and,
 * through addLanguage, to Constant.uTraining and Constant.TRAINING_LANGUAGE. It then saves the
 * full selection as pointers on the current user and closes the screen. Constant.uTraining keeps
 * an edit entry as its last element; the tap removes it and addLanguage puts it back.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.bratatra.training.R;
import com.bratatra.training.response.UserTraining;
import com.bratatra.training.util.Constant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceLanguageActivity extends Activity {
	private ActionBar actionBar;
	private ImageView failImageView;
	private TextView failTextView;
	private ListView listView;
    private MyAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_language);
		actionBar = getActionBar();
		actionBar.show();
		actionBar.setTitle(R.string.action_select);
		actionBar.setIcon(R.drawable.ic_back);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		failImageView=(ImageView)findViewById(R.id.fail_edit);
		failTextView=(TextView)findViewById(R.id.text_edit);
		listView = (ListView) findViewById(R.id.listView_language);
		queryLanguage();
		//编程语言
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null or empty list is replaced by a fresh ArrayList before the add below.
				if(Constant.userSelectedLanguage==null||Constant.userSelectedLanguage.size()==0){
					Constant.userSelectedLanguage=new ArrayList<AVObject>();
				}
				// Removes the trailing edit entry so the new language lands before it; addLanguage
				// appends the edit entry again at the end.
				deleteEditItem();
				Constant.userSelectedLanguage.add(Constant.LANGUAGE_OBJ.get(position));
				try {
					String name=Constant.LANGUAGE_OBJ.get(position).getString("name");
					String type=Constant.LANGUAGE_OBJ.get(position).getString("type");
					String objectId=Constant.LANGUAGE_OBJ.get(position).getObjectId();
					addLanguage(name,type,objectId); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				Constant.PEOPLE_FIRST = true;
				finish();
			}
		});
		// 根据已选语言显示或隐藏 PlaceholderFragment 的提示
		if (Constant.TRAINING_LANGUAGE==null||Constant.TRAINING_LANGUAGE.size()==0) {
			PlaceholderFragment.failImageView.setVisibility(View.VISIBLE);
			PlaceholderFragment.failTextView.setVisibility(View.VISIBLE);
		}else{
			PlaceholderFragment.failImageView.setVisibility(View.INVISIBLE);
			PlaceholderFragment.failTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	// 移除列表末尾的编辑项
	public void deleteEditItem() {
		// Does nothing on an empty list; otherwise it drops whatever element is last, taking it to
		// be the edit entry.
		if (Constant.uTraining.size() > 0) {
			int index = Constant.uTraining.size() - 1;
			Constant.uTraining.remove(index);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and just closes the
		// screen.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 查询语言集合
	public void queryLanguage() {
		// Cleared first so that a stale list is not used while the query runs.
		Constant.LANGUAGE_OBJ = null;
		AVQuery<AVObject> avQuery = new AVQuery<AVObject>("LanguageType");
		// Only records flagged isShow are offered.
		avQuery.whereEqualTo("isShow", true);
		avQuery.findInBackground(new FindCallback<AVObject>() {
			@Override
			@SuppressLint("NewApi")
			public void done(List<AVObject> objects, AVException e) {
				if (e == null) {
					Constant.LANGUAGE_OBJ = objects;
					if (Constant.userSelectedLanguage != null
							&& Constant.userSelectedLanguage.size() > 0) {
						// Removes server records whose objectId matches an already selected
						// language, so the list offers only new choices.
						for (int i = 0; i < Constant.userSelectedLanguage
								.size(); i++) {
							for (int j = 0; j < Constant.LANGUAGE_OBJ.size(); j++) {
								if (Constant.userSelectedLanguage.get(i)
										.getObjectId()
										.equals(Constant.LANGUAGE_OBJ.get(j)
												.getObjectId())) {
									Constant.LANGUAGE_OBJ.remove(j);
								}
							}
						}
					}
					// The adapter wraps Constant.LANGUAGE_OBJ itself, so the click handler's
					// positions index the same list the rows show.
					adapter = new MyAdapter(Constant.LANGUAGE_OBJ, ChoiceLanguageActivity.this);
					// When every visible language is already chosen, the list is empty and a
					// placeholder image and message replace it.
					if (Constant.LANGUAGE_OBJ == null || Constant.LANGUAGE_OBJ.size()==0) {
						Drawable drawable=getResources().getDrawable(R.drawable.ic_fail);
						failImageView.setBackground(drawable);
						failTextView.setText("正在努力开发新的语言......");
						failImageView.setVisibility(View.VISIBLE);
						failTextView.setVisibility(View.VISIBLE);
					}else{
						failImageView.setVisibility(View.GONE);
						failTextView.setVisibility(View.GONE);
					}
					listView.setAdapter(adapter);
				} else {
					// On a query error no adapter is set and the user sees nothing beyond the
					// empty list.
					Log.e("TAG", e.getMessage());
				}
			}
		});

	}
	// 保存用户选择的语言
	public void insertSelectedLanguage(List<AVObject> languages) {
		// Copies the list into an array, stores it as the user's selectedLanguage and saves in the
		// background; both outcomes are only logged.
		AVObject[] avObjects = new AVObject[languages.size()];
		for (int i = 0; i < languages.size(); i++) {
			avObjects[i] = languages.get(i);
		}
		AVUser.getCurrentUser().put("selectedLanguage", avObjects);
		AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Log.i("ATG", "添加成功");
				} else {
					Log.e("TAG", "添加失败：" + e.getMessage());
				}
			}
		});
	}

	
	private void addLanguage(String name, String type,String objectId) throws JSONException {
		UserTraining userTraining=new UserTraining();
		userTraining.setType(type);
		userTraining.setName(name);
		userTraining.setId(objectId);
		Constant.uTraining.add(userTraining);
		// Created lazily on the first pick.
		if (Constant.TRAINING_LANGUAGE == null) {
			Constant.TRAINING_LANGUAGE = new ArrayList<UserTraining>();
		}
		Constant.TRAINING_LANGUAGE.add(userTraining);
		// Rebuilds the whole selection, not just the new item, as an array of Pointer objects to
		// LanguageType. For example, two picks give
		// [{__type:Pointer,className:LanguageType,objectId:…},{…}], which replaces the user's
		// previous selectedLanguage value.
		JSONArray jArray = new JSONArray();
		for (int i = 0; i < Constant.TRAINING_LANGUAGE.size(); i++) {
			JSONObject jObj=new JSONObject();
			jObj.put("__type", "Pointer");
			jObj.put("className", "LanguageType");
			jObj.put("objectId", Constant.TRAINING_LANGUAGE.get(i).getId());
			jArray.put(jObj);
		}
		AVUser.getCurrentUser().put("selectedLanguage", jArray);
		// The save runs in the background and this method continues before it finishes; only a
		// failure is shown to the user.
		AVUser.getCurrentUser().saveInBackground(new SaveCallback(){
			 @Override
			 //    完成时进行回调处理
			 public void done(AVException e) {
				 if(e==null){
				  //		保存成功
					 Log.i("TAG", "保存成功");
				 }else{
					 Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
				 }
			 }
			 });
		Log.i("TAG", jArray.toString());
		// index equals the size, so the edit entry with type 100 is appended as the last element,
		// where deleteEditItem expects it.
		int index = Constant.uTraining.size();
		UserTraining ut2 = new UserTraining();
		ut2.setName(getString(R.string.title_edit));
		ut2.setType("100");
		Constant.uTraining.add(index, ut2);
	}

	// 去掉相同的对象
	public void cleanRepeat(List<UserTraining> uTraining) {
		// Duplicates are judged by UserTraining's equals and hashCode. HashSet iteration order is
		// unspecified, so the rebuilt list may come back reordered, including the edit entry.
		Set<UserTraining> ts = new HashSet<UserTraining>();
		for (UserTraining userTraining : uTraining) {
			ts.add(userTraining);
		}
		// The set is filled before clearing, so passing Constant.uTraining itself as the argument
		// still keeps its elements.
		Constant.uTraining.clear();
		for (UserTraining userTraining : ts) {
			Log.i("TAG", "--------->" + userTraining.getName());
			Constant.uTraining.add(userTraining);
		}
	}
	
	
	/**
	 * Shows each AVObject's name and an icon chosen by its type. getItem and getItemId return
	 * fixed placeholders, so callers work from the position instead.
	 */
	class MyAdapter extends BaseAdapter {
		private List<AVObject> uTraining;
		private Context context;
		private LayoutInflater layoutInflater;
		public MyAdapter(List<AVObject> uTraining, Context context) {
			this.uTraining =uTraining;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return uTraining.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given, and caches its children in a
			// ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.list_choice_language_item, null);
				viewHolder.imageview = (ImageView) convertView
						.findViewById(R.id.imageView_choice);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.textView_choice);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String languageName =uTraining.get(position).getString("name").toString();
			viewHolder.textView.setText(languageName);
			// type is compared as a string, so "1" through "9" each pick an icon and any other
			// value sets no image on this row.
			String intId = uTraining.get(position).get("type").toString();
			if (intId.equals("1")) {
				viewHolder.imageview.setImageResource(R.drawable.icon_android);
			}
			if (intId.equals("2")) {
				viewHolder.imageview.setImageResource(R.drawable.icon_apple);
			}
			if (intId.equals("3")) {
				viewHolder.imageview.setImageResource(R.drawable.icon_java);
			}
			if (intId.equals("4")) {
				viewHolder.imageview.setImageResource(R.drawable.pyt);
			}
			if (intId.equals("5")) {
				viewHolder.imageview.setImageResource(R.drawable.c);
			}
			if (intId.equals("6")) {
				viewHolder.imageview.setImageResource(R.drawable.php);
			}
			if (intId.equals("7")) {
				viewHolder.imageview.setImageResource(R.drawable.icon_c_add_01);
			}
			if (intId.equals("8")) {
				viewHolder.imageview.setImageResource(R.drawable.ruby);
			}
			if (intId.equals("9")) {
				viewHolder.imageview.setImageResource(R.drawable.js);
			}
			return convertView;
		}
		class ViewHolder {
			ImageView imageview;
			TextView textView;
			TextView textSalary;
		}
	}
}
