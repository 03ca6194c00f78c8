package com.bratatra.training.activity;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * Base of the rank list pages: a support Fragment holding the list view that each page inflates.
 */
public abstract class AbsListViewBaseFragment extends Fragment {

    protected AbsListView listView;
}
