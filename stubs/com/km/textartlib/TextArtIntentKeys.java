// Stand-in for the maker's text art library (text art intent keys), written for this project.
package com.km.textartlib;

public class TextArtIntentKeys {

    // Two names of one option share one value.
    public static final String EXTRA_BACK_BUTTON = "textart_back_icon";
    public static final String EXTRA_BACK_ICON = EXTRA_BACK_BUTTON;
    public static final String EXTRA_DONE_BUTTON = "textart_done_icon";
    public static final String EXTRA_DONE_ICON = EXTRA_DONE_BUTTON;

    public static final String EXTRA_SHOW_HEADER = "textart_show_header";
    public static final String EXTRA_SHOW_ADS = "textart_show_ads";
    public static final String EXTRA_BACKGROUND = "textart_background";
    public static final String EXTRA_SHOW_TOOLBAR_BACKGROUND = "textart_show_toolbar_background";
    public static final String EXTRA_SEEKBAR_THUMB = "textart_seekbar_thumb";
    public static final String EXTRA_SEEKBAR_PROGRESS = "textart_seekbar_progress";
    public static final String EXTRA_TAB_COLOR = "textart_tab_color";
    public static final String EXTRA_TEXT_COLOR = "textart_text_color";
    public static final String EXTRA_SHOW_SHARE = "textart_show_share";
    public static final String EXTRA_TOP_BAR_BG = "textart_top_bar_bg";
    public static final String EXTRA_TEXTURE_ID = "textart_texture_id";
    public static final String EXTRA_SHOW_SAVE = "textart_show_save";
}
