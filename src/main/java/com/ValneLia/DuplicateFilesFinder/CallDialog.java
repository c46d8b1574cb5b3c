package com.ValneLia.DuplicateFilesFinder;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message in a dialog, such as "Nothing to delete", with a button that closes it.
 */
public class CallDialog {

    /**
     * button is the closing button's label; an empty one reads "OK".
     */
    public static void showDialog(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button.isEmpty() ? "OK" : button, null)
                .show();
    }
}
