/*
 * Shows the list of training languages held in Constant.TRAINING_LANGUAGE next to a panel of the
 * signed-in user's stats. Tapping a row starts fast training for that language when a user is
 * logged in and the network is up. Otherwise it sends the user to sign-in, or shows a dialog whose
 * only button ends the process. Each resume re-reads the current user into Constant.AVUSER and
 * fills in salary, question count and accuracy. It then chains two background counts over _User to
 * show what share of users earn less. The placeholder views are static, so every instance writes
 * to the views of the most recently created layout.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.MainLanguageListAdapter;
import com.bratatra.training.util.Constant;
import com.bratatra.training.util.UtilMethod;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {


	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static PlaceholderFragment newInstance(int sectionNumber) {
		// The section number travels in the arguments bundle, which is where onAttach reads it
		// back from, including after the system recreates the fragment.
		PlaceholderFragment fragment = new PlaceholderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Used as the page name for the paired fragment start and end analytics calls in onResume and
	 * onPause.
	 */
	private String TAG="PlaceholderFragment";
	private boolean strKey;
	private int arg;
	private SharedPreferences mSharedPreferences;
	/**
	 * Public and static, so these point at the views of the most recently inflated layout and can
	 * be reached from outside this class.
	 */
	public static ImageView failImageView;
	public static TextView failTextView;
	private ActionBar actionBar;
	private List<HashMap<String, Object>> listData;
	/**
	 * Static and replaced each time a view is created; onResume refreshes it because the language
	 * list may have changed meanwhile.
	 */
	static MainLanguageListAdapter adapter;
	private List<AVObject> languageTypeData = null;
	private TextView text_user_salary;
	private TextView textview_numb;
	private TextView textview_accuracy;
	private AVQuery<AVObject> mQuery;
	private TextView textThan;


	public PlaceholderFragment() {
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		actionBar = getActivity().getActionBar();
		failImageView=(ImageView)rootView.findViewById(R.id.fail_place);
		failTextView=(TextView)rootView.findViewById(R.id.text_place);
		ListView lv = (ListView) rootView.findViewById(R.id.lv);

		text_user_salary = (TextView)rootView.findViewById(R.id.text_user_salary);
		textview_numb=(TextView)rootView.findViewById(R.id.textview_numb);
		textview_accuracy=(TextView)rootView.findViewById(R.id.textview_accuracy);
		textThan = (TextView) rootView.findViewById(R.id.textThan);
			// The adapter and the click handler read the same Constant.TRAINING_LANGUAGE list, so
			// a row position is also an index into that list.
			adapter = new MainLanguageListAdapter(Constant.TRAINING_LANGUAGE, getActivity());
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,final View view,
							final int position, long id) {
						// Uses the non-short-circuit & so both sides are evaluated; a cached user
						// and the login flag must both be set before training can start.
						if(AVUser.getCurrentUser() != null & Constant.isLogin!=false){
							// 判断网络
							boolean netFlag = UtilMethod
									.isConnect(getActivity());
							// When offline no training starts, and the dialog's only button ends
							// the whole process.
							if (!netFlag) {
								new AlertDialog.Builder(getActivity())
										.setTitle("网络错误")
										.setMessage("网络连接失败，请确认网络连接")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														android.os.Process.killProcess(android.os.Process.myPid());
	    	        									System.exit(0);

													}
												}).show();
							}else{
								Intent mIntent=new Intent(getActivity(),FastTrainingActivity.class);
								// Passes the language type, plus a title built from the language
								// name with a fixed suffix.
								mIntent.putExtra("type",Constant.TRAINING_LANGUAGE.get(position).getType());
								mIntent.putExtra("name",Constant.TRAINING_LANGUAGE.get(position).getName()+"快速智能练习");
								startActivity(mIntent);
							}
							}else{  //没有登陆，跳转到登陆注册页面
								startActivity(new Intent(getActivity(),SignInActivity.class));
							}
			}
			});
		return rootView;
	}
	@Override
	public void onAttach(Activity activity) {
		// The host must be MainActivity and the fragment must come from newInstance, otherwise the
		// cast or the null arguments bundle throws.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

    @Override
    public void onStart(){
    	super.onStart();
    }

    @Override
    public void onPause(){
    	super.onPause();
    	// Ends the analytics page that onResume opened under the same TAG.
    	AVAnalytics.onFragmentEnd(TAG);
    }

	@SuppressLint("NewApi")
	@Override
    public void onResume(){
    	super.onResume();
    	AVAnalytics.onFragmentStart(TAG);
		// The cached user is refreshed on every resume. A missing user sets PEOPLE_FIRST.
		Constant.AVUSER=AVUser.getCurrentUser();
		// This class only ever sets PEOPLE_FIRST to true; the placeholder branch further down
		// shows the empty-language message while it is false.
		if(AVUser.getCurrentUser()==null){
			Constant.PEOPLE_FIRST=true;

		}
		if(Constant.AVUSER != null) {
			// The stats block runs only when accuracy is set, and it then reads salary,
			// completeQuestion and correct as though they are set too.
			if (Constant.AVUSER.getNumber("accuracy") != null) {
				// Percent format with no forced decimals, so 0.75 prints as 75%.
				final NumberFormat nt = NumberFormat.getPercentInstance();
				nt.setMinimumFractionDigits(0);

				int salary = Constant.AVUSER.getNumber("salary").intValue();
				//属性转换
				text_user_salary.setText("￥" + Constant.AVUSER.getNumber("salary"));
				textview_numb.setText(new StringBuilder(String.valueOf(Constant.AVUSER.getNumber("completeQuestion").intValue())).toString());
				final double mCompleteQuestion = Double.parseDouble(Constant.AVUSER.getNumber("completeQuestion").toString());
				final double mCorrect = Double.parseDouble(Constant.AVUSER.getNumber("correct").toString());
				// Accuracy is correct over completed: 30 correct out of 40 gives 0.75, shown as
				// 75%. Zero completed shows 0% instead of dividing by zero.
				if(mCompleteQuestion!=0) {
					textview_accuracy.setText(nt.format(mCorrect/mCompleteQuestion));
				}else{
					textview_accuracy.setText(nt.format(0));
				}
				//超过了百分之多少
				/**
				 * 1.查询_User表 的user总数U
				 * 2.查询 _User表中的薪水小于自身薪水的用户数Su
				 * 3.通过公式 (Su+1)/(U-1) 得到超过用户的百分比，最多为100%
				 */
				 mQuery = AVQuery.getQuery("_User");
				 // The same query object is counted twice. The first count has no filter and gives
				 // the total. The salary filter is added only inside the first callback, so the
				 // second count covers only users who earn less.
				 mQuery.countInBackground(new CountCallback(){

					@Override
					public void done(final int totalCount, AVException error) {
						mQuery.whereLessThan("salary",Constant.AVUSER.getNumber("salary"));


						 mQuery.countInBackground(new CountCallback(){

								@Override
								public void done(int count, AVException e) {
									// The screen may have been left before the counts returned.
									if(!isAdded()) {
										return;
									}
									// The share is updated only when both counts succeeded;
									// otherwise textThan keeps its previous text.
									if(e==null && error==null){
										// The percentile is (below+1)/(total-1), capped at 1.0.
										// With 11 users and 4 earning less it gives 5/10, shown as
										// 50%. With a single user the divisor is 0, the double
										// division yields infinity, and the cap turns that into
										// 100%.
										double uThanUser = Double.parseDouble(new StringBuilder(String.valueOf(count+1)).toString());
										double allUser = Double.parseDouble(new StringBuilder(String.valueOf(totalCount-1)).toString());
										double percent = uThanUser/allUser;
										if(percent>1.0) {
											percent=1.0;
										}
										// The localized template is filled with the formatted
										// percentage.
										String sAgeFormat = getResources().getString(R.string.user_than);
										String sFinalThen = String.format(sAgeFormat, nt.format(percent));
										textThan.setText(sFinalThen);
									}

									//查询没有登陆
									if(!Constant.PEOPLE_FIRST) {
										// This placeholder logic runs after both counts, whether
										// or not they succeeded.
										final Drawable drawable =getResources().getDrawable( R.drawable.ic_fail );
										failImageView.setBackground(drawable);
										failTextView.setText(getResources().getString(R.string.no_selecte_language));
										failImageView.setVisibility(View.VISIBLE);
										failTextView.setVisibility(View.VISIBLE);
									}else{
										failImageView.setVisibility(View.GONE);
										failTextView.setVisibility(View.GONE);
									}
								}

							});
					}

				});

			}


		}
		//用户没有关注语言页面
    	if(Constant.TRAINING_LANGUAGE!=null){
    		// An empty language list shows the placeholder and a null list skips this check.
    		// Nothing here hides the placeholder again when the list is non-empty.
    		if(Constant.TRAINING_LANGUAGE.size()==0){
				final Drawable drawable =getResources().getDrawable( R.drawable.ic_fail );
				failImageView.setBackground(drawable);
				failTextView.setText(getResources().getString(R.string.no_selecte_language));
    			failImageView.setVisibility(View.VISIBLE);
				failTextView.setVisibility(View.VISIBLE);
    		}
    	}


			// Refreshes the rows, since Constant.TRAINING_LANGUAGE may have changed while the
			// fragment was not visible.
			adapter.notifyDataSetChanged();
		}

}
