/*
 * Shows the picker's full folder paths as single-line rows that name only each path's last
 * segment.
 */
package com.ValneLia.DuplicateFilesFinder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The folder picker's rows: one folder each, shown by its name.
 */
public class FileExplorerAdapter extends ArrayAdapter<String> {

    public FileExplorerAdapter(Context context, List<String> folders) {
        super(context, android.R.layout.simple_list_item_1, folders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Overwrites the full path that the superclass wrote into the row; the backing list keeps
        // the full paths that the picker opens.
        row.setText(new File(getItem(position)).getName());
        return row;
    }
}
