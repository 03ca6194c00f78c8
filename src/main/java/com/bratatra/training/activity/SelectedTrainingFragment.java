/*
 * Home training screen. On each resume it shows the current AVUser's salary, completed-question
 * count and accuracy, works out what share of users earn no more than this user, and reloads the
 * visible language types. When logged in, the list holds only the languages in the user's
 * selectedLanguage array, followed by an extra "add" entry of type "1000". When logged out, it
 * holds every visible language. Tapping a row needs login and a network connection: the add entry
 * opens AddLanguageActivity, and any other row is stored in Constant.languageObj before
 * FastTrainingActivity opens. The three ranking panels open SalaryLeaderboardActivity on pages 0,
 * 1 and 2.
 */
package com.bratatra.training.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.MainLanguageListAdapter;
import com.bratatra.training.util.Constant;
import com.bratatra.training.util.UtilMethod;
import com.bratatra.training.view.MyListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectedTrainingFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private TextView mTextViewNumb, mTextViewAccuracy, mTextViewSalary, mTextViewThanUser;
    private RelativeLayout btnToSalaryRank, btnToSumRank, btnToAccuracyRank;



    /**
     * Static list that the adapter and the click handler both index by position. queryLanguage
     * either refills it in place or replaces it, together with the adapter.
     */
    public static List<AVObject> avLanguageObjects = new ArrayList<>();
    private MyListView mListView;
    private MainLanguageListAdapter mainLanguageListAdapter;


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both the Constant.isLogin flag and a current AVUser must be present, otherwise the
            // login screen opens.
            boolean isLogin = AVUser.getCurrentUser() != null;
            if (Constant.isLogin & isLogin) {

                // Without a connection, the dialog's only button kills the process and exits
                // instead of returning to the list.
                if (!UtilMethod.isConnect(getActivity())) {
                    new AlertDialog.Builder(getActivity()).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }).show();
                    return;
                }

                // Type "1000" is the value queryUSelectedLanguage gives the appended add entry.
                if (avLanguageObjects.get(position).get("type").toString().equals("1000")) {
                    startActivity(new Intent().setClass(getActivity(), AddLanguageActivity.class));
                } else {
                    // The tapped object goes into the shared Constant before the activity starts.
                    // The intent carries only the type and a title built from the name, so a name
                    // of "Java" gives "Java快速智能练习".
                    Constant.languageObj = avLanguageObjects.get(position);
                    Intent mIntent = new Intent(getActivity(), FastTrainingActivity.class);
                    mIntent.putExtra("type", avLanguageObjects.get(position).getString("type"));
                    mIntent.putExtra("name", avLanguageObjects.get(position).getString("name")+"快速智能练习");
                    startActivity(mIntent);
                }
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    };


    /**
     * The section number is stored under two keys. "num" is put after setArguments and relies on
     * the fragment keeping the same Bundle.
     */
    public static SelectedTrainingFragment newInstance(int sectionNumber) {
        SelectedTrainingFragment fragment = new SelectedTrainingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        args.putInt("num", sectionNumber);
        return fragment;
    }

    public SelectedTrainingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the Constant flag is checked here, whereas the list click also requires a
            // current AVUser.
            if (Constant.isLogin) {
                switch (v.getId()) {
                    case R.id.toSalary:
                        // Every panel opens the same activity with a different "pager" index: 0
                        // for toSalary, 1 for relative_question_sum and 2 for relative_accuracy.
                        startActivity(new Intent().setClass(getActivity(), SalaryLeaderboardActivity.class).putExtra("pager",0));
                        break;
                    case R.id.relative_question_sum:
                        startActivity(new Intent().setClass(getActivity(), SalaryLeaderboardActivity.class).putExtra("pager",1));
                        break;
                    case R.id.relative_accuracy:
                        startActivity(new Intent().setClass(getActivity(), SalaryLeaderboardActivity.class).putExtra("pager",2));
                        break;
                }
            } else {
                startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
            }
        }
    };

    /**
     * 初始化布局
     */
    public void initView(View rootView) {
        btnToSalaryRank = (RelativeLayout) rootView.findViewById(R.id.toSalary);
        btnToSumRank = (RelativeLayout) rootView.findViewById(R.id.relative_question_sum);
        btnToAccuracyRank = (RelativeLayout) rootView.findViewById(R.id.relative_accuracy);

        mTextViewSalary = (TextView) rootView.findViewById(R.id.text_user_salary);
        mTextViewNumb = (TextView) rootView.findViewById(R.id.textview_numb);
        mTextViewAccuracy = (TextView) rootView.findViewById(R.id.textview_accuracy);
        mTextViewThanUser = (TextView) rootView.findViewById(R.id.textThan);


        mListView = (MyListView) rootView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setFocusable(false);


        btnToSalaryRank.setOnClickListener(clickListener);
        btnToSumRank.setOnClickListener(clickListener);
        btnToAccuracyRank.setOnClickListener(clickListener);


        // Wraps the static list as it stands now. queryLanguage may later replace both the list
        // and this adapter.
        mainLanguageListAdapter = new MainLanguageListAdapter(avLanguageObjects, getActivity());
        mListView.setAdapter(mainLanguageListAdapter);


    }


    public void queryLanguage() {
        // Clearing first empties the visible list while the query runs, and the logged-in path
        // then appends into this same list.
        avLanguageObjects.clear();
        mainLanguageListAdapter.notifyDataSetChanged();
        AVQuery<AVObject> avQuery = new AVQuery<>("LanguageType");
        // Only language types marked isShow are fetched.
        avQuery.whereEqualTo("isShow",true);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {

                    // When logged in, the results are filtered by the user's selection. When
                    // logged out, the whole result becomes the list, and a new adapter is built
                    // because the old one still holds the previous list object.
                    if (Constant.isLogin) {
                        queryUSelectedLanguage(avObjects);
                    } else {
                        avLanguageObjects = avObjects;
                        mainLanguageListAdapter = new MainLanguageListAdapter(avLanguageObjects, mListView.getContext());
                        mListView.setAdapter(mainLanguageListAdapter);
                    }


                } else {
                    // On failure the list stays empty, because it was cleared before the query.
                    Toast.makeText(mListView.getContext(), R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // Requires a current user, which onResume checks before calling this.
        final AVUser user = AVUser.getCurrentUser();
        mTextViewSalary.setText("￥" + user.getNumber("salary").intValue());
        mTextViewNumb.setText("" + user.getNumber("completeQuestion").intValue());

        final NumberFormat nt = NumberFormat.getPercentInstance();
        nt.setMinimumFractionDigits(0);
        // The numbers go through their string form into doubles so the division is floating-point.
        // For example, 45 correct out of 60 completed gives 0.75, which is shown as a percentage
        // and saved as accuracy.
        double mCompleteQuestion = Double.parseDouble(user.getNumber("completeQuestion") + "");
        double mCorrect = Double.parseDouble(user.getNumber("correct") + "");
        // With zero completed questions the screen shows 0% and nothing is saved, which avoids a
        // 0/0 NaN accuracy.
        if (mCompleteQuestion != 0) {
            double accuracy = mCorrect / mCompleteQuestion;
            mTextViewAccuracy.setText(nt.format(accuracy));
            updateUserAccuracy(user, accuracy);
        } else {
            mTextViewAccuracy.setText(nt.format(0.0));
        }

        //查询全部的用户数量
        final AVQuery<AVObject> mQuery = AVQuery.getQuery("_User");
        mQuery.countInBackground(new CountCallback() {
            @Override
            public void done(final int allUserCount, AVException e) {
                if (e == null) {
                    mQuery.whereLessThanOrEqualTo("salary", user.getNumber("salary"));
                    //查询比当前用户里的用户数量
                    mQuery.countInBackground(new CountCallback() {
                        @Override
                        public void done(int userThanCount, AVException e) {
                            if (e == null) {
                                double uThanUser = Double.parseDouble(userThanCount + "");
                                double allUser = Double.parseDouble(allUserCount + "");
                                // For example, 30 of 120 users at or below this salary gives 0.25.
                                // The cap keeps the value at 100% at most if the second count
                                // exceeds the first.
                                double percent = uThanUser / allUser;
                                if (percent > 1) {
                                    percent = 1;
                                }
                                String sThanFormat = mTextViewThanUser.getResources().getString(R.string.user_than);
                                // The formatted percentage is inserted into the user_than string
                                // resource.
                                String sFinalThan = String.format(sThanFormat, nt.format(percent));
                                mTextViewThanUser.setText(sFinalThan);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新用户正确率
     */
    private void updateUserAccuracy(AVUser user, double accuracy) {
        // The new accuracy is written to the user and saved in the background. The outcome is only
        // logged, and the screen does not wait for it.
        user.put("accuracy", accuracy);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Log.d("updateUserAccuracy", "OK");
                } else {
                    Log.e("updateUserAccuracy", e.getMessage());
                }
            }
        });
    }


    private void queryUSelectedLanguage(final List<AVObject> avObjectList){
        AVQuery<AVObject> query = new AVQuery<>("_User");
        // Fetches the current user's record by objectId to read its selectedLanguage array, taking
        // the first result.
        query.whereEqualTo("objectId", AVUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {

                if (e==null){
                    ArrayList<AVObject> array = (ArrayList<AVObject>) list.get(0).get("selectedLanguage");
                    // Follows the user's selection order: for each selected id, the matching
                    // visible language is appended, so a selected language that is no longer shown
                    // is dropped. A missing array leaves only the add entry.
                    for (int i=0;array!=null&&i<array.size();i++){
                        for (int k=0;k<avObjectList.size();k++){
                            if (array.get(i).getObjectId().equals(avObjectList.get(k).getObjectId())){
                                avLanguageObjects.add(avObjectList.get(k));
                            }
                        }
                    }
                    //添加一个选择框
                    AVObject avObject = new AVObject();
                    avObject.put("type","1000");
                    avObject.put("name","添加");
                    avLanguageObjects.add(avObject);
                    mainLanguageListAdapter.notifyDataSetChanged();
                }
            }
        });
    }



    @Override
    public void onResume() {

        // A current user sets Constant.isLogin and loads the stats. With no user, only the salary
        // text is reset.
        if (AVUser.getCurrentUser() != null) {
            Constant.isLogin = true;
            if (Constant.isLogin) {
                initUserInfo();
            }
        } else {
            mTextViewSalary.setText("0.0");
        }

        // The language list reloads on every resume, whether or not anyone is logged in.
        queryLanguage();
        super.onResume();
    }


}
