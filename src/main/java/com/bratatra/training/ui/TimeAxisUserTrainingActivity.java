/*
 * Shows the signed-in user's "TimeAxis" records, newest first, in a list. onCreate binds the
 * failure image and text, then initView sets up the action bar and list and starts
 * getUserTimeAxis. Its callback installs a TimeAxisBaseAdapter over the results, or shows the
 * failure views with a load-error or empty-list message.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.TimeAxisBaseAdapter;

import java.util.HashMap;
import java.util.List;

public class TimeAxisUserTrainingActivity extends Activity {

	
	private ListView listView;
	private ActionBar actionBar;
	private TimeAxisBaseAdapter mTimeAxisAdapter;
	private List<HashMap<String, Object>> list;
	private float x_temp01=0.0f;
	private float x_temp02=0.0f;
	private float y_temp01=0.0f;
	private float y_temp02=0.0f;
	private ImageView failImageView;
	private TextView failTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_axis);
		failImageView = (ImageView) findViewById(R.id.fail_time);
		failTextView = (TextView) findViewById(R.id.text_time);
		initView();

	}
	@SuppressLint("NewApi")
	private void initView() {
		
	actionBar=getActionBar();
	actionBar.show();
	actionBar.setTitle("时间轴");
	actionBar.setDisplayHomeAsUpEnabled(true);
	actionBar.setIcon(R.drawable.ic_back);
	actionBar.setDisplayShowHomeEnabled(false);
		listView=(ListView) findViewById(R.id.listViewTimeAxis);
		listView.setDividerHeight(0);
		getUserTimeAxis();

	
	}

	/**
	 * Reads AVUser.getCurrentUser() directly, so a signed-in user is required before this screen
	 * opens.
	 */
	public void getUserTimeAxis(){
		AVQuery<AVObject> query = AVQuery.getQuery("TimeAxis");
		query.whereEqualTo("uid", AVUser.getCurrentUser().getObjectId());
		// Newest records come first because results are sorted by createdAt descending.
		query.orderByDescending("createdAt");
		query.findInBackground(new FindCallback<AVObject>() {
			    @SuppressLint("NewApi")
				public void done(List<AVObject> results, AVException e) {
			        if (e == null) {
						// The adapter is set before the empty check, so an empty result still gets
						// an adapter.
						TimeAxisBaseAdapter adapter = new TimeAxisBaseAdapter(getApplicationContext(), results);
						listView.setAdapter(adapter);
						failImageView.setVisibility(View.GONE);
						failImageView.setVisibility(View.GONE);
			        } else {
			        	// On a query error the failure image and "loading failed" text are shown,
			        	// and the return skips the empty-result check.
			        	Resources resources = getResources();
						Drawable drawable = resources.getDrawable(R.drawable.ic_fail);
					failImageView.setVisibility(View.VISIBLE);
					failTextView.setVisibility(View.VISIBLE);
					failImageView.setBackground(drawable);
					failTextView.setText("加载失败......");
					return;
			        }
			        // An empty result shows the same image with a message that no exercises have
			        // been done yet.
			        if(results == null || results.size() == 0){
			        	Resources resources = getResources();
						Drawable drawable = resources.getDrawable(R.drawable.ic_fail);
						failImageView.setVisibility(View.VISIBLE);
						failTextView.setVisibility(View.VISIBLE);
						failImageView.setBackground(drawable);
						failTextView.setText("你还没有做题呢...");
			        }else {
			        	
			        	failImageView.setVisibility(View.GONE);
						failImageView.setVisibility(View.GONE);
			        
					}
			    }
			});
	}

	@Override
	public void openContextMenu(View view) {
		// Only delegates to the platform implementation.
		super.openContextMenu(view);
	}
	

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar's up icon closes the screen.
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics session for this screen on pause.
		AVAnalytics.onPause(this);
	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	

	
}
