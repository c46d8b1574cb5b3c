package com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil;

/**
 * Picks the folder that a tab moves its selection into.
 */
public class MyDialogFragmentMove extends FolderPickerDialogFragment {

    public interface OnCompleteListener {
        void onCompleteMove(String folder);
    }

    @Override
    void onFolderChosen(String folder) {
        ((OnCompleteListener) getTargetFragment()).onCompleteMove(folder);
    }
}
