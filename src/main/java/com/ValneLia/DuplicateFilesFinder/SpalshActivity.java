package com.ValneLia.DuplicateFilesFinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: the app's name and a Start button that opens SelectFilesToScan. SelectFilesToScan
 * starts this screen again when back is pressed there, so back here leaves the app.
 */
public class SpalshActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        findViewById(R.id.start).setOnClickListener(v -> startActivity(new Intent(this, SelectFilesToScan.class)));
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
