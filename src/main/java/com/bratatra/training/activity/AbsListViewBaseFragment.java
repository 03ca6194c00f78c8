package com.bratatra.training.activity;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.List;

/**
 * Base of the rank list pages: a support Fragment holding the list view that each page inflates.
 */
public abstract class AbsListViewBaseFragment extends Fragment {

    protected AbsListView listView;

    /** Says the cloud can't be reached, unless the answer came after the page left its activity. */
    protected void toastNetworkError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drops the rows past the top ten: own-rank rows of an earlier resume's count, which the new
     * count replaces instead of repeating.
     */
    protected static void keepTopTen(List<?> rows) {
        if (rows.size() > 10) {
            rows.subList(10, rows.size()).clear();
        }
    }
}
