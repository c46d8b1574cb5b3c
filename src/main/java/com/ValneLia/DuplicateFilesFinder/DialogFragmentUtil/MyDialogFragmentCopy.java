package com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil;

/**
 * Picks the folder that a tab copies its selection into.
 */
public class MyDialogFragmentCopy extends FolderPickerDialogFragment {

    public interface OnCompleteListener {
        void onComplete(String folder);
    }

    @Override
    void onFolderChosen(String folder) {
        ((OnCompleteListener) getTargetFragment()).onComplete(folder);
    }
}
