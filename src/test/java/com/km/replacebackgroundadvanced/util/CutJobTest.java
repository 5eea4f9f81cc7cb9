/*
 * Robolectric tests for cutting out part of a photo. Each test starts from an empty cut folder and
 * opens the cut screen the way the home screen does after a gallery pick. It then traces an
 * outline or a circle in view coordinates over the photo's displayRect and confirms or closes the
 * dialog. The written cut is read back to check which pixels are kept and which are transparent,
 * that EXIF rotation is honoured, that an outline off the photo is refused, and that one crossing
 * the photo's edge is clamped.
 */
package com.km.replacebackgroundadvanced.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutJobTest {

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        TestSupport.empty(AppPaths.CUT_IMAGES_PATH);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Home > Cut > gallery result, as MainActivity routes it, opens the cut screen on the photo. */
    private CutActivity openCut(File photo) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onCut(null);
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        // receiveResult feeds the picked file's path back as the "path" extra, which makes the
        // home screen start the cut screen.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
        TestSupport.idle();
        return activity;
    }

    private StickerView view(Activity activity) {
        return (StickerView) activity.findViewById(R.id.sticker);
    }

    private void click(int id) {
        // The buttons belong to the latest dialog, not to the activity's layout.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestSupport.idle();
    }

    /** A triangle around the middle of the photo's left, red half. */
    private void drawTriangle(StickerView view) {
        // displayRect is where the photo is shown, in view pixels, so fractions of its width and
        // height pick points on the photo whatever the screen size.
        Rect r = view.displayRect;
        float w = r.width(), h = r.height();
        // The corners are at (0.1, 0.2), (0.4, 0.2) and (0.25, 0.8) of the shown photo, closed
        // back at the first; all lie left of 0.5, inside the red half.
        TestSupport.drag(view, r.left + w * 0.1f, r.top + h * 0.2f, r.left + w * 0.4f, r.top + h * 0.2f,
                r.left + w * 0.25f, r.top + h * 0.8f, r.left + w * 0.1f, r.top + h * 0.2f);
        TestSupport.idle();
    }

    @Test
    public void freeFormCutIsWrittenAsTransparentPng() throws Exception {
        CutActivity activity = openCut(TestSupport.photo("cut.png", 200, 100, Bitmap.CompressFormat.PNG));
        drawTriangle(view(activity));
        click(R.id.button_done);

        File[] cuts = TestSupport.files(AppPaths.CUT_IMAGES_PATH);
        assertEquals(1, cuts.length);
        Bitmap cut = TestSupport.read(cuts[0]);
        // The centre of the cut's bounds lies inside the triangle, while both bottom corners lie
        // beside its lower apex and read 0, fully transparent.
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertEquals(0, cut.getPixel(1, cut.getHeight() - 2));
        assertEquals(0, cut.getPixel(cut.getWidth() - 2, cut.getHeight() - 2));
        assertEquals(activity.getString(R.string.txt_cut_photo_copied_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void circleCutFollowsExifRotation() throws Exception {
        // Stored red | blue and turned a quarter clockwise: shown with red on top, blue below.
        File photo = TestSupport.photo("turned.jpg", 200, 100, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        CutActivity activity = openCut(photo);
        StickerView view = view(activity);
        ArrayList<View> circle = new ArrayList<>();
        // The circle tool is found by its button text.
        activity.getWindow().getDecorView().findViewsWithText(circle, "Circle", View.FIND_VIEWS_WITH_TEXT);
        circle.get(0).performClick();
        Rect r = view.displayRect;
        // Stored 200 x 100 and turned a quarter, the shown photo is taller than it is wide, which
        // shows the EXIF tag was applied.
        assertTrue(r.height() > r.width());
        float side = r.width() * 0.5f;
        // With w as the shown width, the drag spans x from 0.25w to 0.75w and y from 0.75w to
        // 0.25w above the bottom of a 2w-tall picture. The whole circle therefore lies in the blue
        // lower half.
        TestSupport.drag(view, r.left + side * 0.5f, r.bottom - side * 1.5f, r.left + side * 1.5f, r.bottom - side * 0.5f);
        TestSupport.idle();
        click(R.id.button_done);

        Bitmap cut = TestSupport.read(TestSupport.files(AppPaths.CUT_IMAGES_PATH)[0]);
        int middle = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        // Thresholds are used instead of exact colours because JPEG compression shifts pixel
        // values; the corner checked next lies outside the circle.
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 60);
        assertEquals(0, Color.alpha(cut.getPixel(1, 1)));
    }

    @Test
    public void closeDiscardsTheSelection() throws Exception {
        CutActivity activity = openCut(TestSupport.photo("close.png", 200, 100, Bitmap.CompressFormat.PNG));
        drawTriangle(view(activity));
        click(R.id.button_close);
        // Close cancels only the dialog: nothing is written, and the screen stays open for another
        // outline.
        assertEquals(0, TestSupport.files(AppPaths.CUT_IMAGES_PATH).length);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void outlineOutsideThePhotoIsTooSmallToCut() throws Exception {
        CutActivity activity = openCut(TestSupport.photo("outside.png", 200, 100, Bitmap.CompressFormat.PNG));
        StickerView view = view(activity);
        Rect r = view.displayRect;
        // This guarantees that y = 5 and y = r.top - 10 are both above the photo, so the whole
        // outline misses it.
        assertTrue(r.top > 30);
        TestSupport.drag(view, 10, 5, 100, 5, 50, r.top - 10, 10, 5);
        TestSupport.idle();
        assertEquals(activity.getString(R.string.txt_too_small_area_to_cut), ShadowToast.getTextOfLatestToast());
        // After the refusal, the confirm dialog is not left showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, TestSupport.files(AppPaths.CUT_IMAGES_PATH).length);
    }

    @Test
    public void selectionOverThePhotoEdgeIsClampedToThePhoto() throws Exception {
        CutActivity activity = openCut(TestSupport.photo("edge.png", 200, 100, Bitmap.CompressFormat.PNG));
        StickerView view = view(activity);
        Rect r = view.displayRect;
        float w = r.width(), h = r.height();
        // The triangle's top edge lies 0.3 of the photo's height above the photo.
        TestSupport.drag(view, r.left + w * 0.1f, r.top - h * 0.3f, r.left + w * 0.4f, r.top - h * 0.3f,
                r.left + w * 0.25f, r.top + h * 0.8f, r.left + w * 0.1f, r.top - h * 0.3f);
        TestSupport.idle();
        click(R.id.button_done);

        Bitmap cut = TestSupport.read(TestSupport.files(AppPaths.CUT_IMAGES_PATH)[0]);
        // The photo is 100 pixels high and the triangle spans 0.3 of its 200-pixel width, so a
        // clamped cut fits within 100 x 100.
        assertTrue(cut.getWidth() + "x" + cut.getHeight(), cut.getHeight() <= 100 && cut.getWidth() <= 100);
        for (int x = 0; x < cut.getWidth(); x++) {
            for (int y = 0; y < cut.getHeight(); y++) {
                int pixel = cut.getPixel(x, y);
                // Masking off alpha lets partly transparent red edge pixels pass; any other colour
                // fails.
                assertTrue(Integer.toHexString(pixel), pixel == 0 || (pixel & 0xFFFFFF) == 0xFF0000);
            }
        }
    }
}
