/*
 * Home screen with a navigation drawer that starts the app's cut, edit, paste, collage, help,
 * settings, share and saved-images flows. Cut, edit and paste go through requestStoragePermission
 * with request codes 400, 401 and 402. Once write-storage permission is held, handleMenuAction
 * maps the same code to startCut, startEdit or startPaste. Cut and paste open the gallery library
 * for a result, and onActivityResult passes the returned path and licence to the next editor
 * screen. It picks that screen from the isCut and isCollage fields, which the launching method set
 * beforehand.
 */
package com.km.replacebackgroundadvanced.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.ads.manager.BannerAdLoader;
import com.ads.manager.LicenceManager;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.replacebackgroundadvanced.helpview.HelpCutActivity;
import com.km.replacebackgroundadvanced.util.freecollage.StickerActivityFreeCollage;

import java.io.File;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{

    private String title;
    private boolean isCollage;
    /**
     * Each launcher sets these mode flags before it opens another screen; onActivityResult and
     * openHelp read them later to choose the target screen and fill its extras.
     */
    private boolean isCut=false;
    /**
     * Set from the path extra of each successful gallery result, and null before the first one.
     */
    String url;
    /**
     * Reset to null at the start of every onActivityResult and set only when the result carries a
     * licence extra.
     */
    private String licence;
    Uri imageUri=null;
    /**
     * Filled from the default display in onCreate; because the fields are static, the values
     * outlive this instance.
     */
    static int screenWidth, screenHeight;

    /**
     * The request code doubles as the action to run. When permission is already held,
     * handleMenuAction runs it at once; otherwise the system request carries it, and
     * onRequestPermissionsResult runs it after the user replies.
     */
    private void requestStoragePermission(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final int hasWritePermission = android.support.v4.content.ContextCompat
                    .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                // When the user has declined before, a persistent Snackbar explains why. Only its
                // action button sends the request, which here asks for both camera and write
                // storage.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(findViewById(R.id.LinearLayout1),
                            R.string.write_permission_not_granted,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.done,
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    android.support.v4.app.ActivityCompat.requestPermissions(
                                            MainActivity.this,
                                            new String[] {
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                            requestCode);
                                }
                            }).show();
                } else {


                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                requestCode);

                    }

                }
            } else {
                handleMenuAction(requestCode);
            }
        }

    }

    /**
     * Any code other than 400, 401 or 402 does nothing.
     */
    private void handleMenuAction(int itemId) {
        switch (itemId) {
            case 400:
                startCut();
                break;
            case 401:
                startEdit();
                break;
            case 402:
                startPaste();
                break;
        }
    }

    /**
     * isCut must be true before the gallery returns, because onActivityResult reads it to send the
     * picked image to CutActivity.
     */
    private void startCut() {
        isCut=true;
        isCollage=false;
        title = getString(R.string.cut_title);
        openGallery();
    }

    /**
     * Opens the edit gallery only when the cut-images folder exists and holds at least one file;
     * otherwise StartScreen is shown.
     */
    private void startEdit() {
        File file = new File(AppPaths.CUT_IMAGES_PATH);
        Intent intent;

        if (file.exists() && file.listFiles().length>0) {
            intent = new Intent();
            intent.setClass(this, EditGalleryActivity.class);
        }
        else{
            intent= new Intent(this,StartScreen.class);

        }
        startActivity(intent);
    }

    private void startPaste() {
        File file = new File(AppPaths.CUT_IMAGES_PATH);
        // Uses the same non-empty folder test as startEdit, since pasting needs an earlier cut
        // image.
        if (file.exists() && file.listFiles().length>0) {
            // Clearing isCut makes onActivityResult send the picked background to StickerActivity
            // instead of CutActivity.
            isCut=false;
            isCollage = false;
            title = getString(R.string.paste_title);
            Intent galleryIntent = new Intent(this, GalleryTabActivity.class);
            galleryIntent.putExtra(GalleryIntentKeys.TITLE, title);
            galleryIntent.putExtra(GalleryIntentKeys.SHOW_PASTE_SOURCES, true);
            galleryIntent.putExtra(GalleryIntentKeys.SHOW_PASTE_CATEGORIES, true);
            galleryIntent.putExtra(GalleryIntentKeys.SEARCH_ICON,
                    R.drawable.ic_search);
            galleryIntent.putExtra(GalleryIntentKeys.TAB_SELECTED_BACKGROUND,
                    R.drawable.tab_selectbackground_selected);
            galleryIntent.putExtra(GalleryIntentKeys.SUBTAB_BACKGROUND,
                    R.drawable.bg_subtabs);
            galleryIntent.putExtra(GalleryIntentKeys.SEARCH_BAR_BACKGROUND,
                    R.drawable.bg_searchbar);
            galleryIntent.putExtra(GalleryIntentKeys.ADDITIONAL_FEATURE_ENABLED, false);
            // Uses the same request code 200 as openGallery, so the two results are told apart
            // only by isCut.
            startActivityForResult(galleryIntent,
                    200);
        } else {
            startActivity(new Intent(this,StartScreen.class));
        }
    }

    private boolean hasStoragePermission() {
        // Checks the permission for this process, not the results array passed to
        // onRequestPermissionsResult.
        final int writePermission = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (writePermission == PackageManager.PERMISSION_GRANTED);
    }

    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String packageName = getPackageName();
        sendIntent.setType("text/plain");
        // The package name is appended to the share_link text and followed by a fixed referrer
        // query string.
        String sharingApp = getString(R.string.shared_by_dexati)+ " " + getString(R.string.share_link) +
                packageName
                + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        sendIntent.putExtra(Intent.EXTRA_TEXT, " "+ sharingApp);
        startActivity(Intent
                .createChooser(sendIntent, getString(R.string.lbl_share_app)));

    }

    /**
     * Opens the system details page for this app's package, where the user can grant a denied
     * permission; FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task.
     */
    public void openAppSettings(final Activity context) {
        Intent i = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The three editing items go through the permission check, and the rest open their screens
        // directly. Every path then closes the drawer and reports the item as handled.
        if (id == R.id.nav_cutphoto) {
            requestStoragePermission(400);
        } else if (id == R.id.nav_advanceedit) {
            requestStoragePermission(401);
        } else if (id == R.id.nav_pastephoto) {
            requestStoragePermission(402);
        } else if (id == R.id.nav_privacy_policy) {

            startActivity(new Intent(this, DexatiPrivacyPolicy.class));

        } else if (id == R.id.nav_view_creation) {
            startActivity(new Intent(this, ImageListActivity.class));
        } else if (id == R.id.nav_share) {
            shareApp();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The title field must be set before this call, because it becomes the gallery's title extra.
     * Paste sources and categories are hidden here, unlike in startPaste.
     */
    public void openGallery()
    {
        Intent intent = new Intent(MainActivity.this, GalleryTabActivity.class);
        intent.putExtra(GalleryIntentKeys.TITLE, title);
        intent.putExtra(GalleryIntentKeys.SHOW_PASTE_SOURCES, false);
        intent.putExtra(GalleryIntentKeys.SHOW_PASTE_CATEGORIES, false);
        intent.putExtra(GalleryIntentKeys.SEARCH_ICON, R.drawable.ic_search);
        intent.putExtra(GalleryIntentKeys.TAB_SELECTED_BACKGROUND,
                R.drawable.tab_selectbackground_selected);
        intent.putExtra(GalleryIntentKeys.SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
        intent.putExtra(GalleryIntentKeys.SEARCH_BAR_BACKGROUND, R.drawable.bg_searchbar);
        intent.putExtra(GalleryIntentKeys.ADDITIONAL_FEATURE_ENABLED, false);
        startActivityForResult(intent,
                200);

    }

    /**
     * Passes the current url and licence, which stay null until a gallery result sets them.
     */
    public void openHelp()
    {

        Intent intent = new Intent();
        intent.setClass(this, HelpCutActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("iscut",isCut);
        intent.putExtra("licence",licence);
        intent.putExtra("iscollage",isCollage);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first so a licence from an earlier result never carries into this one; a result
        // other than RESULT_OK changes nothing else.
        licence=null;
        if (resultCode==RESULT_OK)
        {
            try {

                Log.e("Result", "Ok");

                switch (requestCode) {
                    // Result 300 leads to the cut help screen when cutting and to StickerActivity
                    // otherwise, with the same four extras as the 200 case.
                    case 300:{
                        if (data != null) {

                            url = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();

                            intent.setClass(MainActivity.this, isCut?HelpCutActivity.class:StickerActivity.class);

                            intent.putExtra("url",url);
                            intent.putExtra("iscut",isCut);
                            intent.putExtra("licence",licence);
                            intent.putExtra("iscollage",isCollage);
                            startActivity(intent);


                        }else{
                            // With no data, this activity's own result is set to cancelled and
                            // nothing is launched.
                            setResult(Activity.RESULT_CANCELED);
                        }
                    }
                    break;
                    case 200:
                    {
                        // Result 200 comes from openGallery or startPaste. After startCut, isCut
                        // is true and the picked path goes to CutActivity; after startPaste, it
                        // goes to StickerActivity.
                        if (data != null) {

                            url = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();

                            intent.setClass(MainActivity.this, isCut?CutActivity.class:StickerActivity.class);

                            intent.putExtra("url",url);
                            intent.putExtra("iscut",isCut);
                            intent.putExtra("licence",licence);
                            intent.putExtra("iscollage",isCollage);
                            startActivity(intent);


                        }else{
                            setResult(Activity.RESULT_CANCELED);
                        }

                    }
                    break;

                }

            }
            catch (Exception e)
            {
                // Any exception while reading extras or starting the next screen is printed and
                // dropped, so the home screen stays open.
                e.printStackTrace();
            }
        }

    }

    public void onAdvanced(View v) {
        requestStoragePermission(401);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise a due exit ad takes the press, and the
        // default back handling is skipped.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(LicenceManager.shouldShowExitAd(getApplication())){

            LicenceManager.showExitAd(this);
        }
        else {
            super.onBackPressed();
        }
    }

    public void onClickHelp(View v)
    {
        // Help always opens in cut mode, whatever mode was used last.
        isCut=true;
        isCollage=false;
        openHelp();
    }

    public void onClickSetting(View v) {
        startActivity(new Intent(this, SettingScreen.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_slide_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new  android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        // getWidth and getHeight give the display size in pixels at creation time.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // LicenceManager is set up on every creation, before the banner is loaded into the bottom
        // frame.
        LicenceManager.init(getApplication());
        BannerAdLoader.loadBanner(this,(FrameLayout)findViewById(R.id.adViewBottom));
    }

    public void onCreateCollage(View view) {
        isCollage=true;
        isCut=false;
        title = getString(R.string.create_collage_title);
        Intent intent = new Intent();
        intent.setClass(this, StickerActivityFreeCollage.class);
        // Collage starts with an empty url because no image is picked first; isCollage is true and
        // isCut false.
        intent.putExtra("url","");
        intent.putExtra("titleKey",title);
        intent.putExtra("iscut",isCut);
        intent.putExtra("iscollage",isCollage);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onCut(View view) {
        requestStoragePermission(400);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings and help pass a null view, which those handlers do not use. Both branches
            // still fall through to the superclass.
            onClickSetting(null);
        }
        if (id == R.id.action_help) {
            onClickHelp(null);
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPaste(View view) {
        requestStoragePermission(402);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Decides from the current permission state rather than from grantResults, and on success
        // runs the request code as a menu action. If permission is still denied, the Snackbar
        // points to the app's system settings instead of asking again.
        if (hasStoragePermission()) {
            handleMenuAction(requestCode);
        } else {
            Snackbar
                    .make(findViewById(R.id.LinearLayout1),
                            R.string.write_permission_not_granted,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.goToPermissionSetting,
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAppSettings(MainActivity.this);
                                }
                            }).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override       
    protected void onResume() {
        // Raises a static flag on CutActivity each time this screen comes back to the front,
        // before the superclass resume.
        CutActivity.needsReset =true;
        super.onResume();
    }
}
