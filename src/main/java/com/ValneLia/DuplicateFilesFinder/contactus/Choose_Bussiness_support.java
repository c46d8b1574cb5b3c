/*
 * Builds a mailto send intent from the typed message each time Send is tapped, and shows a short
 * toast when no app can take it.
 */
package com.ValneLia.DuplicateFilesFinder.contactus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.ValneLia.DuplicateFilesFinder.R;

/**
 * Contact screen: Send hands the message to an email app, with the app's name as the subject.
 */
public class Choose_Bussiness_support extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bussiness_support);
        EditText message = findViewById(R.id.message);

        findViewById(R.id.send).setOnClickListener(v -> {
            // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps and leaves the
            // recipient empty for the user to fill in.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
            try {
                // startActivity throws ActivityNotFoundException when nothing resolves the intent;
                // catching it keeps this screen open.
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
