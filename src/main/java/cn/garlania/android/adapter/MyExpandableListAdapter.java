/*
 * Expandable list of the user's applications. parentList gives each group's title, and childList,
 * at the same index, holds that group's entries as a JSONArray of strings. Groups and children use
 * the platform's built-in simple row layouts, and every child row opens BJLaboratoryActivity when
 * tapped.
 */
package cn.garlania.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.garlania.android.activity.BJLaboratoryActivity;

import java.util.List;

import org.json.JSONArray;

/**
 * 用户的应用：组是应用的名字，子项是应用的各个条目（名字），点子项进入实验室
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Activity activity;
    private List<String> parentList;
    /**
     * Must hold one JSONArray for each entry of parentList, because getChildrenCount and getChild
     * index it by group position.
     */
    private List<JSONArray> childList;

    public MyExpandableListAdapter(Context context, Activity activity, List<String> parentList, List<JSONArray> childList) {
        this.context = context;
        this.activity = activity;
        this.parentList = parentList;
        this.childList = childList;
    }

    public int getGroupCount() {
        return parentList.size();
    }

    public int getChildrenCount(int groupPosition) {
        // The child count is the JSONArray's length, so an empty array gives a group with no
        // children.
        return childList.get(groupPosition).length();
    }

    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        // optString converts a non-string element to text and does not throw for a missing index.
        return childList.get(groupPosition).optString(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(parentList.get(groupPosition));
        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            // The click listener is attached only when the row is first inflated. Every child
            // opens the same screen, so a recycled row needs no new listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent carries no extras, so the laboratory screen is not told which
                    // entry was tapped.
                    activity.startActivity(new Intent(activity, BJLaboratoryActivity.class));
                }
            });
        }
        ((TextView) convertView).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
