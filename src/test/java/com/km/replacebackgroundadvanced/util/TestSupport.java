/*
 * Shared helpers for the Robolectric job tests: control over how AsyncTasks run, driving the
 * paused main looper, writing and reading test pictures, and sending touch sequences.
 * runTasksInline and runTasksOnThreads swap the executor that AsyncTask uses; the threaded one
 * records each thread, so join and idleUntilEnded can wait on them. A swap lasts until the next
 * call, so tests switch back to inline after the step they want threaded. photo, halves and write
 * build two-colour pictures whose pixels the tests then check.
 */
package com.km.replacebackgroundadvanced.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Photos, touches and task running shared by the job tests.
 */
public class TestSupport {

    /** Runs AsyncTasks in place, so idle() reaches their onPostExecute. */
    public static void runTasksInline() {
        // Stays in force until the next override, which is why callers that switch to threads
        // switch back afterwards.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Runs each AsyncTask on a thread of its own, which is added to the list returned. */
    public static List<Thread> runTasksOnThreads() {
        // Filled as tasks are started, after this method has returned, so callers read it once the
        // task has been triggered.
        final List<Thread> threads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                Thread thread = new Thread(task);
                threads.add(thread);
                thread.start();
            }
        });
        return threads;
    }

    /** Runs the main looper until every thread in the list has ended and what they posted ran. */
    public static void idleUntilEnded(List<Thread> threads) throws InterruptedException {
        // An index loop rather than for-each, because idling can start more tasks that add to the
        // list while it is being walked.
        for (int i = 0; i < threads.size(); i++) {
            while (threads.get(i).isAlive()) {
                // Idling between short joins lets a task that waits on main-thread work finish
                // instead of stalling.
                idle();
                threads.get(i).join(10);
            }
        }
        // Runs what the last thread posted just before it ended.
        idle();
    }

    /** Waits up to millis for each thread in the list to end, without running the main looper. */
    public static void join(List<Thread> threads, long millis) throws InterruptedException {
        for (Thread thread : threads) {
            // Returns after millis even if the thread is still alive, without failing; with n
            // threads the total wait can reach n times millis.
            thread.join(millis);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A width x height photo, its left half red and its right half blue, in the pictures folder. */
    public static File photo(String name, int width, int height, Bitmap.CompressFormat format) throws IOException {
        // The public pictures folder, created if missing; GalleryTabActivity lists this same
        // folder.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return write(new File(folder, name), halves(width, height, Color.RED, Color.BLUE), format);
    }

    public static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the whole bitmap with the right colour, then paints only the clipped left half;
        // e.g. width 200 gives columns 0 to 99 in the left colour and 100 to 199 in the right, and
        // an odd width of 61 gives 30 left columns.
        canvas.drawColor(right);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        return bitmap;
    }

    public static File write(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100; PNG is lossless and ignores the quality value.
        bitmap.compress(format, 100, out);
        out.close();
        return file;
    }

    public static Bitmap read(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** One finger put down on the first point, moved through the others and lifted on the last. */
    public static void drag(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        // The index of the last x, so at least one x,y pair is required.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times rise with the index, so each event comes after the one before.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0));
        }
        // The up lands on the last point; e.g. (1,2,3,4,5,6) gives a down at (1,2) at t+0, moves
        // to (3,4) at t+2 and (5,6) at t+4, and an up at (5,6) at t+6. A single pair gives a down
        // and an up, which is a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    public static File[] files(String folder) {
        File[] files = new File(folder).listFiles();
        // listFiles gives null for a missing folder or one that is not a directory; that case
        // becomes an empty array.
        return files == null ? new File[0] : files;
    }

    public static void empty(String folder) {
        for (File file : files(folder)) {
            // Deletes only the files directly inside; delete fails on a subfolder that is not
            // empty.
            file.delete();
        }
    }
}
