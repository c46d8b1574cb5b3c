/*
 * Offers five scan choices and sends the user to a scan screen once storage access is in place.
 * Each of the four single tiles writes its number 1–4 as "type" in "MyPref", and the all tile
 * writes 0. categoriesNo remembers the tile and action the target: 1 for SingleTypeFileActivity, 2
 * for Scan_clas. On API 30 and above the app needs all-files access, granted on a settings screen
 * whose result comes back through onActivityResult with code 2296. Below that,
 * WRITE_EXTERNAL_STORAGE is requested at runtime with code 1 and onRequestPermissionsResult
 * continues, with clicks() as the one place that starts the next screen.
 */
package com.ValneLia.DuplicateFilesFinder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ValneLia.DuplicateFilesFinder.contactus.Choose_Bussiness_support;

import java.util.concurrent.TimeUnit;

public class SelectFilesToScan extends AppCompatActivity {

    LinearLayout linearLayoutImage, linearLayoutVideo, linearLayoutAudio, linearLayoutFiles, linearLayoutAll, linearads3;
    Activity activity;
    int rate = 0;
    private Toolbar toolbar;
    private static final String TAG = "SelectFilesToScan";
    static final String ITEM_SKU = "stop.ads";
    public static Boolean check;
    /**
     * Written only by AdscreateTimer's timer: whole seconds left plus one on each tick, then 0 at
     * the end.
     */
    public static long secondsRemaining;
    static CountDownTimer countDownTimer;

    SharedPreferences sharedPreferencesStopAd;
    /**
     * 0 until a tile is tapped, then 1–4 for the single tiles and 5 for the all tile;
     * onActivityResult reads it to rebuild action after the settings screen returns.
     */
    int categoriesNo = 0;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set before any permission prompt, so whichever callback sees the grant can call clicks() and
     * open the right screen; at 0, clicks() opens nothing.
     */
    int action;
    SharedPreferences pref;
    FrameLayout frameLayout;
    String applink = "https://play.google.com/store/apps/details?id=com.ValneLia.DuplicateFilesFinder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_files_to_scan);

        activity = SelectFilesToScan.this;
        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // rate moves 0, 1, 2 through advanceRate and stops at 2. It is persisted under "key".
        rate = pref.getInt("key", 0);

        sharedPreferencesStopAd = getSharedPreferences("payment", Context.MODE_PRIVATE);
        // The same "stop_add" flag that Scan_clas reads, true when nothing is stored; this class
        // does not read it again.
        check = sharedPreferencesStopAd.getBoolean("stop_add", true);

        showAds();
        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.contact_us).setOnClickListener(v -> startActivity(new Intent(SelectFilesToScan.this, Choose_Bussiness_support.class)));
        findViewById(R.id.AboutUs).setOnClickListener(v -> startActivity(new Intent(SelectFilesToScan.this, AboutUs.class)));

        linearLayoutImage = findViewById(R.id.linearImages);
        linearLayoutVideo = findViewById(R.id.linearVideo);
        linearLayoutAudio = findViewById(R.id.linearAudio);
        linearLayoutFiles = findViewById(R.id.linearFiles);
        linearLayoutAll = findViewById(R.id.linearAll);

        // Single tiles store their type before the permission check, so the chosen type is already
        // saved whichever path later opens SingleTypeFileActivity.
        linearLayoutImage.setOnClickListener(view -> {
            pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt("type", 1);
            editor.apply();
            categoriesNo = 1;

            clickActions();
        });

        linearLayoutVideo.setOnClickListener(view -> {
            pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt("type", 2);
            editor.apply();
            categoriesNo = 2;
            clickActions();

        });

        linearLayoutAudio.setOnClickListener(view -> {
            pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt("type", 3);
            editor.apply();
            categoriesNo = 3;
            clickActions();

        });

        linearLayoutFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                Editor editor = pref.edit();
                editor.putInt("type", 4);
                editor.apply();
                categoriesNo = 4;

                clickActions();

            }
        });
        // The all tile uses type 0 and categoriesNo 5, and calls advanceRate before the permission
        // flow rather than after it as clickActions does.
        linearLayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                Editor editor = pref.edit();
                editor.putInt("type", 0);
                editor.apply();
                categoriesNo = 5;
                advanceRate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        action = 2;
                        clicks();

                    } else {
                        // The scan then starts only from onActivityResult, after the user grants
                        // access in settings.
                        AllowPermissionDialog();
                    }
                } else {
                    int permission = ContextCompat.checkSelfPermission(SelectFilesToScan.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // The inner SDK check always holds here, because this branch is only reached
                    // below API 30.
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            requestPermissions(PERMISSIONS_STORAGE, 1);
                        }
                        // While the permission is pending, Scan_clas opens later from
                        // onRequestPermissionsResult, which reads this action.
                        action = 2;
                    } else {
                        action = 2;
                        clicks();
                    }
                }

            }
        });
    }

    /**
     * Same permission flow as the "all" option, but with action 1. advanceRate runs whether or not
     * the next screen was started.
     */
    public void clickActions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                action = 1;
                clicks();
            } else {
                // As with the all tile, the next screen then opens from onActivityResult, where
                // categoriesNo restores action 1.
                AllowPermissionDialog();
            }
        } else {
            int permission = ContextCompat.checkSelfPermission(SelectFilesToScan.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    requestPermissions(PERMISSIONS_STORAGE, 1);
                }
                action = 1;
            } else {
                action = 1;
                clicks();
            }
        }
        advanceRate();
    }

    /**
     * For example, a single tile with access already granted gives action 1 and opens
     * SingleTypeFileActivity, while action 0 opens nothing.
     */
    public void clicks() {
        if (action == 1) {
            startActivity(new Intent(SelectFilesToScan.this, SingleTypeFileActivity.class));
        } else if (action == 2) {
            startActivity(new Intent(this, Scan_clas.class));
        }

    }

    /**
     * Moves rate one step and stores it: 0 becomes 1, 1 becomes 2, and at 2 a call changes
     * nothing. The field and the stored value change together, so onStart's reload sees the same
     * number.
     */
    public void advanceRate() {
        if (rate == 0) {
            pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            rate = 1;
            editor.putInt("key", 1);
            editor.apply();
        } else if (rate == 1) {
            pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            rate = 2;
            editor.putInt("key", 2);
            editor.apply();
        }

    }


    @Override
    public void onBackPressed() {
        // Goes through exitdialog, which starts SpalshActivity without finishing this screen.
        exitdialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 leads on to clicks(). An empty grantResults, as when the request is
        // interrupted, is handled as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                clicks();
            }
        } else {
            // shouldShowRequestPermissionRationale returns false when the system will not ask
            // again, as after "don't ask again", so only then is the settings dialog shown; a
            // plain denial shows nothing.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                allow_permission();
            }
        }
    }

    /**
     * A non-cancelable dialog with one button that opens this app's details page in system
     * settings. It uses startActivity, so nothing here resumes the scan on return and the user
     * must tap a tile again.
     */
    public void allow_permission() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(Html.fromHtml("<font color='#000000'>" + "You may need to <b>ALLOW</b> the Permission messages to continue.<br/><br/>\n" + "    Your Data is <b>NOT</b> shared with us. The information is Saved in <b>YOUR</b> device only." + "</font>"));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Allow Permission", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();


        alertDialog.show();
    }

    @Override
    protected void onStart() {
        // Reloads rate each time the screen becomes visible, so the field follows the stored
        // value.
        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        rate = pref.getInt("key", 0);
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2296 is the request code that both settings intents in AllowPermissionDialog use.
        // resultCode is ignored and access is checked directly instead; if access is still
        // missing, nothing happens.
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // perform action when allow permission success
                    if (categoriesNo == 1) {
                        action = 1;
                        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        Editor editor = pref.edit();
                        editor.putInt("type", 1);
                        editor.apply();
                    } else if (categoriesNo == 2) {
                        action = 1;
                        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        Editor editor = pref.edit();
                        editor.putInt("type", 2);
                        editor.apply();

                    } else if (categoriesNo == 3) {
                        action = 1;
                        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        Editor editor = pref.edit();
                        editor.putInt("type", 3);
                        editor.apply();


                    } else if (categoriesNo == 4) {
                        action = 1;
                        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        Editor editor = pref.edit();
                        editor.putInt("type", 4);
                        editor.apply();
                    } else if (categoriesNo == 5) {
                        action = 2;
                        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        Editor editor = pref.edit();
                        editor.putInt("type", 0);
                        editor.apply();
                    }

                    clicks();
                }
            }
        }
    }

    private void AllowPermissionDialog() {
        // show() comes before setContentView, so the custom layout replaces the dialog's built-in
        // content rather than being replaced when the dialog is first created; the lookups below
        // then find views in that layout.
        final AlertDialog permitDialog = new AlertDialog.Builder(this).create();
        permitDialog.show();
        permitDialog.setContentView(R.layout.permission);
        TextView text = permitDialog.findViewById(R.id.permissiontextview);
        LinearLayout allow = permitDialog.findViewById(R.id.AllowLayout);
        LinearLayout deny = permitDialog.findViewById(R.id.DenyLayout);
        Button okbutton = permitDialog.findViewById(R.id.permissionButton);
        text.setText(Html.fromHtml("<font color='#000000'>" + "You may need to <b>ALLOW</b> the Permission messages to continue.<br/><br/>\n" + "    Your Data is <b>NOT</b> shared with us. The information is Saved in <b>YOUR</b> device only." + "</font>"));

        // The button and the Allow area do the same thing.
        okbutton.setOnClickListener(v -> {
            // Tries the per-app all-files access screen first; if starting it throws, it falls
            // back to the general list of apps with that access. Both use 2296, so
            // onActivityResult handles either one.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 2296);
            }
            permitDialog.dismiss();
        });
        allow.setOnClickListener(v -> {

            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 2296);
            }
            permitDialog.dismiss();
        });
        // Deny only dismisses the dialog; no scan starts and action stays as it was.
        deny.setOnClickListener(v -> permitDialog.dismiss());
    }


    private void showAds() {
        linearads3 = findViewById(R.id.linearads3);

        // The ad row starts hidden here, and NativeAd.ShowAds is then given both it and the
        // placeholder frame.
        linearads3.setVisibility(View.GONE);


        frameLayout = findViewById(R.id.fl_adplaceholder1);
        NativeAd.ShowAds(this, frameLayout, linearads3);

    }

    private void exitdialog() {

        // Opens SpalshActivity and leaves this activity on the back stack.
        startActivity(new Intent(this, SpalshActivity.class));

    }

    public static void AdscreateTimer() {
        // Counts down 60 seconds with a tick each second. Each tick stores whole seconds left plus
        // one, so 59,400 ms left gives 59 + 1 = 60, and onFinish sets 0. Each call assigns a new
        // timer to the static field.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
                Log.e("Abc", "Time:-" + secondsRemaining);
            }

            @Override
            public void onFinish() {
                secondsRemaining = 0;
            }
        }.start();
    }
}
