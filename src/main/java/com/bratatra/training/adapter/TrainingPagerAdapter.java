/*
 * Pages over a fixed list of ready-made views. instantiateItem adds the view at a position to the
 * pager's container and returns that view as the page's key. isViewFromObject is therefore an
 * identity check, and destroyItem just removes the view again. The views are reused, not
 * recreated.
 */
package com.bratatra.training.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages through the given views, one view a page.
 */
public class TrainingPagerAdapter extends PagerAdapter {
    private List<View> listViews;

    public TrainingPagerAdapter(List<View> listViews, Context context) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listViews.get(position);
        // A view can have only one parent, so destroyItem must have removed it before the pager
        // shows the same position again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
