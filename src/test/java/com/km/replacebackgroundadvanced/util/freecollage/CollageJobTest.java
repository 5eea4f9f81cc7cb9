/*
 * Drives the free-collage screen end to end: home's collage action opens it, and the tests then
 * pick textures and images, drag, draw freehand strokes, undo and redo, save, and press back.
 * setUp builds the screen from home's intent with AsyncTasks inline and a stored black draw
 * colour, so strokes can be found as black pixels. Images come in through pickImage, which writes
 * an 80x80 PNG of one colour, returns the gallery result and runs only the adding task on its own
 * thread. Checks either render the view with drawnPixel or decode the saved file, and compare
 * pixels at positions derived from the view's size.
 */
package com.km.replacebackgroundadvanced.util.freecollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.km.replacebackgroundadvanced.util.MainActivity;
import com.km.replacebackgroundadvanced.util.R;
import com.km.replacebackgroundadvanced.util.TestSupport;
import com.km.replacebackgroundadvanced.util.freecollage.model.CollageConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageJobTest {
    private StickerActivityFreeCollage activity;
    private StickerViewFreeCollage view;

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        // The draw colour picked on an earlier visit.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("color_1", Color.BLACK).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly with a null view; the intent home starts is used to build the collage
        // screen.
        home.onCreateCollage(null);
        activity = Robolectric.buildActivity(StickerActivityFreeCollage.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // Runs what the screen posted while starting, before the view is looked up.
        TestSupport.idle();
        view = (StickerViewFreeCollage) activity.findViewById(R.id.sticker);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Every tap is followed by idle, so the work the click posted has run before the next
        // step.
        TestSupport.idle();
    }

    /** Picks an image in the gallery and returns the threads its adding task runs on. */
    private List<Thread> pickImage(int color) throws Exception {
        tap(R.id.imageViewOpenImage);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // photo() supplies a path in the pictures folder and creates the folder; the next line
        // overwrites the red and blue content with a single colour.
        File image = TestSupport.photo("image" + color + ".png", 80, 80, Bitmap.CompressFormat.PNG);
        TestSupport.write(image, TestSupport.halves(80, 80, color, color), Bitmap.CompressFormat.PNG);
        // Threads are used only for the task started by this result.
        List<Thread> tasks = TestSupport.runTasksOnThreads();
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", image.getAbsolutePath()));
        // Back to inline straight away, so later taps run their tasks in place and no more threads
        // enter the returned list.
        TestSupport.runTasksInline();
        return tasks;
    }

    private void openImage(int color) throws Exception {
        // Waits for the adding task and runs its posted work, so the image is on the view when
        // this returns.
        TestSupport.idleUntilEnded(pickImage(color));
    }

    private int drawnPixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private void drawStroke(int y) {
        tap(R.id.imageViewDrawFreehand);
        // Selects freehand and draws a horizontal line at y from 10 px to width - 10 px, passing
        // through the middle.
        TestSupport.drag(view, 10, y, view.getWidth() / 2, y, view.getWidth() - 10, y);
    }

    @Test
    public void collageIsSavedWithTextureImagesAndStroke() throws Exception {
        // Opens the texture panel; the second entry is picked and later matched with
        // CollageConstants.TEXTURES[1], and done closes the panel.
        tap(R.id.imageViewTexture);
        ((ViewGroup) activity.findViewById(R.id.containerTextures)).getChildAt(1).performClick();
        tap(R.id.imageViewTextureDone);
        // Green first and magenta second, so magenta is the top image.
        openImage(Color.GREEN);
        openImage(Color.MAGENTA);
        int w = view.getWidth(), h = view.getHeight();
        // The magenta image lies on the green one in the middle; move it down by a quarter.
        TestSupport.drag(view, w / 2, h / 2, w / 2, h * 5 / 8, w / 2, h * 3 / 4);
        // A black stroke near the top; undo followed by redo must leave it in place, and done
        // closes drawing.
        drawStroke(20);
        tap(R.id.imageViewUndoClick);
        tap(R.id.imageViewRedoClick);
        tap(R.id.imageViewDoneClick);

        tap(R.id.imageViewSave);
        assertEquals(activity.getString(R.string.txt_collage_Saved_can_be_view_from_view_creation),
                ShadowToast.getTextOfLatestToast());
        // image_path is joined to the storage root and its parent is the folder listed; the first
        // file found is taken as the save.
        File folder = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.image_path))
                .getParentFile();
        Bitmap saved = BitmapFactory.decodeFile(folder.listFiles()[0].getAbsolutePath());
        // The top-left pixel of texture 1 is the colour expected at the bottom-left corner of the
        // save, away from the images and the stroke.
        int texture = ((android.graphics.drawable.BitmapDrawable) activity.getResources()
                .getDrawable(CollageConstants.TEXTURES[1])).getBitmap().getPixel(0, 0);
        assertEquals(texture, saved.getPixel(5, h - 5));
        // E.g. with h 800, the check is at y 300, above the magenta image whose centre was dragged
        // to 600, so green shows there.
        assertEquals(Color.GREEN, saved.getPixel(w / 2, h / 2 - h / 8));
        assertEquals(Color.MAGENTA, saved.getPixel(w / 2, h * 3 / 4));
        // The stroke from drawStroke(20), in the black stored in setUp.
        assertEquals(Color.BLACK, saved.getPixel(w / 2, 20));
    }

    @Test
    public void anImageIsAddedToTheViewOnTheUiThreadOnly() throws Exception {
        // The image is decoded on the task's thread; the view changes only once the UI thread runs.
        List<Thread> tasks = pickImage(Color.GREEN);
        TestSupport.join(tasks, 1000);
        assertTrue(view.getImages().isEmpty());
        TestSupport.idleUntilEnded(tasks);
        // Once the main looper has run, the green image covers the view's centre.
        assertEquals(Color.GREEN, drawnPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void undoAndRedoTakeBackAndRestoreStrokes() {
        drawStroke(20);
        assertEquals(Color.BLACK, drawnPixel(view.getWidth() / 2, 20));
        tap(R.id.imageViewUndoClick);
        assertNotEquals(Color.BLACK, drawnPixel(view.getWidth() / 2, 20));
        // With the only stroke undone, the view reports nothing to save.
        assertFalse(view.canSave());
        tap(R.id.imageViewRedoClick);
        assertEquals(Color.BLACK, drawnPixel(view.getWidth() / 2, 20));
        // A new stroke after an undo leaves nothing to redo.
        tap(R.id.imageViewUndoClick);
        drawStroke(60);
        tap(R.id.imageViewRedoClick);
        // The undone stroke at 20 is gone for good, while the new stroke at 60 stays.
        assertNotEquals(Color.BLACK, drawnPixel(view.getWidth() / 2, 20));
        assertEquals(Color.BLACK, drawnPixel(view.getWidth() / 2, 60));
    }

    @Test
    public void backClosesOnePanelPerPressThenLeaves() {
        // Created first, so the last check shows that leaving the screen removes it.
        new File(CollageConstants.TEMP_PATH).mkdirs();
        // Opening the tools with a null view shows the bottom bar; freehand then shows its top
        // bar.
        activity.onClickShowToolsDialog(null);
        tap(R.id.imageViewDrawFreehand);
        View freeHandBar = activity.findViewById(R.id.layouttopBarFreeHand);
        assertTrue(freeHandBar.isShown());
        // Each back closes the innermost open panel: first the freehand bar, then, after the tools
        // are reopened, the bottom bar, without finishing the screen.
        activity.onBackPressed();
        assertFalse(freeHandBar.isShown());
        activity.onClickShowToolsDialog(null);
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.layoutBottomBar).isShown());
        assertFalse(activity.isFinishing());
        // With no panel open, back finishes the screen and the temporary folder is gone.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(new File(CollageConstants.TEMP_PATH).exists());
    }

    @Test
    public void nothingToSaveShowsItsToast() {
        tap(R.id.imageViewSave);
        assertEquals(activity.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
    }
}
