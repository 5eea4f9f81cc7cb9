/*
 * Drives the paste flow end to end under Robolectric: the home screen's paste action, the gallery
 * result, and then the paste editor with its strip of saved cuts and its sticker view. Every test
 * starts from setUp, which empties the cut folder and writes exactly two single-colour cuts. It
 * then calls openPaste, which loads a 200x100 photo with a red left half and a blue right half.
 * Tests click strip entries to place cuts, drag or tap on the view, answer the remove dialog, and
 * check pixels of the saved picture, the toast or the strip. AsyncTasks run inline, except where a
 * test swaps in threads to check that the view changes only on the UI thread.
 */
package com.km.replacebackgroundadvanced.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.ViewGroup;

import com.km.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasteJobTest {
    private File green;

    @Before
    public void setUp() throws Exception {
        // Set before any activity starts its tasks, so that TestSupport.idle alone is enough to
        // finish the loading work.
        TestSupport.runTasksInline();
        // Clearing the folder first keeps the strip at exactly the two cuts written below, which
        // the first test counts.
        TestSupport.empty(AppPaths.CUT_IMAGES_PATH);
        // Granted before any activity is built, so the screens that read and write external
        // storage see the permission as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File yellow = cut("yellow.png", Color.YELLOW);
        // Distinct modification times give the two cuts a fixed order in the strip, which the
        // tests rely on when they click children by index.
        yellow.setLastModified(1000);
        green = cut("green.png", Color.GREEN);
        green.setLastModified(2000);
    }

    /**
     * Writes a 60x60 PNG of one colour (both halves get the same colour) into the cut folder;
     * writing a name a second time overwrites the file.
     */
    private static File cut(String name, int color) throws Exception {
        return TestSupport.write(new File(AppPaths.CUT_IMAGES_PATH, name), TestSupport.halves(60, 60, color, color),
                Bitmap.CompressFormat.PNG);
    }

    /** Home > Paste > gallery result opens the paste editor on the photo. */
    private StickerActivity openPaste() throws Exception {
        // The red left half and blue right half let the later pixel checks tell uncovered photo
        // apart from a cut.
        File photo = TestSupport.photo("photo.png", 200, 100, Bitmap.CompressFormat.PNG);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly with a null view rather than through a click.
        home.onPaste(null);
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        // Delivering RESULT_OK with the photo's path makes home start the paste editor, whose
        // intent is taken next.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // Runs the work the editor posted during setup, which must be done before the tests read
        // displayRect.
        TestSupport.idle();
        return activity;
    }

    private ViewGroup strip(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.containerCutImages);
    }

    private StickerView view(Activity activity) {
        return (StickerView) activity.findViewById(R.id.sticker);
    }

    /**
     * Acts on the most recent AlertDialog, so it must follow the tap that raised the remove
     * dialog.
     */
    private void answerRemoveDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
    }

    @Test
    public void pastedCutsAreSavedOnThePhotoAndShared() throws Exception {
        StickerActivity activity = openPaste();
        StickerView view = view(activity);
        assertEquals(2, strip(activity).getChildCount());
        // Clicking a strip child places that cut on the photo; both cuts are placed before any
        // drag.
        strip(activity).getChildAt(0).performClick();
        strip(activity).getChildAt(1).performClick();

        // Both fill the photo's height in its middle; the yellow one, on top, is moved left.
        Rect photo = view.displayRect;
        float middleY = photo.exactCenterY();
        // Down at the centre, through 30 px left, up at 60 px left, so the top sticker ends 60 px
        // left, as the check at x - 60 expects.
        TestSupport.drag(view, photo.exactCenterX(), middleY, photo.exactCenterX() - 30, middleY,
                photo.exactCenterX() - 60, middleY);
        // A single point gives a down and an up at the same place, a tap 60 px right of centre,
        // which brings up the remove dialog answered next.
        TestSupport.drag(view, photo.exactCenterX() + 60, middleY);
        answerRemoveDialog(R.id.buttonDialogYes);

        activity.findViewById(R.id.imageButtonIcSave).performClick();
        TestSupport.idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved file's path in the imageUrl extra.
        String saved = share.getStringExtra("imageUrl");
        assertTrue(saved.startsWith(Environment.getExternalStorageDirectory() + activity.getString(R.string.image_path)));
        Bitmap picture = TestSupport.read(new File(saved));
        int y = picture.getHeight() / 2;
        // The display rect's centre measured from its own left edge, e.g. left 40 and width 200
        // give centre 140 and x 100; the checks use it as a column of the saved picture.
        int x = (int) photo.exactCenterX() - photo.left;
        assertEquals(Color.YELLOW, picture.getPixel(x - 60, y));
        // The test expects the photo's own blue half here, with no cut over it.
        assertEquals(Color.BLUE, picture.getPixel(x + 60, y));
        // Near the top-left corner, inside the red half and away from the cuts.
        assertEquals(Color.RED, picture.getPixel(5, 5));
    }

    @Test
    public void noInTheRemoveDialogKeepsTheSticker() throws Exception {
        StickerActivity activity = openPaste();
        strip(activity).getChildAt(0).performClick();
        Rect photo = view(activity).displayRect;
        TestSupport.drag(view(activity), photo.exactCenterX(), photo.exactCenterY());
        answerRemoveDialog(R.id.buttonDialogNo);
        assertTrue(view(activity).hasStickers());
    }

    @Test
    public void savingWithoutStickersAsksForOne() throws Exception {
        StickerActivity activity = openPaste();
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        assertEquals(activity.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewCutIsAddedToTheStripAndThePhoto() throws Exception {
        StickerActivity activity = openPaste();
        activity.findViewById(R.id.imageViewAddCut).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only a name is passed and no such file is written; the test checks only the intent that
        // follows.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", "picked.jpg"));
        Intent cutScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CutActivity.class.getName(), cutScreen.getComponent().getClassName());
        assertTrue(cutScreen.getBooleanExtra("result return", false));

        // The file the cut screen would return, written before the result is delivered.
        File newCut = cut("new.png", Color.MAGENTA);
        // Switched to threads just before the result, so the task it starts runs off the main
        // thread and the next check sees the view before the UI thread catches up.
        List<Thread> tasks = TestSupport.runTasksOnThreads();
        shadowOf(activity).receiveResult(cutScreen, Activity.RESULT_OK, new Intent().putExtra("path", newCut.getAbsolutePath()));
        // The cut is decoded on the task's thread; the view changes only once the UI thread runs.
        TestSupport.join(tasks, 1000);
        assertFalse(view(activity).hasStickers());
        // Runs the main looper until the task's thread has ended and its posted work has run.
        TestSupport.idleUntilEnded(tasks);
        // The new cut joins the two from setUp in the strip and is placed on the view.
        assertEquals(3, strip(activity).getChildCount());
        assertTrue(view(activity).hasStickers());
    }
}
