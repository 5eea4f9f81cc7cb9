/*
 * Adapter for a grid of ImageItem entries. Each cell shows the item's title and a thumbnail loaded
 * through a ThumbnailCache created with the adapter, so a fresh adapter starts with a fresh cache.
 */
package com.km.replacebackgroundadvanced.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.replacebackgroundadvanced.util.cache.ThumbnailCache;

import java.util.ArrayList;

/**
 * Grid cells of image thumbnails with their labels.
 */
public class ImageGridAdapter extends ArrayAdapter<ImageItem> {
    private final int layoutResourceId;
    private final ThumbnailCache thumbnailCache;

    public ImageGridAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        thumbnailCache = new ThumbnailCache(context, 300, 300);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the label is reset and the thumbnail requested again on every
        // call for the row's new item.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        ImageItem item = getItem(position);
        ((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
        thumbnailCache.loadThumbnail(item.getImagePath(), (ImageView) row.findViewById(R.id.image));
        return row;
    }
}
