/*
 * Holds the string keys shared by the app: preference names, intent extras, picker names and
 * server field names.
 */
package com.cymefen.warsh.app;

public class Key {
    public static final String VERSION = "version";

    /**
     * Preferences reads and writes the reciter, night mode, text size, activity type and Arabic
     * title keys; AudioService puts SURAH and AYAH on its notification intent.
     */
    public static final String RECITER = "reciter";
    public static final String SURAH = "surah";
    public static final String AYAH = "ayah";
    public static final String NIGHT_MODE = "night_mode";
    public static final String TEXT_SIZE = "text_size";
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String SHOW_ARABIC_TITLE = "show_arabic_title";

    public static final String BOOKMARKS = "bookmarks";
    public static final String LOCK = "lock_orientation";
    public static final String TIMESTAMPS = "timestamps";

    public static final String RECITER_PICKER = "reciter_picker";
    public static final String REPEAT_PICKER = "repeat_picker";
    public static final String TEXT_SIZE_PICKER = "text_size_picker";
    public static final String AYAH_PICKER = "ayah_picker";
    public static final String SERVER_VERSION_NAME = "version";
    public static final String SERVER_APP_NAME = "name";
    public static final String SERVER_VERSION_CODE = "code";
}
