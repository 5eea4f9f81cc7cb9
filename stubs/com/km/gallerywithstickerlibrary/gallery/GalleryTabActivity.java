// Stand-in for the maker's gallery-with-sticker library (gallery picker screen), written for this project.
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// Lists the image files of the picture folder; a tap returns the file's path.
// Of the extras only the title is used.
public class GalleryTabActivity extends Activity {

    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        String title = getIntent().getStringExtra(GalleryIntentKeys.TITLE);
        if (title != null) {
            setTitle(title);
            TextView header = new TextView(this);
            header.setText(title);
            header.setTextSize(20);
            header.setPadding(24, 24, 24, 24);
            root.addView(header);
        }

        List<String> names = listImages(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("path", files.get(position).getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    // Fills files with the image files of folder, sorted, and returns their names; the sticker
    // picker lists its folder the same way.
    public static List<String> listImages(File folder, List<File> files) {
        File[] listed = folder.listFiles();
        if (listed != null) {
            for (File f : listed) {
                if (f.isFile() && isImage(f.getName())) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files);
        List<String> names = new ArrayList<String>();
        for (File f : files) {
            names.add(f.getName());
        }
        return names;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".webp") || lower.endsWith(".gif");
    }
}
