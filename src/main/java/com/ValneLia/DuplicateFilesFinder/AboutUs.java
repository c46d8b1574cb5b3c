/*
 * Sets the about screen's version line to "Version " plus the versionName that the package manager
 * reports for this app.
 */
package com.ValneLia.DuplicateFilesFinder;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutUs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView version = findViewById(R.id.version);
        try {
            version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, only the stack trace is printed and the line keeps its layout
            // text.
            e.printStackTrace();
        }
    }
}
