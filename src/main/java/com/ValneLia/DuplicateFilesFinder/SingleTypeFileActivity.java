/*
 * Scans the primary external storage for files of one category set by the stored "type"
 * preference. It hashes each file's contents with MD5 and lists every group of two or more
 * identical files under its digest. MyAsync fills the static listDataHeader and listDataChild in
 * the background through prepareListData, then builds the checkbox adapter, whose static path
 * lists back allPath. Delete, Copy and Move act on allPath; Copy and Move first open a folder
 * picker, and each action ends with a rescan. Back depends on scanState: during a scan it offers
 * to stop through stopState, and afterwards it may show a rating prompt or an interstitial first.
 */
package com.ValneLia.DuplicateFilesFinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionAll;
import com.ValneLia.DuplicateFilesFinder.adapter.FileExplorerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fields here are shared between the UI thread and the AsyncTask background steps; only stopState
 * is volatile, because the back prompt writes it while the hashing loop reads it.
 */
public class SingleTypeFileActivity extends Activity {
    /**
     * Set to this activity in onCreate.
     */
    Activity activity;
    /**
     * Ids passed to showDialog, onCreateDialog, onPrepareDialog and dismissDialog; both ids build
     * the same picker layout and differ only in the task that Done starts.
     */
    static final int CUSTOM_DIALOG_ID_COPY = 0;
    static final int CUSTOM_DIALOG_ID_MOVE = 1;
    /**
     * Holds the picker most recently built by onCreateDialog, which is also the value that method
     * returns.
     */
    Dialog dialogF = null;
    /**
     * root is the top of primary external storage and is fixed in onCreate; curFolder is the
     * folder the picker shows, reset to root before each Copy or Move picker opens.
     */
    File root, curFolder;
    String currentpath;
    FileExplorerAdapter fileExplorerAdapter;

    ListView dialog_ListView;
    TextView textFolder;
    /**
     * Paths of the subfolders in the picker's current folder, in listing order; a click at
     * position n in the picker opens fileList.get(n).
     */
    public List<String> fileList = new ArrayList<>();
    /**
     * Static digest keys in display order; index i of this list names the group whose paths are
     * listDataChild.get(key). Both are replaced on every scan by prepareListData.
     */
    public static ArrayList<String> listDataHeader = new ArrayList<>();
    public static HashMap<String, List<String>> listDataChild = new HashMap<>();
    ExpandableListView expListView;
    Button btnDeleteImage, btnSelect, btnMoveImage, btnCopyFile, buttonOk, buttonCancel, buttonUp, buttonHome, buttonScanAgain;
    AdapterCheckboxMultiSelectionAll listAdapter;
    /**
     * File category read from preference "type": 1 to 4 pick an extension set in getTypeFiles and
     * an empty-list view in onCreate; any other value matches no files.
     */
    int type = 0;

    RelativeLayout llscan;
    LinearLayout ll1;
    TextView percentText, reading;

    AlertDialog dialogPause, dialogHint, dialogSelectFiles, dialogItemInfo;

    /**
     * Maps the selection mode to a number: 0 for all duplicates, 2 for all originals, 3 for
     * manual. onResume turns it back into the adapter's static flags.
     */
    int selectionTypeNo = 0;

    SharedPreferences pref, reviewPref;
    /**
     * Progress counter of MyAsync, reset to 0 in onPreExecute and raised to 100 in doInBackground.
     */
    int status = 0;

    /**
     * Text of the radio button last confirmed in the selection dialog; while null it is handled
     * like "Select All Duplicate".
     */
    CharSequence option;
    /**
     * rate comes from MyPref "key": on back, 2 shows the rating dialog, and its buttons store 0 or
     * 3. rateCount becomes 2 once the review request finishes, which lets back close the screen
     * directly.
     */
    int rate = 0, rateCount = 0;
    /**
     * From MyPref1 "key1"; 0 makes the rating buttons try the in-app review flow, and 3 is stored
     * after that flow succeeds.
     */
    int reviewRate;
    String applink = "https://play.google.com/store/apps/details?id=com.ValneLia.DuplicateFilesFinder";
    ImageView optionImg;
    boolean isResumed = false;
    /**
     * 0 by default; the Stop button sets 2, which groupByMD5 and the progress loop check on the
     * background thread.
     */
    volatile int stopState = 0;
    /**
     * 0 before any scan, 1 from MyAsync.onPreExecute until results are shown, then 2;
     * onBackPressed branches on it and does nothing at 0.
     */
    int scanState = 0;
    private ProgressBar progressBar;
    MemoryCache memoryCache = new MemoryCache();
    AdView mAdView;
    /**
     * Read in onCreate from the "payment" preferences under "stop_add", with true when the key is
     * absent.
     */
    Boolean check;
    SharedPreferences sharedPreferencesStopAd;
    /**
     * Points at whichever static path list of AdapterCheckboxMultiSelectionAll matches the
     * selection mode; it is reassigned, not copied, on each mode change and rescan.
     */
    public List<String> allPath;

    /**
     * Null until an interstitial loads, and again after it is dismissed or fails to show;
     * showInterstitial just finishes while it is null.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onStart() {
        super.onStart();
        // Preferences are read again on each start so that rate and reviewRate hold the stored
        // values whenever the screen returns to the front.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        rate = pref.getInt("key", 0);
        reviewPref = getSharedPreferences("MyPref1", MODE_PRIVATE);
        reviewRate = reviewPref.getInt("key1", 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void onPause() {
        super.onPause();
        // isResumed mirrors the foreground state: false here, true in onResume.
        isResumed = false;
    }

    public void onResume() {
        super.onResume();
        isResumed = true;
        // The selection flags are static on the adapter class and shared by every instance, so
        // they are set again from this screen's mode each time it resumes. Modes other than 0, 2
        // and 3 leave them as they are.
        if (selectionTypeNo == 0) {
            AdapterCheckboxMultiSelectionAll.allchecked = true;
            AdapterCheckboxMultiSelectionAll.allcheckedOrg = false;
            AdapterCheckboxMultiSelectionAll.allcheckedManually = false;

        } else if (selectionTypeNo == 2) {
            AdapterCheckboxMultiSelectionAll.allcheckedOrg = true;
            AdapterCheckboxMultiSelectionAll.allcheckedManually = false;
            AdapterCheckboxMultiSelectionAll.allchecked = false;

        } else if (selectionTypeNo == 3) {
            AdapterCheckboxMultiSelectionAll.allcheckedOrg = false;
            AdapterCheckboxMultiSelectionAll.allcheckedManually = true;
            AdapterCheckboxMultiSelectionAll.allchecked = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_type_file);
        ll1 = findViewById(R.id.ll1);
        llscan = findViewById(R.id.llscan);
        ImageView gifImageView = findViewById(R.id.ivScanGif);
        progressBar = findViewById(R.id.progressBar);
        percentText = findViewById(R.id.value123);
        reading = findViewById(R.id.reading);
        // Preferences are read here as well as in onStart because onCreate runs first and needs
        // pref for "type" below.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        rate = pref.getInt("key", 0);
        reviewPref = getSharedPreferences("MyPref1", MODE_PRIVATE);
        reviewRate = reviewPref.getInt("key1", 0);

        optionImg = findViewById(R.id.OptionImg);
        // Hidden until a scan produces rows; MyAsync.onPostExecute shows it only when the adapter
        // is not empty.
        optionImg.setVisibility(View.GONE);
        optionImg.setOnClickListener(v -> showSelectionDialog());

        // Plays the scanning animation with both the disk and memory caches skipped, so the GIF
        // frames are not kept after the view is gone.
        Glide.with(SingleTypeFileActivity.this)
                .load(R.drawable.scanning)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .crossFade()
                .into(gifImageView);

        // The result layout is shown first; MyAsync.onPreExecute swaps it for the scan layout
        // straight away.
        ll1.setVisibility(View.VISIBLE);
        llscan.setVisibility(View.GONE);
        sharedPreferencesStopAd = getSharedPreferences("payment", MODE_PRIVATE);
        check = sharedPreferencesStopAd.getBoolean("stop_add", true);
        activity = SingleTypeFileActivity.this;
        // Later compared with File.equals in ListDir to turn off the picker's Up button at the top
        // of storage.
        root = new File(Environment.getExternalStorageDirectory().toString());
        curFolder = root;

        type = pref.getInt("type", 0);

        findViewById(R.id.contact_us).setOnClickListener(v -> {
            Intent intent = new Intent(SingleTypeFileActivity.this, com.ValneLia.DuplicateFilesFinder.contactus.Choose_Bussiness_support.class);
            startActivity(intent);
        });

        findViewById(R.id.AboutUs).setOnClickListener(v -> {
            Intent intent = new Intent(SingleTypeFileActivity.this, com.ValneLia.DuplicateFilesFinder.AboutUs.class);
            startActivity(intent);
        });

        findViewById(R.id.Help).setOnClickListener(v -> showHintdialog());

        findViewById(R.id.BackHomeImg).setOnClickListener(v -> onBackPressed());
        // Asks the VM for a collection and empties the in-memory cache before the scan allocates
        // its lists.
        System.gc();
        Runtime.getRuntime().gc();
        clearCache();

        expListView = findViewById(R.id.lvExp);
        // Only types 1 to 4 get an empty view, so for other values an empty list shows nothing in
        // its place.
        if (type == 1) {
            expListView.setEmptyView(findViewById(R.id.tvNoImage));
        } else if (type == 2) {
            expListView.setEmptyView(findViewById(R.id.tvNoVideo));
        } else if (type == 3) {
            expListView.setEmptyView(findViewById(R.id.tvNoAudio));
        } else if (type == 4) {
            expListView.setEmptyView(findViewById(R.id.tvNoFile));
        }
        btnSelect = findViewById(R.id.select);
        btnDeleteImage = findViewById(R.id.deleteImage);
        btnMoveImage = findViewById(R.id.moveImage);
        btnCopyFile = findViewById(R.id.copyImage);
        buttonScanAgain = findViewById(R.id.btnscanAgain);
        // A rescan is a new task instance, because an AsyncTask can be executed only once.
        buttonScanAgain.setOnClickListener(v -> new MyAsync().execute());
        // execute runs onPreExecute on this thread at once, so scanState is already 1 when
        // onCreate returns and back shows the stop prompt.
        new MyAsync().execute();

        // The packed id tells child rows from group rows. A child's group and child indexes select
        // a path through the header key, and returning true consumes the long press; group rows
        // return false and keep the default handling.
        expListView.setOnItemLongClickListener((a, v, position, id) -> {
            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                int childPosition = ExpandableListView.getPackedPositionChild(id);

                System.gc();
                Runtime.getRuntime().gc();
                clearCache();
                // For example, group 1 and child 0 give
                // listDataChild.get(listDataHeader.get(1)).get(0), the first path stored under the
                // second digest.
                String filePath = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                dialogItemInfo(filePath);
                return true;
            }
            return false;
        });

        btnSelect.setOnClickListener(v -> {

            // The selection dialog opens only when the adapter has rows; otherwise a message says
            // there is nothing to select.
            if (!listAdapter.isEmpty()) {
                showSelectionDialog();
            } else {
                CallDialog.showDialog(this, "", "Nothing to select", "");
            }
        });

        btnDeleteImage.setOnClickListener(v -> {

            // An empty allPath means the current mode selects no paths, so Delete, Move and Copy
            // each show a message instead of acting.
            if (allPath.size() == 0) {
                CallDialog.showDialog(this, "", "Nothing to delete", "");
            } else {
                new AlertDialog.Builder(SingleTypeFileActivity.this).setTitle("Are you sure?").setMessage("All Selected items will be deleted.").setPositiveButton("Yes", (dialog, which) -> {
                    // The files and their index rows are removed on the UI thread before the
                    // rescan task starts, so the rescan no longer finds them.
                    deleteFiles();

                    new MyAsyncDelete().execute();

                }).setNegativeButton("NO", null).show();
            }
        });

        btnMoveImage.setOnClickListener(v -> {
            if (allPath.size() == 0) {
                CallDialog.showDialog(this, "", "Nothing to move", "");
            } else {
                // Each picker opens at root, because onPrepareDialog lists curFolder whenever
                // showDialog runs.
                curFolder = root;
                SingleTypeFileActivity.this.showDialog(CUSTOM_DIALOG_ID_MOVE);
            }
        });

        btnCopyFile.setOnClickListener(v -> {
            if (allPath.size() == 0) {
                CallDialog.showDialog(this, "", "Nothing to copy", "");
            } else {
                curFolder = root;
                SingleTypeFileActivity.this.showDialog(CUSTOM_DIALOG_ID_COPY);
            }
        });

        mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        // The banner is made visible only once an ad has loaded.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // The interstitial is loaded in advance so it can be shown when the user leaves after a
        // scan.
        loadAd();
    }

    /**
     * The result of File.delete() is not checked, so the index row is removed even when the file
     * itself stays. An exception skips only the path that raised it.
     */
    public void deleteFiles() {
        // Iterates the list that allPath refers to at this moment, which is the selected mode's
        // list.
        for (String p : allPath) {
            try {
                File file = new File(p);
                file.delete();
                deleteFileFromMediaStore(SingleTypeFileActivity.this.getContentResolver(), file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the MediaStore Files rows whose DATA column equals the file's path. The canonical
     * path is tried first, and the absolute path only when no row matched and the two strings
     * differ, as with a symbolic link in the path.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // When resolving the canonical path fails, the absolute path is used in the first
            // query instead.
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" Files table holds rows of every media kind, so one URI serves images,
        // video, audio and documents.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Opens the selection-mode dialog with its radio button preset from option; the mode changes
     * only when Done is pressed.
     */
    public void showSelectionDialog() {
        dialogSelectFiles = (new AlertDialog.Builder(this)).create();
        // The custom layout is set after show, so it replaces the content of the dialog that was
        // just built.
        dialogSelectFiles.show();
        dialogSelectFiles.setContentView(R.layout.dialog_select_files);
        dialogSelectFiles.setCancelable(false);
        // Clearing these window flags lets the custom layout take focus and input like a normal
        // window.
        dialogSelectFiles.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        RadioGroup rgd = dialogSelectFiles.findViewById(R.id.radioGroupSelection);

        Button btnDone = dialogSelectFiles.findViewById(R.id.doneSelection);
        RadioButton rdoOrg = dialogSelectFiles.findViewById(R.id.radioSelectOriginal);
        RadioButton rdoDuplicate = dialogSelectFiles.findViewById(R.id.radioSelectDuplicate);
        RadioButton rdoSelMan = dialogSelectFiles.findViewById(R.id.radioSelectManually);

        // Presets the radio button and also sets allPath and selectionTypeNo to the last confirmed
        // mode; a null option is treated as all duplicates.
        if (option != null) {
            if (!option.equals("Select All Duplicate")) {
                if (option.equals("Select Manually")) {
                    rdoSelMan.setChecked(true);
                    selectionTypeNo = 3;
                    allPath = AdapterCheckboxMultiSelectionAll.pathsAll;
                } else if (option.equals("Select All Original")) {
                    rdoOrg.setChecked(true);
                    selectionTypeNo = 2;
                    allPath = AdapterCheckboxMultiSelectionAll.pathsAllOriginal;
                }
            } else {
                rdoDuplicate.setChecked(true);
                selectionTypeNo = 0;
                allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;
            }
        } else {
            rdoDuplicate.setChecked(true);
            selectionTypeNo = 0;
            allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;
        }

        // The choice is matched by the radio button's label text, so the layout's labels must
        // equal these strings exactly; a label matching none of them leaves the dialog open and
        // nothing changes.
        btnDone.setOnClickListener(v -> {
            int radioButtonId = rgd.getCheckedRadioButtonId();
            RadioButton rb = dialogSelectFiles.findViewById(radioButtonId);
            option = rb.getText();

            if (option.equals("Select All Original")) {
                AdapterCheckboxMultiSelectionAll.allcheckedManually = false;
                AdapterCheckboxMultiSelectionAll.allcheckedOrg = true;
                // notifyDataSetChanged redraws the checkboxes from the static flags set just
                // before it.
                listAdapter.notifyDataSetChanged();
                allPath = AdapterCheckboxMultiSelectionAll.pathsAllOriginal;
                selectionTypeNo = 2;
                dialogSelectFiles.dismiss();
            } else if (option.equals("Select All Duplicate")) {
                AdapterCheckboxMultiSelectionAll.allcheckedManually = false;
                AdapterCheckboxMultiSelectionAll.allcheckedOrg = false;
                AdapterCheckboxMultiSelectionAll.allchecked = true;
                listAdapter.notifyDataSetChanged();
                allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;
                selectionTypeNo = 0;
                dialogSelectFiles.dismiss();
            } else if (option.equals("Select Manually")) {
                AdapterCheckboxMultiSelectionAll.allcheckedManually = true;
                AdapterCheckboxMultiSelectionAll.allcheckedOrg = false;
                AdapterCheckboxMultiSelectionAll.allchecked = false;
                listAdapter.notifyDataSetChanged();
                allPath = AdapterCheckboxMultiSelectionAll.pathsAll;
                selectionTypeNo = 3;
                dialogSelectFiles.dismiss();
            }
        });
    }

    // preparing list data
    public void prepareListData() {
        // A new header list is needed before getMapOfMD5 runs, because that method appends to the
        // static listDataHeader as it keeps each group.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        // Walks the storage tree for matching files, hashes each one, and keeps only the digests
        // shared by two or more paths.
        listDataChild = getMapOfMD5(groupByMD5(getTypeFiles(Environment.getExternalStorageDirectory())));
    }

    /**
     * Depth-first walk returning every file below parentFile whose name ends with an extension of
     * the current type. Folders that cannot be listed yield null and are skipped. The match is
     * case-sensitive, so "IMG.JPG" is left out while "img.jpg" is kept.
     */
    public List<File> getTypeFiles(final File parentFile) {
        final List<File> typeFileList = new ArrayList<>();
        final File[] files = parentFile.listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file.isDirectory()) {
                    typeFileList.addAll(getTypeFiles(file));
                } else {
                    if (type == 1) {
                        if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".gif") || file.getName().endsWith(".tiff")) {
                            typeFileList.add(file);
                        }
                    } else if (type == 2) {
                        if (file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp") || file.getName().endsWith(".avi") || file.getName().endsWith(".flv") || file.getName().endsWith(".mpg") || file.getName().endsWith(".mpeg") || file.getName().endsWith(".wmv") || file.getName().endsWith(".vob") || file.getName().endsWith(".mkv") || file.getName().endsWith(".mov") || file.getName().endsWith(".webm")) {
                            typeFileList.add(file);
                        }
                    } else if (type == 3) {
                        if (file.getName().endsWith(".mp3") || file.getName().endsWith(".wav") || file.getName().endsWith(".wma") || file.getName().endsWith(".aiff") || file.getName().endsWith(".midi") || file.getName().endsWith(".aac")) {
                            typeFileList.add(file);
                        }
                    } else if (type == 4) {
                        if (file.getName().endsWith(".pdf") || file.getName().endsWith(".rtf") || file.getName().endsWith(".txt") || file.getName().endsWith(".doc") || file.getName().endsWith(".docx") || file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx") || file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx") || file.getName().endsWith(".pps") || file.getName().endsWith(".zip") || file.getName().endsWith(".exe") || file.getName().endsWith(".rar") || file.getName().endsWith(".odt") || file.getName().endsWith(".ods") || file.getName().endsWith(".odp")) {
                            typeFileList.add(file);
                        }
                    }
                }
            }
        }
        return typeFileList;
    }

    /**
     * Reads the whole file and returns its MD5 HashCode, or null when reading fails, so the caller
     * can skip that file.
     */
    private HashCode generateMD5(File file) {
        HashCode md5Signature = null;
        try {
            md5Signature = Files.hash(file, Hashing.md5());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5Signature;
    }

    public Multimap<String, String> groupByMD5(final List<File> typeFileList) {
        // ArrayListMultimap keeps every path stored under a key in insertion order, so the paths
        // in a group appear in the order the walk found them.
        final Multimap<String, String> duplicatesMultimap = ArrayListMultimap.create();

        for (final File file : typeFileList) {

            // Stop on the back prompt ends the hashing.
            if (stopState == 2) {
                break;
            }
            // Each file is read completely here, so a scan takes time in proportion to the total
            // bytes of all matching files.
            HashCode hash = generateMD5(file);
            // Several paths under one key mean identical content, whatever the file names; files
            // that could not be read have no hash and are left out.
            if (hash != null) {
                duplicatesMultimap.put(hash.toString(), file.getPath());
            }
        }
        return duplicatesMultimap;
    }

    /**
     * Copies each key with more than one path into a new map and appends the key to listDataHeader
     * in the same step, so header index i and the child map stay in step. For example, {k1: [a,
     * b], k2: [c]} keeps only k1 with [a, b].
     */
    public HashMap<String, List<String>> getMapOfMD5(Multimap<String, String> map) {
        HashMap<String, List<String>> listDataChild = new HashMap<>();
        for (String key : map.keySet())
            if (map.get(key).size() > 1) {
                List<String> Child = new ArrayList<>();
                for (String value : map.get(key)) {
                    Child.add(value);
                }
                listDataChild.put(key, Child);
                listDataHeader.add(key);
            }

        return listDataChild;

    }

    /**
     * Full scan task. onPreExecute shows the scan layout, doInBackground builds the groups and
     * then shows timed progress, and onPostExecute installs the adapter and shows the results.
     */
    class MyAsync extends AsyncTask<Void, Integer, Void> {
        TextView pathText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pathText = findViewById(R.id.datatext);
            // The progress widgets stay hidden until the first progress update, and status is
            // reset so that Scan Again starts from 0.
            progressBar.setVisibility(View.GONE);
            percentText.setVisibility(View.GONE);
            reading.setVisibility(View.GONE);
            status = 0;
            ll1.setVisibility(View.GONE);
            llscan.setVisibility(View.VISIBLE);
            // Set before the background work starts, so back during the scan offers Stop.
            scanState = 1;
        }

        @Override
        protected Void doInBackground(Void... params) {

            prepareListData();
            // The new instance is not kept, so only what its constructor does to the adapter's
            // static state matters here; the next line relies on that state for pathsAllDuplicate.
            new AdapterCheckboxMultiSelectionAll(SingleTypeFileActivity.this, listDataHeader, listDataChild);
            allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;

            // The progress is timed, not tied to scan work: 100 steps of 100 ms add at least 10
            // seconds after hashing ends, unless Stop was chosen.
            while (status < 100 && stopState != 2) {
                status++;
                publishProgress(status);
                SystemClock.sleep(100);
            }

            scanState = 1;
            if (stopState == 2) {
                this.isCancelled();
            }

            return null;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is built on the UI thread from the static lists the background step
            // filled, and every group is expanded so all paths show without taps.
            listAdapter = new AdapterCheckboxMultiSelectionAll(SingleTypeFileActivity.this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);
            System.gc();
            Runtime.getRuntime().gc();
            clearCache();
            // After a scan the selection goes back to all duplicates through allPath, even if
            // another mode was chosen before.
            allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;

            llscan.setVisibility(View.GONE);
            ll1.setVisibility(View.VISIBLE);
            if (!listAdapter.isEmpty()) {
                optionImg.setVisibility(View.VISIBLE);
            } else {
                optionImg.setVisibility(View.GONE);
            }
            // Setting 2 switches back from the stop prompt to the rating and ad path.
            scanState = 2;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                // The widgets are shown before the path lookup, so they stay visible even when the
                // lookup throws.
                progressBar.setProgress(values[0]);
                percentText.setText(values[0] + "%");
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                reading.setVisibility(View.VISIBLE);
                // Shows allPath entry progress/7: progress 50 gives index 7 and 100 gives 14. An
                // index past the end, or an empty list, throws, and the catch leaves the previous
                // text in place.
                pathText.setText("" + allPath.get(values[0] / 7));
            } catch (Exception ignored) {

            }
        }

    }


    /**
     * Rescans after deleteFiles behind a progress dialog that cannot be cancelled, then rebuilds
     * the list and picks allPath again from option.
     */
    class MyAsyncDelete extends AsyncTask<Void, Void, Void> {

        ProgressDialog pDialogD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogD = new ProgressDialog(SingleTypeFileActivity.this);
            pDialogD.setMessage("Deleting and Refreshing Files...");
            pDialogD.setCancelable(false);
            pDialogD.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs the same full walk and hashing as a scan, so files that are gone no longer form
            // groups.
            prepareListData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listAdapter = new AdapterCheckboxMultiSelectionAll(SingleTypeFileActivity.this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);
            System.gc();
            Runtime.getRuntime().gc();
            clearCache();
            // Starts from an empty list, so an option text that matches none of the three labels
            // leaves nothing selected.
            allPath = new ArrayList<>();
            if (option != null) {
                if (!option.equals("Select All Duplicate")) {
                    if (option.equals("Select All Original")) {
                        allPath = AdapterCheckboxMultiSelectionAll.pathsAllOriginal;
                    } else if (option.equals("Select Manually")) {
                        allPath = AdapterCheckboxMultiSelectionAll.pathsAll;
                    }
                } else {
                    allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;
                }
            } else {
                allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;
            }
            // The option button is shown only when the rebuilt list has rows.
            if (listAdapter.isEmpty()) {
                optionImg.setVisibility(View.GONE);
            } else {
                optionImg.setVisibility(View.VISIBLE);
            }
            pDialogD.dismiss();
        }

    }
    /**
     * Rescan used after Copy and Move; it differs from the delete rescan only in its message and
     * in leaving the option button as it is.
     */
    class MyAsyncRefresh extends AsyncTask<String, Integer, Void> {

        ProgressDialog pDialogRefresh;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogRefresh = new ProgressDialog(SingleTypeFileActivity.this);
            pDialogRefresh.setMessage("Refreshing Files...");
            pDialogRefresh.setCancelable(false);
            pDialogRefresh.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            prepareListData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listAdapter = new AdapterCheckboxMultiSelectionAll(SingleTypeFileActivity.this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);
            System.gc();
            Runtime.getRuntime().gc();
            clearCache();
            allPath = new ArrayList<>();
            if (option != null) {
                if (!option.equals("Select All Duplicate")) {
                    if (option.equals("Select All Original")) {
                        allPath = AdapterCheckboxMultiSelectionAll.pathsAllOriginal;
                    } else if (option.equals("Select Manually")) {
                        allPath = AdapterCheckboxMultiSelectionAll.pathsAll;
                    }
                } else {
                    allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;
                }
            } else {
                allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;
            }
            pDialogRefresh.dismiss();
        }
    }


    /**
     * params[0] is the target folder path taken from the picker's label. Each path in allPath is
     * moved there on the background thread, then a refresh rescan runs.
     */
    class MyAsyncMoveFE extends AsyncTask<String, Integer, Void> {

        ProgressDialog pDialogC;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogC = new ProgressDialog(SingleTypeFileActivity.this);
            pDialogC.setMessage("Moving Files...");
            pDialogC.setCancelable(false);
            pDialogC.show();
        }


        @Override
        protected Void doInBackground(String... params) {

            // Only the first parameter is read; Done passes exactly one path.
            String path = params[0];
            for (String s : allPath) {
                moveFileFE(s, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialogC.dismiss();
            // The rescan starts after the progress dialog closes, so the list reflects the moved
            // files' new locations.
            new MyAsyncRefresh().execute();
        }
    }

    /**
     * Copies every path in allPath into the folder in params[0], then rescans; the copies are
     * themselves matching files, so they join the groups in the rescan when they lie inside
     * storage.
     */
    class MyAsyncCopyFE extends AsyncTask<String, Integer, Void> {

        ProgressDialog pDialogC;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogC = new ProgressDialog(SingleTypeFileActivity.this);
            pDialogC.setMessage("Copying Files...");
            pDialogC.setCancelable(false);
            pDialogC.show();
        }


        @Override
        protected Void doInBackground(String... params) {

            String path = params[0];
            for (String s : allPath) {
                copyFileFE(s, path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialogC.dismiss();
            new MyAsyncRefresh().execute();
        }
    }

    /**
     * Shows a full-screen, non-cancellable dialog with the file-scan animation, loaded without
     * caching like the one in onCreate.
     */
    public void dialogScan() {
        dialogPause = (new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)).create();
        dialogPause.show();
        dialogPause.setContentView(R.layout.dialog_scan_anim);
        dialogPause.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color)));
        dialogPause.setCancelable(false);
        dialogPause.setTitle("");
        ImageView gifImageView = dialogPause.findViewById(R.id.ivScanGif);
        Glide.with(SingleTypeFileActivity.this)
                .load(R.drawable.scan_file)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .crossFade()
                .into(gifImageView);
    }

    @Override
    public void onBackPressed() {
        // During a scan, back asks for confirmation instead of leaving; Resume only closes the
        // prompt and the scan goes on.
        if (scanState == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to stop this Scanning");
            builder.setCancelable(false);
            builder.setPositiveButton("Stop", (dialog, id) -> {
                dialog.cancel();
                // Stop sets stopState to 2, which ends the scan's hashing and progress, and finishes
                // the activity.
                stopState = 2;

                finish();
            });


            builder.setNegativeButton("Resume", (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        } else if (scanState == 2) {
            // Only rate 2 brings up the rating dialog; its buttons store 0 or 3, so later backs
            // skip it.
            if (rate == 2) {

                showRateDialog();
            } else if (rate == 2 || rateCount == 2) {
                super.onBackPressed();
            } else {


                // The interstitial is tried only when SelectFilesToScan.secondsRemaining is 0;
                // otherwise the screen just closes.
                if (SelectFilesToScan.secondsRemaining == 0) {
                    showInterstitial();
                } else finish();

            }
        }
    }

    /**
     * Empties the in-memory cache; called before scans and after lists are rebuilt.
     */
    public void clearCache() {
        memoryCache.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared general menu; the items handled below are the hint and share
        // entries.
        getMenuInflater().inflate(R.menu.menu_general, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.stopad);
        menu.findItem(R.id.hint);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item behaves like back; the switch below has no case for it, so nothing
        // else runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        switch (item.getItemId()) {
            case R.id.hint:
                showHintdialog();
                break;
            case R.id.shareApp:

                // Builds a plain-text share message with the app name and store link and offers it
                // through a chooser; when no app can take it, a toast is shown.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                String[] recipients = {""};
                sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I found this cool app \"" + getResources().getString(R.string.app_name) + "\" on play store.\nDownload this FREE app here:\n\n " + applink);
                sendIntent.setType("text/plain");
                try {
                    startActivity(Intent.createChooser(sendIntent, "Perform action using..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }

    /**
     * Shows the hint layout in a dialog that its own button dismisses.
     */
    public void showHintdialog() {
        dialogHint = (new AlertDialog.Builder(this)).create();
        dialogHint.show();
        dialogHint.setContentView(R.layout.dialog_hint);

        Button dismiss = dialogHint.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogHint.dismiss();
            }
        });
    }

    /**
     * Copies source into folder target under the same name, or under a stamped name when that name
     * is taken; copying into the source's own folder therefore creates a stamped copy. Nothing
     * happens when the source no longer exists.
     */
    private void copyFileFE(String source, String target) {
        File file1 = new File(source);
        File file2 = new File(target + "/" + file1.getName());
        // On a name clash the "ddMMMyy HHmmss" stamp goes before the last '.', e.g. "a.b.txt"
        // keeps "a.b" and ".txt" with the stamp between them; a stamped name that is taken too
        // gets the next second's stamp.
        long appearance_Time = System.currentTimeMillis();
        while (file2.exists()) {
            String old_fileName = file1.getName();
            String stamp = new SimpleDateFormat("ddMMMyy HHmmss").format(new Date(appearance_Time));
            appearance_Time += 1000;
            Log.e("stamp", stamp);
            int Position_to_put_Text = old_fileName.lastIndexOf('.');
            String finalFileName = old_fileName.substring(0, Position_to_put_Text) + stamp + old_fileName.substring(Position_to_put_Text);
            file2 = new File(target + "/" + finalFileName);
        }
        try {
            if (file1.exists()) {
                // try-with-resources closes both streams even when reading or writing fails; the
                // failure is then printed by the outer catch.
                try (InputStream myInput = new FileInputStream(file1);
                     OutputStream myOutput = new FileOutputStream(file2)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of file, which ends the loop; at most 1024 bytes are
                    // written per pass.
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves by copying bytes and then deleting the source, so it works across storage volumes
     * where a rename would not. The target name follows the same clash rule as copyFileFE.
     */
    private void moveFileFE(String source, String target) {
        File file1 = new File(source);
        File file2 = new File(target + "/" + file1.getName());
        long appearance_Time = System.currentTimeMillis();
        while (file2.exists()) {
            String old_fileName = file1.getName();
            String stamp = new SimpleDateFormat("ddMMMyy HHmmss").format(new Date(appearance_Time));
            appearance_Time += 1000;
            int Position_to_put_Text = old_fileName.lastIndexOf('.');
            String finalFileName = old_fileName.substring(0, Position_to_put_Text) + stamp + old_fileName.substring(Position_to_put_Text);
            file2 = new File(target + "/" + finalFileName);
        }
        try {
            if (file1.exists()) {
                try (InputStream myInput = new FileInputStream(file1);
                     OutputStream myOutput = new FileOutputStream(file2)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                }
                // The delete comes after the streams are closed; if copying throws, control jumps
                // to the catch and the source stays.
                file1.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Managed dialogs are built once per id and reused; each later showDialog goes straight to
     * onPrepareDialog, which lists the current folder.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case CUSTOM_DIALOG_ID_COPY:
                dialogF = new Dialog(this);
                dialogF.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogF.setContentView(R.layout.dialog_file_explorer);
                dialogF.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialogF.setCancelable(true);

                textFolder = dialogF.findViewById(R.id.folder);
                buttonHome = dialogF.findViewById(R.id.home);
                buttonUp = dialogF.findViewById(R.id.up);
                buttonOk = dialogF.findViewById(R.id.done);
                buttonCancel = dialogF.findViewById(R.id.cancel);

                // Home lists root; Up lists the parent of curFolder, and ListDir disables Up at
                // root.
                buttonHome.setOnClickListener(v -> ListDir(root));

                buttonUp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ListDir(curFolder.getParentFile());
                    }
                });

                buttonOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The target folder is whatever path the label shows, which ListDir keeps
                        // equal to curFolder.
                        new MyAsyncCopyFE().execute(textFolder.getText().toString());
                        dismissDialog(CUSTOM_DIALOG_ID_COPY);
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismissDialog(CUSTOM_DIALOG_ID_COPY);
                    }
                });

                dialog_ListView = dialogF.findViewById(R.id.dialoglist);
                dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)

                    {
                        // Rows hold only directory paths, so a click opens that folder; the
                        // isDirectory check skips a folder removed since it was listed.
                        File file = new File(fileList.get(position));
                        if (file.isDirectory()) {

                            ListDir(file);

                        }
                    }
                });
                break;

            case CUSTOM_DIALOG_ID_MOVE:
                dialogF = new Dialog(this);
                dialogF.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogF.setContentView(R.layout.dialog_file_explorer);
                dialogF.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialogF.setCancelable(true);

                textFolder = dialogF.findViewById(R.id.folder);
                buttonHome = dialogF.findViewById(R.id.home);
                buttonUp = dialogF.findViewById(R.id.up);
                buttonOk = dialogF.findViewById(R.id.done);
                buttonCancel = dialogF.findViewById(R.id.cancel);

                buttonHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ListDir(root);
                    }
                });

                buttonUp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ListDir(curFolder.getParentFile());
                    }
                });

                buttonOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Same flow as Copy, but the move task deletes each source after copying
                        // it.
                        new MyAsyncMoveFE().execute(textFolder.getText().toString());
                        dismissDialog(CUSTOM_DIALOG_ID_MOVE);
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismissDialog(CUSTOM_DIALOG_ID_MOVE);
                    }
                });

                dialog_ListView = dialogF.findViewById(R.id.dialoglist);
                dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)

                    {
                        File file = new File(fileList.get(position));
                        if (file.isDirectory()) {

                            ListDir(file);

                        }
                    }
                });
                break;
        }
        return dialogF;
    }

    /**
     * Runs on every showDialog call, so the picker reflects curFolder each time it opens. The copy
     * and move pickers share the view fields, so they are pointed at the picker being shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        // The shared view fields are looked up again from the dialog being shown, because
        // onCreateDialog for the other id may have replaced them.
        textFolder = dialog.findViewById(R.id.folder);
        buttonUp = dialog.findViewById(R.id.up);
        dialog_ListView = dialog.findViewById(R.id.dialoglist);
        switch (id) {
            case CUSTOM_DIALOG_ID_COPY:
                ListDir(curFolder);
                break;
            case CUSTOM_DIALOG_ID_MOVE:
                ListDir(curFolder);
                break;
        }
    }

    /**
     * Shows folder f in the picker: sets curFolder and the label, disables Up exactly when f
     * equals root, and lists only f's subfolders. A folder that cannot be listed shows an empty
     * list.
     */
    void ListDir(File f) {

        if (f.equals(root)) {
            buttonUp.setEnabled(false);
        } else {
            buttonUp.setEnabled(true);
        }

        curFolder = f;
        textFolder.setText(f.getPath());

        File[] files = f.listFiles();

        // fileList is cleared in place and handed to a new adapter each time, so click positions
        // match the rows on screen.
        fileList.clear();

        if (files != null)
            for (File file : files) {
                if (file.isDirectory()) {
                    fileList.add(file.getPath());
                }
            }

        currentpath = f.getPath();

        fileExplorerAdapter = new FileExplorerAdapter(SingleTypeFileActivity.this, fileList);
        dialog_ListView.setAdapter(fileExplorerAdapter);
    }


    /**
     * Shows name, extension, full path, size and last-modified time of filePath, with an icon
     * chosen by extension.
     */
    public void dialogItemInfo(final String filePath) {
        dialogItemInfo = (new AlertDialog.Builder(this)).create();
        dialogItemInfo.show();
        dialogItemInfo.setContentView(R.layout.dialog_item_info);
        dialogItemInfo.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color)));
        dialogItemInfo.setCancelable(true);
        dialogItemInfo.setTitle("");
        File f = new File(filePath);
        ImageView imageView = dialogItemInfo.findViewById(R.id.VPImage);
        ImageView fileImage = dialogItemInfo.findViewById(R.id.fileImage);
        TextView fileName = dialogItemInfo.findViewById(R.id.fName);
        TextView fileType = dialogItemInfo.findViewById(R.id.fType);
        TextView fileLocation = dialogItemInfo.findViewById(R.id.fLocation);
        TextView fileSize = dialogItemInfo.findViewById(R.id.fSize);
        TextView fileLastModified = dialogItemInfo.findViewById(R.id.fLastModified);
        LinearLayout dism = dialogItemInfo.findViewById(R.id.linearDismiss);

        dism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogItemInfo.dismiss();
            }
        });

        String file_name = f.getName();
        // The extension is the text after the last '.' in the path; for "/x/photo.jpg" this gives
        // "jpg", and with no '.' it stays empty.
        int i = filePath.lastIndexOf('.');
        String file_type = "";
        if (i > 0) {
            file_type = filePath.substring(i + 1);
        }
        String file_location = f.getAbsolutePath();
        String file_size = formatFileSize(f.length());

        // Formats as day-month-year and 24-hour time, for example "05-03-2021,14:07:09".
        String file_modified = new SimpleDateFormat(
                "dd-MM-yyyy,HH:mm:ss").format(new Date(new File(
                filePath).lastModified()));

        fileName.setText(file_name);
        fileType.setText(file_type);
        fileLocation.setText(file_location);
        fileSize.setText(file_size);
        fileLastModified.setText(file_modified);

// Load the image using Glide
        if (filePath.endsWith(".mp3") || filePath.endsWith(".wav") || filePath.endsWith(".wma") || filePath.endsWith(".aiff") || filePath.endsWith(".midi") || filePath.endsWith(".aac")) {
            Glide.with(this.getApplication()).load(R.drawable.audio).placeholder(0).error(R.drawable.no_preview).into(fileImage);
        } else if (filePath.endsWith(".mp4") || filePath.endsWith(".3gp") || filePath.endsWith(".avi") || filePath.endsWith(".flv") || filePath.endsWith(".mpg") || filePath.endsWith(".mpeg") || filePath.endsWith(".wmv") || filePath.endsWith(".vob") || filePath.endsWith(".mkv")) {
            imageView.setImageResource(R.drawable.v_preview);
            Glide.with(this.getApplication()).load(filePath).placeholder(0).error(R.drawable.no_preview).into(fileImage);
        } else if (filePath.endsWith(".pdf") || filePath.endsWith(".rtf") || filePath.endsWith(".txt") || filePath.endsWith(".doc") || filePath.endsWith(".docx") || filePath.endsWith(".xls") || filePath.endsWith(".xlsx") || filePath.endsWith(".ppt") || filePath.endsWith(".pptx") || filePath.endsWith(".pps") || filePath.endsWith(".zip") || filePath.endsWith(".exe") || f.getName().endsWith(".rar")) {
            Glide.with(this.getApplication()).load(R.drawable.file).placeholder(0).error(R.drawable.no_preview).into(fileImage);
        } else {
            Glide.with(this.getApplication()).load(filePath).placeholder(0).error(R.drawable.no_preview).into(fileImage);
        }
    }

    /**
     * Divides by 1024 for each unit and uses the largest unit whose value is strictly above 1. For
     * example 1536 gives "1.50 KB", 1024 gives "1024.00 Bytes" since 1.0 is not above 1, and 500
     * gives "500.00 Bytes".
     */
    public static String formatFileSize(long size) {
        final double kb = (double) size / 1024;
        final double mb = kb / 1024;
        final double gb = mb / 1024;
        final double tb = gb / 1024;
        DecimalFormat dec = new DecimalFormat("0.00");
        if (tb > 1) {
            return dec.format(tb).concat(" TB");
        } else if (gb > 1) {
            return dec.format(gb).concat(" GB");
        } else if (mb > 1) {
            return dec.format(mb).concat(" MB");
        } else if (kb > 1) {
            return dec.format(kb).concat(" KB");
        } else {
            return dec.format(size).concat(" Bytes");
        }
    }

    /**
     * Both fields are filled by getExternalStoragePath: folderNames gains each directory it meets,
     * and subNames keeps the listing of the last entry checked.
     */
    ArrayList<String> folderNames = new ArrayList<String>();
    String[] subNames;

    /**
     * Takes the first segment of the primary storage path, for example "/storage" from
     * "/storage/emulated/0", and scans its children. It returns the first child other than the
     * primary path whose path contains "sdcard" or that Environment reports as removable, or null
     * when none matches.
     */
    public File getExternalStoragePath() {

        String rawExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();

        String[] folders = rawExternalStorage.split("/");
        String rawSecondaryStoragesStr = "/";
        for (String d : folders) {
            if (d.trim().length() > 0) {
                rawSecondaryStoragesStr = "/" + d;
                break;
            }
        }

        File externalPath = new File(rawSecondaryStoragesStr);
        if (externalPath.exists()) {
            File[] files = externalPath.listFiles();
            for (File f : files) {
                String path = f.getAbsolutePath();
                if (f.isDirectory())
                    folderNames.add(f.getPath());
                subNames = f.list();
                if (!path.equals(rawExternalStorage))// Return external storage if it is removable
                {
                    if (path.toLowerCase().contains("sdcard"))
                        return new File(path);
                    try {
                        // isExternalStorageRemovable throws for paths that are not on a storage
                        // device; the catch treats such entries as not removable.
                        if (Environment.isExternalStorageRemovable(f))
                            return new File(path);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the volume roots of removable storage. Each app-specific files folder from
     * getExternalFilesDirs is cut at "/Android", so ".../emulated/0/Android/data/..." gives
     * ".../emulated/0". A root is kept if it is removable or appears in SECONDARY_STORAGE.
     */
    public String[] getStorageDirectories() {

        String SECONDARY_STORAGE = System.getenv("SECONDARY_STORAGE");

        final List<String> results = new ArrayList<>();
        final File[] externalCacheDirs = getExternalFilesDirs(null);

        for (final File file : externalCacheDirs) {
            String path = null;

            try {
                // getExternalFilesDirs can return null for a volume that is not available; getPath
                // then throws, the catch leaves path null, and the entry is skipped.
                path = file.getPath().split("/Android")[0];
            } catch (final Exception e) {
                e.printStackTrace();
            }

            if (path != null && (Environment.isExternalStorageRemovable(file) || (SECONDARY_STORAGE != null && SECONDARY_STORAGE.contains(path)))) {
                results.add(path);
            }
        }

        return results.toArray(new String[0]);
    }

    /**
     * Rating prompt that cannot be cancelled. The star row and the "awesome" button rate the app;
     * later stores 0 and finishes; the reason button stores 3 and stays on this screen.
     */
    public void showRateDialog() {
        Dialog d = new AlertDialog.Builder(SingleTypeFileActivity.this).create();

        d.show();
        d.setContentView(R.layout.rateus);
        d.setCancelable(false);
        d.setTitle("");
        Button bawesome = d.findViewById(R.id.bawesome);
        Button breason = d.findViewById(R.id.breason);
        Button blater = d.findViewById(R.id.blater);

        LinearLayout starLinear = d.findViewById(R.id.StarLinear);
        starLinear.setOnClickListener(arg0 -> {
            // reviewRate 0 means the in-app review has not succeeded yet, so it is tried; otherwise
            // the store page opens.
            if (reviewRate == 0) {
                showRateApp();
                d.dismiss();
            } else {
                // Storing 3 keeps back from showing this dialog again, because onBackPressed shows
                // it only for rate 2.
                rate = 3;
                d.dismiss();
                pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor localEditor = pref.edit();
                localEditor.putInt("key", rate);
                localEditor.apply();

                Uri uri = Uri.parse(applink);

                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        bawesome.setOnClickListener(arg0 -> {
            if (reviewRate == 0) {
                showRateApp();
                d.dismiss();
            } else {
                rate = 3;
                d.dismiss();
                pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor localEditor = pref.edit();
                localEditor.putInt("key", rate);
                localEditor.apply();

                Uri uri = Uri.parse(applink);

                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        blater.setOnClickListener(arg0 -> {
            d.dismiss();
            rate = 0;
            d.dismiss();
            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor localEditor = pref.edit();
            localEditor.putInt("key", rate);
            localEditor.apply();
            // Later also closes the screen, since this dialog was opened from back.
            finish();

        });

        breason.setOnClickListener(arg0 -> {
            rate = 3;
            d.dismiss();
            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor localEditor = pref.edit();
            localEditor.putInt("key", rate);
            localEditor.apply();

        });
    }

    /**
     * Asks Play for a review token and, if one is granted, launches the in-app review flow; the
     * outcome is stored in MyPref1 "key1", and rateCount 2 lets the next back close the screen.
     */
    public void showRateApp() {
        ReviewManager manager = ReviewManagerFactory.create(this);


        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // A failed request stores reviewRate 0 so the next prompt tries the review flow again.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(SingleTypeFileActivity.this, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    if (flowTask.isSuccessful()) {
                        // A finished flow stores reviewRate 3 and rate 0, so later prompts open
                        // the store page instead and back no longer shows the dialog.
                        reviewRate = 3;

                    } else {
                        reviewRate = 0;

                    }
                    reviewPref = getSharedPreferences("MyPref1", MODE_PRIVATE);
                    SharedPreferences.Editor localEditor = reviewPref.edit();
                    localEditor.putInt("key1", reviewRate);
                    localEditor.apply();
                    rate = 0;
                    rateCount = 2;
                    pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor rateEditor = pref.edit();
                    rateEditor.putInt("key", rate);
                    rateEditor.apply();
                });
            } else {

                reviewRate = 0;
                rateCount = 2;
                reviewPref = getSharedPreferences("MyPref1", MODE_PRIVATE);
                SharedPreferences.Editor localEditor = reviewPref.edit();
                localEditor.putInt("key1", reviewRate);
                localEditor.apply();
            }
        });
    }

    /**
     * Loads an interstitial with the unit id from resources; once loaded, its callback finishes
     * the activity and calls SelectFilesToScan.AdscreateTimer when the ad is dismissed.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.interstitial_full_screen), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        SingleTypeFileActivity.this.finish();
                        mInterstitialAd = null;
                        SelectFilesToScan.AdscreateTimer();
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        // Only the reference is cleared and the screen stays open; the next
                        // qualifying back press finds it null and finishes through
                        // showInterstitial.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("MainActivity", loadAdError.getMessage());
                // With the reference null, showInterstitial closes the screen without an ad.
                mInterstitialAd = null;
            }
        });

    }

    private void showInterstitial() {
        // Showing the ad does not close the screen; the dismissal callback set in loadAd does
        // that.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            finish();

        }
    }


}
