/*
 * Carries DuplicateVideoFragment's selection in static lists that each adapter refills in place,
 * so references taken elsewhere follow every rescan.
 */
package com.ValneLia.DuplicateFilesFinder.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The duplicate groups of DuplicateVideoFragment, with the selection they act on (see DuplicateGroupsAdapter).
 */
public class AdapterCheckboxMultiSelectionVideo extends DuplicateGroupsAdapter {
    public static List<String> pathsAll = new ArrayList<>();
    public static List<String> pathsAllOriginal = new ArrayList<>();
    /**
     * ScanAllTest finds that DuplicateVideoFragment.allPath is this same object before any mode is
     * picked.
     */
    public static List<String> pathsAllDuplicate = new ArrayList<>();
    /**
     * allchecked is true by default, so this duplicates list is what checkedPaths returns first.
     */
    public static boolean allchecked = true, allcheckedOrg, allcheckedManually;

    public AdapterCheckboxMultiSelectionVideo(Context context, List<String> headers, HashMap<String, List<String>> groups) {
        super(context, headers, groups, pathsAll, pathsAllOriginal, pathsAllDuplicate);
    }

    @Override
    List<String> checkedPaths() {
        return allcheckedOrg ? pathsAllOriginal : allchecked ? pathsAllDuplicate : pathsAll;
    }
}
