/*
 * Drives SingleTypeFileActivity under Robolectric. Each test writes files into device storage,
 * stores the scan type and rating counter in the MyPref preferences, starts the activity and polls
 * until scanState reaches 2. It then checks the groups in the static listDataChild map and what
 * the screen shows. Groups are compared as sets of path sets, so the order of groups and of their
 * members never matters. Delete, move and copy end in a rescan, which is detected by the list
 * adapter being replaced. The choose and pickFolder helpers tap through the selection and folder
 * dialogs as a user would.
 */
package com.ValneLia.DuplicateFilesFinder;

import static com.ValneLia.DuplicateFilesFinder.Device.storage;
import static com.ValneLia.DuplicateFilesFinder.Device.waitFor;
import static com.ValneLia.DuplicateFilesFinder.Device.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionAll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Scanning one type in SingleTypeFileActivity, and what the screen then does with the groups.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleTypeFileActivityTest {

    @Before
    public void access() {
        // Runs before each test, so every scan below starts with all-files access granted.
        Device.allFilesAccess(true);
    }

    private static SingleTypeFileActivity scan(int type, int rate) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both values are committed before setupActivity, so they are already stored when the
        // activity is created. In these tests type 1 to 4 yield the picture, video, audio and
        // document groups, and key is the rating counter that backAfterTheScanRatesOrCloses sets
        // to 2.
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("type", type).putInt("key", rate).commit();
        SingleTypeFileActivity activity = Robolectric.setupActivity(SingleTypeFileActivity.class);
        // setupActivity returns before the scan is over, and the tests treat scanState 2 as
        // finished.
        waitFor(() -> activity.scanState == 2);
        return activity;
    }

    private static Set<Set<String>> groups() {
        Set<Set<String>> groups = new HashSet<>();
        // listDataChild is static, so it reflects the most recent scan and is read right after
        // scan. Turning each list into a set drops member order.
        for (List<String> group : SingleTypeFileActivity.listDataChild.values()) {
            groups.add(new HashSet<>(group));
        }
        return groups;
    }

    private static Set<String> set(String... paths) {
        return new HashSet<>(Arrays.asList(paths));
    }

    private static String message() {
        // Reads the AlertDialog shown last, so it must be called right after the click that should
        // open that dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for the rescan that follows a delete, move or copy. */
    private static void waitForRescan(SingleTypeFileActivity activity) throws Exception {
        // The adapter reference is captured before waiting and compared by identity, because each
        // rescan installs a new listAdapter.
        Object before = activity.listAdapter;
        waitFor(() -> activity.listAdapter != before);
    }

    @Test
    public void eachTypeListsItsOwnGroupsExpanded() throws Exception {
        // a.jpg and a.png hold the same content under different folders and extensions, so they
        // are expected to group together. c.jpg differs and must stay out of every group.
        String jpg = write("DCIM/a.jpg", "picture"), png = write("Pictures/b/a.png", "picture");
        write("DCIM/c.jpg", "another picture");
        String mp4 = write("Movies/v.mp4", "film"), mkv = write("Download/v.mkv", "film");
        String mp3 = write("Music/s.mp3", "song"), wav = write("Music/old/s.wav", "song");
        String pdf = write("Docs/d.pdf", "text"), txt = write("Docs/d.txt", "text");
        // picture.txt matches the two images in content but is a document, and no group contains
        // it. The types are therefore never compared across each other.
        write("Docs/picture.txt", "picture");
        // The link points to a file that does not exist, and the expected groups leave it out, so
        // the scan has to pass over it without failing.
        Files.createSymbolicLink(storage("DCIM/unreadable.jpg").toPath(), storage("DCIM/gone.jpg").toPath());
        List<Set<Set<String>>> expected = Arrays.asList(oneGroup(set(jpg, png)), oneGroup(set(mp4, mkv)), oneGroup(set(mp3, wav)), oneGroup(set(pdf, txt)));

        // Each pass starts a fresh activity for one type and compares against index type - 1 of
        // expected.
        for (int type = 1; type <= 4; type++) {
            SingleTypeFileActivity activity = scan(type, 0);
            assertEquals(expected.get(type - 1), groups());
            // When the scan ends with groups, ll1 is shown, the llscan progress area is hidden and
            // optionImg appears.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll1).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.llscan).getVisibility());
            assertEquals(View.VISIBLE, activity.optionImg.getVisibility());
            assertEquals(1, activity.listAdapter.getGroupCount());
            // The single group is already expanded, with no tap needed.
            assertTrue(activity.expListView.isGroupExpanded(0));
        }
    }

    @Test
    public void eachTypeShowsItsOwnEmptyViewAndNothingToDo() throws Exception {
        // A lone document has no match, so every type, documents included, ends with no groups.
        write("Docs/alone.pdf", "text");
        int[] empty = {R.id.tvNoImage, R.id.tvNoVideo, R.id.tvNoAudio, R.id.tvNoFile};
        for (int type = 1; type <= 4; type++) {
            SingleTypeFileActivity activity = scan(type, 0);
            for (int i = 0; i < empty.length; i++) {
                // Only the empty text for the scanned type is visible: for example, type 1 shows
                // tvNoImage and type 4 shows tvNoFile.
                assertEquals(i == type - 1 ? View.VISIBLE : View.GONE, activity.findViewById(empty[i]).getVisibility());
            }
            assertEquals(View.GONE, activity.optionImg.getVisibility());
        }
        SingleTypeFileActivity activity = scan(4, 0);
        // With no groups, each of the four buttons answers with its own alert message.
        int[] buttons = {R.id.select, R.id.deleteImage, R.id.moveImage, R.id.copyImage};
        String[] messages = {"Nothing to select", "Nothing to delete", "Nothing to move", "Nothing to copy"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(messages[i], message());
        }
    }

    @Test
    public void selectionModesPointTheActionsAtTheirPaths() throws Exception {
        // Three equal files and two equal files give one group of three and one group of two.
        write("DCIM/a.jpg", "one");
        write("DCIM/b.jpg", "one");
        write("DCIM/c.jpg", "one");
        write("Pictures/d.jpg", "two");
        write("Pictures/e.jpg", "two");
        SingleTypeFileActivity activity = scan(1, 0);
        List<String> originals = new ArrayList<>(), duplicates = new ArrayList<>();
        // The first member of each group counts as the original and the rest as duplicates: with 3
        // + 2 files that is 2 originals and 3 duplicates.
        for (List<String> group : SingleTypeFileActivity.listDataChild.values()) {
            originals.add(group.get(0));
            duplicates.addAll(group.subList(1, group.size()));
        }
        // Before any choice, allPath already holds the duplicates.
        assertEquals(new HashSet<>(duplicates), new HashSet<>(activity.allPath));

        // Original mode replaces allPath with the first member of each group. That member's
        // checkbox is checked and disabled, while the next one is clear.
        choose(activity, R.id.radioSelectOriginal, R.id.OptionImg);
        assertEquals(new HashSet<>(originals), new HashSet<>(activity.allPath));
        CheckBox first = childCheckBox(activity, 0, 0), second = childCheckBox(activity, 0, 1);
        assertTrue(first.isChecked() && !first.isEnabled());
        assertFalse(second.isChecked());

        // Manual mode starts with nothing selected and enables the checkboxes. One click adds that
        // child's path and a second click on a freshly built row removes it again.
        choose(activity, R.id.radioSelectManually, R.id.select);
        assertTrue(activity.allPath.isEmpty());
        second = childCheckBox(activity, 0, 1);
        assertTrue(second.isEnabled());
        second.performClick();
        assertEquals(Arrays.asList(activity.listAdapter.getChild(0, 1)), activity.allPath);
        childCheckBox(activity, 0, 1).performClick();
        assertTrue(activity.allPath.isEmpty());
        // An empty manual selection gets the same refusal as having no groups at all.
        activity.findViewById(R.id.deleteImage).performClick();
        assertEquals("Nothing to delete", message());

        choose(activity, R.id.radioSelectDuplicate, R.id.select);
        // assertSame proves that duplicate mode makes allPath the very list held in
        // AdapterCheckboxMultiSelectionAll.pathsAllDuplicate.
        assertSame(AdapterCheckboxMultiSelectionAll.pathsAllDuplicate, activity.allPath);
        assertTrue(childCheckBox(activity, 0, 1).isChecked());
    }

    private static void choose(SingleTypeFileActivity activity, int radio, int opener) {
        // The dialog opens from either OptionImg or select. One radio button is ticked and done
        // must close the dialog.
        activity.findViewById(opener).performClick();
        Dialog dialog = activity.dialogSelectFiles;
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        dialog.findViewById(R.id.doneSelection).performClick();
        assertFalse(dialog.isShowing());
    }

    private static CheckBox childCheckBox(SingleTypeFileActivity activity, int group, int child) {
        // Builds the row with no recycled view, so the checkbox shows the adapter's current state.
        return activity.listAdapter.getChildView(group, child, false, null, activity.expListView).findViewById(R.id.check);
    }

    @Test
    public void deleteRemovesTheSelectionAndTheRescanDropsLoneFiles() throws Exception {
        // The index is built from the five written paths and is checked after the delete.
        Device.MediaIndex index = Device.MediaIndex.of(write("DCIM/a.jpg", "one"), write("DCIM/b.jpg", "one"),
                write("DCIM/c.jpg", "one"), write("Pictures/d.jpg", "two"), write("Pictures/e.jpg", "two"));
        SingleTypeFileActivity activity = scan(1, 0);
        choose(activity, R.id.radioSelectOriginal, R.id.OptionImg);
        // Original mode has selected the first member of each group, 2 paths in all.
        List<String> originals = new ArrayList<>(activity.allPath);
        Set<String> survivors = new HashSet<>();
        for (List<String> group : SingleTypeFileActivity.listDataChild.values()) {
            // Only the three-member group should remain a group, since its two other members still
            // match each other. The two-member group loses its original and leaves a lone file.
            if (group.size() == 3) {
                survivors.addAll(group.subList(1, 3));
            }
        }

        // Delete asks first, and only the positive button removes the files and starts the rescan.
        activity.findViewById(R.id.deleteImage).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRescan(activity);

        for (String path : originals) {
            assertFalse(new File(path).exists());
        }
        assertEquals(oneGroup(survivors), groups());
        // The two deleted originals leave 3 of the 5 indexed paths, and removeAll returning false
        // shows none of the deleted paths is still there.
        assertEquals(3, index.paths.size());
        assertFalse(index.paths.removeAll(originals));
        // Original mode outlives the rescan: allPath again holds the first member of the one
        // remaining group.
        assertEquals(set(activity.listAdapter.getChild(0, 0)), new HashSet<>(activity.allPath));
    }

    private static Set<Set<String>> oneGroup(Set<String> group) {
        Set<Set<String>> groups = new HashSet<>();
        groups.add(group);
        return groups;
    }

    /** In the open folder picker: Home, a folder, Up, the folder again, then Ok or Cancel. */
    private static void pickFolder(SingleTypeFileActivity activity, String name, boolean ok) {
        Dialog picker = activity.dialogF;
        assertTrue(picker.isShowing());
        // Home goes to the external storage root, where Up is disabled.
        String root = Environment.getExternalStorageDirectory().getPath();
        picker.findViewById(R.id.home).performClick();
        assertEquals(root, activity.textFolder.getText().toString());
        assertFalse(activity.buttonUp.isEnabled());
        openFolder(activity, name);
        assertEquals(root + "/" + name, activity.textFolder.getText().toString());
        // Up goes back from the folder to the root, and the folder is then opened again so that Ok
        // or Cancel acts on it.
        activity.buttonUp.performClick();
        assertEquals(root, activity.textFolder.getText().toString());
        openFolder(activity, name);
        picker.findViewById(ok ? R.id.done : R.id.cancel).performClick();
        assertFalse(picker.isShowing());
    }

    private static void openFolder(SingleTypeFileActivity activity, String name) {
        // Finds the folder by its full path in fileList, checks that its row shows the bare name,
        // and clicks that position as a tap would.
        int position = activity.fileList.indexOf(storage(name).getPath());
        View row = activity.fileExplorerAdapter.getView(position, null, activity.dialog_ListView);
        assertEquals(name, ((TextView) row).getText().toString());
        activity.dialog_ListView.performItemClick(row, position, position);
    }

    @Test
    public void moveTakesTheSelectionIntoThePickedFolderStampingEachClash() throws Exception {
        // Two pairs of equal files, all named a.jpg, and an unrelated Dest/a.jpg, so each moved
        // file clashes on its name inside Dest.
        write("DCIM/a.jpg", "one");
        write("Pictures/a.jpg", "one");
        write("Camera/a.jpg", "two");
        write("Download/a.jpg", "two");
        String taken = write("Dest/a.jpg", "other");
        SingleTypeFileActivity activity = scan(1, 0);
        // In the default duplicate mode, child 0 of each group stays put and the other two paths
        // are the ones moved.
        Set<String> originals = set(activity.listAdapter.getChild(0, 0), activity.listAdapter.getChild(1, 0));
        List<String> duplicates = new ArrayList<>(activity.allPath);

        activity.findViewById(R.id.moveImage).performClick();
        // Cancel leaves the files where they were.
        pickFolder(activity, "Dest", false);
        assertTrue(new File(duplicates.get(0)).exists());

        activity.findViewById(R.id.moveImage).performClick();
        pickFolder(activity, "Dest", true);
        waitForRescan(activity);

        Set<String> paths = new HashSet<>(originals);
        for (String duplicate : duplicates) {
            assertFalse(new File(duplicate).exists());
        }
        for (File moved : storage("Dest").listFiles()) {
            if (!moved.getPath().equals(taken)) {
                // A moved name must be a, two digits, two digits, at least three non-space
                // characters, two digits, a space and six digits before .jpg. The existing
                // Dest/a.jpg keeps its name and is skipped.
                assertTrue(moved.getName(), moved.getName().matches("a\\d\\d\\S{3,}\\d\\d \\d{6}\\.jpg"));
                paths.add(moved.getPath());
            }
        }
        // Two originals plus two moved files make 4 paths, and the rescan must find them again as
        // two pairs.
        assertEquals(4, paths.size());
        Set<String> grouped = new HashSet<>();
        for (Set<String> group : groups()) {
            assertEquals(2, group.size());
            grouped.addAll(group);
        }
        assertEquals(paths, grouped);
    }

    @Test
    public void copyPutsTheSelectionIntoThePickedFolderAndRescans() throws Exception {
        // Duplicate mode selects one of the two files, and copying it into the empty Dest adds a
        // third identical file with the same name.
        String first = write("DCIM/a.jpg", "one");
        String second = write("Pictures/a.jpg", "one");
        storage("Dest").mkdirs();
        SingleTypeFileActivity activity = scan(1, 0);

        activity.findViewById(R.id.copyImage).performClick();
        pickFolder(activity, "Dest", true);
        waitForRescan(activity);

        // All three files form one group, and its two non-original members are selected.
        assertEquals(oneGroup(set(first, second, storage("Dest/a.jpg").getPath())), groups());
        assertEquals(2, activity.allPath.size());
    }

    @Test
    public void longPressShowsTheFileInfo() throws Exception {
        write("DCIM/a.jpg", "one");
        write("Pictures/b.jpg", "one");
        SingleTypeFileActivity activity = scan(1, 0);
        ExpandableListView list = activity.expListView;
        // The long-click listener takes a flat position, so the packed position of group 0, child
        // 0 is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, flat, list.getItemIdAtPosition(flat)));

        Dialog info = activity.dialogItemInfo;
        File file = new File(activity.listAdapter.getChild(0, 0));
        assertEquals(file.getName(), text(info, R.id.fName));
        assertEquals("jpg", text(info, R.id.fType));
        assertEquals(file.getAbsolutePath(), text(info, R.id.fLocation));
        // The file holds the 3 bytes of "one", shown with two decimals and a Bytes unit.
        assertEquals("3.00 Bytes", text(info, R.id.fSize));
        // The expected date uses the same pattern in the host's default time zone.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy,HH:mm:ss").format(new Date(file.lastModified())),
                text(info, R.id.fLastModified));
        info.findViewById(R.id.linearDismiss).performClick();
        assertFalse(info.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void helpShareAndScanAgain() throws Exception {
        SingleTypeFileActivity activity = scan(1, 0);
        // Help opens a dialog that its dismiss view closes.
        activity.findViewById(R.id.Help).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertNotNull(hint.findViewById(R.id.dismiss));
        hint.findViewById(R.id.dismiss).performClick();
        assertFalse(hint.isShowing());

        // Share goes through a chooser, and the text of the inner send intent ends with applink.
        shadowOf(activity).clickMenuItem(R.id.shareApp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.applink));

        // Storage is empty at first, so there are no groups. Files written afterwards appear only
        // after scanning again, which shows llscan until scanState returns to 2.
        assertEquals(0, activity.listAdapter.getGroupCount());
        write("DCIM/a.jpg", "one");
        write("DCIM/b.jpg", "one");
        activity.findViewById(R.id.btnscanAgain).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llscan).getVisibility());
        waitFor(() -> activity.scanState == 2);
        assertEquals(1, activity.listAdapter.getGroupCount());
    }

    @Test
    public void backWhileScanningAsksToStopOrResume() throws Exception {
        // Only the type is stored, and the activity is only created, so the scan is still running
        // when back is pressed.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("type", 1).commit();
        write("DCIM/a.jpg", "one");
        write("DCIM/b.jpg", "one");
        // The latch holds background work until countDown, which keeps the scan from finishing
        // early.
        CountDownLatch hold = Device.holdBackgroundTasks();
        try {
            SingleTypeFileActivity activity = Robolectric.buildActivity(SingleTypeFileActivity.class).create().get();
            activity.onBackPressed();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Do you want to stop this Scanning", shadowOf(ask).getMessage().toString());
            // Negative keeps scanning and leaves the activity open.
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(() -> !ask.isShowing());
            assertFalse(activity.isFinishing());

            activity.onBackPressed();
            // Positive stops the scan and finishes the activity. Once the held work is released,
            // scanState still reaches 2, but the progress stays below 100 and no group is
            // recorded.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);
            hold.countDown();
            waitFor(() -> activity.scanState == 2);
            assertTrue("the timed progress stops", activity.status < 100);
            assertTrue("hashing stops", SingleTypeFileActivity.listDataChild.isEmpty());
        } finally {
            // A second countDown has no effect on a latch that is already at zero, and it releases
            // the held work if an assertion fails.
            hold.countDown();
        }
    }

    @Test
    public void backAfterTheScanRatesOrCloses() throws Exception {
        // A rating counter of 2 makes back show the rating dialog instead of closing.
        SingleTypeFileActivity activity = scan(1, 2);
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Tapping the stars closes the dialog, after which rateCount reaches 2 and key1 in MyPref1
        // is 0.
        rate.findViewById(R.id.StarLinear).performClick();
        assertFalse(rate.isShowing());
        waitFor(() -> activity.rateCount == 2);
        assertEquals(0, activity.getSharedPreferences("MyPref1", Context.MODE_PRIVATE).getInt("key1", -1));

        activity.onBackPressed();
        // breason sets the counter to 3 and keeps the screen open.
        ShadowDialog.getLatestDialog().findViewById(R.id.breason).performClick();
        assertEquals(3, activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("key", 0));
        assertFalse(activity.isFinishing());

        SingleTypeFileActivity later = scan(1, 2);
        later.onBackPressed();
        // In a fresh scan, bawesome and then blater on the next back reset the counter to 0 and
        // close the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bawesome).performClick();
        waitFor(() -> later.rateCount == 2);
        later.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.blater).performClick();
        assertEquals(0, later.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("key", -1));
        assertTrue(later.isFinishing());

        SingleTypeFileActivity noRating = scan(1, 0);
        // With the counter at 0, the ad area stays hidden and back closes at once.
        assertEquals(View.GONE, noRating.findViewById(R.id.adView1).getVisibility());
        noRating.onBackPressed();
        assertTrue("no interstitial loads, so back closes the screen", noRating.isFinishing());
    }
}
