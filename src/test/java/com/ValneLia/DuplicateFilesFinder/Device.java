package com.ValneLia.DuplicateFilesFinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The test device: its external storage, the all-files access to it, and the wait for the
 * screens' background scans.
 */
public final class Device {

    private Device() {
    }

    /** Gives the device its external storage, with all-files access granted or refused. */
    public static void allFilesAccess(boolean granted) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                Process.myUid(), context.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Writes text to a file under external storage, making its folders, and returns its path. */
    public static String write(String relativePath, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    public static File storage(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Keeps AsyncTasks from starting until the returned latch is counted down. */
    public static CountDownLatch holdBackgroundTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException ignored) {
            }
        });
        return latch;
    }

    /** The device's media index, as far as the app uses it: a row per file path, which delete removes. */
    public static class MediaIndex extends ContentProvider {
        public final Set<String> paths = new HashSet<>();

        /** Installs the index with a row for each given path. */
        public static MediaIndex of(String... paths) {
            MediaIndex index = Robolectric.setupContentProvider(MediaIndex.class, "media");
            index.paths.addAll(java.util.Arrays.asList(paths));
            return index;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return paths.remove(selectionArgs[0]) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
