/*
 * Feeds a PinnedHeaderExpandableListView with companies as groups and their exams as children.
 * Both lists are kept by reference and indexed by group position. Group rows and the pinned header
 * are filled by the same bindGroup, so the header looks like the row it stands for. The header's
 * arrow reads the list's own expansion state. The constructor turns off the list's built-in
 * indicator, so the arrow in each row is the only one.
 */
package com.bratatra.training.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratatra.training.R;
import com.bratatra.training.view.PinnedHeaderExpandableListView;

import java.util.HashMap;
import java.util.List;

/**
 * Companies as groups (maps with "name", "sum" and "color" as "#rrggbb") and their exams as
 * children (maps with "name" and "exam"). The same group row fills the list's pinned header.
 */
public class MainAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
    /**
     * children.get(i) holds the exams of groups.get(i), so the two lists must match in length and
     * order.
     */
    private List<List<HashMap<String, Object>>> children;
    private List<HashMap<String, String>> groups;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept so configureHeader can ask whether the header's group is expanded.
     */
    private PinnedHeaderExpandableListView listView;

    public MainAdapter(List<List<HashMap<String, Object>>> children, List<HashMap<String, String>> groups,
                       Context context, PinnedHeaderExpandableListView listView) {
        this.children = children;
        this.groups = groups;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        // The group rows draw their own arrow.
        listView.setGroupIndicator(null);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no matching entry in children makes this throw.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its position within the group, so children of different groups share
        // ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group, parent, false);
        }
        bindGroup(convertView, groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_company_child, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.company_child_name);
        // String.valueOf turns a missing "name" into the text "null" rather than throwing.
        name.setText(String.valueOf(children.get(groupPosition).get(childPosition).get("name")));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void configureHeader(View header, int groupPosition) {
        // The header view is passed in apart from the group rows, so the expansion state comes
        // from the list rather than from a parameter.
        bindGroup(header, groupPosition, listView.isGroupExpanded(groupPosition));
    }

    private void bindGroup(View view, int groupPosition, boolean isExpanded) {
        // "sum" is put into the company_exam_count string; "color" must parse as a colour, so
        // "#3399ff" gives an opaque blue and a missing or malformed value throws.
        HashMap<String, String> group = groups.get(groupPosition);
        view.setBackgroundColor(Color.parseColor(group.get("color")));
        ((TextView) view.findViewById(R.id.company_group_name)).setText(group.get("name"));
        ((TextView) view.findViewById(R.id.company_group_sum))
                .setText(context.getString(R.string.company_exam_count, group.get("sum")));
        ((ImageView) view.findViewById(R.id.company_group_indicator)).setImageResource(
                isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
    }
}
