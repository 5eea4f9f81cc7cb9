package com.km.replacebackgroundadvanced.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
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
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream(new File("target/home-screen.png"));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        for (int id : new int[]{R.id.nav_cutphoto, R.id.nav_advanceedit, R.id.nav_pastephoto,
                R.id.nav_view_creation, R.id.nav_privacy_policy, R.id.nav_share}) {
            assertNotNull(nav.getMenu().findItem(id));
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // "View creation" is the one start of the saved creations screen.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_view_creation));
        assertEquals(ImageListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_help));
    }
}
