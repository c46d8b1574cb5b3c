package com.ValneLia.DuplicateFilesFinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app under Robolectric, the host here: launches the launcher activity on a device
 * with external storage and prints the texts its screen shows. Run it with
 * mvn -B test -Dtest=RunApp; the usual test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void launch() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        Activity launcher = Robolectric.setupActivity(SpalshActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen of " + launcher.getClass().getSimpleName() + ":");
        print(launcher.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
