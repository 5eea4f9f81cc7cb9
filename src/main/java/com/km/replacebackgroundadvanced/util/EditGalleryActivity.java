/*
 * Shows every file in the cut photos folder as a grid cell and opens EditActivity on the tapped
 * one. The click handler indexes the same list the adapter was built from, so a position maps
 * straight to a file path.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the cut photos; a tap opens the advanced edit on one.
 */
public class EditGalleryActivity extends AppCompatActivity {
    private GridView gridView;
    private final ArrayList<ImageItem> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid);
        // The warning text in the shared grid layout is not used on this screen.
        findViewById(R.id.textWarn).setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EditGalleryActivity.this, EditActivity.class);
                intent.putExtra("editimagepath", images.get(position).getImagePath());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every visit, so an edited photo shows its new thumbnail.
        images.clear();
        // listFiles returns null when the folder does not exist or cannot be read, which leaves
        // the grid empty. The order of the files is whatever the file system returns.
        File[] files = new File(AppPaths.CUT_IMAGES_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                images.add(new ImageItem(file.getName(), file.getAbsolutePath()));
            }
        }
        gridView.setAdapter(new ImageGridAdapter(this, R.layout.row_grid, images));
    }
}
