/*
 * Drives Scan_clas and MainActivity under Robolectric against a shadowed external storage, which
 * storageWithDuplicates fills before each test. Scans run as AsyncTasks, so each test acts and
 * then polls with waitFor, which idles the main looper until a page has a list adapter, or a new
 * one after an action. Two tests block the AsyncTask queue with a latch so they can see screens
 * before a scan ends. They release it in finally, because a latch left closed would stall every
 * later AsyncTask.
 */
package com.ValneLia.DuplicateFilesFinder.DuplicateFileFragments;

import static com.ValneLia.DuplicateFilesFinder.Device.storage;
import static com.ValneLia.DuplicateFilesFinder.Device.waitFor;
import static com.ValneLia.DuplicateFilesFinder.Device.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ValneLia.DuplicateFilesFinder.Device;
import com.ValneLia.DuplicateFilesFinder.MainActivity;
import com.ValneLia.DuplicateFilesFinder.R;
import com.ValneLia.DuplicateFilesFinder.Scan_clas;
import com.ValneLia.DuplicateFilesFinder.adapter.AdapterCheckboxMultiSelectionVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Scanning everything: Scan_clas, then MainActivity's four pages and what each does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanAllTest {
    /**
     * These are the paths that Device.write returns, set again before each test. Only the files
     * expected in some group are kept.
     */
    private String jpg1, jpg2, mp4a, mp4b, pdf, txt;

    @Before
    public void storageWithDuplicates() throws Exception {
        Device.allFilesAccess(true);
        // Contents set the groups: "picture" is shared by both jpgs and Docs/picture.txt, "film"
        // by the two mp4s and "text" by the pdf and txt. The mp3's "song" has no match, so the
        // Audio page stays empty.
        jpg1 = write("DCIM/a.jpg", "picture");
        jpg2 = write("Pictures/b.jpg", "picture");
        mp4a = write("Movies/v.mp4", "film");
        mp4b = write("Download/v.mp4", "film");
        write("Music/s.mp3", "song");
        pdf = write("Docs/d.pdf", "text");
        txt = write("Docs/d.txt", "text");
        // This txt has the jpgs' bytes but must join neither the Image group nor the Files group.
        write("Docs/picture.txt", "picture");
    }

    private static Set<String> set(String... paths) {
        return new HashSet<>(Arrays.asList(paths));
    }

    /** The page's fragment once its scan has listed its groups. */
    private static Fragment page(MainActivity activity, int position) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        // FragmentPagerAdapter tags each page's fragment with the pager's view id and the
        // position; position 1, for example, becomes "android:switcher:<id>:1".
        String tag = "android:switcher:" + R.id.viewPager + ":" + position;
        waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // A page's view exists before its scan ends, so a page counts as ready only once the
            // list has an adapter.
            return fragment != null && fragment.getView() != null && list(fragment).getExpandableListAdapter() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static ExpandableListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.lvExp);
    }

    /**
     * Sets of sets make the comparison ignore the order of the groups and of the paths inside each
     * group.
     */
    private static Set<Set<String>> groups(Fragment fragment) {
        ExpandableListAdapter adapter = list(fragment).getExpandableListAdapter();
        Set<Set<String>> groups = new HashSet<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            Set<String> group = new HashSet<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                group.add((String) adapter.getChild(g, c));
            }
            groups.add(group);
        }
        return groups;
    }

    private static void waitForRescan(Fragment fragment) throws Exception {
        // Relies on the page setting a new adapter after an action; waiting for an instance other
        // than the current one separates the rescan from the earlier list.
        ExpandableListAdapter before = list(fragment).getExpandableListAdapter();
        waitFor(() -> list(fragment).getExpandableListAdapter() != before);
    }

    @Test
    public void scanClasShowsItsProgressThenOpensTheFourPages() throws Exception {
        Scan_clas scan = Robolectric.setupActivity(Scan_clas.class);
        // Scan_clas finishes itself once its scan has ended and it has started MainActivity.
        waitFor(scan::isFinishing);
        assertEquals(100, ((ProgressBar) scan.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", ((TextView) scan.findViewById(R.id.value123)).getText().toString());
        // There are three groups because three contents have more than one file: "picture", "film"
        // and "text".
        assertEquals(3, Scan_clas.listDataChild.size());
        // The default passed here is true, so this passes only if the scan wrote false under
        // "menu".
        assertFalse(scan.getSharedPreferences("menupref", 0).getBoolean("menu", true));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Image", "Video", "Audio", "Files"), titles);
    }

    @Test
    public void eachPageListsOnlyItsOwnTypeOrItsEmptyView() throws Exception {
        // These are dangling links whose targets never exist, so no page may list them.
        Files.createSymbolicLink(storage("DCIM/unreadable.jpg").toPath(), storage("DCIM/gone.jpg").toPath());
        Files.createSymbolicLink(storage("Movies/unreadable.mp4").toPath(), storage("Movies/gone.mp4").toPath());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        List<Set<Set<String>>> expected = Arrays.asList(new HashSet<>(Arrays.asList(set(jpg1, jpg2))),
                new HashSet<>(Arrays.asList(set(mp4a, mp4b))), new HashSet<>(), new HashSet<>(Arrays.asList(set(pdf, txt))));
        for (int i = 0; i < 4; i++) {
            Fragment fragment = page(main, i);
            assertEquals(expected.get(i), groups(fragment));
            boolean empty = expected.get(i).isEmpty();
            assertEquals(empty ? View.VISIBLE : View.GONE, fragment.getView().findViewById(R.id.tvNoFile).getVisibility());
            assertEquals(empty ? View.GONE : View.VISIBLE, fragment.getView().findViewById(R.id.OptionImg).getVisibility());
            // A non-empty page opens with its first group expanded.
            assertTrue(empty || list(fragment).isGroupExpanded(0));
        }
    }

    @Test
    public void selectionModesInATab() throws Exception {
        DuplicateVideoFragment video = (DuplicateVideoFragment) page(Robolectric.setupActivity(MainActivity.class), 1);
        // Before any mode is chosen, the tab's selection is the adapter's own duplicates list
        // object.
        assertSame(AdapterCheckboxMultiSelectionVideo.pathsAllDuplicate, DuplicateVideoFragment.allPath);
        // The video page has one group of two. Original expects its first path, Duplicate its
        // second, and Manually an empty list, marked here by null.
        String[] expected = {(String) video.listAdapter.getChild(0, 0), null, (String) video.listAdapter.getChild(0, 1)};
        int[] radios = {R.id.radioSelectOriginal, R.id.radioSelectManually, R.id.radioSelectDuplicate};
        for (int i = 0; i < radios.length; i++) {
            // The first round opens the mode dialog from OptionImg and the later rounds from
            // select, so both ways in are used.
            video.getView().findViewById(i == 0 ? R.id.OptionImg : R.id.select).performClick();
            ((RadioButton) video.dialogSelectFiles.findViewById(radios[i])).setChecked(true);
            video.dialogSelectFiles.findViewById(R.id.doneSelection).performClick();
            assertFalse(video.dialogSelectFiles.isShowing());
            assertEquals(expected[i] == null ? Arrays.asList() : Arrays.asList(expected[i]), DuplicateVideoFragment.allPath);
        }
    }

    @Test
    public void deleteInATabRemovesTheSelectionAndSwitchesPage() throws Exception {
        // The index is installed under the media authority with both jpgs, so the test can see the
        // delete reach the index as well as the disk.
        Device.MediaIndex index = Device.MediaIndex.of(jpg1, jpg2);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment image = page(main, 0);
        // allPath holds the default duplicate selection, whose single entry is the jpg that Delete
        // should remove.
        String duplicate = DuplicateImageFragment.allPath.get(0);
        image.getView().findViewById(R.id.deleteImage).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRescan(image);

        assertFalse(new File(duplicate).exists());
        assertFalse(index.paths.contains(duplicate));
        assertEquals(1, index.paths.size());
        // With one jpg left there is no Image group, and the pager has moved to page 1, as the
        // Image page sent back.
        assertTrue(groups(image).isEmpty());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** In the tab's open folder picker: a tap on the folder, then Ok. */
    private static void pickFolder(MainActivity main, String name) {
        // The tab shows its folder picker under the tag "dialog".
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView folders = picker.getView().findViewById(R.id.dialoglist);
        // The picker opens at the storage root, where Up is disabled.
        assertFalse(picker.getView().findViewById(R.id.up).isEnabled());
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View row = folders.getAdapter().getView(i, null, folders);
            // Rows show only folder names, so the match is by name and not by full path.
            if (((TextView) row).getText().toString().equals(name)) {
                folders.performItemClick(row, i, i);
            }
        }
        assertEquals(storage(name).getPath(), ((TextView) picker.getView().findViewById(R.id.folder)).getText().toString());
        picker.getView().findViewById(R.id.done).performClick();
    }

    @Test
    public void moveInEachTabTakesTheSelectionIntoThePickedFolderStampingEachClash() throws Exception {
        String[] types = {"jpg", "mp4", "mp3", "pdf"};
        for (String type : types) {
            // For each type there are two pairs whose files are all named r, plus an r with other
            // bytes already in Dest, so both selected r files clash with that name.
            write("One/r." + type, "x");
            write("Two/r." + type, "x");
            write("Three/r." + type, "y");
            write("Four/r." + type, "y");
            write("Dest/r." + type, "z");
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (int i = 0; i < types.length; i++) {
            Fragment fragment = page(main, i);
            ExpandableListAdapter adapter = list(fragment).getExpandableListAdapter();
            List<String> selected = new ArrayList<>();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                // Starting from child 1 matches the tab's default selection, which is every path
                // except each group's first.
                for (int c = 1; c < adapter.getChildrenCount(g); c++) {
                    selected.add((String) adapter.getChild(g, c));
                }
            }
            // Dest keeps files from earlier rounds, so only names that are new in this round count
            // as moved.
            Set<String> before = set(storage("Dest").list());
            fragment.getView().findViewById(R.id.moveImage).performClick();
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
            pickFolder(main, "Dest");
            waitForRescan(fragment);

            for (String path : selected) {
                assertFalse(new File(path).exists());
            }
            Set<String> moved = new HashSet<>();
            for (String name : storage("Dest").list()) {
                if (!before.contains(name)) {
                    moved.add(storage("Dest/" + name).getPath());
                }
            }
            // One new name per selected file shows that no move overwrote another. For jpg, the
            // selection holds a.jpg or b.jpg and two r.jpg files, so Dest gains three names.
            assertEquals(types[i], selected.size(), moved.size());
            Set<String> grouped = new HashSet<>();
            for (Set<String> group : groups(fragment)) {
                grouped.addAll(group);
            }
            // Each moved file still matches its group's kept path, so the rescan lists it again.
            assertTrue(grouped.containsAll(moved));
        }
    }

    @Test
    public void copyInATabPutsTheSelectionIntoThePickedFolder() throws Exception {
        storage("Dest").mkdirs();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment video = page(main, 1);
        video.getView().findViewById(R.id.copyImage).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        pickFolder(main, "Dest");
        waitForRescan(video);

        // Copy keeps both originals and adds Dest/v.mp4 to their group; the name is kept because
        // Dest had no clash.
        assertEquals(new HashSet<>(Arrays.asList(set(mp4a, mp4b, storage("Dest/v.mp4").getPath()))), groups(video));
    }

    @Test
    public void longPressInATabShowsTheFileInfo() throws Exception {
        DuplicateFilesFragment files = (DuplicateFilesFragment) page(Robolectric.setupActivity(MainActivity.class), 3);
        ExpandableListView list = list(files);
        // Converts group 0, child 1 into the flat position that the long-click listener receives.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, flat, list.getItemIdAtPosition(flat)));
        File file = new File((String) files.listAdapter.getChild(0, 1));
        assertEquals(file.getName(), ((TextView) files.dialogItemInfo.findViewById(R.id.fName)).getText().toString());
        // The type is the name after its first two characters; for "d.pdf" that is "pdf".
        assertEquals(file.getName().substring(2), ((TextView) files.dialogItemInfo.findViewById(R.id.fType)).getText().toString());
        assertEquals(file.getPath(), ((TextView) files.dialogItemInfo.findViewById(R.id.fLocation)).getText().toString());
        // The file holds "text", which is four bytes, shown with two decimals.
        assertEquals("4.00 Bytes", ((TextView) files.dialogItemInfo.findViewById(R.id.fSize)).getText().toString());
    }

    @Test
    public void beforeItsFirstScanEndsATabHasNothingToActOnAndCanBeLeft() throws Exception {
        // AsyncTask.execute uses a serial executor, so the blocking task queued here keeps every
        // later scan from starting.
        CountDownLatch hold = Device.holdBackgroundTasks();
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            FragmentManager fragments = controller.get().getSupportFragmentManager();
            ViewPager pager = controller.get().findViewById(R.id.viewPager);
            // The pager also creates the neighbouring page, so showing pages 0 and 3 gives all
            // four pages fragments.
            for (int position : new int[]{0, 3}) {
                pager.setCurrentItem(position);
                String tag = "android:switcher:" + R.id.viewPager + ":" + position;
                waitFor(() -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null);
            }
            assertEquals(4, fragments.getFragments().size());
            // Closes whatever dialogs the pages opened while their scans wait.
            for (Dialog wait : ShadowDialog.getShownDialogs()) {
                wait.cancel();
            }
            View files = fragments.findFragmentByTag("android:switcher:" + R.id.viewPager + ":3").getView();
            int[] buttons = {R.id.select, R.id.deleteImage, R.id.moveImage, R.id.copyImage};
            String[] messages = {"Nothing to select", "Nothing to delete", "Nothing to move", "Nothing to copy"};
            // With no groups yet, each action only reports that there is nothing to act on.
            for (int i = 0; i < buttons.length; i++) {
                files.findViewById(buttons[i]).performClick();
                assertEquals(messages[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }

            // The activity is destroyed while its scans are still queued.
            controller.pause().stop().destroy();
            CountDownLatch scansDone = new CountDownLatch(1);
            // This marker is queued behind the held scans on the serial executor, so it runs only
            // after they have all ended.
            AsyncTask.execute(scansDone::countDown);
            hold.countDown();
            waitFor(() -> scansDone.getCount() == 0);
            // Runs the results that the ended scans posted to the main thread for fragments
            // already destroyed; the test passes if nothing throws.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Releases the latch again in case an assertion failed, so later tests' AsyncTasks are
            // not stuck behind it.
            hold.countDown();
        }
    }

    @Test
    public void stopOnScanClasFinishesWithoutTheResults() throws Exception {
        CountDownLatch hold = Device.holdBackgroundTasks();
        try {
            Scan_clas scan = Robolectric.buildActivity(Scan_clas.class).create().get();
            // Back asks for confirmation before the scan stops.
            scan.onBackPressed();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Do you want to stop this Scanning", shadowOf(ask).getMessage().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(scan::isFinishing);
            hold.countDown();
            // The "menu" preference appearing marks the end of the released scan, as in the first
            // test.
            waitFor(() -> scan.getSharedPreferences("menupref", 0).contains("menu"));
            // Because the scan was stopped, its end must not start MainActivity.
            assertNull(shadowOf(scan).getNextStartedActivity());
        } finally {
            hold.countDown();
        }
    }
}
