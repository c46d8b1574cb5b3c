/*
 * Finds document and archive files on external storage that have identical content, and lets the
 * user delete, move or copy a chosen subset of them. A background task walks the storage tree and
 * collects files by name suffix. It hashes each file with MD5 and keeps only the hashes shared by
 * two or more paths; these become listDataHeader and listDataChild, and the UI thread builds a
 * fully expanded list adapter from them. The static allPath is pointed at one of the adapter's
 * static path lists according to option, the label last confirmed in the selection dialog. The
 * delete, move and copy actions each walk allPath and then rescan storage to rebuild the list,
 * with AsyncTask ordering the background scan before the UI-thread rebuild. The hosting activity
 * must implement OnCompleteDeleteFile, which onAttach enforces.
 */
package com.ValneLia.DuplicateFilesFinder.DuplicateFileFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ValneLia.DuplicateFilesFinder.CallDialog;
import com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil.MyDialogFragmentCopy;
import com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil.MyDialogFragmentMove;
import com.ValneLia.DuplicateFilesFinder.R;
import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionFiles;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements both dialog callback interfaces so this fragment receives onComplete and
 * onCompleteMove, whose text argument is used as the destination directory for copying and moving.
 */
public class DuplicateFilesFragment extends Fragment implements MyDialogFragmentCopy.OnCompleteListener, MyDialogFragmentMove.OnCompleteListener {
    public static final String TITLE = "Files";
    private static final String TAG = "DuplicateFilesFragment";
    /**
     * Static, so the value outlives this fragment instance and can be read through the class.
     */
    public static int noFileLeft;
    /**
     * Holds a reference to, not a copy of, one of the adapter's static lists pathsAllDuplicate,
     * pathsAllOriginal or pathsAll, picked by option; deleteFiles, the copy task and the move task
     * all iterate it.
     */
    public static List<String> allPath;
    Activity activity;
    Boolean check;
    SharedPreferences pref, sharedPreferencesStopAd;
    AlertDialog dialogSelectFiles, dialogPause, dialogCopy, dialogFolderName, dialogItemInfo;
    AdapterCheckboxMultiSelectionFiles listAdapter;
    ExpandableListView expListView;
    ImageView optionImg;
    Button btnDeleteImage, btnSelect, btnMoveImage, btnCopyFile;
    HashMap<String, List<String>> listDataChild;
    ArrayList<String> listDataHeader;
    LinearLayout linearLayoutBtn;
    View view;
    /**
     * Label of the radio button last confirmed with Done in the selection dialog; it stays null
     * until then, and every place that reads it treats null like "Select All Duplicate".
     */
    CharSequence option;
    int rate = 0;
    private OnCompleteDeleteFile mListener;
    /**
     * Set once by setUserVisibleHint and never cleared in this class.
     */
    private boolean hasLoadedOnce = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time if the host activity does not implement
            // OnCompleteDeleteFile, rather than later when a delete finishes and mListener is
            // used.
            mListener = (OnCompleteDeleteFile) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }

    /**
     * Called only by the delete task, and only when option is null or "Select All Duplicate"; it
     * forwards the fixed value 4 to the host through onCompleteFile.
     */
    public void onDeleteSendIntegertoChangePage() {
        mListener.onCompleteFile(4);
    }

    /**
     * Takes no arguments, so the instance carries no Bundle state; everything is loaded by the
     * scan started in onCreateView.
     */
    public static DuplicateFilesFragment newInstance() {
        DuplicateFilesFragment fragment = new DuplicateFilesFragment();
        return fragment;
    }

    /**
     * Inflates the layout, reads two SharedPreferences values, finds the views, starts the first
     * storage scan and installs the click handlers; the button handlers check listAdapter because
     * they can be clicked before that scan has finished.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_duplicate_files, container, false);

        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        rate = pref.getInt("key", 0);

        // get the listview
        expListView = view.findViewById(R.id.lvExp);
        // AdapterView shows the tvNoFile view while the adapter is null or empty, so it is visible
        // during the first scan as well as when the scan finds no duplicates.
        expListView.setEmptyView(view.findViewById(R.id.tvNoFile));

        optionImg = view.findViewById(R.id.OptionImg);
        // Stays hidden until a scan's onPostExecute finds at least one duplicate group.
        optionImg.setVisibility(View.GONE);
        btnSelect = view.findViewById(R.id.select);
        btnDeleteImage = view.findViewById(R.id.deleteImage);
        btnMoveImage = view.findViewById(R.id.moveImage);
        btnCopyFile = view.findViewById(R.id.copyImage);
        linearLayoutBtn = view.findViewById(R.id.linearBtn);

        sharedPreferencesStopAd = getActivity().getSharedPreferences("payment", 0);
        check = sharedPreferencesStopAd.getBoolean("stop_add", true);

        activity = getActivity();

        // listAdapter and allPath are first assigned in MyAsync.onPostExecute. Until then the button
        // handlers below find nothing to act on.
        new MyAsync().execute();

        optionImg.setOnClickListener(v -> showSelectionDialog());

        // These flags are static on the adapter class and outlive any one fragment. Each new view
        // starts from allcheckedManually false, allcheckedOrg false and allchecked true; the last
        // two match what the "Select All Duplicate" choice in showSelectionDialog sets.
        AdapterCheckboxMultiSelectionFiles.allcheckedManually = false;
        AdapterCheckboxMultiSelectionFiles.allcheckedOrg = false;
        AdapterCheckboxMultiSelectionFiles.allchecked = true;


        expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView,
                                           int position, long id) {

                // The long-click id is read as a packed position. Only child rows yield a group
                // and child index; group rows return false, so the long click is not consumed.
                int itemType = ExpandableListView.getPackedPositionType(id);

                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int groupPosition = ExpandableListView
                            .getPackedPositionGroup(id);
                    int childPosition = ExpandableListView
                            .getPackedPositionChild(id);


                    // The group index selects the MD5 key in listDataHeader, and that key selects
                    // the path list in listDataChild, the same structures the adapter was built
                    // from. For example, child 1 of group 0 is the second path stored under the
                    // first key.
                    dialogItemInfo(listDataChild.get(
                            listDataHeader.get(groupPosition)).get(
                            childPosition));
                    return true;

                }
                return false;

            }
        });

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog only once a scan has built a non-empty adapter, because
                // showSelectionDialog calls listAdapter.notifyDataSetChanged.
                if (listAdapter != null && !listAdapter.isEmpty()) {
                    showSelectionDialog();
                } else {
                    CallDialog.showDialog(getContext(), "", "Nothing to select", "");

                }

            }
        });


        btnDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listAdapter test short-circuits the size check. Each onPostExecute assigns
                // allPath right after listAdapter on the UI thread, so by the time a click passes
                // this test both are set.
                if (listAdapter == null || allPath.size() == 0) {
                    CallDialog.showDialog(getContext(), "", "Nothing to delete", "");

                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Are you sure?").setMessage("All Selected items will be deleted.")

                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            // deleteFiles runs here on the UI thread and returns
                                            // before MyAsyncDelete starts, so the rescan begins
                                            // only after every deletion has been attempted.
                                            deleteFiles();

                                            new MyAsyncDelete().execute();
                                        }
                                    }).setNegativeButton("NO", null).show();
                }

            }
        });


        btnMoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listAdapter == null || allPath.size() == 0) {
                    CallDialog.showDialog(getContext(), "", "Nothing to move", "");

                } else {
                    // Registering this fragment as target ties the dialog to a fragment
                    // implementing MyDialogFragmentMove.OnCompleteListener; onCompleteMove then
                    // starts MyAsyncMoveFE with the text it receives.
                    FragmentManager fm = getFragmentManager();
                    MyDialogFragmentMove dialogFragment = new MyDialogFragmentMove();

                    dialogFragment.setTargetFragment(DuplicateFilesFragment.this, 0);

                    dialogFragment.setCancelable(true);
                    dialogFragment.show(fm, "dialog");
                }
            }
        });

        btnCopyFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listAdapter == null || allPath.size() == 0) {
                    CallDialog.showDialog(getContext(), "", "Nothing to copy", "");


                } else {
                    FragmentManager fm = getFragmentManager();
                    MyDialogFragmentCopy dialogFragment = new MyDialogFragmentCopy();

                    // Same pattern as the move button; here onComplete starts MyAsyncCopyFE.
                    dialogFragment.setTargetFragment(DuplicateFilesFragment.this, 0);

                    dialogFragment.setCancelable(true);
                    dialogFragment.show(fm, "dialog");
                }

            }
        });
        return view;
    }


    /**
     * Only records that the fragment was visible and shown to the user at least once; the scan is
     * started from onCreateView, not from here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.isVisible()) {


            if (isVisibleToUser && !hasLoadedOnce) {
                {


                    hasLoadedOnce = true;
                }
            }
        }
    }


    /**
     * Deletes every path in allPath and its MediaStore row. A false result from File.delete() is
     * ignored, and the MediaStore row is removed anyway. An exception skips only the path that
     * raised it.
     */
    public void deleteFiles() {

        // Walks whichever adapter list allPath refers to at this moment. No entries are removed
        // here; allPath is reassigned after the rescan in MyAsyncDelete.
        for (String path : allPath) {
            try {
                File file = new File(path);
                file.delete();

                deleteFileFromMediaStore(getActivity().getContentResolver(), file);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes the MediaStore Files row for a deleted file so media queries stop listing it. It
     * first matches the DATA column against the canonical path. Only if that deletes no rows, and
     * the absolute path is spelled differently, it tries again with the absolute path; this covers
     * files reached through a symbolic link.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            // getCanonicalPath resolves symbolic links and "." or ".." parts. If it throws, the
            // absolute path is used, and the retry below is skipped because the two strings are
            // then equal.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" volume URI for MediaStore.Files covers files of every type, not only
        // audio, images or video.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // delete returns the number of rows removed; zero means no row held the canonical path.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Pre-checks the radio button for the current option and points allPath at that option's list
     * before the user acts. The dialog is not cancelable, so Done is the only way to close it, and
     * Done closes it only when one of the three labels matches.
     */
    public void showSelectionDialog() {
        dialogSelectFiles = new AlertDialog.Builder(getActivity()).create();
        dialogSelectFiles.show();
        // setContentView is called after show() because AlertDialog installs its own content when
        // it is first created; a layout set earlier would be replaced.
        dialogSelectFiles.setContentView(R.layout.dialog_select_files);
        dialogSelectFiles.setCancelable(false);
        // Clearing these window flags lets views in the custom layout take focus and bring up the
        // soft keyboard, which AlertDialog otherwise blocks.
        dialogSelectFiles.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final RadioGroup radioGroup = dialogSelectFiles.findViewById(R.id.radioGroupSelection);
        Button button = dialogSelectFiles.findViewById(R.id.doneSelection);

        RadioButton selectAllOriginal = dialogSelectFiles.findViewById(R.id.radioSelectOriginal);
        RadioButton selectAllDuplicate = dialogSelectFiles.findViewById(R.id.radioSelectDuplicate);
        RadioButton selectManually = dialogSelectFiles.findViewById(R.id.radioSelectManually);

        // For example, on the first open option is null, so the Duplicate button is checked and
        // allPath is set to pathsAllDuplicate.
        if (option != null) {
            if (option.equals("Select All Duplicate")) {
                selectAllDuplicate.setChecked(true);
                allPath = AdapterCheckboxMultiSelectionFiles.pathsAllDuplicate;

            } else {
                if (option.equals("Select Manually")) {
                    selectManually.setChecked(true);
                    allPath = AdapterCheckboxMultiSelectionFiles.pathsAll;
                } else {
                    if (option.equals("Select All Original")) {
                        selectAllOriginal.setChecked(true);
                        allPath = AdapterCheckboxMultiSelectionFiles.pathsAllOriginal;
                    }
                }
            }
        } else {
            selectAllDuplicate.setChecked(true);
            allPath = AdapterCheckboxMultiSelectionFiles.pathsAllDuplicate;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int radioId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioSelectionButton = dialogSelectFiles.findViewById(radioId);
                // The choice is kept as the button's visible label. The string comparisons here
                // and in the refresh and delete tasks only match while the layout's labels read
                // exactly "Select All Original", "Select All Duplicate" and "Select Manually".
                option = radioSelectionButton.getText();

                // The Original branch sets allcheckedOrg but leaves allchecked as it was, while
                // the other two branches set both flags.
                if (option.equals("Select All Original")) {
                    AdapterCheckboxMultiSelectionFiles.allcheckedOrg = true;
                    // listAdapter is non-null here because both ways of opening this dialog appear
                    // only after a scan has built it: btnSelect checks it, and optionImg is made
                    // visible only in onPostExecute.
                    listAdapter.notifyDataSetChanged();
                    allPath = AdapterCheckboxMultiSelectionFiles.pathsAllOriginal;
                    dialogSelectFiles.dismiss();
                } else {
                    if (option.equals("Select All Duplicate")) {
                        AdapterCheckboxMultiSelectionFiles.allcheckedOrg = false;
                        AdapterCheckboxMultiSelectionFiles.allchecked = true;
                        listAdapter.notifyDataSetChanged();
                        allPath = AdapterCheckboxMultiSelectionFiles.pathsAllDuplicate;
                        dialogSelectFiles.dismiss();
                    } else {
                        if (option.equals("Select Manually")) {
                            AdapterCheckboxMultiSelectionFiles.allcheckedOrg = false;
                            AdapterCheckboxMultiSelectionFiles.allchecked = false;
                            listAdapter.notifyDataSetChanged();
                            allPath = AdapterCheckboxMultiSelectionFiles.pathsAll;
                            dialogSelectFiles.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the background thread of MyAsync, MyAsyncRefresh and MyAsyncDelete. listDataHeader
     * must be replaced before getMapOfMD5 runs, because getMapOfMD5 appends the surviving keys to
     * it. The empty HashMap is then replaced by the map getMapOfMD5 returns. Example: identical
     * a.pdf and b.pdf plus a unique c.txt give one header key and one child list holding both pdf
     * paths.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        List<File> documentFiles = getDocumentFiles(Environment
                .getExternalStorageDirectory());
        listDataChild = getMapOfMD5(groupByMD5(documentFiles));
    }

    /**
     * Walks the tree depth-first, recursing into every directory and collecting files whose names
     * end in one of the listed suffixes. listFiles returns null for unreadable directories, which
     * then contribute nothing. The suffix test is case-sensitive, so "REPORT.PDF" is not
     * collected.
     */
    public List<File> getDocumentFiles(File mainDirectory) {
        File[] files = mainDirectory.listFiles();
        List<File> list = new ArrayList<File>();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    list.addAll(getDocumentFiles(f));
                } else {
                    if ((f.getName().endsWith(".pdf"))
                            || (f.getName().endsWith(".rtf"))
                            || (f.getName().endsWith(".txt"))
                            || (f.getName().endsWith(".doc"))
                            || (f.getName().endsWith(".docx"))
                            || (f.getName().endsWith(".xls"))
                            || (f.getName().endsWith(".xlsx"))
                            || (f.getName().endsWith(".ppt"))
                            || (f.getName().endsWith(".pptx"))
                            || (f.getName().endsWith(".pps"))
                            || (f.getName().endsWith(".zip"))
                            || (f.getName().endsWith(".exe"))
                            || (f.getName().endsWith(".rar"))
                            || (f.getName().endsWith(".odt"))
                            || (f.getName().endsWith(".ods"))
                            || (f.getName().endsWith(".odp"))
                    ) {
                        list.add(f);
                    }
                }

            }
        }
        return list;
    }

    /**
     * Guava's Files.hash reads the whole file through MD5. An IOException is logged and yields
     * null, which groupByMD5 skips.
     */
    private HashCode generateMD5(File file) {
        HashCode hc = null;
        try {
            hc = Files.hash(file, Hashing.md5());

        } catch (IOException e) {
            e.printStackTrace();
        }
        return hc;
    }

    /**
     * Keys are the lowercase hex form of each MD5 hash and values are paths. ArrayListMultimap
     * keeps every path under its key in insertion order, so identical files accumulate under one
     * key. An empty input gives an empty multimap.
     */
    public Multimap<String, String> groupByMD5(List<File> fileNames) {
        Multimap<String, String> fileList = ArrayListMultimap.create();
        for (File file : fileNames) {
            HashCode md5 = generateMD5(file);
            // unreadable files have no hash and are skipped
            if (md5 == null) {
                continue;
            }
            fileList.put(md5.toString(), file.getPath());
        }
        return fileList;

    }

    /**
     * Keeps only keys with more than one path and, as a side effect, appends each kept key to
     * listDataHeader, so the header list and the returned map hold the same keys. Header order
     * follows the multimap's key iteration, which ArrayListMultimap does not keep stable between
     * scans. Example: a key with three paths becomes a three-element list, and a key with one path
     * is dropped.
     */
    public HashMap<String, List<String>> getMapOfMD5(Multimap<String, String> multimap) {
        HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();
        Set<String> keys = multimap.keySet();

        for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
            String key = i.next();
            if (multimap.get(key).size() > 1) {

                // The paths are copied into a new ArrayList so the returned map does not hold the
                // multimap's live view collections.
                ArrayList<String> temp = new ArrayList<>();
                for (Iterator<String> j = multimap.get(key).iterator(); j.hasNext(); ) {
                    String value = j.next();
                    temp.add(value);
                }
                hashMap.put(key, temp);

                listDataHeader.add(key);

            }

        }

        return hashMap;
    }

    /**
     * Shows a full-screen, non-cancelable dialog that plays the scan_file drawable as a GIF
     * through Glide, with disk and memory caching turned off.
     */
    public void dialogScan() {
        dialogPause = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        dialogPause.show();
        dialogPause.setContentView(R.layout.dialog_scan_anim);
        dialogPause.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color)));
        dialogPause.setCancelable(false);
        dialogPause.setTitle("");

        ImageView scanGif = dialogPause.findViewById(R.id.ivScanGif);
        Glide.with(getActivity()).load(R.drawable.scan_file).asGif()
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).crossFade().into(scanGif);
    }


    /**
     * First scan: shows a progress dialog on the UI thread and builds the duplicate groups on a
     * background thread. It then installs the adapter and selects the duplicate list on the UI
     * thread.
     */
    class MyAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            prepareListData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            listAdapter = new AdapterCheckboxMultiSelectionFiles(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            // Every group is expanded so all paths of every duplicate set are visible without
            // tapping headers.
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                expListView.expandGroup(i);
            }

            // option is still null here, since the selection dialog cannot open before this
            // adapter exists, so this matches the choice made for null elsewhere.
            allPath = AdapterCheckboxMultiSelectionFiles.pathsAllDuplicate;

            if (allPath.size() == 0) {
                // noFileLeft is set to 1 when there is nothing selected to act on; this class never
                // sets it back to 0.
                noFileLeft = 1;
            }
            if (!listAdapter.isEmpty()) {
                optionImg.setVisibility(View.VISIBLE);

            } else {
                optionImg.setVisibility(View.GONE);
            }
            progressDialog.dismiss();
        }
    }


    /**
     * The text from the copy dialog is passed on as the destination directory for every copied
     * file.
     */
    @Override
    public void onComplete(String text) {

        new MyAsyncCopyFE().execute(text);
    }

    /**
     * Copies every path in allPath into one directory on a background thread, then starts
     * MyAsyncRefresh to rescan and rebuild the list.
     */
    class MyAsyncCopyFE extends AsyncTask<String, Integer, Void> {

        ProgressDialog pDialogCP;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialogCP = new ProgressDialog(getActivity());
            pDialogCP.setMessage("Coping Files...");
            pDialogCP.setCancelable(false);
            pDialogCP.show();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected Void doInBackground(String... strings) {

            String file = strings[0];
            // Files are copied one at a time, and copyFileFE catches exceptions from its stream
            // copy, so one failed copy does not stop the rest.
            for (String path : allPath) {

                copyFileFE(path, file);

            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            pDialogCP.dismiss();

            // The refresh starts only after the copy loop has finished, so the rescan sees the
            // copied files.
            new MyAsyncRefresh().execute();


        }
    }


    /**
     * Copies one file into the directory targetPath. If a file with that name already exists, a
     * stamp in ddMMMyy HHmmss form is inserted before the last dot, so report.pdf becomes "report"
     * + stamp + ".pdf". The stamp has one-second resolution, so a stamped name that is taken too
     * gets the next second's stamp.
     */
    private void copyFileFE(String inputPath, String targetPath) {
        File fIn;
        File outFile;

        fIn = new File(inputPath);

        // The first candidate keeps the source name unchanged; the loop below runs only when that
        // name is taken.
        outFile = new File(targetPath + "/" + fIn.getName());

        long timeInMillis = System.currentTimeMillis();
        while (outFile.exists()) {
            // Because filename is reset from the source name on every pass, each retry replaces
            // the previous stamp rather than adding a second one.
            String filename = fIn.getName();

            String stamp;
            // SimpleDateFormat uses the device's default locale and time zone, so the month
            // abbreviation in the stamp follows the locale.
            DateFormat simple = new SimpleDateFormat("ddMMMyy HHmmss");

            Date result = new Date(timeInMillis);
            timeInMillis += 1000;
            stamp = simple.format(result);
            Log.e("stamp", stamp);

            // Paths come from getDocumentFiles, whose names all end in a listed extension. So the
            // dot is always present and the substrings below are valid.
            int lastIndexOfDot = filename.lastIndexOf('.');

            StringBuilder filenameBuilder = new StringBuilder();
            filenameBuilder.append(filename.substring(0, lastIndexOfDot));

            filenameBuilder.append(stamp);

            filenameBuilder.append(filename.substring(lastIndexOfDot));

            filename = filenameBuilder.toString();


            outFile = new File(targetPath + "/" + filename);
        }


        try {
            if (fIn.exists()) {

                // The output is opened only when the source exists, so a missing source never
                // creates an empty target. Try-with-resources closes both streams even if a read
                // or write throws.
                try (InputStream in = new FileInputStream(fIn);
                     OutputStream out = new FileOutputStream(outFile)) {

                    byte[] buffer = new byte[1024];
                    int read;


                    // Writes exactly the byte count read, so the final partial chunk of the
                    // 1024-byte buffer is not padded.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleteMove(String text) {

        new MyAsyncMoveFE().execute(text);

    }

    class MyAsyncMoveFE extends AsyncTask<String, Integer, Void> {

        ProgressDialog pDialogMv;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialogMv = new ProgressDialog(getActivity());
            pDialogMv.setMessage("Moving Files...");
            pDialogMv.setCancelable(false);
            pDialogMv.show();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected Void doInBackground(String... strings) {

            String file = strings[0];
            for (String path : allPath) {
                moveFileFE(path, file);


            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialogMv.dismiss();
            new MyAsyncRefresh().execute();

        }
    }


    /**
     * Moves a file by copying its bytes to targetPath, with the same collision naming as
     * copyFileFE, and then deleting the source.
     */
    private void moveFileFE(String inputPath, String targetPath) {
        File fIn;
        File outFile;

        fIn = new File(inputPath);

        outFile = new File(targetPath + "/" + fIn.getName());

        long timeInMillis = System.currentTimeMillis();
        while (outFile.exists()) {


            String filename = fIn.getName();

            String stamp;
            DateFormat simple = new SimpleDateFormat("ddMMMyy HHmmss");

            Date result = new Date(timeInMillis);
            timeInMillis += 1000;
            stamp = simple.format(result);
            Log.e("stamp", stamp);

            int lastIndexOfDot = filename.lastIndexOf('.');
            StringBuilder filenameBuilder = new StringBuilder();
            filenameBuilder.append(filename.substring(0, lastIndexOfDot));

            filenameBuilder.append(stamp);

            filenameBuilder.append(filename.substring(lastIndexOfDot));

            filename = filenameBuilder.toString();


            outFile = new File(targetPath + "/" + filename);


        }

        try {
            if (fIn.exists()) {

                try (InputStream in = new FileInputStream(fIn);
                     OutputStream out = new FileOutputStream(outFile)) {

                    byte[] buffer = new byte[1024];
                    int read;


                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);

                    }
                }

                // The source is deleted only after both streams have closed, and only if the copy
                // threw nothing, since any exception jumps straight to the catch and skips this
                // line.
                fIn.delete();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the copy and move tasks. It rescans storage, rebuilds and expands the list, and
     * re-points allPath from option the same way showSelectionDialog does.
     */
    class MyAsyncRefresh extends AsyncTask<String, Integer, Void> {

        ProgressDialog pDialogRefresh;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialogRefresh = new ProgressDialog(getActivity());
            pDialogRefresh.setMessage("Refreshing Files...");
            pDialogRefresh.setCancelable(false);
            pDialogRefresh.show();

        }

        @Override
        protected Void doInBackground(String... strings) {

            prepareListData();

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listAdapter = new AdapterCheckboxMultiSelectionFiles(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                expListView.expandGroup(i);
            }

            // This fresh empty list remains if option is set but matches none of the three labels;
            // the delete, move and copy buttons then report nothing to act on.
            allPath = new ArrayList<>();
            if (option != null) {
                if (option.equals("Select All Duplicate")) {
                    allPath = AdapterCheckboxMultiSelectionFiles.pathsAllDuplicate;

                } else {
                    if (option.equals("Select All Original")) {
                        allPath = AdapterCheckboxMultiSelectionFiles.pathsAllOriginal;
                    } else {
                        if (option.equals("Select Manually")) {
                            allPath = AdapterCheckboxMultiSelectionFiles.pathsAll;
                        }
                    }

                }


            } else {
                allPath = AdapterCheckboxMultiSelectionFiles.pathsAllDuplicate;
            }
            pDialogRefresh.dismiss();

        }

    }

    /**
     * The adapter flags are static, so they are cleared here to keep them from carrying into the
     * next instance; both false is the combination the "Select Manually" choice sets.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdapterCheckboxMultiSelectionFiles.allcheckedOrg = false;
        AdapterCheckboxMultiSelectionFiles.allchecked = false;
        // listAdapter is still null when the first scan has not ended.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the info dialog for one path with its name, extension, absolute location, formatted
     * size and last-modified time, then picks a preview by suffix.
     */
    public void dialogItemInfo(String filePath) {

        dialogItemInfo = new AlertDialog.Builder(getContext()).create();
        dialogItemInfo.show();
        dialogItemInfo.setContentView(R.layout.dialog_item_info);

        dialogItemInfo.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color)));
        dialogItemInfo.setCancelable(true);
        dialogItemInfo.setTitle("");

        File file = new File(filePath);

        ImageView VPImg = dialogItemInfo.findViewById(R.id.VPImage);
        ImageView imageFile = dialogItemInfo.findViewById(R.id.fileImage);
        TextView fileName = dialogItemInfo.findViewById(R.id.fName);
        TextView fType = dialogItemInfo.findViewById(R.id.fType);
        TextView fLocation = dialogItemInfo.findViewById(R.id.fLocation);
        TextView fSize = dialogItemInfo.findViewById(R.id.fSize);
        TextView fLastModified = dialogItemInfo.findViewById(R.id.fLastModified);

        LinearLayout btn = dialogItemInfo.findViewById(R.id.linearDismiss);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogItemInfo.dismiss();
            }
        });

        String fName, location, sizeText;


        fName = file.getName();


        String extr = "";
        // The extension is everything after the last dot of the whole path; for "/docs/a.pdf" that
        // is "pdf", and with no dot it stays empty.
        int i = filePath.lastIndexOf('.');
        if (i > 0) {
            extr = filePath.substring(i + 1);
        }


        location = file.getAbsolutePath();


        // File.length returns 0 when the file no longer exists, so such a path shows "0.00 Bytes".
        long size = file.length();
        sizeText = formatFileSize(size);

        // Last Modified
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy,HH:mm:ss");
        String dateString = sdf.format(new Date(new File(filePath).lastModified()));


        fileName.setText(fName);
        fType.setText(extr);
        fLocation.setText(location);
        fSize.setText(sizeText);
        fLastModified.setText(dateString);


        // Audio suffixes show a fixed audio icon, and video suffixes load the path into the image
        // with a video overlay. The listed document and archive suffixes show a fixed file icon,
        // and anything else loads the path as an image. Glide shows no_preview when loading fails.
        if (filePath.endsWith(".mp3") || filePath.endsWith(".wav") || filePath.endsWith(".wma") ||
                filePath.endsWith(".aiff") || filePath.endsWith(".midi")) {

            Glide.with(getContext()).load(R.drawable.audio).placeholder(0).error(R.drawable.no_preview).into(imageFile);
        } else if (filePath.endsWith(".mp4") || filePath.endsWith(".3gp") || filePath.endsWith(".avi") ||
                filePath.endsWith(".flv") || filePath.endsWith(".mpg") || filePath.endsWith(".mpeg") ||
                filePath.endsWith(".wmv") || filePath.endsWith(".vob") || filePath.endsWith(".mkv")) {
            VPImg.setImageResource(R.drawable.v_preview);
            Glide.with(getContext()).load(filePath).placeholder(0).error(R.drawable.no_preview).into(imageFile);
        } else if (filePath.endsWith(".pdf") || filePath.endsWith(".rtf") || filePath.endsWith(".txt") ||
                filePath.endsWith(".doc") || filePath.endsWith(".docx") || filePath.endsWith(".xls") ||
                filePath.endsWith(".xlsx") || filePath.endsWith(".ppt") || filePath.endsWith(".pptx") ||
                filePath.endsWith(".pps") || filePath.endsWith(".zip") || filePath.endsWith(".exe") || (file).getName().endsWith(".rar")

        ) {


            Glide.with(getContext()).load(R.drawable.file).placeholder(0).error(R.drawable.no_preview).into(imageFile);

        } else {
            Glide.with(getContext()).load(filePath).placeholder(0).error(R.drawable.no_preview).into(imageFile);
        }

    }

    /**
     * Divides by 1024 for each unit and uses the largest unit whose value is strictly above 1,
     * with two decimals. Example: 1536 bytes gives s = 1.5, shown as "1.50 KB"; exactly 1024 bytes
     * gives s = 1.0, which fails the test and shows "1024.00 Bytes". DecimalFormat follows the
     * default locale, so the decimal separator may differ.
     */
    public static String formatFileSize(long size) {
        double s = size / 1024d; //KB
        double m = s / 1024.0; //MB
        double g = m / 1024.0; //GB
        double t = g / 1024.0; //TB
        DecimalFormat dec = new DecimalFormat("0.00");
        return t > 1 ? dec.format(t).concat(" TB")
                : g > 1 ? dec.format(g).concat(" GB")
                : m > 1 ? dec.format(m).concat(" MB")
                : s > 1 ? dec.format(s).concat(" KB")
                : dec.format(size).concat(" Bytes");

    }


    /**
     * Runs after deleteFiles has finished. It rescans storage, rebuilds the list, re-points
     * allPath from option, notifies the host and updates the option icon.
     */
    class MyAsyncDelete extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialogD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialogD = new ProgressDialog(getActivity());
            pDialogD.setMessage("Deleting and Refreshing Files...");
            pDialogD.setCancelable(false);
            pDialogD.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            prepareListData();

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            listAdapter = new AdapterCheckboxMultiSelectionFiles(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                expListView.expandGroup(i);
            }

            allPath = new ArrayList<>();
            if (option != null) {

                if (option.equals("Select All Duplicate")) {
                    allPath = AdapterCheckboxMultiSelectionFiles.pathsAllDuplicate;

                } else {
                    if (option.equals("Select All Original")) {
                        allPath = AdapterCheckboxMultiSelectionFiles.pathsAllOriginal;
                    } else {
                        if (option.equals("Select Manually")) {
                            allPath = AdapterCheckboxMultiSelectionFiles.pathsAll;
                        }
                    }

                }


            } else {
                allPath = AdapterCheckboxMultiSelectionFiles.pathsAllDuplicate;
            }

            pDialogD.dismiss();
            // The host is told to change page only for the duplicate selection, including the
            // unset default.
            if (option == null || option.equals("Select All Duplicate")) {
                onDeleteSendIntegertoChangePage();
            }
            if (allPath.size() == 0) {
                noFileLeft = 1;
            }
            if ((allPath.size() == 0) && (DuplicateAudioFragment.noAudioLeft == 1) && (DuplicateImageFragment.noImageLeft == 1) && (DuplicateVideoFragment.noVideoLeft)== 1) {

                optionImg.setVisibility(View.GONE);
            }
            // Shows the option icon exactly when the rebuilt adapter is non-empty.
            if (listAdapter.isEmpty()) {
                optionImg.setVisibility(View.GONE);
            } else {
                optionImg.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * Implemented by the host activity, as onAttach requires; onCompleteFile receives the value
     * sent by onDeleteSendIntegertoChangePage.
     */
    public interface OnCompleteDeleteFile {
        public void onCompleteFile(int value);
    }

}
