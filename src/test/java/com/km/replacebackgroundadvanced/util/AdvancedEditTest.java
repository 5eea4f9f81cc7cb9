/*
 * Robolectric tests for the advanced-edit path. The home screen opens the cut-photo grid when cut
 * images exist and the start screen when none do. A picked cut is erased with a drag and written
 * back over its file, a launch in result mode returns the path, and the saved colour becomes the
 * edit background. Each test starts from an emptied cut folder with storage permission granted.
 */
package com.km.replacebackgroundadvanced.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedEditTest {
    private File first;

    @Before
    public void setUp() throws Exception {
        // Emptying the folder first means the grid count of 2 and the start-screen test depend
        // only on files each test writes.
        TestSupport.empty(AppPaths.CUT_IMAGES_PATH);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void makeCuts() throws Exception {
        // Both cuts are 100 x 100 pixels of a single colour.
        first = TestSupport.write(new File(AppPaths.CUT_IMAGES_PATH, "a.png"),
                TestSupport.halves(100, 100, Color.GREEN, Color.GREEN), Bitmap.CompressFormat.PNG);
        TestSupport.write(new File(AppPaths.CUT_IMAGES_PATH, "b.png"),
                TestSupport.halves(100, 100, Color.CYAN, Color.CYAN), Bitmap.CompressFormat.PNG);
    }

    private Intent fromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onAdvanced(null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the edit screen, erases a line across the middle of the cut photo and presses Done. */
    private EditActivity eraseAcross(Intent intent) {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        View eraseView = ((ViewGroup) edit.findViewById(R.id.layoutEdit)).getChildAt(0);
        int y = eraseView.getHeight() / 2;
        // Drags along the horizontal middle line from the left edge, through the centre, to the
        // last pixel column.
        TestSupport.drag(eraseView, 0, y, eraseView.getWidth() / 2, y, eraseView.getWidth() - 1, y);
        edit.onDone(null);
        return edit;
    }

    @Test
    public void aCutPhotoPickedInTheGridIsErasedAndWrittenBack() throws Exception {
        makeCuts();
        Intent gallery = fromHome();
        assertEquals(EditGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        EditGalleryActivity grid = Robolectric.buildActivity(EditGalleryActivity.class, gallery).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.gridView);
        assertEquals(2, gridView.getAdapter().getCount());
        // The path is read from the grid item before the click, so the edit intent's extra can be
        // checked against it.
        String picked = ((ImageItem) gridView.getAdapter().getItem(1)).getImagePath();
        gridView.performItemClick(null, 1, 0);
        Intent edit = shadowOf(grid).getNextStartedActivity();
        assertEquals(picked, edit.getStringExtra("editimagepath"));

        assertTrue(eraseAcross(edit).isFinishing());
        Bitmap erased = TestSupport.read(new File(picked));
        // Pixel (50, 50) lies on the erased line and reads 0, while (50, 5), far above it, keeps
        // full alpha, so only a band was erased.
        assertEquals(0, erased.getPixel(50, 50));
        assertEquals(255, Color.alpha(erased.getPixel(50, 5)));
    }

    @Test
    public void editStartedForAResultReturnsThePath() throws Exception {
        makeCuts();
        // The "result return" extra makes onDone hand back the path as the "path" result extra
        // with RESULT_OK.
        ShadowActivity editScreen = shadowOf(eraseAcross(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("editimagepath", first.getAbsolutePath()).putExtra("result return", true)));
        assertEquals(Activity.RESULT_OK, editScreen.getResultCode());
        assertEquals(first.getAbsolutePath(), editScreen.getResultIntent().getStringExtra("path"));
    }

    @Test
    public void withoutCutPhotosTheStartScreenOpens() {
        // makeCuts is not called here, so the cut folder is empty.
        assertEquals(StartScreen.class.getName(), fromHome().getComponent().getClassName());
    }

    @Test
    public void theSavedColourIsTheEditBackground() throws Exception {
        makeCuts();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("editimagepath", first.getAbsolutePath());
        // Saved before the activity is built, so the colour is in place when its layout is set up.
        AppPreferences.saveColor(RuntimeEnvironment.getApplication(), Color.YELLOW);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        assertEquals(Color.YELLOW, ((ColorDrawable) edit.findViewById(R.id.layoutEdit).getBackground()).getColor());
    }
}
