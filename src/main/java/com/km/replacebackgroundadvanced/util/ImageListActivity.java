/*
 * Shows a grid of the app's saved PNG images, newest first, each labelled with a time read from
 * its file name. Every onResume starts an AsyncTask whose background step calls loadImages to
 * rebuild the images list from a folder on external storage. onPostExecute then builds an
 * ImageGridAdapter from that list on the UI thread, or closes the screen when nothing was found.
 * Tapping a cell opens ImageDisplayScreen with that image's absolute path, and interstitial ads
 * may show on creation and on back.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ads.manager.LicenceManager;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageListActivity extends AppCompatActivity{

    private GridView gridView;
    /**
     * Each loadImages call replaces this list rather than clearing it, so an adapter built earlier
     * keeps the list it was given.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    private ImageGridAdapter adapter;
    private TextView warnText;

    /**
     * Runs on the AsyncTask worker thread and rebuilds images from the folder named by the
     * external storage root plus the image_path string. If the folder is absent or cannot be
     * listed, images stays a new empty list.
     */
    private void loadImages() {
        images = new ArrayList<ImageItem>();
        String filePath = Environment.getExternalStorageDirectory().toString()
                + getString(R.string.image_path);
        // Drop the last six characters of the configured image path
        filePath = filePath.substring(0, filePath.length()
                - 6);
        Log.v("KM", "filePath :" + filePath);
        File file = new File(filePath);
        if (file.exists()) {
            // Only names ending in .png in any letter case are kept: A.PNG passes, a.jpg does not.
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {

                    if (filename.toLowerCase().endsWith(".png")) {
                        return true;
                    }
                    else
                        return false;


                }
            });
            if (files != null) {
                // Compares file2 to file1, reversing the natural order, so the newest file comes
                // first; files modified at 100 and 200 sort as 200, then 100.
                Arrays.sort(files, new Comparator() {
                    public int compare(Object o1, Object o2) {

                        return compareByLastModified((File) o1, (File) o2);
                    }


                    public int compareByLastModified(File file1, File file2) {
                        return Long.valueOf(file2.lastModified()).compareTo(
                                file1.lastModified());
                    }
                });
                for (int i = 0; i < files.length; i++) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
                    DateFormat stampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The text after the first six characters and before the last dot is taken as
                    // a stamp to parse with the yyyyMMddHHmmss pattern.
                    String value = files[i].getName().substring(6, files[i].getName().lastIndexOf("."));
                    // When the stamp does not parse, the exception is swallowed and the raw
                    // substring becomes the label.
                    try {
                        value=sdf.format(stampFormat.parse(value));
                    } catch (ParseException e) {
                    }
                    images.add(new ImageItem(value, files[i].getAbsolutePath()));

                }
            }
        }

    }


    @Override
    public void onBackPressed() {
        // The ad check runs before super.onBackPressed, which finishes the screen.
        if (LicenceManager.shouldShowInterstitial(getApplication())) {

            LicenceManager.showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid);
        gridView = (GridView) findViewById(R.id.gridView);
        warnText = (TextView) findViewById(R.id.textWarn);
        warnText.setVisibility(View.GONE);

        if (LicenceManager.shouldShowInterstitial(getApplication())) {

            LicenceManager.showInterstitial();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The task's own result is always null. The data reaches onPostExecute through the images
        // field, which loadImages fills before onPostExecute runs on the UI thread.
        new AsyncTask<String, Integer, ImageGridAdapter>() {


            @Override
            protected void onPostExecute(ImageGridAdapter result) {


                if (images.size() > 0) {

                    warnText.setVisibility(View.GONE);
                    adapter = new ImageGridAdapter(ImageListActivity.this, R.layout.row_grid, images);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

                            Intent intent=new Intent(ImageListActivity.this,ImageDisplayScreen.class);
                            // position indexes the adapter's list, the one the grid shows, which a
                            // reload running in the background does not change.
                            intent.putExtra("imgPath",adapter.getItem(position).getImagePath());
                            startActivity(intent);

                        }
                    });

                }
                else{
                    // With no images the grid is hidden and the warning shown, but finish follows
                    // at once, so the screen closes.
                    gridView.setVisibility(View.GONE);
                    warnText.setVisibility(View.VISIBLE);
                    finish();
                }

                super.onPostExecute(result);
            }

            @Override
            protected ImageGridAdapter doInBackground(String... params) {
                loadImages();
                return null;
            }
        }.execute();
    }
}
