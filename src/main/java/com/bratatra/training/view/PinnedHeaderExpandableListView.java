/*
 * onScroll and onLayout both call updateHeader. It finds the group of the first visible row, binds
 * the header through the adapter only when that group or the width changes, measures it to the
 * list's width and lays it out at an offset. dispatchDraw paints it over the rows, and
 * dispatchTouchEvent turns a tap on it into a group toggle. The header is never added as a child,
 * so it is measured, laid out and drawn by hand. headerGroup caches the bound group and is reset
 * to -1 when the header or adapter changes, which forces the next update to rebind.
 */
package com.bratatra.training.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the view given by setHeaderView drawn over its top, showing
 * the group of the first row on screen. The next group's row pushes it up as it arrives. A tap on
 * the header collapses or expands that group. The adapter fills the header through HeaderAdapter.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Implemented by an adapter that binds the pinned header to a group.
     */
    public interface HeaderAdapter {
        void configureHeader(View header, int groupPosition);
    }

    private View headerView;
    private HeaderAdapter headerAdapter;
    private boolean headerVisible;
    private int headerGroup = -1;
    private boolean touchOnHeader;
    private float downY;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        // Registered through super so the list receives its own scroll callbacks, which keep the
        // header in step while scrolling.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Gives a header built without a parent some layout params, so its getLayoutParams is not
        // null.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerGroup = -1;
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement HeaderAdapter leaves this null, and updateHeader then
        // keeps the header hidden.
        headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
        headerGroup = -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
    }

    /** Binds the header to the group of the first visible row and places it. */
    private void updateHeader() {
        if (headerView == null || headerAdapter == null || getChildCount() == 0) {
            headerVisible = false;
            return;
        }
        int first = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(first));
        // A first row that is neither a group nor a child, such as a list header view, gives a
        // negative group, and the pinned header is hidden.
        if (group < 0) {
            headerVisible = false;
            return;
        }
        headerVisible = true;
        // Rebinding and remeasuring only on a new group or width keeps scrolling within one group
        // cheap. The width check also catches the first layout and any resize.
        if (group != headerGroup || headerView.getMeasuredWidth() != getWidth()) {
            headerAdapter.configureHeader(headerView, group);
            headerGroup = group;
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int height = headerView.getMeasuredHeight();
        int top = 0;
        // When the next group's row is on screen and its top is above the header's bottom, the
        // header moves up by the overlap. Example: height 60 and the next row's top at 25 give top
        // = 25 - 60 = -35, so only the lower 25 px show. The last group has no next row, so its
        // header stays at 0.
        if (group + 1 < getExpandableListAdapter().getGroupCount()) {
            // Flat position minus the first visible position gives that row's child index. Outside
            // 0 to childCount - 1 means the row is off screen.
            int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
            if (next >= 0 && next < getChildCount()) {
                int nextTop = getChildAt(next).getTop();
                if (nextTop < height) {
                    top = nextTop - height;
                }
            }
        }
        headerView.layout(0, top, getWidth(), top + height);
        // The header is painted only in dispatchDraw, so a move of the header alone needs an
        // explicit repaint.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            canvas.save();
            canvas.translate(headerView.getLeft(), headerView.getTop());
            // After translating to the header's top-left, this clips to its own size so nothing it
            // draws spills onto the rows.
            canvas.clipRect(0, 0, headerView.getWidth(), headerView.getHeight());
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A drag that starts on the header scrolls the list as usual; a tap on it toggles its group
     * instead of reaching the row beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean onHeader = headerVisible && ev.getY() >= headerView.getTop() && ev.getY() < headerView.getBottom();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOnHeader = onHeader;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving farther than the touch slop makes the gesture a scroll. The toggle is
                // dropped and the events keep reaching the list.
                if (Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    touchOnHeader = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchOnHeader && onHeader) {
                    touchOnHeader = false;
                    // A copy of the up event is sent as a cancel, so the list drops the press on
                    // the row beneath the header and does not click it. The copy is recycled once
                    // sent.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    int group = headerGroup;
                    if (isGroupExpanded(group)) {
                        collapseGroup(group);
                        // setSelectedGroup brings the group's row into view once its children are
                        // gone.
                        setSelectedGroup(group);
                    } else {
                        expandGroup(group);
                    }
                    // The up event is not passed on, so the gesture ends here.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
