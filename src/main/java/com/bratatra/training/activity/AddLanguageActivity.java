/*
 * Lets the user pick which visible language types they follow and saves that choice on the current
 * user. queryLanguage loads every LanguageType with isShow true and marks a row as selected when
 * its objectId appears in SelectedTrainingFragment.avLanguageObjects. Row taps flip that row's
 * isSelected flag in listData. The save menu item then writes the checked objects to the user's
 * selectedLanguage field and closes the screen once the save succeeds.
 */
package com.bratatra.training.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.AddLanguageListAdapter;
import com.bratatra.training.bean.ViewHolder;
import com.bratatra.training.view.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddLanguageActivity extends BaseActivity {

    private ListView mListView;
    private AddLanguageListAdapter adapter;
    private AVObject[] avObjectArray = null;
    private ViewHolder holder = null;
    private ProgressWheel progressWheel;
    /**
     * One map per row, with keys isSelected (a Boolean) and avObject (the LanguageType object); it
     * stays null until the query returns, which the save handler checks.
     */
    private List<HashMap<String, Object>> listData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_language);

        mListView = (ListView) findViewById(R.id.listView);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        initSystemBar(container);
        queryLanguage();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the adapter's ViewHolder; the new checkbox state is copied into
                // listData, which is what updateSelectedLanguage reads, and then the list is
                // redrawn.
                holder = (ViewHolder) view.getTag();
                holder.checkbox.toggle();
                boolean isSelected = holder.checkbox.isChecked();
                listData.get(position).put("isSelected", isSelected);
                adapter.notifyDataSetChanged();
            }
        });

    }

    public void queryLanguage() {
        AVQuery<AVObject> avQuery = new AVQuery<>("LanguageType");
        avQuery.whereEqualTo("isShow", true);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    Log.i("queryLanguage", avObjects.toString());
                    listData = new ArrayList<>();
                    for (int i = 0; i < avObjects.size(); i++) {
                        HashMap<String, Object> hs = new HashMap<>();
                        // Rows start unselected; the inner loop sets true and stops at the first
                        // matching objectId, so with an empty avLanguageObjects every row stays
                        // false.
                        hs.put("isSelected", false);
                        for (int k = 0; k < SelectedTrainingFragment.avLanguageObjects.size(); k++) {
                            String objectId = SelectedTrainingFragment.avLanguageObjects.get(k).getObjectId();
                            if (avObjects.get(i).getObjectId().equals(objectId)) {
                                hs.put("isSelected", true);
                                break;
                            } else {
                                hs.put("isSelected", false);
                            }
                        }
                        hs.put("avObject", avObjects.get(i));
                        listData.add(hs);
                    }

                    for (int i = 0; i < listData.size(); i++) {
                        Log.e("queryLanguage", listData.get(i).get("isSelected").toString());
                    }

                    // A new adapter is built on every successful query, replacing the previous
                    // one.
                    adapter = new AddLanguageListAdapter(listData, getApplicationContext());
                    mListView.setAdapter(adapter);
                } else {
                    Log.e("queryLanguage", e.getMessage());
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If the query has not returned yet, save does nothing. Otherwise the wheel stays visible
        // until the callback hides it on failure or the activity finishes.
        if (item.getItemId() == R.id.save && listData != null) {
            progressWheel.setVisibility(View.VISIBLE);
            updateSelectedLanguage();
        }
        return super.onOptionsItemSelected(item);
    }

    private void dataChanged() {
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedLanguage() {
        ArrayList<AVObject> list = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            // Every row got a Boolean in queryLanguage or in the tap handler, so this unboxing
            // cast sees no null.
            boolean isSelected = (boolean) listData.get(i).get("isSelected");
            if (isSelected) {
                list.add((AVObject) listData.get(i).get("avObject"));
            }
        }
        AVUser user = AVUser.getCurrentUser();
        // Replaces the whole selectedLanguage list with the checked rows in list order; with
        // nothing checked, an empty list is saved.
        user.put("selectedLanguage", list);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    finish();
                } else {
                    Log.e("TAG", "保存失败---》" + e.getMessage());
                    progressWheel.setVisibility(View.GONE);
                }
            }
        });
    }
}
