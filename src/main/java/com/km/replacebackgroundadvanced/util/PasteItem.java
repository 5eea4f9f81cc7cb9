/*
 * Mutable holder of a file path and its modified time. Both stay null and 0 until set, and
 * FileDateComparator orders items by the time.
 */
package com.km.replacebackgroundadvanced.util;

/**
 * A cut photo in a paste strip.
 */
public class PasteItem {
    private String path;
    private long lastModified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
