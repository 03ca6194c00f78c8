/*
 * Lists visible exams grouped under the visible companies that own them, in a pinned-header
 * expandable list. queryCompany fetches the companies and passes them to queryExam. queryExam
 * fetches all visible exams, builds one group row and one child list per company, then calls
 * initData to bind a new MainAdapter. Data reloads when the view is created, on every resume, and
 * three seconds after a pull-to-refresh. Tapping an exam stores it in examObj and opens the
 * company training screen when Constant.isLogin is set, or the login screen otherwise.
 */
package com.bratatra.training.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.MainAdapter;
import com.bratatra.training.util.Constant;
import com.bratatra.training.view.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyTrainingFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * One map per company, with string keys name, color and sum, where sum is the exam count
     * written as text.
     */
    private List<HashMap<String, String>> groupData;
    /**
     * Per company, one map per exam with keys exam (the AVObject) and name; outer indexes line up
     * with groupData.
     */
    private List<List<HashMap<String, Object>>> childrenData = null;
    private List<HashMap<String, Object>> children;
    private ExpandableListView expandableListView_one;
    private int expandFlag = -1;
    private PinnedHeaderExpandableListView explistview;
    private MainAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Public static so it can be read without an instance of this fragment; set to the tapped exam
     * just before the next screen starts, and it keeps the last tapped exam until the next tap.
     */
    public static AVObject examObj;

    public static CompanyTrainingFragment newInstance(int sectionNumber) {
        CompanyTrainingFragment fragment = new CompanyTrainingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        args.putInt("num", sectionNumber);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company, container, false);
        initView(rootView);
        queryCompany();
        return rootView;
    }

    @Override
    public void onResume() {
        // onCreateView also calls queryCompany, so the first display issues it twice; each
        // completion rebuilds the lists and the adapter.
        queryLanguage();
        queryCompany();
        super.onResume();
    }

    public void queryLanguage() {
        AVQuery<AVObject> avQuery = new AVQuery<>("Company");
        avQuery.whereEqualTo("isShow", true);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
            }
        });

    }


    private void initView(View rootView) {
        explistview = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.explistview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is posted 3000 ms later, and the spinner stops as soon as
                // queryCompany is issued, not when its results arrive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryCompany();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
    }

    /**
     * Builds a fresh adapter from the current lists each time, unless the fragment has already left
     * its activity. childrenData index i always belongs to groupData index i.
     */
    private void initData() {
        if (getActivity() == null) {
            return;
        }
        // The group layout is inflated as the pinned header shown above the list.
        explistview.setHeaderView(View.inflate(getActivity(), R.layout.group, null));
        adapter = new MainAdapter(childrenData, groupData, getActivity(), explistview);
        explistview.setAdapter(adapter);
        explistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Looks up the tapped exam by the same group and child indexes the list reports,
                // relying on childrenData lining up with the adapter's data.
                examObj = (AVObject) childrenData.get(groupPosition).get(childPosition).get("exam");
                if (Constant.isLogin) {
                    startActivity(new Intent().setClass(getActivity(), CompanyQuestionTrainingActivity.class)
                            .putExtra("name", childrenData.get(groupPosition).get(childPosition).get("name").toString()));
                } else {
                    startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
                }
                // Returning false reports the click as not handled to the list.
                return false;
            }
        });
    }

    private ExpandableListView.OnChildClickListener listener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            toast("点击了");
            return false;
        }
    };


    private void toast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Two steps: fetch visible companies, then all visible exams, then group them here. If either
     * query fails it is only logged, and the list keeps its previous content.
     */
    private void queryCompany() {

        AVQuery<AVObject> companyQuery = new AVQuery<>("Company");
        companyQuery.whereEqualTo("isShow", true);
        companyQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    queryExam(list);
                } else {
                    Log.e("TAG", "error----->" + e.getMessage());
                }
            }
        });
    }


    /**
     * Exams are matched to companies here on the client: each company scans the whole exam list,
     * so cost grows as companies times exams. For example, companies A and B with exams pointing
     * to A, A and B give sums 2 and 1. An exam whose company matches none of the listed companies
     * shows up in no group.
     */
    private void queryExam(final List<AVObject> company) {
        AVQuery<AVObject> examQuery = new AVQuery<>("Exam");
        examQuery.whereEqualTo("isShow", true);
        examQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    Log.e("TAG", "error----->" + e.getMessage());
                    return;
                }

                groupData = new ArrayList<>();
                childrenData = new ArrayList<>();

                for (int i = 0; i < company.size(); i++) {

                    AVObject companyObj = company.get(i);
                    int sum = 0;
                    HashMap<String, String> companyhs = new HashMap<>();
                    companyhs.put("name", companyObj.getString("reference"));
                    // The stored backgroundColor gets a # prefix here, so the color string passed
                    // on is "#" plus whatever that field holds.
                    companyhs.put("color", "#" + companyObj.getString("backgroundColor"));

                    // The children field is reassigned for each company, so every group gets its
                    // own list instead of sharing one.
                    children = new ArrayList<>();

                    for (int k = 0; k < list.size(); k++) {

                        AVObject examCompany = (AVObject) list.get(k).get("company");

                        // An exam with no company pointer gives null here, which equals rejects,
                        // so that exam lands in no group.
                        if (companyObj.equals(examCompany)) {
                            HashMap<String, Object> hs = new HashMap<>();
                            hs.put("exam", list.get(k));
                            hs.put("name", list.get(k).getString("examName"));
                            children.add(hs);
                            sum++;
                        }

                    }
                    childrenData.add(children);
                    companyhs.put("sum", "" + sum);
                    groupData.add(companyhs);
                }
                initData();
            }
        });

    }


}
