/*
 * Sorts paste items by last-modified time, larger first, by comparing the second item against the
 * first.
 */
package com.km.replacebackgroundadvanced.util;

import java.util.Comparator;

/**
 * Newest first.
 */
public class FileDateComparator implements Comparator<PasteItem> {
    @Override
    public int compare(PasteItem first, PasteItem second) {
        return Long.valueOf(second.getLastModified()).compareTo(first.getLastModified());
    }
}
