/*
 * Robolectric tests for the saved-creations grid. PNG files named by a date-time stamp under the
 * image_path prefix are listed newest first, with titles built from the stamp. Tapping an item
 * opens the display screen on that file, and an empty folder closes the screen.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    @Before
    public void setUp() {
        // Set before any screen is built; open() then calls idle, so the grid has finished loading
        // before the assertions run.
        TestSupport.runTasksInline();
    }

    private File creation(String stamp, long modified) throws Exception {
        String prefix = Environment.getExternalStorageDirectory()
                + RuntimeEnvironment.getApplication().getString(R.string.image_path);
        File file = TestSupport.write(new File(prefix + stamp + ".png"),
                TestSupport.halves(20, 20, Color.RED, Color.BLUE), Bitmap.CompressFormat.PNG);
        // The modified times and the stamps both put the second file first, so the order check
        // holds whichever of them the list sorts by.
        file.setLastModified(modified);
        return file;
    }

    private ImageListActivity open() {
        ImageListActivity activity = Robolectric.buildActivity(ImageListActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void savedPicturesAreListedNewestFirstAndOpen() throws Exception {
        creation("20260101120000", 1000);
        File newest = creation("20261216093000", 2000);
        ImageListActivity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // The modified times set here are only milliseconds after the epoch, so these titles come
        // from the stamps in the file names, shown as month, day and 12-hour time.
        assertEquals("Dec 16 09:30 AM", ((ImageItem) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Jan 01 12:00 PM", ((ImageItem) grid.getAdapter().getItem(1)).getTitle());

        grid.performItemClick(null, 0, 0);
        Intent display = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDisplayScreen.class.getName(), display.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), display.getStringExtra("imgPath"));
    }

    @Test
    public void noCreationsClosesTheScreen() {
        assertTrue(open().isFinishing());
    }
}
