/*
 * Finds audio files on external storage whose contents are byte-identical and lets the user
 * delete, move or copy a chosen subset of them. A background scan walks the storage tree, hashes
 * each audio file with MD5, and keeps only hashes shared by two or more paths. The kept hashes
 * become the group headers of an expandable list, and their path lists become the children. The
 * static allPath points at one of the adapter's static path lists, chosen by the selection option,
 * and the delete, move and copy actions each iterate it. After each such action the whole scan
 * reruns, and the adapter, the list and allPath are rebuilt.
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
import com.ValneLia.DuplicateFilesFinder.MemoryCache;
import com.ValneLia.DuplicateFilesFinder.R;
import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionAudio;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must implement OnCompleteDeleteAudio, which onAttach checks. The copy and move
 * dialogs report back through onComplete and onCompleteMove.
 */
public class DuplicateAudioFragment extends Fragment implements MyDialogFragmentCopy.OnCompleteListener, MyDialogFragmentMove.OnCompleteListener {
    ExpandableListView expListView;
    AdapterCheckboxMultiSelectionAudio listAdapter;
    /**
     * Group headers are the MD5 hex strings of hashes that two or more files share, in the order
     * getMapOfMD5 met them.
     */
    ArrayList<String> listDataHeader;
    /**
     * Maps each header hash to the paths of the files with that content. It is replaced on every
     * scan.
     */
    HashMap<String, List<String>> listDataChild;

    /**
     * Static, so every instance shares it. It holds the paths that delete, move and copy act on,
     * and it is null until the first scan ends or a selection is made.
     */
    public static List<String> allPath;
    LinearLayout linearLayoutBtn;
    AlertDialog dialogPause, dialogSelectFiles, dialogItemInfo;
    Button btnSelect, btnDeleteImage, btnMoveImage, btnCopyFile;
    View view;
    public static final String TITLE = "Audio";
    private static final String TAG = "DuplicateAudioFragment";
    /**
     * Label of the radio button last confirmed in the selection dialog. It is null until then, and
     * every check treats null like "Select All Duplicate".
     */
    CharSequence option;
    int rate = 0;
    SharedPreferences pref;
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Set the first time the fragment is both shown and visible to the user.
     */
    private boolean hasLoadedOnce = false;
    public static int noAudioLeft;  //will be changed to 1 when all files are removed
    Boolean check;
    SharedPreferences sharedPreferencesStopAd;
    static final String ITEM_SKU = "stop.ads";
    ImageView optionImg;
    Activity activity;
    private OnCompleteDeleteAudio mListener;


    /**
     * Callback to the host. The fragment calls it with a fixed int after a delete made in
     * duplicate-selection mode.
     */
    public interface OnCompleteDeleteAudio {
        void onCompleteAudio(int recent);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast fails here if the host lacks the interface, so the problem shows at attach
            // time with a clear message rather than at the first delete.
            this.mListener = (OnCompleteDeleteAudio) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }

    public void onDeleteSendIntegertoChangePage() {

        // The value 3 is passed as is, and what it selects is decided by the host.
        mListener.onCompleteAudio(3);
    }


    public DuplicateAudioFragment() {
        // Required empty public constructor
    }


    /**
     * Takes no arguments, so it gives the same instance as the empty constructor.
     */
    public static DuplicateAudioFragment newInstance() {
        DuplicateAudioFragment fragment = new DuplicateAudioFragment();

        return fragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_duplicate_audio, container, false);


        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        rate = pref.getInt("key", 0);

        expListView = view.findViewById(R.id.lvExp);
        View empty = view.findViewById(R.id.tvNoFile);
        expListView.setEmptyView(empty);

        System.gc();
        Runtime.getRuntime().gc();
        clearCache();

        btnSelect = view.findViewById(R.id.select);
        btnDeleteImage = view.findViewById(R.id.deleteImage);
        btnMoveImage = view.findViewById(R.id.moveImage);
        btnCopyFile = view.findViewById(R.id.copyImage);
        linearLayoutBtn = view.findViewById(R.id.linearBtn);

        sharedPreferencesStopAd = getActivity().getSharedPreferences("payment", Context.MODE_PRIVATE);
        check = sharedPreferencesStopAd.getBoolean("stop_add", true);
        activity = getActivity();


        optionImg = view.findViewById(R.id.OptionImg);

        optionImg.setVisibility(View.GONE);
        optionImg.setOnClickListener(view -> showSelectionDialog());

        // Starts the first scan. listAdapter and allPath stay unset until its onPostExecute runs
        // on the main thread.
        MyAsync myAsync = new MyAsync();
        myAsync.execute();
        // These shared static flags are reset to the duplicates-checked mode before the new
        // adapter is built, so state left by an earlier instance does not carry over.
        AdapterCheckboxMultiSelectionAudio.allcheckedManually = false;
        AdapterCheckboxMultiSelectionAudio.allcheckedOrg = false;
        AdapterCheckboxMultiSelectionAudio.allchecked = true;

        // Only child rows open the info dialog. A long press on a group header returns false, so
        // the list handles it as usual.
        expListView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                int childPosition = ExpandableListView.getPackedPositionChild(id);
                System.gc();
                Runtime.getRuntime().gc();
                clearCache();
                // The group position picks the hash header, and the child position picks the path
                // inside that hash's list.
                dialogItemInfo(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));


                return true;
            }

            return false;
        });

        btnSelect.setOnClickListener(view -> {
            // listAdapter stays null until the first scan ends, and nothing is listed before.
            if (listAdapter != null && !listAdapter.isEmpty()) {
                showSelectionDialog();
            } else {
                CallDialog.showDialog(getContext(), "", "Nothing to select", "");
            }


        });

        btnDeleteImage.setOnClickListener(view -> {


            // listAdapter is checked first, so allPath is never read while it may still be null
            // before the first scan ends.
            if (listAdapter == null || allPath.size() == 0) {

                CallDialog.showDialog(getContext(), "", "Nothing to delete", "");

            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure?")
                        .setMessage("All Selected items will be deleted.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion runs on the main thread right away. Only the rescan
                                // that follows runs in the background.
                                deleteFiles();

                                MyAsyncDelete myAsyncDelete = new MyAsyncDelete();
                                myAsyncDelete.execute();


                            }

                        })
                        .setNegativeButton("NO", null)
                        .show();
            }

        });

        btnMoveImage.setOnClickListener(view -> {

            if (listAdapter == null || allPath.size() == 0) {

                CallDialog.showDialog(getContext(), "", "Nothing to move", "");

            } else {

                // The dialog gets this fragment as its target. onCompleteMove then takes the
                // destination directory and starts the move.
                FragmentManager fmm = getFragmentManager();
                MyDialogFragmentMove move = new MyDialogFragmentMove();
                move.setTargetFragment(this, 0);
                move.setCancelable(true);
                move.show(fmm, "dialog");
            }

        });

        btnCopyFile.setOnClickListener(view -> {

            if (listAdapter == null || allPath.size() == 0) {

                CallDialog.showDialog(getContext(), "", "Nothing to copy", "");

            } else {

                // The dialog gets this fragment as its target. onComplete then takes the
                // destination directory and starts the copy.
                FragmentManager fm = getFragmentManager();
                MyDialogFragmentCopy copy = new MyDialogFragmentCopy();
                copy.setTargetFragment(this, 0);
                copy.setCancelable(true);
                copy.show(fm, "dialog");
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both checks are needed: isVisible says the fragment is added and shown, and the hint
        // says the pager is showing this page.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser && !hasLoadedOnce) {

                hasLoadedOnce = true;
            }
        }
    }


    /**
     * Empties the in-memory cache. It is called after each scan and on long clicks, next to
     * explicit gc requests.
     */
    public void clearCache() {
        memoryCache.clear();

    }

    /**
     * Deletes each path in allPath and then removes its MediaStore row so media listings drop it.
     * The result of File.delete is ignored, so the row is removed even when the file stayed.
     */
    public void deleteFiles() {

        // An exception skips only the path that raised it.
        for (String path : allPath) {
            try {
                File file = new File(path);
                file.delete();

                // getActivity() is read once per path. If the fragment is detached, the call
                // throws and the catch moves on to the next path.
                deleteFileFromMediaStore(getActivity().getContentResolver(), file);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Removes the Files-table row whose DATA column equals the file's path. The canonical path is
     * tried first. If no row matched and the absolute path differs, for example because a symbolic
     * link resolves elsewhere, the absolute path is tried too.
     */
    public void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // When link resolution fails, both candidate paths are equal, so only one delete query
            // runs.
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Opens a non-cancelable dialog with three radio choices; only the Done button closes it. Done
     * stores the chosen label in option, sets the adapter's shared check flags, redraws the list
     * and repoints allPath.
     */
    public void showSelectionDialog() {
        dialogSelectFiles = new AlertDialog.Builder(getActivity()).create();
        // AlertDialog creates its window on show(), so setContentView has to come after it.
        dialogSelectFiles.show();
        dialogSelectFiles.setContentView(R.layout.dialog_select_files);
        dialogSelectFiles.setCancelable(false);

        // Clearing these window flags lets the custom content take focus and the soft keyboard.
        dialogSelectFiles.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        RadioGroup group = dialogSelectFiles.findViewById(R.id.radioGroupSelection);
        Button doneSelection = dialogSelectFiles.findViewById(R.id.doneSelection);

        RadioButton radioOrg = dialogSelectFiles.findViewById(R.id.radioSelectOriginal);

        RadioButton radioDuplicate = dialogSelectFiles.findViewById(R.id.radioSelectDuplicate);

        RadioButton radioManual = dialogSelectFiles.findViewById(R.id.radioSelectManually);

        // Pre-checks the radio for the last option and points allPath at the matching list on
        // AdapterCheckboxMultiSelectionOk. Pressing Done then repoints it to the audio adapter's
        // list.
        if (option == null || option.equals("Select All Duplicate")) {
            radioDuplicate.setChecked(true);
            allPath = AdapterCheckboxMultiSelectionOk.pathsAllDuplicate;
        } else if (option.equals("Select Manually")) {
            radioManual.setChecked(true);
            allPath = AdapterCheckboxMultiSelectionOk.pathsAll;
        } else if (option.equals("Select All Original")) {
            radioOrg.setChecked(true);
            allPath = AdapterCheckboxMultiSelectionOk.pathsAllOriginal;
        }


        doneSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedId = group.getCheckedRadioButtonId();
                RadioButton radioButton = dialogSelectFiles.findViewById(selectedId);
                // The checked button's text is compared with fixed labels. The layout labels must
                // match these strings exactly, or no branch runs and the dialog stays open.
                option = radioButton.getText();
                if (option.equals("Select All Original")) {
                    // Only allcheckedOrg is set here; allchecked keeps whatever value it had
                    // before.
                    AdapterCheckboxMultiSelectionAudio.allcheckedOrg = true;
                    listAdapter.notifyDataSetChanged();
                    allPath = AdapterCheckboxMultiSelectionAudio.pathsAllOriginal;
                    dialogSelectFiles.dismiss();
                } else if (option.equals("Select All Duplicate")) {
                    AdapterCheckboxMultiSelectionAudio.allcheckedOrg = false;
                    AdapterCheckboxMultiSelectionAudio.allchecked = true;
                    listAdapter.notifyDataSetChanged();
                    allPath = AdapterCheckboxMultiSelectionAudio.pathsAllDuplicate;
                    dialogSelectFiles.dismiss();
                } else if (option.equals("Select Manually")) {
                    AdapterCheckboxMultiSelectionAudio.allcheckedOrg = false;
                    AdapterCheckboxMultiSelectionAudio.allchecked = false;
                    listAdapter.notifyDataSetChanged();
                    allPath = AdapterCheckboxMultiSelectionAudio.pathsAll;
                    dialogSelectFiles.dismiss();
                }


            }
        });
    }

    /**
     * Runs on a background thread. listDataHeader is reset before getMapOfMD5 fills it, so the
     * headers and the children always come from the same scan.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listDataChild = getMapOfMD5(groupByMD5(getAudioFiles(Environment.getExternalStorageDirectory())));
    }

    /**
     * Walks the tree depth first and returns each file whose name ends with one of six audio
     * suffixes. The match is case sensitive, so "SONG.MP3" is not picked up. Directories for which
     * listFiles returns null add nothing and are skipped.
     */
    public List<File> getAudioFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    inFiles.addAll(getAudioFiles(file));
                } else {

                    if ((file.getName().endsWith(".mp3"))
                            || (file.getName().endsWith(".wav"))
                            || (file.getName().endsWith(".wma"))
                            || (file.getName().endsWith(".aiff"))
                            || (file.getName().endsWith(".midi"))
                            || (file.getName().endsWith(".aac"))
                    ) {
                        inFiles.add(file);
                    }

                }
            }
        }
        return inFiles;
    }

    /**
     * Reads the whole file through Guava's MD5 hashing. It returns null when the read throws an
     * IOException, and the caller then leaves that file out.
     */
    private HashCode generateMD5(File file) {
        HashCode hc = null;
        try {
            hc = com.google.common.io.Files.hash(file, Hashing.md5());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hc;
    }

    /**
     * Example: a.mp3 and b.mp3 with equal bytes and c.mp3 with other bytes give {h1: [a, b], h2:
     * [c]}.
     */
    public Multimap<String, String> groupByMD5(List<File> audioList) {

        //Multimap keeps every path that shares the same hash
        Multimap<String, String> myMultimap = ArrayListMultimap.create();
        for (File f : audioList) {
            HashCode hash = generateMD5(f);
            // files that could not be read have no hash and are left out
            if (hash != null) {
                myMultimap.put(hash.toString(), f.getPath());
            }
        }

        return myMultimap;
    }

    /**
     * Keeps only hashes with two or more paths and, as a side effect, records each kept hash in
     * listDataHeader. It therefore relies on prepareListData having created a fresh header list.
     * With the groupByMD5 example only h1 survives, with children [a, b]. Header order follows the
     * multimap's key set, not the order of the scan.
     */
    public HashMap<String, List<String>> getMapOfMD5(Multimap<String, String> myMultimap) {
        HashMap<String, List<String>> mapOfMD5 = new HashMap<>();

        for (String key : myMultimap.keySet()) {

            if (myMultimap.get(key).size() > 1) {
                List<String> listOfDupFiles = new ArrayList<>();
                // loop list
                for (String val : myMultimap.get(key)) {
                    listOfDupFiles.add(val);
                }
                mapOfMD5.put(key, listOfDupFiles);
                listDataHeader.add(key);
            }
        }
        return mapOfMD5;
    }

    /**
     * Shows a full-screen, non-cancelable dialog with an animated scan image over the detail
     * background colour.
     */
    public void dialogScan() {

        dialogPause = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        dialogPause.show();
        dialogPause.setContentView(R.layout.dialog_scan_anim);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color));
        dialogPause.getWindow().setBackgroundDrawable(colorDrawable);
        dialogPause.setCancelable(false);
        dialogPause.setTitle("");
        ImageView ivScanGif = dialogPause.findViewById(R.id.ivScanGif);
        // Disk caching is off, so the GIF is decoded from the resource on each showing.
        Glide.with(getActivity()).load(R.drawable.scan_file).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).crossFade().into(ivScanGif);

    }

    @Override
    public void onComplete(String path) {
        MyAsyncCopyFE myAsyncCopy = new MyAsyncCopyFE();
        myAsyncCopy.execute(path);
    }

    /**
     * inputPath is the source file and targetPath is the destination directory. The file keeps its
     * name unless that name already exists there.
     */
    private void copyFileFE(String inputPath, String targetPath) {

        InputStream in = null;
        OutputStream out = null;

        File ifile = new File(inputPath);
        File outfile = new File(targetPath + "/" + ifile.getName());


        // On a name clash, the ddMMMyy HHmmss timestamp is put before the last dot, so "song.mp3"
        // becomes "song" + timestamp + ".mp3". The clock has second resolution, so a stamped name
        // that is taken too gets the next second's stamp.
        long time = System.currentTimeMillis();
        while (outfile.exists()) {
            String filename = ifile.getName();
            DateFormat df = new SimpleDateFormat("ddMMMyy HHmmss");
            Date date = new Date(time);
            time += 1000;
            String myFiledate = df.format(date);

            // Each stamp tried is logged at error level under the tag "stamp".
            Log.e("stamp", myFiledate);

            // The stamp goes before the last dot of the source name, so the extension stays last.
            int pos = filename.lastIndexOf(".");

            String result = filename.substring(0, pos) + myFiledate + filename.substring(pos);

            outfile = new File(targetPath + "/" + result);
        }


        try {

            // A missing source writes nothing and creates no empty destination file, because the
            // output stream opens only after this check.
            if (ifile.exists()) {
                in = new FileInputStream(ifile);
                out = new FileOutputStream(outfile);

                byte[] buffer = new byte[1024];
                int read;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                // Each stream is set to null right after it closes, so the finally block closes
                // only what an exception left open.
                in.close();
                in = null;

                out.close();
                out = null;

            }

        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the streams that a failed read or write left open.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onCompleteMove(String path) {

        MyAsyncMoveFE moveFE = new MyAsyncMoveFE();
        moveFE.execute(path);
    }

    /**
     * Moves a file by copying its bytes, using the same clash-free naming as copyFileFE, and then
     * deleting the source. Any exception before the delete leaves the source in place and may
     * leave a partial copy at the destination.
     */
    private void moveFileFE(String inputPath, String targetPath) {

        InputStream in = null;
        OutputStream out = null;

        File ifile = new File(inputPath);
        File outfile = new File(targetPath + "/" + ifile.getName());


        // Stamps start at the current second and step forward one second per clash, as in
        // copyFileFE.
        long time = System.currentTimeMillis();
        while (outfile.exists()) {
            String filename = ifile.getName();

            DateFormat df = new SimpleDateFormat("ddMMMyy HHmmss");
            Date date = new Date(time);
            time += 1000;
            String myFiledate = df.format(date);

            Log.e("stamp", myFiledate);

            int pos = filename.lastIndexOf(".");

            String result = filename.substring(0, pos) + myFiledate + filename.substring(pos);

            outfile = new File(targetPath + "/" + result);

        }

        try {

            if (ifile.exists()) {
                in = new FileInputStream(ifile);
                out = new FileOutputStream(outfile);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                in = null;

                // The source is deleted only after out.close() returns, so an error raised while
                // flushing on close keeps the original.
                out.close();
                out = null;
                //delete move files
                ifile.delete();

            }

        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the streams that a failed read or write left open.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * First scan: shows a progress dialog and builds the list data in the background. On the main
     * thread it then attaches a new adapter, expands each group and points allPath at the
     * duplicates list.
     */
    class MyAsync extends AsyncTask<Void, Integer, Void> {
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

            // The full storage walk and hashing happen here, which is the slow part and must stay
            // off the main thread.
            prepareListData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The adapter is built from the fields that the background step just replaced, so it
            // shows this scan's groups.
            listAdapter = new AdapterCheckboxMultiSelectionAudio(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            // Expands every group so each hash shows its paths without a tap.
            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);
            System.gc();
            Runtime.getRuntime().gc();
            clearCache();
            // Duplicate-selection mode is the starting state, matching the adapter flags set in
            // onCreateView.
            allPath = AdapterCheckboxMultiSelectionAudio.pathsAllDuplicate;

            // An empty duplicates list marks this tab as having no audio duplicates left.
            // MyAsyncDelete reads this flag together with the other tabs' flags.
            if (allPath.size() == 0) {

                noAudioLeft = 1;

            }

            progressDialog.dismiss();

            // The option button is shown only when at least one duplicate group exists.
            if (listAdapter.isEmpty()) {

                optionImg.setVisibility(View.GONE);

            } else {
                optionImg.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Copies each path in allPath into the chosen folder in the background, then starts
     * MyAsyncRefresh so the list reflects the new files.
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
            // The single argument is the destination directory passed in by onComplete.
            String path = strings[0];

            for (String toppath : allPath) {
                copyFileFE(toppath, path);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pDialogCP.dismiss();

            // A rescan follows because the copies land on external storage, where they are scanned
            // again and can join duplicate groups.
            MyAsyncRefresh myAsyncRefresh = new MyAsyncRefresh();
            myAsyncRefresh.execute();
        }
    }

    /**
     * Follows the same flow as the copy task, but the sources are removed, so the rescan drops
     * them from their groups.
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
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(String... strings) {
            String path = strings[0];
            for (String toppath : allPath
            ) {
                moveFileFE(toppath, path);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pDialogMv.dismiss();

            MyAsyncRefresh myAsyncRefresh = new MyAsyncRefresh();
            myAsyncRefresh.execute();
        }
    }

    /**
     * Rescans after a copy or move and repoints allPath by the stored option. Unlike
     * MyAsyncDelete, it does not notify the host or touch the option button.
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            listAdapter = new AdapterCheckboxMultiSelectionAudio(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);
            // Starts from an empty list, so an option that matches none of the three labels leaves
            // nothing selected.
            allPath = new ArrayList<>();
            if (option == null || option.equals("Select All Duplicate")) {
                allPath = AdapterCheckboxMultiSelectionAudio.pathsAllDuplicate;
            } else if (option.equals("Select All Original")) {
                allPath = AdapterCheckboxMultiSelectionAudio.pathsAllOriginal;
            } else if (option.equals("Select Manually")) {
                allPath = AdapterCheckboxMultiSelectionAudio.pathsAll;
            }
            System.gc();
            Runtime.getRuntime().gc();
            clearCache();

            pDialogRefresh.dismiss();


        }
    }

    /**
     * Runs after deleteFiles has already removed the files. Its background step only rebuilds the
     * list data from a fresh scan.
     */
    class MyAsyncDelete extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialogD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogD = new ProgressDialog(getActivity());
            pDialogD.setMessage("Deleting and Refreshing Audio...");
            pDialogD.setCancelable(false);
            pDialogD.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            prepareListData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            listAdapter = new AdapterCheckboxMultiSelectionAudio(getActivity(), listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            for (int i = 0; i < listAdapter.getGroupCount(); i++)
                expListView.expandGroup(i);
            // pathsAll is the fallback that stays if option matches none of the three labels
            // below.
            allPath = AdapterCheckboxMultiSelectionAudio.pathsAll;
            System.gc();
            Runtime.getRuntime().gc();
            clearCache();

            pDialogD.dismiss();

            // Repoints allPath by the stored option, using the same mapping as MyAsyncRefresh.
            if (option == null || option.equals("Select All Duplicate")) {
                allPath = AdapterCheckboxMultiSelectionAudio.pathsAllDuplicate;
            } else if (option.equals("Select All Original")) {
                allPath = AdapterCheckboxMultiSelectionAudio.pathsAllOriginal;
            } else if (option.equals("Select Manually")) {
                allPath = AdapterCheckboxMultiSelectionAudio.pathsAll;
            }

            // Only duplicate mode notifies the host; the other modes leave the page as it is.
            if (option == null || option.equals("Select All Duplicate")) {
                onDeleteSendIntegertoChangePage();
            }

            // An empty selection after the delete marks this tab as having no audio duplicates
            // left.
            if (allPath.size() == 0) {

                noAudioLeft = 1;

            }

            // hide the option button once no tab has duplicates left
            if (allPath.size() == 0 && DuplicateFilesFragment.noFileLeft == 1
                    && DuplicateImageFragment.noImageLeft == 1 && DuplicateVideoFragment.noVideoLeft == 1) {
                optionImg.setVisibility(View.GONE);
            }

            // This check runs last, so its result replaces the all-tabs check above: the button
            // shows whenever this tab still has groups.
            if (listAdapter.isEmpty()) {

                optionImg.setVisibility(View.GONE);

            } else {
                optionImg.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdapterCheckboxMultiSelectionAudio.allcheckedOrg = false;
        AdapterCheckboxMultiSelectionAudio.allchecked = false;
        // listAdapter is still null when the first scan has not ended.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the name, extension, absolute path, formatted size and last-modified time of one file,
     * with an icon chosen by its suffix.
     */
    public void dialogItemInfo(String fileName) {

        dialogItemInfo = new AlertDialog.Builder(getContext()).create();
        dialogItemInfo.show();
        dialogItemInfo.setContentView(R.layout.dialog_item_info);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.file_detail_bg_color));
        dialogItemInfo.getWindow().setBackgroundDrawable(colorDrawable);
        dialogItemInfo.setCancelable(true);
        dialogItemInfo.setTitle("");


        File fileDu = new File(fileName);
        String fileNametoShow = "";
        String fileExt = null;
        String fileLocationPath = null;
        long size = 0;
        String sizeOfFile = null;
        String dateMilli = null;
        String stringDate = null;
        String stringExtension = "";

        ImageView VPImage = dialogItemInfo.findViewById(R.id.VPImage);
        ImageView fileImage = dialogItemInfo.findViewById(R.id.fileImage);


        TextView fName = dialogItemInfo.findViewById(R.id.fName);
        TextView fType = dialogItemInfo.findViewById(R.id.fType);
        TextView fLocation = dialogItemInfo.findViewById(R.id.fLocation);
        TextView fSize = dialogItemInfo.findViewById(R.id.fSize);
        TextView fLastModified = dialogItemInfo.findViewById(R.id.fLastModified);

        LinearLayout linearDismiss = dialogItemInfo.findViewById(R.id.linearDismiss);
        linearDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogItemInfo.dismiss();
            }
        });


        fileNametoShow = fileDu.getName();

        // The extension is whatever follows the last dot of the whole path. k > 0 skips a path
        // with no dot, leaving the type blank. Example: "/storage/Music/song.mp3" gives "mp3".
        int k = fileName.lastIndexOf('.');
        if (k > 0) {
            fileExt = fileName.substring(k + 1);
            stringExtension = fileExt;
        }

        fileLocationPath = fileDu.getAbsolutePath();

        // For a file that no longer exists, length() and lastModified() return 0, so the dialog
        // shows "0.00 Bytes" and the epoch time.
        size = fileDu.length();
        sizeOfFile = formatFileSize(size);

        File file = new File(fileName);

        long milli = file.lastModified();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy,HH:mm:ss");
        Date date = new Date(milli);

        dateMilli = dateFormat.format(date);
        stringDate = dateMilli;

        fName.setText(fileNametoShow);
        fType.setText(stringExtension);
        fLocation.setText(fileLocationPath);
        fSize.setText(sizeOfFile);
        fLastModified.setText(stringDate);

        // Audio files get a fixed audio icon. Video files and unmatched files are loaded by path
        // so Glide can decode a preview, falling back to no_preview. Documents and archives get a
        // generic file icon. Only the video branch sets the VPImage overlay.
        if (fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".wma") || fileName.endsWith(".aiff") || fileName.endsWith(".midi") || fileName.endsWith(".aac")) {
            Glide.with(getContext()).load(R.drawable.audio).placeholder(0).error(R.drawable.no_preview).into(fileImage);
        } else if (fileName.endsWith(".mp4") || fileName.endsWith(".3gp") || fileName.endsWith(".avi") ||
                fileName.endsWith(".flv") || fileName.endsWith(".mpg") || fileName.endsWith(".mpeg") ||
                fileName.endsWith(".wmv") || fileName.endsWith(".vob") || fileName.endsWith(".mkv")) {
            VPImage.setImageResource(R.drawable.v_preview);
            Glide.with(getContext()).load(fileName).placeholder(0).error(R.drawable.no_preview).into(fileImage);
        } else if (fileName.endsWith(".pdf") || fileName.endsWith(".rtf") || fileName.endsWith(".txt")
                || fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".xls")
                || fileName.endsWith(".xlsx") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx")
                || fileName.endsWith(".pps") || fileName.endsWith(".zip") || fileName.endsWith(".exe")
                || fileDu.getName().endsWith(".rar")) {
            Glide.with(getContext()).load(R.drawable.file).placeholder(0).error(R.drawable.no_preview).into(fileImage);
        } else {

            Glide.with(getContext()).load(fileName).placeholder(0).error(R.drawable.no_preview).into(fileImage);


        }
    }

    /**
     * Divides by 1024 step by step and picks the largest unit whose value is above 1, printed with
     * two decimals. Example: 1,536 bytes is 1.5 KB, giving "1.50 KB". Exactly 1,024 bytes is not
     * above 1 KB, so it prints "1024.00 Bytes". 5,242,880 bytes gives "5.00 MB".
     */
    public static String formatFileSize(long size) {
        double kilobytes = (size / 1024.0);
        double megabytes = (kilobytes / 1024.0);
        double gigabytes = (megabytes / 1024.0);
        double terabytes = (gigabytes / 1024.0);
        DecimalFormat formatter = new DecimalFormat("0.00");
        return terabytes > 1 ? formatter.format(terabytes).concat(" TB") :
                gigabytes > 1 ? formatter.format(gigabytes).concat(" GB") :
                        megabytes > 1 ? formatter.format(megabytes).concat(" MB") :
                                kilobytes > 1 ? formatter.format(kilobytes).concat(" KB") :
                                        formatter.format(size).concat(" Bytes");
    }

}
