/*
 * Builds local file paths and server URL templates as static strings. Templates are chained with
 * String.format: each step fills one %s and passes the next %s through unchanged, because a format
 * argument is inserted literally. Static fields initialize in declaration order, so EXTERNAL_DIR
 * is computed before the paths built on it. On Android 11 and later, EXTERNAL_DIR needs the
 * application context, so it must be available before this class is first used.
 */
package com.cymefen.warsh.app;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.cymefen.warsh.CymeFenApplication;

import java.io.File;

public class Var {
    /**
     * Holds the system data directory path, not the app's own directory.
     */
    public static final String INTERNAL_DIR = Environment.getDataDirectory().getAbsolutePath();
    public static final String OLD_EXTERNAL_DIR = Environment.getExternalStorageDirectory() + File.separator + "Warsh";
    public static final String EXTERNAL_DIR = getExternalFilePath();
    // File
    // Json file name format like 001.json for al-fatiha, val is 'format(Locale.US, QURAN_FILE, 1)'
    public static final String QURAN_FILE = "quran/%03d.json";
    public static final String QURAN_HTML_FILE = "quran/%03d.html.json";
    public static final String TYPEFACE_FILE = "fonts/warsh_quran.otf";
    /**
     * Takes an integer through %d.
     */
    public static final String THOEMOEN_ICON_PATH = "icons/thoemoen_%d.svg";
    public static final String THOEMOEN_DEFAULT_ICON_PATH = "icons/thoemoen.svg";
    public static final String BOOKMARKS_FILE = EXTERNAL_DIR + File.separator + "bookmarks.txt";

    public static final String RECITERS_FILE = "reciters.json";
    public static final String DATABASE_NAME = "CymeFen.db";
    public static final String JUZ_FILE = "juz.json";
    public static final String INFO_FILE = "info.json";

    public static final String MEDIA_PATH = EXTERNAL_DIR + File.separator + "%s";
    /**
     * With MEDIA_PATH as "<EXTERNAL_DIR>/%s", this gives "<EXTERNAL_DIR>/%s/%s.m4a", which leaves
     * two slots to fill.
     */
    public static final String AUDIO_PATH = String.format(MEDIA_PATH, "%s/%s.m4a");
    public static final String TIMESTAMPS_PATH = String.format(MEDIA_PATH, "%s/%s.txt");
    // Urls
    /**
     * The media server's root comes from the system property "warsh.server", for example
     * http://127.0.0.1:18080; unset, it is https://audio-reader.example.
     */
    public static final String BASE_URL = System.getProperty("warsh.server", "https://audio-reader.example") + "/%s";
    /**
     * Gives "<server>/api/%s", and API_INFO_URL becomes "<server>/api/information".
     */
    public static final String API_BASE_URL = String.format(BASE_URL, "api/%s");
    public static final String API_INFO_URL = String.format(API_BASE_URL, "information");
    public static final String RESOURCES_URL = String.format(BASE_URL, "resources/v2/%s");
    public static final String DEV_RESOURCES_URL = String.format(BASE_URL, "resources/dev/%s");
    /**
     * Still needs a surah number: 2 gives "<server>/resources/v2/quran/002.json".
     */
    public static final String QURAN_FILE_URL = String.format(RESOURCES_URL, QURAN_FILE);
    public static final String RECITERS_FILE_URL = String.format(RESOURCES_URL, RECITERS_FILE);

    public static final String MEDIA_URL = String.format(BASE_URL, "media/%s");
    /**
     * Leaves two %s slots: "<server>/media/%s/%s.m4a".
     */
    public static final String AUDIO_URL = MEDIA_URL + File.separator + "%s.m4a";
    public static final String TIMESTAMPS_URL = MEDIA_URL + File.separator + "%s.txt";
    /**
     * Takes the surah and ayah as query values.
     */
    public static final String TYPO_URL = String.format(BASE_URL, "manager/typo.php?surah=%s&ayah=%s");

    /**
     * Below Android 11 this is a "warsh_quran" folder at the external storage root; from Android
     * 11 on it is the app's private files directory.
     */
    public static String getExternalFilePath() {
        final Context ctx = CymeFenApplication.getAppContext();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Environment.getExternalStorageDirectory() + File.separator + "warsh_quran";
        } else {
            return ctx.getFilesDir().getAbsolutePath();
        }
    }
}
