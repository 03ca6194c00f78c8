/*
 * Shows users ranked by their "completeQuestion" field: the ten highest, then the current user's
 * own rank when it is 11 or more. Each onResume loads the top ten into the static listData that
 * UserRankListAdapter displays, and on success chains a count of users with more completed
 * questions than the current user, giving that user's rank as count + 1. The current user's row is
 * appended after keepTopTen runs, with a null-user row as a gap marker before it when the rank is
 * above 11. The progress wheel is hidden when the count query finishes or the top-ten query fails,
 * and a row tap passes only its index and page number to UserDetailsActivity.
 */
package com.bratatra.training.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.bratatra.training.R;
import com.bratatra.training.adapter.UserRankListAdapter;
import com.bratatra.training.listener.AnimateFirstDisplayListener;
import com.bratatra.training.view.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionSumRankFragment extends AbsListViewBaseFragment {
    //fragment下标
    public static final int FRAGMENT_PAGE = 1;
    //查询数据完毕
    public static final int GET_DATA_OK = 1;
    public static final int INDEX = 0;
    /**
     * Static, so it is shared by all instances and outlives the fragment; it is cleared only when
     * the top-ten query succeeds.
     */
    public static List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private UserRankListAdapter adapter;
    private ProgressWheel progressWheel;

    public static QuestionSumRankFragment newInstance(int position) {
        QuestionSumRankFragment f = new QuestionSumRankFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        // Still lands in the arguments, because setArguments keeps this same Bundle object.
        b.putInt("num", position);
        return f;
    }

    /**
     * Its displayedImages collection is cleared in onDestroy.
     */
    AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_salary_rank, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        // The adapter is given the static list itself, so changes made by the query callbacks show
        // after notifyDataSetChanged.
        adapter = new UserRankListAdapter(getActivity(), listData, FRAGMENT_PAGE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        // Stays visible until the count query finishes or the top-ten query fails.
        progressWheel.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onResume() {
        //查询前10
        queryUserList();
        super.onResume();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // A row without a user is the gap marker between the top ten and the user's own row.
            if (listData.get(index).get("avuser") != null) {
                startActivity(new Intent(getActivity(), UserDetailsActivity.class)
                        .putExtra("postion", index).putExtra("fragment", FRAGMENT_PAGE));
            }
        }
    };


    /**
     * 查询排名前10的数据，并找到自己的名次
     */
    private void queryUserList() {
        // Sorts all users by completeQuestion descending and keeps the first 10; ranks 1 to 10
        // come from position in the result, so tied users still get distinct numbers.
        AVQuery<AVUser> query = new AVQuery<AVUser>("_User");
        query.orderByDescending("completeQuestion");
        //只取前10条
        query.limit(10);
        query.findInBackground(new FindCallback<AVUser>() {

            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {
                    listData.clear();
                    int order = 1;
                    for (AVUser user : list) {
                        HashMap<String, Object> hs1;
                        hs1 = new HashMap<String, Object>();
                        hs1.put("order", order + "");
                        hs1.put("avuser", user);
                        listData.add(hs1);

                        order++;
                    }
                    adapter.notifyDataSetChanged();
                    // Runs only after the top ten are in listData, because the count callback
                    // trims and appends to that same list.
                    queryGreaterThanCount();
                } else {
                    Log.e("TAG", e.getMessage());
                    toastNetworkError();
                    progressWheel.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 查询完成题数多于当前用户的人数，得到自己的名次
     */
    private void queryGreaterThanCount() {
        AVQuery<AVObject> query = AVQuery.getQuery("_User");
        // Counts users with strictly more completed questions, so the rank is count + 1 and ties
        // with the current user do not lower it; 14 users ahead gives rank 15.
        query.whereGreaterThan("completeQuestion", AVUser.getCurrentUser().get("completeQuestion"));
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null) {
                    Log.d("succeeded", "LeanCloud官方客服 发布了 " + count + " 条微博");
                    keepTopTen(listData);
                    // Rank 12 to 100 adds a gap row and then the exact rank; above 100 the rank is
                    // shown as "100", so 149 ahead (rank 150) shows "100"; rank 11 follows row 10
                    // with no gap; ranks 1 to 10 add no row.
                    if ((count + 1) > 11 && (count + 1) <= 100) {
                        HashMap<String, Object> hs1;
                        //前10排名不会改变
                        hs1 = new HashMap<String, Object>();
                        // Gap row: a null "avuser" marks it, which the click listener checks to
                        // ignore taps on it.
                        hs1.put("order", "10");
                        hs1.put("avuser", null);
                        listData.add(hs1);
                        hs1 = new HashMap<String, Object>();
                        hs1.put("order", (count + 1) + "");
                        hs1.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs1);
                    } else if ((count + 1) > 100) {
                        HashMap<String, Object> hs1;
                        //前10排名不会改变
                        hs1 = new HashMap<String, Object>();
                        hs1.put("order", "10");
                        hs1.put("avuser", null);
                        listData.add(hs1);
                        hs1 = new HashMap<String, Object>();
                        hs1.put("order", "100");
                        hs1.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs1);

                    } else if ((count + 1) == 11) {
                        //前10排名不会改变
                        HashMap<String, Object> hs1 = new HashMap<String, Object>();
                        hs1.put("order", (count + 1) + "");
                        hs1.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs1);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Log.d("succeeded", e.getMessage());
                    toastNetworkError();
                }
                // Hidden on both success and failure of the count query.
                progressWheel.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        animateFirstDisplayListener.displayedImages.clear();
    }
}
