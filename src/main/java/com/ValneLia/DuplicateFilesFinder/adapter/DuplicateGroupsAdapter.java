package com.ValneLia.DuplicateFilesFinder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValneLia.DuplicateFilesFinder.R;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

/**
 * The expandable list of duplicate groups: a group row shows its MD5 header, a child row a file's
 * thumbnail, its path and a check box. Each subclass owns the static path lists its screen acts
 * on and the static flags that choose which of them the check boxes show. The constructor only
 * fills those lists, in place, so it may run off the main thread and the references that callers
 * keep see the new content.
 */
abstract class DuplicateGroupsAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> headers;
    private final HashMap<String, List<String>> groups;
    private final List<String> pathsAll;

    /**
     * pathsAllOriginal gets the first path of each group and pathsAllDuplicate every other one;
     * pathsAll, the paths ticked by hand, starts empty.
     */
    DuplicateGroupsAdapter(Context context, List<String> headers, HashMap<String, List<String>> groups,
                           List<String> pathsAll, List<String> pathsAllOriginal, List<String> pathsAllDuplicate) {
        this.context = context;
        this.headers = headers;
        this.groups = groups;
        this.pathsAll = pathsAll;
        pathsAll.clear();
        pathsAllOriginal.clear();
        pathsAllDuplicate.clear();
        for (String header : headers) {
            List<String> paths = groups.get(header);
            pathsAllOriginal.add(paths.get(0));
            pathsAllDuplicate.addAll(paths.subList(1, paths.size()));
        }
    }

    /**
     * The list that the check boxes show as ticked, chosen by the subclass's flags: allcheckedOrg
     * first, then allchecked; otherwise the paths ticked by hand.
     */
    abstract List<String> checkedPaths();

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(headers.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return groups.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupHeader)).setText(getGroup(groupPosition));
        return convertView;
    }

    /**
     * Only with the hand-ticked list shown can the check box be used: a tick adds its path to
     * pathsAll and an untick removes it.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        String path = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.path)).setText(path);
        Glide.with(context).load(path).error(R.drawable.no_preview).into((ImageView) convertView.findViewById(R.id.thumbnail));

        List<String> checked = checkedPaths();
        CheckBox checkBox = convertView.findViewById(R.id.check);
        checkBox.setChecked(checked.contains(path));
        checkBox.setEnabled(checked == pathsAll);
        checkBox.setOnClickListener(v -> {
            if (checkBox.isChecked()) {
                pathsAll.add(path);
            } else {
                pathsAll.remove(path);
            }
        });
        return convertView;
    }
}
