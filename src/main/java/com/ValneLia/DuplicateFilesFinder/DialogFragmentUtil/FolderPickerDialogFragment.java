package com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ValneLia.DuplicateFilesFinder.R;
import com.ValneLia.DuplicateFilesFinder.adapter.FileExplorerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder picker of the tabs' copy and move, starting at external storage: Home lists the
 * top, Up its parent (not above the top), a tapped folder opens, Ok hands the folder shown to the
 * target fragment and closes, Cancel closes.
 */
abstract class FolderPickerDialogFragment extends DialogFragment {
    private final List<String> folders = new ArrayList<>();
    private File root, current;
    private TextView folderText;
    private Button buttonUp;
    private ListView listView;

    abstract void onFolderChosen(String folder);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_file_explorer, container, false);
        root = Environment.getExternalStorageDirectory();
        folderText = view.findViewById(R.id.folder);
        buttonUp = view.findViewById(R.id.up);
        listView = view.findViewById(R.id.dialoglist);

        view.findViewById(R.id.home).setOnClickListener(v -> listDir(root));
        buttonUp.setOnClickListener(v -> listDir(current.getParentFile()));
        listView.setOnItemClickListener((parent, row, position, id) -> listDir(new File(folders.get(position))));
        view.findViewById(R.id.done).setOnClickListener(v -> {
            onFolderChosen(current.getPath());
            dismiss();
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        listDir(root);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows the subfolders of folder and makes it the current one.
     */
    private void listDir(File folder) {
        current = folder;
        buttonUp.setEnabled(!folder.equals(root));
        folderText.setText(folder.getPath());
        folders.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file.getPath());
                }
            }
        }
        listView.setAdapter(new FileExplorerAdapter(getContext(), folders));
    }
}
