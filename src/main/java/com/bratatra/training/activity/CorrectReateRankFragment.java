/*
 * Shows a ranking of users ordered by their "accuracy" field. Each time the fragment resumes, it
 * fetches the ten highest-ranked users from the "_User" table into the static listData, which the
 * adapter displays. It then counts the users whose accuracy is strictly higher than the current
 * user's and appends the current user's own row after them. The two queries are chained, so the
 * count step always works on a list the first step has just rebuilt. The progress wheel is shown
 * when the view is created and hidden when the chain ends or fails.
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

/**
 * 正确率排行榜
 */
public class CorrectReateRankFragment extends AbsListViewBaseFragment {

    /**
     * Identifies this ranking page to the adapter and to the detail screen through the "fragment"
     * extra.
     */
    public static final int FRAGMENT_PAGE = 2;

    AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

    /**
     * Static, so every instance shares it; the adapter holds this same list, which is why
     * clear/add followed by notifyDataSetChanged updates the screen. Each row maps "order" to a
     * rank string and "avuser" to a user or null.
     */
    public static List<HashMap<String, Object>> listData = new ArrayList<>();
    private UserRankListAdapter adapter;
    private ProgressWheel progressWheel;

    /**
     * Stores the section number under "num" in the fragment's arguments.
     */
    public static CorrectReateRankFragment newInstance(int sectionNumber) {
        CorrectReateRankFragment fragment = new CorrectReateRankFragment();
        Bundle args = new Bundle();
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
        // Inflates the fragment_salary_rank layout, so that layout must provide the listView and
        // progress_wheel ids.
        View rootView = inflater.inflate(R.layout.fragment_salary_rank, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new UserRankListAdapter(getActivity(), listData, FRAGMENT_PAGE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
        // Stays visible until queryGreaterThanCount finishes, or until queryUserList fails.
        progressWheel.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the ranking is refetched whenever the page returns to the
        // foreground.
        queryUserList();
        super.onResume();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row without a user is the gap marker between the top ten and the user's own row.
            if (listData.get(position).get("avuser") != null) {
                // Sends only the row index and this page's number; the extra key is spelled
                // "postion" and is used exactly as written.
                startActivity(new Intent(getActivity(), UserDetailsActivity.class)
                        .putExtra("postion", position).putExtra("fragment", FRAGMENT_PAGE));
            }
        }

    };


    /**
     * 查询正确率前十的用户
     */
    private void queryUserList() {
        AVQuery<AVUser> avUserAVQuery = new AVQuery<AVUser>("_User");
        avUserAVQuery.orderByDescending("accuracy");
        // With orderByDescending, this makes row 1 the highest accuracy; fewer rows come back if
        // there are fewer users.
        avUserAVQuery.limit(10);
        avUserAVQuery.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {
                    HashMap<String, Object> hs;
                    // Clears the old rows first so that repeated resumes don't stack duplicate
                    // rows.
                    listData.clear();
                    // Rank counter: the third user returned gets order "3".
                    int i = 1;
                    for (AVUser user : list) {
                        hs = new HashMap<>();
                        hs.put("order", "" + i);
                        hs.put("avuser", user);
                        listData.add(hs);
                        i++;
                    }
                    adapter.notifyDataSetChanged();
                    // Started only after the top list is in place, because the count step appends
                    // to it.
                    queryGreaterThanCount();
                } else {
                    Log.e("TAG", e.getMessage());
                    toastNetworkError();
                    // Hidden here because the count query never starts on this path.
                    progressWheel.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * 获取排名超过当前用户的计数
     */
    private void queryGreaterThanCount() {
        AVQuery<AVObject> query = AVQuery.getQuery("_User");
        // Users with strictly higher accuracy; the user's rank is count + 1, so users with equal
        // accuracy share a rank. For example, 14 users above gives rank 15.
        query.whereGreaterThan("accuracy", AVUser.getCurrentUser().get("accuracy"));
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                if (e == null) {
                    HashMap<String, Object> hs;
                    // Runs before the extra rows are appended, so the marker and the user's own
                    // row come after the top-ten rows.
                    keepTopTen(listData);

                    // Ranks 12 to 100 get a marker row with no user and "order" "10", then the
                    // user's real rank. For example, count 14 gives a row with "15".
                    if (count + 1 > 11 && count + 1 <= 100) {
                        hs = new HashMap<>();
                        hs.put("order", "10");
                        hs.put("avuser", null);
                        listData.add(hs);

                        hs = new HashMap<>();
                        hs.put("order", "" + (count + 1));
                        hs.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs);
                    } else if (count + 1 > 100) {
                        hs = new HashMap<>();
                        hs.put("order", "10");
                        hs.put("avuser", null);
                        listData.add(hs);

                        hs = new HashMap<>();
                        hs.put("order", "100");
                        hs.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs);
                    } else if (count + 1 == 11) {
                        hs = new HashMap<>();
                        hs.put("order", "" + (count + 1));
                        hs.put("avuser", AVUser.getCurrentUser());
                        listData.add(hs);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    Log.d("succeeded", e.getMessage());
                    toastNetworkError();
                }
                // Hides the wheel whether the count succeeded or failed.
                progressWheel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener's static set of displayed images when the fragment is destroyed.
        AnimateFirstDisplayListener.displayedImages.clear();
    }
}
