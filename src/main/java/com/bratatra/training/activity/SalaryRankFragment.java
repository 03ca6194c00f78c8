/*
 * Shows a salary leaderboard. Each onResume fetches the ten highest-paid users into the shared
 * static listData, then counts users paid more than the current user and appends that user's own
 * rank. The adapter wraps listData itself, so both queries change it in place and call
 * notifyDataSetChanged instead of replacing it. Rows are maps holding an "order" label and an
 * "avuser" entry, and a row whose avuser is null is a separator that cannot be clicked. The
 * progress wheel shown when the view is created is hidden when the first query fails or when the
 * count finishes.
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

public class SalaryRankFragment extends AbsListViewBaseFragment {

    /**
     * Passed to UserDetailsActivity under the "fragment" extra to mark which ranking the row came
     * from.
     */
    public static final int FRAGMENT_PAGE = 0;
    public static final int GET_DATA_OK = 1;

    /**
     * Passed to UserRankListAdapter along with the rows.
     */
    public static final int INDEX = 0;
    /**
     * Static, so every instance of this fragment shares it. The click handler reads it by list
     * position.
     */
    public static List<HashMap<String, Object>> listData = new ArrayList<>();
    private UserRankListAdapter adapter;

    private ProgressWheel progressWheel;

    AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row without a user is the gap marker between the top ten and the user's own row.
            if (listData.get(position).get("avuser") != null) {
                // The row position travels under the key "postion", together with FRAGMENT_PAGE.
                startActivity(new Intent(getActivity(), UserDetailsActivity.class)
                        .putExtra("postion", position).putExtra("fragment", FRAGMENT_PAGE));
            }
        }
    };


    /**
     * The Bundle is filled after setArguments, which relies on the fragment keeping a reference to
     * the same Bundle.
     */
    public static SalaryRankFragment newInstance(int sectionNumber) {
        SalaryRankFragment fragment = new SalaryRankFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putInt("num", sectionNumber);
        return fragment;
    }

    public SalaryRankFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_salary_rank, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The adapter holds the static listData itself, so later in-place edits appear after
        // notifyDataSetChanged.
        adapter = new UserRankListAdapter(getActivity(), listData, INDEX);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        // The wheel stays visible until the queries below finish or fail.
        progressWheel.setVisibility(View.VISIBLE);
        return rootView;
    }


    @Override
    public void onResume() {
        // The leaderboard reloads on every resume.
        queryUserList();
        super.onResume();
    }

    /**
     * QueryUserList
     * 查寻用户排行榜
     */
    private void queryUserList() {
        // Fetches the top ten by salary, highest first. Each row gets a 1-based "order" string, so
        // the third user gets "3".
        AVQuery<AVUser> avUserAVQuery = new AVQuery<>("_User");
        avUserAVQuery.orderByDescending("salary");
        avUserAVQuery.limit(10);
        avUserAVQuery.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {
                    // Cleared only after a successful fetch, so a failed fetch keeps the previous
                    // rows.
                    listData.clear();
                    int i = 1;
                    for (AVUser user : list) {
                        HashMap<String, Object> hs = new HashMap<>();
                        hs.put("order", i + "");
                        hs.put("avuser", user);
                        listData.add(hs);
                        i++;
                    }
                    adapter.notifyDataSetChanged();
                    // The rank count runs only once the top ten are in listData, because its rows
                    // are appended after them.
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
     * 查询比当前用户高的用户数量
     */
    private void queryGreaterThanCount() {
        AVQuery<AVObject> query = AVQuery.getQuery("_User");
        // Counts users whose salary is strictly higher than the current user's, so the rank is
        // count + 1 and ties share the better rank. It needs a logged-in user, because get is
        // called on getCurrentUser().
        query.whereGreaterThan("salary", AVUser.getCurrentUser().get("salary"));
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null) {
                    Log.d("succeeded", "LeanCloud官方客服 发布了 " + count + " 条微博");
                    // keepTopTen runs before the current user's row is appended.
                    keepTopTen(listData);
                    // Worked cases. Count 24 gives rank 25, so a separator row (order "10", null
                    // user) is added, then the user's row "25". Count 150 gives rank 151, shown as
                    // "100+". Count 10 gives rank 11, directly below the tenth row, so no
                    // separator is added. For count 9 or less, nothing is appended.
                    if (count + 1 > 11 && count + 1 <= 100) {

                        HashMap<String, Object> hs = new HashMap<>();
                        hs.put("order","10");
                        hs.put("avuser", null);
                        listData.add(hs);

                        HashMap<String, Object> hs1 = new HashMap<>();
                        hs1.put("order",(count + 1)+"");
                        hs1.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs1);

                    } else if (count + 1 > 100) {
                        HashMap<String, Object> hs = new HashMap<>();
                        hs.put("order","10");
                        hs.put("avuser", null);
                        listData.add(hs);

                        HashMap<String, Object> hs1 = new HashMap<>();
                        hs1.put("order","100+");
                        hs1.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs1);

                    } else if (count + 1 == 11) {
                        HashMap<String, Object> hs1 = new HashMap<>();
                        hs1.put("order",(count + 1)+"");
                        hs1.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs1);

                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Log.d("succeeded", e.getMessage());
                    toastNetworkError();
                }
                // Hidden whether or not the count succeeded.
                progressWheel.setVisibility(View.GONE);
            }
        });
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the displayedImages collection held by the shared listener when the fragment is
        // destroyed.
        animateFirstDisplayListener.displayedImages.clear();
    }


}
