/*
 * Immutable pair of a label and an absolute file path, built by the gallery and read by the grid
 * adapter.
 */
package com.km.replacebackgroundadvanced.util;

/**
 * An image file in a grid, with the label shown under it.
 */
public class ImageItem {
    private final String title;
    private final String imagePath;

    public ImageItem(String title, String imagePath) {
        this.title = title;
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }
}
