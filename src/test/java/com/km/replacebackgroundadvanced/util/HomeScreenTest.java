/*
 * Robolectric tests of the home screen: its toolbar, drawer and menus, the screens each drawer
 * item starts, the path taken when storage permission is refused, and a help screen that goes on
 * to cutting only when given a photo. The first test also renders the window into a PNG under
 * target, and nothing asserts on that picture.
 */
package com.km.replacebackgroundadvanced.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.km.replacebackgroundadvanced.helpview.HelpCutActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        View root = activity.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size into an ARGB bitmap. The relative path
        // resolves against the test's working directory, and the target folder must already exist
        // for FileOutputStream to open the file.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream(new File("target/home-screen.png"));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Only the presence of each drawer item is checked, not its order or title.
        for (int id : new int[]{R.id.nav_cutphoto, R.id.nav_advanceedit, R.id.nav_pastephoto,
                R.id.nav_view_creation, R.id.nav_privacy_policy, R.id.nav_share}) {
            assertNotNull(nav.getMenu().findItem(id));
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The toolbar's toggle listens to the drawer and has turned into an arrow.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Progress 1 is the fully drawn arrow, which the toggle reaches only if it listens to the
        // drawer.
        assertEquals(1f, ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getProgress(), 0f);

        // "View creation" is the one start of the saved creations screen.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_view_creation));
        assertEquals(ImageListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Settings and help are in the toolbar's own menu.
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_help));
    }

    @Test
    public void refusedStoragePermissionOffersTheAppSettings() {
        MainActivity activity = start();
        activity.onCut(null);
        // onCut, without the storage permission granted, requests it with code 400, the code the
        // result below must carry.
        assertEquals(400, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(400, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Lets the snackbar appear before its action view is looked up.
        TestSupport.idle();
        TextView action = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.goToPermissionSetting), action.getText().toString());
        action.performClick();
        // The action opens the system page showing this app's details.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void helpGoesOnToTheCutScreenOnlyWithAPhoto() {
        MainActivity activity = start();
        activity.onClickHelp(null);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The help intent carries iscut set to true, and the cut screen later receives it too.
        assertTrue(help.getBooleanExtra("iscut", false));
        HelpCutActivity noPhoto = Robolectric.buildActivity(HelpCutActivity.class, help).setup().get();
        // Without a "url" extra, continuing only finishes the screen and starts nothing.
        noPhoto.onContinue(null);
        assertTrue(noPhoto.isFinishing());
        assertNull(shadowOf(noPhoto).getNextStartedActivity());

        // new Intent(help) copies the help intent, so iscut stays true alongside the added url.
        HelpCutActivity withPhoto = Robolectric.buildActivity(HelpCutActivity.class,
                new Intent(help).putExtra("url", "photo.jpg")).setup().get();
        withPhoto.onContinue(null);
        Intent cut = shadowOf(withPhoto).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        // Both extras reach the cut screen unchanged.
        assertEquals("photo.jpg", cut.getStringExtra("url"));
        assertTrue(cut.getBooleanExtra("iscut", false));
    }

    @Test
    public void privacyPolicyAndShareAppFromTheDrawer() {
        MainActivity activity = start();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_privacy_policy));
        DexatiPrivacyPolicy policy = Robolectric.buildActivity(DexatiPrivacyPolicy.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(policy.getString(R.string.privacy_policy_text),
                ((TextView) policy.findViewById(R.id.textView)).getText().toString());

        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        // Sharing goes through a chooser, with the actual send intent wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text must contain share_link followed directly by the package name.
        assertTrue(text.contains(activity.getString(R.string.share_link) + activity.getPackageName()));
    }
}
