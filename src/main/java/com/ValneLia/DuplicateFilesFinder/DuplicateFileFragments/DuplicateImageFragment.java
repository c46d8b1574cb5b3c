/*
 * Finds image files with identical content under external storage and lets the user select,
 * delete, copy or move them. A background task walks the storage tree, hashes each .jpg, .png,
 * .jpeg, .gif and .tiff file with MD5, and keeps only hashes shared by two or more files. The
 * hashes become the group headers and their path lists the children of an expandable list. The
 * static allPath refers to one of the adapter's static path lists, chosen by the selection
 * dialog's option, and every delete, copy and move iterates it. After each of those the tree is
 * rescanned, the adapter rebuilt and allPath pointed again according to option.
 */
package com.ValneLia.DuplicateFilesFinder.DuplicateFileFragments;

import android.app.Activity;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ValneLia.DuplicateFilesFinder.CallDialog;
import com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil.MyDialogFragmentCopy;
import com.ValneLia.DuplicateFilesFinder.DialogFragmentUtil.MyDialogFragmentMove;
import com.ValneLia.DuplicateFilesFinder.MemoryCache;
import com.ValneLia.DuplicateFilesFinder.R;
import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionOk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements onComplete and onCompleteMove from the copy and move dialog listeners; each starts a
 * background task with the destination folder path it receives.
 */
public class DuplicateImageFragment extends Fragment implements MyDialogFragmentCopy.OnCompleteListener,
        MyDialogFragmentMove.OnCompleteListener {

    private static final String TAG = DuplicateImageFragment.class.getSimpleName();
    public static final String TITLE = "Image";
    ExpandableListView expListView;
    /**
     * Static, so it is shared by every instance of this fragment. Assignments below make it refer
     * to the same list object as one of the adapter's static lists, not to a copy, so it holds
     * whatever that list holds when it is iterated.
     */
    public static List<String> allPath;
    android.app.AlertDialog dialogItemInfo;
    /**
     * Text of the last radio button confirmed in the selection dialog. Null until the first
     * confirmation, and every place that reads it treats null the same as "Select All Duplicate".
     */
    CharSequence option;
    RadioButton radioButton;
    Button btnSelect, btnDeleteImage, btnMoveImage, btnCopyFile;
    AlertDialog dialogSelectFiles, dialogPause, dialogCopy, dialogFolderName;
    private OnCompleteDeleteImage mListener;
    /**
     * Set to 1 when a scan or a delete leaves allPath empty. The delete task reads it alongside
     * the matching flags of the file, audio and video fragments.
     */
    public static int noImageLeft;
    AdapterCheckboxMultiSelectionOk listAdapter;
    /**
     * Maps each shared MD5 hex string to the paths with that hash. listDataHeader holds the same
     * keys in group order, so a group index from the list view maps to a key through
     * listDataHeader and then to its paths through this map. Both are replaced on every scan.
     */
    HashMap<String, List<String>> listDataChild;
    ArrayList<String> listDataHeader;
    MemoryCache memoryCache = new MemoryCache();
    ImageView optionImg;
    SharedPreferences sharedPreferencesStopAd;
    Boolean check;
    View view;
    Activity activity;
    LinearLayout linearLayoutBtn;

    SharedPreferences pref;
    int rate = 0;

    /**
     * Set to true the first time the fragment is both visible and shown to the user.
     */
    private boolean hasLoadedOnce = false;
    private boolean hasLoadedBtn = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnCompleteDeleteImage; any other host fails here
            // with a ClassCastException naming the context.
            mListener = (OnCompleteDeleteImage) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        }
    }

    /**
     * Tells the host that images were deleted by passing the value 1.
     */
    public void onDeleteSendIntegertoChangePage() {
        mListener.onCompleteImage(1);
    }

    public interface OnCompleteDeleteImage {
        void onCompleteImage(int value);
    }

    /**
     * Creates the fragment with no arguments bundle; all state is set up in onCreateView.
     */
    public static DuplicateImageFragment newInstance() {
        DuplicateImageFragment fragment = new DuplicateImageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_duplicate_image, container, false);

        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        rate = pref.getInt("key", 0);
        sharedPreferencesStopAd = getActivity().getSharedPreferences("payment", Context.MODE_PRIVATE);
        check = sharedPreferencesStopAd.getBoolean("stop_add", true);

        activity = getActivity();
        expListView = view.findViewById(R.id.lvExp);
        // The tvNoFile view is shown whenever the list has no adapter or an empty one, which
        // includes the time before the first scan ends.
        expListView.setEmptyView(view.findViewById(R.id.tvNoFile));
        optionImg = view.findViewById(R.id.OptionImg);
        // Hidden until a scan finds at least one duplicate group; the scan tasks switch it on.
        optionImg.setVisibility(View.GONE);
        btnSelect = view.findViewById(R.id.select);

        btnDeleteImage = view.findViewById(R.id.deleteImage);
        btnMoveImage = view.findViewById(R.id.moveImage);
        btnCopyFile = view.findViewById(R.id.copyImage);
        linearLayoutBtn = view.findViewById(R.id.linearBtn);

        // The scan runs on a background thread, but its onPostExecute is posted to the main thread
        // and cannot run before onCreateView returns. The static selection flags below are
        // therefore already in duplicate mode when the adapter is built, which matches the null
        // option.
        new MyAsync().execute();
        AdapterCheckboxMultiSelectionOk.allcheckedManually = false;
        AdapterCheckboxMultiSelectionOk.allcheckedOrg = false;
        AdapterCheckboxMultiSelectionOk.allchecked = true;

        optionImg.setOnClickListener(view -> {

            showSelectionDialog();

        });
        expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Only child rows (file paths) open the info dialog; a long press on a group
                // header returns false so the list's default handling goes on.
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                    int childPosition = ExpandableListView.getPackedPositionChild(id);
                    System.gc();
                    Runtime.getRuntime().gc();
                    clearCache();
                    // The group index picks the hash from listDataHeader and the child index picks
                    // the path from that hash's list. This works because the adapter is built from
                    // the same two collections.
                    dialogItemInfo(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                    return true;
                } else {
                    return false;
                }
            }
        });

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // listAdapter stays null until the first scan ends, and nothing is listed before.
                if (listAdapter == null || listAdapter.isEmpty()) {

                    CallDialog.showDialog(getContext(), "", "Nothing to select", "");

                } else {
                    showSelectionDialog();
                }

            }
        });

        btnDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listAdapter is tested first, so allPath is not read while this instance's first
                // scan is still running. The same guard is used for move and copy.
                if (listAdapter == null || allPath.size() == 0) {
                    CallDialog.showDialog(getContext(), "", "Nothing to delete", "");
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Are you sure?")
                            .setMessage("All Selected items will be deleted.")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The files are deleted synchronously on the main thread
                                    // before the delete task starts, so the rescan in that task no
                                    // longer finds them.
                                    deleteFiles();
                                    new MyAsyncDelete().execute();
                                }
                            })
                            .setNegativeButton("NO", null)
                            .show();

                }
            }
        });

        btnMoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listAdapter == null || allPath.size() == 0) {
                    CallDialog.showDialog(getContext(), "", "Nothing to move", "");
                } else {

                    // Setting this fragment as the target gives the dialog a way to reach it; the
                    // move itself starts only when onCompleteMove receives a destination.
                    FragmentManager fm = getFragmentManager();
                    MyDialogFragmentMove m = new MyDialogFragmentMove();
                    m.setTargetFragment(DuplicateImageFragment.this, 0);
                    m.setCancelable(true);
                    m.show(fm, "dialog");

                }
            }
        });

        btnCopyFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listAdapter == null || allPath.size() == 0) {
                    CallDialog.showDialog(getContext(), "", "Nothing to copy", "");
                } else {

                    FragmentManager fm = getFragmentManager();
                    MyDialogFragmentCopy m = new MyDialogFragmentCopy();
                    m.setTargetFragment(DuplicateImageFragment.this, 0);
                    m.setCancelable(true);
                    m.show(fm, "dialog");

                }
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Checks both that the fragment's view is on screen and that it is the page being shown to
        // the user.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser) {
                if (!hasLoadedOnce) {
                    hasLoadedOnce = true;
                }
            }
        }
    }

    /**
     * Empties the in-memory cache; called after each scan and before the info dialog opens.
     */
    public void clearCache() {
        memoryCache.clear();
    }

    public void deleteFiles() {
        // An exception skips only the path that raised it.
        for (String path : allPath) {
            try {
                File file = new File(path);
                // The result of File.delete is not checked, so the MediaStore row is removed
                // whether or not the file itself was deleted.
                file.delete();
                deleteFileFromMediaStore(getActivity().getContentResolver(), file);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Removes the MediaStore entry whose DATA column equals the file's path. It tries the
     * canonical path first, which falls back to the absolute path when canonicalisation throws.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;

        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" files table covers every media type on shared storage, so images, audio
        // and others are all matched by path here.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // Zero rows means the canonical path matched nothing. A second try uses the absolute path,
        // but only when it differs, for example when the path goes through a symbolic link.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();

            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }


    /**
     * Shows the three-way selection dialog and pre-checks the button that matches the current
     * option. allPath is pointed at the matching list right away, even if the user then confirms
     * nothing.
     */
    public void showSelectionDialog() {
        dialogSelectFiles = new AlertDialog.Builder(getActivity()).create();
        dialogSelectFiles.show();
        // The layout is set after show(), so the findViewById lookups below can only run after
        // this line.
        dialogSelectFiles.setContentView(R.layout.dialog_select_files);
        dialogSelectFiles.setCancelable(false);
        // allow the soft keyboard and focus inside the dialog
        dialogSelectFiles.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        RadioGroup radioGroup = dialogSelectFiles.findViewById(R.id.radioGroupSelection);
        Button button = dialogSelectFiles.findViewById(R.id.doneSelection);
        RadioButton radioButtonOrig = dialogSelectFiles.findViewById(R.id.radioSelectOriginal);
        RadioButton radioButtonDupl = dialogSelectFiles.findViewById(R.id.radioSelectDuplicate);
        RadioButton radioButtonAll = dialogSelectFiles.findViewById(R.id.radioSelectManually);

        if (option == null || option.equals("Select All Duplicate")) {
            radioButtonDupl.setChecked(true);
            allPath = AdapterCheckboxMultiSelectionOk.pathsAllDuplicate;
        } else if (option.equals("Select Manually")) {
            radioButtonAll.setChecked(true);
            allPath = AdapterCheckboxMultiSelectionOk.pathsAll;
        } else if (option.equals("Select All Original")) {
            radioButtonOrig.setChecked(true);
            allPath = AdapterCheckboxMultiSelectionOk.pathsAllOriginal;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = dialogSelectFiles.findViewById(selectedId);
                // The chosen button's label is compared with three fixed strings, so the radio
                // texts in the layout must match these literals exactly. A label that matches none
                // leaves the dialog open, since it cannot be cancelled.
                option = radioButton.getText();
                if (option.equals("Select All Original")) {
                    AdapterCheckboxMultiSelectionOk.allcheckedManually = false;
                    AdapterCheckboxMultiSelectionOk.allcheckedOrg = true;
                    listAdapter.notifyDataSetChanged();
                    allPath = AdapterCheckboxMultiSelectionOk.pathsAllOriginal;
                    dialogSelectFiles.dismiss();

                } else if (option.equals("Select All Duplicate")) {
                    AdapterCheckboxMultiSelectionOk.allcheckedManually = false;
                    AdapterCheckboxMultiSelectionOk.allcheckedOrg = false;
                    AdapterCheckboxMultiSelectionOk.allchecked = true;
                    listAdapter.notifyDataSetChanged();
                    allPath = AdapterCheckboxMultiSelectionOk.pathsAllDuplicate;
                    dialogSelectFiles.dismiss();

                } else if (option.equals("Select Manually")) {
                    AdapterCheckboxMultiSelectionOk.allcheckedManually = true;
                    AdapterCheckboxMultiSelectionOk.allcheckedOrg = false;
                    AdapterCheckboxMultiSelectionOk.allchecked = false;
                    listAdapter.notifyDataSetChanged();
                    allPath = AdapterCheckboxMultiSelectionOk.pathsAll;
                    dialogSelectFiles.dismiss();

                }
            }
        });
    }


    /**
     * First scan: shows a progress dialog, runs prepareListData off the main thread, then builds
     * the adapter and expanded list on the main thread.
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
        protected Void doInBackground(Void... voids) {
            prepareListData();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A new adapter is built from the freshly scanned header list and map; the old one is
            // dropped.
            listAdapter = new AdapterCheckboxMultiSelectionOk(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            // Expand all Groups
            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);

            // Read after the adapter is constructed, so allPath refers to the duplicate list as it
            // stands at this point.
            allPath = AdapterCheckboxMultiSelectionOk.pathsAllDuplicate;

            System.gc();
            Runtime.getRuntime().gc();
            clearCache();
            // An empty duplicate selection after the first scan marks this category as having no
            // images left.
            if (allPath.size() == 0) {
                noImageLeft = 1;
            }

            progressDialog.dismiss();
            // The option icon follows the adapter: shown when there is at least one group, hidden
            // otherwise.
            if (!listAdapter.isEmpty()) {
                optionImg.setVisibility(View.VISIBLE);
            } else {
                optionImg.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The header list must be created before getMapOfMD5 runs, because that method appends each
     * kept hash to it. Both fields are replaced, not cleared, so a running adapter keeps its old
     * collections until it is rebuilt.
     */
    private void prepareListData() {

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
        // Walks the whole external storage root, so the scan time grows with every file on shared
        // storage, not only images.
        List<File> listFile = getImageFiles(Environment.getExternalStorageDirectory());
        Multimap<String, String> map = groupByMD5(listFile);
        // Replaces the empty map created above with the map of shared hashes.
        listDataChild = getMapOfMD5(map);
    }

    /**
     * Collects matching files depth first: each subfolder's results are added before the folder's
     * later entries.
     */
    public List<File> getImageFiles(File folder) {
        List<File> listFile = new ArrayList<>();
        // listFiles returns null when the folder cannot be read or is not a directory; such
        // folders add nothing.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    listFile.addAll(getImageFiles(file));
                } else {
                    // The suffix test is case sensitive, so only lowercase suffixes match; "a.jpg"
                    // is kept but "a.JPG" is not.
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg") ||
                            file.getName().endsWith(".gif") || file.getName().endsWith(".tiff")) {
                        listFile.add(file);
                    }
                }
            }
        }
        return listFile;
    }

    /**
     * Hashes the whole file content with MD5 and returns null when the file cannot be read.
     */
    private HashCode generateMD5(File file) {
        HashCode code = null;
        try {
            code = com.google.common.io.Files.hash(file, Hashing.md5());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Groups paths by hash, keeping every path in the order the files were listed; two identical
     * files produce one key with two values.
     */
    public Multimap<String, String> groupByMD5(List<File> listFile) {
        Multimap<String, String> multimap = ArrayListMultimap.create();

        for (File file : listFile) {
            HashCode hash = generateMD5(file);
            // files that could not be read have no hash and are left out
            if (hash != null) {
                // The key is the hash's lowercase hex string, which also serves as the group
                // header text.
                multimap.put(hash.toString(), file.getPath());
            }
        }

        return multimap;
    }

    /**
     * Keeps only hashes shared by more than one path. For example, with paths p1 and p2 under hash
     * A and p3 under hash B, the result is A mapped to [p1, p2] and the header list gains only A.
     * Headers are added in the multimap's key iteration order.
     */
    public HashMap<String, List<String>> getMapOfMD5(Multimap<String, String> map) {

        HashMap<String, List<String>> mapImage = new HashMap<>();

        for (String hashcode : map.keySet()) {

            // A single path means no duplicate, so unique images never reach the list.
            if (map.get(hashcode).size() > 1) {

                List<String> listchild = new ArrayList<String>();

                for (String path : map.get(hashcode)) {
                    listchild.add(path);
                }
                mapImage.put(hashcode, listchild);
                listDataHeader.add(hashcode);
            }
        }

        return mapImage;
    }


    /**
     * Shows a full-screen dialog with the scan animation. The scan here runs on the calling
     * thread, before the animation is loaded.
     */
    public void dialogScan() {

        dialogPause = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        dialogPause.show();
        dialogPause.setContentView(R.layout.dialog_scan_anim);
        dialogPause.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color)));
        dialogPause.setCancelable(false);
        dialogPause.setTitle("");

        TextView dataText = dialogPause.findViewById(R.id.datatext);

        ImageView imageView = dialogPause.findViewById(R.id.ivScanGif);

        prepareListData();

        // The constructed adapter is not kept; only allPath is read afterwards.
        new AdapterCheckboxMultiSelectionOk(getActivity(), listDataHeader, listDataChild);
        allPath = AdapterCheckboxMultiSelectionOk.pathsAllDuplicate;
        Log.d("fffffff", "ok" + allPath);

        Glide.with(getActivity())
                .load(R.drawable.scan_file)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .into(imageView);

    }

    /**
     * Logs the path and starts the same copy task as onComplete, with filePath as the destination
     * folder.
     */
    public void performCopy(String filePath) {
        Log.e("Path in Fragment", filePath);
        new MyAsyncCopyFE().execute(filePath);
    }

    /**
     * Receives the destination folder chosen in the copy dialog and copies every path in allPath
     * there.
     */
    @Override
    public void onComplete(String destination) {
        new MyAsyncCopyFE().execute(destination);
    }

    /**
     * Copies each selected file in the background, then starts a refresh scan so the list reflects
     * the new copies.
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
        protected Void doInBackground(String... copyPath) {

            String destination = copyPath[0];
            // allPath is read on the background thread while the copy runs, so its content at this
            // point decides which files are copied.
            for (String filePath : allPath) {
                copyFileFE(filePath, destination);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            pDialogCP.dismiss();
            // The refresh starts only after every file has been processed and the progress dialog
            // is gone.
            new MyAsyncRefresh().execute();


        }
    }

    /**
     * When the target folder already has a file with the same name, the timestamp is inserted
     * before the last dot. For example "photo.jpg" becomes "photo" + stamp + ".jpg", with the
     * stamp in the pattern ddMMMyy HHmmss; a stamped name that is taken too gets the next second's
     * stamp. This step needs a dot in the name.
     */
    private void copyFileFE(String inputPath, String targetPath) {
        String nameFile = "";
        File filename = new File(inputPath);
        File file = new File(targetPath + "/" + filename.getName());


        // Starts from the current time. Because nameFile is rebuilt from the original name on each
        // pass, stamps are never stacked: each retry yields "photo" plus one new stamp plus
        // ".jpg".
        long time = System.currentTimeMillis();
        while (file.exists()) {
            int position = filename.getName().lastIndexOf('.');
            String stamp = new SimpleDateFormat("ddMMMyy HHmmss").format(new Date(time));
            time += 1000;
            Log.e("stamp", stamp);
            nameFile = filename.getName();
            nameFile = nameFile.substring(0, position) + stamp + nameFile.substring(position);
            file = new File(targetPath + "/" + nameFile);
        }
        try {
            // A source that no longer exists is skipped, and no target file is created for it.
            if (filename.exists()) {
                // Both streams are closed when this block exits, whether the copy ends normally or
                // by an exception.
                try (InputStream in = new FileInputStream(filename);
                     OutputStream out = new FileOutputStream(file)) {
                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];

                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the destination folder chosen in the move dialog and moves every path in allPath
     * there.
     */
    @Override
    public void onCompleteMove(String p) {
        new MyAsyncMoveFE().execute(p);
    }

    /**
     * Moves each selected file in the background, then starts a refresh scan; the same
     * progress-dialog pattern as the copy task.
     */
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
        protected Void doInBackground(String... movePath) {
            String destination = movePath[0];
            for (String filePath : allPath) {
                moveFileFE(filePath, destination);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            pDialogMv.dismiss();
            new MyAsyncRefresh().execute();

        }
    }

    /**
     * Uses the same collision naming as copyFileFE, so a name without a dot hits the same limit. A
     * move is a byte copy followed by deleting the source.
     */
    private void moveFileFE(String inputPath, String targetPath) {
        String nameFile = "";
        File filename = new File(inputPath);
        File file = new File(targetPath + "/" + filename.getName());
        long time = System.currentTimeMillis();
        while (file.exists()) {
            int position = filename.getName().lastIndexOf('.');
            String stamp = new SimpleDateFormat("ddMMMyy HHmmss").format(new Date(time));
            time += 1000;
            Log.e("stamp", stamp);
            nameFile = filename.getName();
            nameFile = nameFile.substring(0, position) + stamp + nameFile.substring(position);
            file = new File(targetPath + "/" + nameFile);
        }
        try {
            if (filename.exists()) {
                try (InputStream in = new FileInputStream(filename);
                     OutputStream out = new FileOutputStream(file)) {
                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];

                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                // Reached only when the copy block finished without an exception, so a failed copy
                // leaves the source in place.
                filename.delete();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rescans after a copy or move and rebuilds the adapter. Unlike the first scan, it restores
     * allPath from the saved option instead of always choosing duplicates.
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
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(String... refresh) {

            prepareListData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            listAdapter = new AdapterCheckboxMultiSelectionOk(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            // Expand all Groups
            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);

            // The empty list is kept only when option is non-null and matches none of the three
            // labels.
            allPath = new ArrayList<>();
            if (option == null || option.equals("Select All Duplicate")) {
                allPath = AdapterCheckboxMultiSelectionOk.pathsAllDuplicate;
            } else if (option.equals("Select All Original")) {
                allPath = AdapterCheckboxMultiSelectionOk.pathsAllOriginal;
            } else if (option.equals("Select Manually")) {
                allPath = AdapterCheckboxMultiSelectionOk.pathsAll;
            }

            System.gc();
            Runtime.getRuntime().gc();
            clearCache();
            pDialogRefresh.dismiss();

        }

    }

    /**
     * Leaves the shared adapter flags in manual mode when this fragment is destroyed; since they
     * are static, any adapter built afterwards starts from manual selection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdapterCheckboxMultiSelectionOk.allcheckedManually = true;
        AdapterCheckboxMultiSelectionOk.allcheckedOrg = false;
        AdapterCheckboxMultiSelectionOk.allchecked = false;
        // listAdapter is still null when the first scan has not ended.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rescans after the files were deleted on the main thread, rebuilds the list, restores allPath
     * from option and reports back to the host.
     */
    class MyAsyncDelete extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialogD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogD = new ProgressDialog(getActivity());
            pDialogD.setMessage("Deleting and Refreshing Images...");
            pDialogD.setCancelable(false);
            pDialogD.show();
        }


        @Override
        protected Void doInBackground(Void... voids) {
            prepareListData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            listAdapter = new AdapterCheckboxMultiSelectionOk(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            // Expand all Groups
            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);

            allPath = new ArrayList<>();
            if (option == null || option.equals("Select All Duplicate")) {
                allPath = AdapterCheckboxMultiSelectionOk.pathsAllDuplicate;
            } else if (option.equals("Select All Original")) {
                allPath = AdapterCheckboxMultiSelectionOk.pathsAllOriginal;
            } else if (option.equals("Select Manually")) {
                allPath = AdapterCheckboxMultiSelectionOk.pathsAll;
            }

            System.gc();
            Runtime.getRuntime().gc();
            clearCache();
            pDialogD.dismiss();
            // The host is notified only in duplicate mode, including the default null option.
            if (option == null || option.equals("Select All Duplicate")) {
                onDeleteSendIntegertoChangePage();
            }
            if (allPath.size() == 0) {
                noImageLeft = 1;
            }
            // Reads the static flags of the file, audio and video fragments; the visibility
            // decided here is set again by the adapter check below.
            if (allPath.size() == 0 && DuplicateFilesFragment.noFileLeft == 1 && DuplicateAudioFragment.noAudioLeft == 1 && DuplicateVideoFragment.noVideoLeft == 1) {

                optionImg.setVisibility(View.GONE);
            }

            // The final visibility of the option icon follows the adapter, whatever the checks
            // above decided.
            if (listAdapter.isEmpty()) {
                optionImg.setVisibility(View.GONE);
            } else {
                optionImg.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Shows a cancellable dialog with the file's name, extension, absolute path, size and
     * last-modified time, plus a preview chosen by suffix.
     */
    public void dialogItemInfo(String path) {

        dialogItemInfo = new android.app.AlertDialog.Builder(getContext()).create();
        dialogItemInfo.show();
        dialogItemInfo.setContentView(R.layout.dialog_item_info);
        dialogItemInfo.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color)));
        dialogItemInfo.setCancelable(true);
        dialogItemInfo.setTitle("");

        File file = new File(path);
        ImageView vpImage = dialogItemInfo.findViewById(R.id.VPImage);
        ImageView fileImage = dialogItemInfo.findViewById(R.id.fileImage);
        TextView fName = dialogItemInfo.findViewById(R.id.fName);
        TextView fType = dialogItemInfo.findViewById(R.id.fType);
        TextView fLocation = dialogItemInfo.findViewById(R.id.fLocation);
        TextView fSize = dialogItemInfo.findViewById(R.id.fSize);
        TextView fLastModified = dialogItemInfo.findViewById(R.id.fLastModified);
        LinearLayout dismiss = dialogItemInfo.findViewById(R.id.linearDismiss);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogItemInfo.dismiss();
            }
        });

        String name = file.getName();
        // The extension is the text after the last dot, taken only when that dot is not at index
        // 0. For example, "/pics/cat.jpg" gives "jpg", and a path with no dot leaves it empty.
        int position = path.lastIndexOf('.');
        String extension = "";
        if (position > 0) {
            extension = path.substring(position + 1);
        }

        String location = file.getAbsolutePath();
        // For example, a 1536-byte file gives "1.50 KB".
        String sizeFile = formatFileSize(file.length());

        Date lastModDate = new Date(new File(path).lastModified());
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy,HH:mm:ss");
        String date_modify = formatter.format(lastModDate);


        fName.setText(name);
        fType.setText(extension);
        fLocation.setText(location);
        fSize.setText(sizeFile);
        fLastModified.setText(date_modify);


        // Audio and document suffixes get a fixed icon, video suffixes get a play overlay plus a
        // frame loaded from the path, and any other path is loaded as an image. A failed load
        // shows the no-preview drawable.
        if (path.endsWith(".mp3") || path.endsWith(".wav") || path.endsWith(".wma") || path.endsWith(".aiff")
                || path.endsWith(".midi")) {
            Glide.with(getContext()).load(R.drawable.audio).placeholder(0).
                    error(R.drawable.no_preview).into(fileImage);
        } else if (path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".avi") ||
                path.endsWith(".flv") || path.endsWith(".mpg") || path.endsWith(".mpeg") ||
                path.endsWith(".wmv") || path.endsWith(".vob") || path.endsWith(".mkv")) {
            vpImage.setImageResource(R.drawable.v_preview);
            Glide.with(getContext()).load(path).placeholder(0).
                    error(R.drawable.no_preview).into(fileImage);
        } else if (path.endsWith(".pdf") || path.endsWith(".rtf") || path.endsWith(".txt") || path.endsWith(".doc")
                || path.endsWith(".docx") || path.endsWith(".xls") || path.endsWith(".xlsx") ||
                path.endsWith(".ppt") || path.endsWith(".pptx") || path.endsWith(".pps") || path.endsWith(".zip")
                || path.endsWith(".exe") || file.getName().endsWith(".rar")) {
            Glide.with(getContext()).load(R.drawable.file).placeholder(0).
                    error(R.drawable.no_preview).into(fileImage);
        } else {
            Glide.with(getContext()).load(path).placeholder(0).
                    error(R.drawable.no_preview).into(fileImage);
        }
    }

    /**
     * Picks the largest unit whose value is strictly greater than 1, with two decimals in the
     * default locale's format. For example, 1536 bytes give 1.5 KB and print as "1.50 KB", while
     * exactly 1024 bytes give 1.0 KB, which is not greater than 1, so they print as "1024.00
     * Bytes".
     */
    public static String formatFileSize(long size) {
        double sizeInKb = (double) size / 1024;
        double sizeInMb = sizeInKb / 1024;
        double sizeInGb = sizeInMb / 1024;
        double sizeInTb = sizeInGb / 1024;

        DecimalFormat dec = new DecimalFormat("0.00");
        if (sizeInTb > 1) {
            return dec.format(sizeInTb).concat(" TB");
        } else if (sizeInGb > 1) {
            return dec.format(sizeInGb).concat(" GB");
        } else if (sizeInMb > 1) {
            return dec.format(sizeInMb).concat(" MB");
        } else if (sizeInKb > 1) {
            return dec.format(sizeInKb).concat(" KB");
        } else {
            // Sizes of 1024 bytes or less reach this branch and print the raw byte count with two
            // decimals.
            return dec.format(size).concat(" Bytes");
        }
    }


}
