// Stand-in for the maker's gallery-with-sticker library (gallery intent keys), written for this project.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryIntentKeys {

    // Two or three names of one option share one value.
    public static final String TITLE = "gallery_title";
    public static final String EXTRA_TITLE = TITLE;

    public static final String SEARCH_ICON = "gallery_search_icon";
    public static final String EXTRA_SEARCH_ICON = SEARCH_ICON;

    public static final String TAB_SELECTED_BACKGROUND = "gallery_tab_selected_background";
    public static final String EXTRA_TAB_SELECTED_BACKGROUND = TAB_SELECTED_BACKGROUND;
    public static final String EXTRA_TAB_SELECTED_BG = TAB_SELECTED_BACKGROUND;

    public static final String SUBTAB_BACKGROUND = "gallery_subtab_background";
    public static final String EXTRA_SUBTAB_BACKGROUND = SUBTAB_BACKGROUND;
    public static final String EXTRA_SUBTAB_BG = SUBTAB_BACKGROUND;

    public static final String SEARCH_BAR_BACKGROUND = "gallery_search_bar_background";
    public static final String EXTRA_SEARCH_BAR_BACKGROUND = SEARCH_BAR_BACKGROUND;
    public static final String EXTRA_SEARCH_BAR_BG = SEARCH_BAR_BACKGROUND;

    public static final String EXTRA_MULTI_SELECT = "gallery_multi_select";
    public static final String EXTRA_MULTIPLE_SELECTION = EXTRA_MULTI_SELECT;

    public static final String EXTRA_SHOW_CAMERA = "gallery_show_camera";
    public static final String EXTRA_SHOW_ADS = "gallery_show_ads";
    public static final String EXTRA_SHOW_ONLINE_TAB = "gallery_show_online_tab";
    public static final String SHOW_PASTE_SOURCES = "gallery_show_paste_sources";
    public static final String SHOW_PASTE_CATEGORIES = "gallery_show_paste_categories";
    public static final String ADDITIONAL_FEATURE_ENABLED = "gallery_additional_feature_enabled";
}
