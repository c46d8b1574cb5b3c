/*
 * Scans external storage for duplicate files and passes the result to the next screen. A
 * background task walks the folders under the storage root and keeps files whose names end in one
 * of the listed suffixes. It hashes each of them with MD5, groups the paths by hash and keeps only
 * hashes shared by two or more paths, in the static listDataHeader and listDataChild. The task
 * then builds the duplicate-files adapter, copies its static path list into allPath, counts a
 * progress bar to 100 and opens MainActivity. Choosing Stop on the back prompt sets state to 2,
 * which the hashing loop, the counting loop and the final step all check.
 */
package com.ValneLia.DuplicateFilesFinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionAll;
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
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Scan_clas extends Activity {

    /**
     * Progress percentage from 0 to 100; onPreExecute resets it and doInBackground raises it one
     * step every 100 ms.
     */
    int status = 0;
    ProgressBar progressBar;
    TextView percentText, reading;
    /**
     * Shared through static fields. prepareListData replaces both at the start of a scan, and
     * getMapOfMD5 appends each duplicate hash to listDataHeader while it builds the map that goes
     * into listDataChild, so the header list and the map's keys hold the same hashes.
     */
    public static ArrayList<String> listDataHeader = new ArrayList<>();
    public static HashMap<String, List<String>> listDataChild = new HashMap<>();
    private static final String TAG = "stopAds";
    static final String ITEM_SKU = "stop.ads";
    SharedPreferences sharedPreferencesStopAd;
    /**
     * Read from the "payment" preferences under "stop_add" and true when nothing is stored;
     * nothing else in this class reads it.
     */
    public static Boolean check;
    /**
     * 0 while scanning and 2 after Stop. It is volatile because the UI thread writes it from the
     * dialog while the background thread reads it in its loops.
     */
    volatile int state = 0;
    /**
     * Filled in doInBackground from the adapter's static list; onProgressUpdate shows entries from
     * it and onPostExecute checks whether it is empty.
     */
    public List<String> allPath;
    SharedPreferences menupref;
    int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_anim);
        sharedPreferencesStopAd = getSharedPreferences("payment", Context.MODE_PRIVATE);
        check = sharedPreferencesStopAd.getBoolean("stop_add", true);

        ImageView gifImageView = findViewById(R.id.ivScanGif);

        progressBar = findViewById(R.id.progressBar);
        percentText = findViewById(R.id.value123);
        reading = findViewById(R.id.reading);

        // execute() runs onPreExecute on this thread before it returns, so the progress views are
        // already hidden when the layout first draws; the scan itself runs off the UI thread.
        MyAsync myAsync = new MyAsync();
        myAsync.execute();

        Glide.with(this).load(R.drawable.scanning).asGif().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).crossFade().into(gifImageView);

        mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        loadAd();
    }


    /**
     * Both static results are reset before storage is walked. This matters because getMapOfMD5
     * appends to listDataHeader rather than assigning it, so without the reset a second scan would
     * list earlier hashes again.
     */
    private Void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        String root = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

        List<File> fileList = getAllFiles(new File(root));
        Multimap<String, String> myMultimap = groupByMD5(fileList);
        listDataChild = getMapOfMD5(myMultimap);
        return null;
    }

    /**
     * Keeps only hashes seen for more than one path and copies their paths into plain lists. For
     * example, {"h1": [a, b], "h2": [c]} gives {"h1": [a, b]} and appends "h1" to listDataHeader;
     * a hash with a single file is left out entirely.
     */
    public HashMap<String, List<String>> getMapOfMD5(Multimap<String, String> multimap) {
        HashMap<String, List<String>> map = new HashMap<>();
        for (String k : multimap.keySet()) {
            if (multimap.get(k).size() > 1) {
                List<String> strings = new ArrayList<>();
                Iterator<String> i = multimap.get(k).iterator();
                while (i.hasNext()) {
                    String s = i.next();
                    strings.add(s);

                }
                map.put(k, strings);
                listDataHeader.add(k);
            }
        }
        return map;
    }

    /**
     * Reads the whole file through Guava's MD5 hashing. On an IOException it prints the stack
     * trace and returns null, which groupByMD5 takes as a file to skip.
     */
    private com.google.common.hash.HashCode generateMD5(File file) {
        com.google.common.hash.HashCode hc = null;
        try {
            hc = Files.hash(file, Hashing.md5());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hc;
    }

    /**
     * Maps the hex string of each file's MD5 to its path, so files with identical bytes share a
     * key, and ArrayListMultimap keeps every path under it. After Stop the partial map is returned
     * and still passed on.
     */
    public Multimap<String, String> groupByMD5(List<File> listOfFiles) {
        Multimap<String, String> myMultimap = ArrayListMultimap.create();
        for (File file : listOfFiles) {
            // Stop on the back prompt ends the hashing.
            if (state == 2) {
                break;
            }
            com.google.common.hash.HashCode hc = generateMD5(file);
            // files that could not be read have no hash and are skipped
            if (hc != null) {
                myMultimap.put(hc.toString(), file.getPath());
            }
        }
        return myMultimap;
    }

    /**
     * Recursive. It collects image, video, audio, document and archive files. The suffix match is
     * case-sensitive, so "photo.JPG" is not included. listFiles() gives null for unreadable
     * folders, and those add nothing.
     */
    public List<File> getAllFiles(File root) {

        List<File> fileList = new ArrayList<>();

        File[] allFiles = root.listFiles();
        if (allFiles != null) {
            for (File singleFile : allFiles) {
                // Directories are tested before the suffix, so a folder named like "x.zip" is
                // searched rather than added.
                if (singleFile.isDirectory()) {
                    fileList.addAll(getAllFiles(singleFile));
                } else if (singleFile.getName().endsWith(".jpg") || singleFile.getName().endsWith(".png") || singleFile.getName().endsWith(".jpeg") || singleFile.getName().endsWith(".gif") || singleFile.getName().endsWith(".tiff") || singleFile.getName().endsWith(".mp4") || singleFile.getName().endsWith(".3gp") || singleFile.getName().endsWith(".avi") || singleFile.getName().endsWith(".flv") || singleFile.getName().endsWith(".mpg") || singleFile.getName().endsWith(".mpeg") || singleFile.getName().endsWith(".wmv") || singleFile.getName().endsWith(".vob") || singleFile.getName().endsWith(".mkv") || singleFile.getName().endsWith(".mp3") || singleFile.getName().endsWith(".wav") || singleFile.getName().endsWith(".wma") || singleFile.getName().endsWith(".aiff") || singleFile.getName().endsWith(".midi") || singleFile.getName().endsWith(".pdf") || singleFile.getName().endsWith(".rtf") || singleFile.getName().endsWith(".txt") || singleFile.getName().endsWith(".doc") || singleFile.getName().endsWith(".docx") || singleFile.getName().endsWith(".xls") || singleFile.getName().endsWith(".xlsx") || singleFile.getName().endsWith(".ppt") || singleFile.getName().endsWith(".pptx") || singleFile.getName().endsWith(".pps") || singleFile.getName().endsWith(".zip") || singleFile.getName().endsWith(".exe") || singleFile.getName().endsWith(".rar")) {
                    fileList.add(singleFile);
                }
            }
        }
        return fileList;
    }

    /**
     * The prompt cannot be dismissed by tapping outside it; Resume only closes it and leaves the
     * background task running.
     */
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you want to stop this Scanning");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The scan reads state 2 to stop hashing and counting, and onPostExecute to skip
                // opening MainActivity.
                state = 2;
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("Resume", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * The scan runs entirely before any progress is shown. Afterwards the bar counts to 100 in 100
     * ms steps, which adds about 10 seconds whatever the result, unless Stop was chosen.
     */
    class MyAsync extends AsyncTask<Void, Integer, Void> {

        TextView pathText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Looked up here on the UI thread before doInBackground starts.
            pathText = findViewById(R.id.datatext);

            // The progress views stay hidden until the first progress update, which only arrives
            // after the whole scan has finished.
            progressBar.setVisibility(View.GONE);
            percentText.setVisibility(View.GONE);
            reading.setVisibility(View.GONE);
            status = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            prepareListData();

            // The adapter instance is not kept; right after it is built, allPath takes the adapter
            // class's static pathsAllDuplicate list.
            new AdapterCheckboxMultiSelectionAll(Scan_clas.this, listDataHeader, listDataChild);
            allPath = AdapterCheckboxMultiSelectionAll.pathsAllDuplicate;
            // 100 steps of 100 ms each. state is checked on every step, so Stop ends the wait
            // within about one step.
            while (status < 100 && state != 2) {
                status += 1;
                publishProgress(status);
                SystemClock.sleep(100);
            }
            if (state == 2) {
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

            // Both branches close this screen; only a scan that was not stopped opens
            // MainActivity.
            if (state == 2) {
                finish();
            } else {
                finish();
                startActivity(new Intent(Scan_clas.this, MainActivity.class));
            }
            // This runs even after Stop: "menu" in "menupref" becomes true when allPath is empty
            // and false otherwise.
            if (allPath.size() == 0) {
                menupref = getSharedPreferences("menupref", MODE_PRIVATE);
                Editor editor = menupref.edit();
                editor.putBoolean("menu", true);
                editor.apply();
            } else {
                menupref = getSharedPreferences("menupref", MODE_PRIVATE);
                Editor editor = menupref.edit();
                editor.putBoolean("menu", false);
                editor.apply();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Any exception in this block is swallowed, so a failed lookup leaves the previous
            // text in place.
            try {
                progressBar.setProgress(values[0]);
                percentText.setText(values[0] + "%");
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                reading.setVisibility(View.VISIBLE);
                // Shows path number values[0] / 6; at 50% this is index 8. With fewer entries than
                // that, get throws and the catch keeps the last text, and an empty list never
                // fills the field.
                pathText.setText("" + allPath.get(values[0] / 6));
            } catch (Exception ignored) {

            }
        }
    }

    AdView mAdView;

    /**
     * Loads an interstitial into mInterstitialAd. Dismissing a shown ad finishes this activity,
     * and a dismissal, a failed show or a failed load each clear the field, so showInterstitial
     * then falls back to finish().
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_full_screen), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        finish();
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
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
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("MainActivity", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Null until loadAd's callback delivers an ad, and null again after the ad is dismissed or
     * fails.
     */
    InterstitialAd mInterstitialAd;

    private void showInterstitial() {
        // Show the ad if it's ready, otherwise just close.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            finish();
        }
    }
}
