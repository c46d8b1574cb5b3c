/*
 * Covers the start screen, the SelectFilesToScan home screen with its contact and about screens,
 * and the all-files access check in front of each scan category. Launches are checked through
 * Robolectric's record of started intents rather than by running the target screens.
 * Device.allFilesAccess is set before the home screen is built or a settings result arrives. The
 * MyPref preferences carry the chosen type and the rating counter from home to the scan screens.
 */
package com.ValneLia.DuplicateFilesFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ValneLia.DuplicateFilesFinder.contactus.Choose_Bussiness_support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start screen, home screen, its extras and the storage access before a scan.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String started(Activity activity) {
        // Each call consumes one recorded intent, so consecutive calls check consecutive launches.
        // Null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static SelectFilesToScan home() {
        // Access is granted before setup so that category taps go straight to their scan screen.
        Device.allFilesAccess(true);
        return Robolectric.setupActivity(SelectFilesToScan.class);
    }

    @Test
    public void startOpensHomeAndBackGoesToStartThenLeaves() {
        SpalshActivity start = Robolectric.setupActivity(SpalshActivity.class);
        start.findViewById(R.id.start).performClick();
        assertEquals(SelectFilesToScan.class.getName(), started(start));

        SelectFilesToScan home = home();
        // Back on home reopens the start screen and leaves home open, while back on start finishes
        // it.
        home.onBackPressed();
        assertEquals(SpalshActivity.class.getName(), started(home));
        assertFalse(home.isFinishing());

        start.onBackPressed();
        assertTrue(start.isFinishing());
    }

    @Test
    public void homeExtrasOpenTheirScreensAndTheAdPlaceStaysHidden() throws Exception {
        SelectFilesToScan home = home();
        Device.waitFor(() -> true);
        assertEquals(View.GONE, home.findViewById(R.id.linearads3).getVisibility());
        home.findViewById(R.id.contact_us).performClick();
        assertEquals(Choose_Bussiness_support.class.getName(), started(home));
        home.findViewById(R.id.AboutUs).performClick();
        assertEquals(AboutUs.class.getName(), started(home));
    }

    @Test
    public void contactHandsTheMessageToAnEmailApp() {
        Choose_Bussiness_support contact = Robolectric.setupActivity(Choose_Bussiness_support.class);
        ((TextView) contact.findViewById(R.id.message)).setText("Hello");
        // The typed message goes into a mailto SENDTO intent with a fixed subject.
        contact.findViewById(R.id.send).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("Duplicate Files Finder", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutUs about = Robolectric.setupActivity(AboutUs.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void categoriesWithAccessStoreTheirTypeAndOpenTheirScreen() {
        SelectFilesToScan home = home();
        int[] ids = {R.id.linearImages, R.id.linearVideo, R.id.linearAudio, R.id.linearFiles, R.id.linearAll};
        // Images, video, audio and files store types 1 to 4 and open SingleTypeFileActivity, while
        // the all category stores 0 and opens Scan_clas.
        int[] types = {1, 2, 3, 4, 0};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(types[i], home.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("type", -1));
            assertEquals((i < 4 ? SingleTypeFileActivity.class : Scan_clas.class).getName(), started(home));
        }
        // Each tap moves the rating counter on, up to 2.
        assertEquals(2, home.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("key", 0));
    }

    @Test
    public void withoutAccessAllowOpensTheSettingsAndAGrantGoesOn() {
        // Without access, a category tap shows the permission dialog and launches nothing.
        Device.allFilesAccess(false);
        SelectFilesToScan home = Robolectric.setupActivity(SelectFilesToScan.class);
        home.findViewById(R.id.linearVideo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(started(home));

        // Allow closes the dialog and asks for a result from the all-files access settings for
        // this package.
        dialog.findViewById(R.id.AllowLayout).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:com.ValneLia.DuplicateFilesFinder", settings.getDataString());

        // Access is granted before the result arrives, so the video type stored by the tap, 2,
        // opens its scan screen.
        Device.allFilesAccess(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(SingleTypeFileActivity.class.getName(), started(home));
        assertEquals(2, home.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("type", -1));
    }

    @Test
    public void withoutAccessTheButtonAsksForAllAndDenyCloses() {
        Device.allFilesAccess(false);
        SelectFilesToScan home = Robolectric.setupActivity(SelectFilesToScan.class);
        home.findViewById(R.id.linearAll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Deny only closes the dialog and requests no settings screen.
        dialog.findViewById(R.id.DenyLayout).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        home.findViewById(R.id.linearAll).performClick();
        // permissionButton requests the same settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.permissionButton).performClick();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        // Earlier launches are cleared so that started sees only what the result opens. A result
        // while access is still refused opens nothing, and the same result after a grant opens
        // Scan_clas for the all category.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertNull("still refused: nothing opens", started(home));
        Device.allFilesAccess(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Scan_clas.class.getName(), started(home));
    }
}
