/*
 * Checks the settings screen and one of its effects under Robolectric: two toggles stored in
 * AppPreferences, a colour palette with a transparent entry and a picker dialog, the back key, and
 * the cut screen's magnifier. Each test opens a fresh SettingScreen through open(), acts through
 * onClickImageView or clicks, and then checks the stored preference and the resource the icons or
 * backgrounds came from. The magnifier test renders the cut screen twice, once with the preference
 * at its default and once after turning it on, and compares one pixel.
 */
package com.km.replacebackgroundadvanced.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs the full create, start and resume lifecycle each time, so a second call shows state
     * read back from preferences.
     */
    private SettingScreen open() {
        return Robolectric.buildActivity(SettingScreen.class).setup().get();
    }

    /**
     * The drawable resource id the icon was created from, as recorded by Robolectric's shadow, so
     * tests compare ids instead of bitmaps.
     */
    private int iconOf(SettingScreen screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void togglesFlipAndKeepTheirState() {
        SettingScreen screen = open();
        // One click on the cut toggle and two on the adv-edit toggle; the assertions expect both
        // to start off, so cut ends on and adv-edit ends back off.
        screen.onClickImageView(screen.findViewById(R.id.imageview_checkbox_mgnify_cut));
        screen.onClickImageView(screen.findViewById(R.id.imageview_checkbox_mgnify_adv_edit));
        screen.onClickImageView(screen.findViewById(R.id.imageview_checkbox_mgnify_adv_edit));
        assertTrue(AppPreferences.isCutEnabled(context));
        assertFalse(AppPreferences.isAdvEditEnabled(context));

        // A new screen must show the stored state in its icons.
        SettingScreen again = open();
        assertEquals(R.drawable.btn_on, iconOf(again, R.id.imageview_checkbox_mgnify_cut));
        assertEquals(R.drawable.btn_off, iconOf(again, R.id.imageview_checkbox_mgnify_adv_edit));
    }

    @Test
    public void thePaletteSavesColoursAndTransparent() {
        SettingScreen screen = open();
        screen.onClickImageView(screen.findViewById(R.id.imageview_current_color));
        assertTrue(screen.findViewById(R.id.linearLayout_color_container).isShown());

        // Palette entries are found by small view ids; id 3 saves the colour given in the
        // assertion.
        screen.findViewById(3).performClick();
        assertEquals(Color.parseColor("#e91d62"), AppPreferences.getSavedColor(context));
        // Id 1 is the transparent entry: it saves 0, the value of Color.TRANSPARENT, and switches
        // the current-colour background to bg_transparent.
        screen.findViewById(1).performClick();
        assertEquals(0, AppPreferences.getSavedColor(context));
        assertEquals(R.drawable.bg_transparent,
                shadowOf(screen.findViewById(R.id.imageview_current_color).getBackground()).getCreatedFromResId());
        // The picker opens at white when the saved colour is transparent.
        screen.findViewById(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the accept button posted before the saved colour is read.
        TestSupport.idle();
        // No bar was moved, so the accepted colour is the picker's starting white.
        assertEquals(Color.WHITE, AppPreferences.getSavedColor(context));

        // The first back only closes the open palette; the second back finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.findViewById(R.id.linearLayout_color_container).isShown());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** The cut screen's view, drawn while the finger rests on the photo's red half. */
    private Bitmap cutViewWithFingerDown() throws Exception {
        // Inline tasks, so that the idle below finishes loading the photo.
        TestSupport.runTasksInline();
        Intent intent = new Intent(context, CutActivity.class).putExtra("iscut", true)
                .putExtra("url", TestSupport.photo("m.png", 200, 100, Bitmap.CompressFormat.PNG).getAbsolutePath());
        StickerView view = (StickerView) Robolectric.buildActivity(CutActivity.class, intent).setup().get()
                .findViewById(R.id.sticker);
        TestSupport.idle();
        long time = SystemClock.uptimeMillis();
        // A point 20 px inside the photo's left edge at mid-height, which is on the red half and
        // on the left side of the view.
        float x = view.displayRect.left + 20, y = view.displayRect.exactCenterY();
        // Down and then a 5 px move with no up, so the finger is still down when the view is
        // drawn.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + 5, y, 0));
        // The view is rendered into a fresh ARGB bitmap, which stays transparent (0) wherever
        // nothing is drawn.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void theCutMagnifierFollowsTheFingerWhenOn() throws Exception {
        // Each call builds a new cut screen; the first runs with the preference at its default,
        // the second after turning it on.
        Bitmap plain = cutViewWithFingerDown();
        AppPreferences.setCutEnabled(context, true);
        Bitmap magnified = cutViewWithFingerDown();
        // The magnifier sits in the top corner away from the finger.
        float radius = plain.getWidth() / 6.0f;
        int x = (int) (plain.getWidth() - radius * 1.2f), y = (int) (radius * 1.2f);
        // Nothing is drawn at that spot without the magnifier.
        assertEquals(0, plain.getPixel(x, y));
        assertNotEquals(0, magnified.getPixel(x, y));
    }
}
