/*
 * Static helpers for the app's storage. They check for internal and external files, report free
 * space, copy files, load JSON assets into the model classes with Gson, read per-reciter timestamp
 * files, and reach the shared preferences file named "bookmarks". Media and timestamp paths are
 * filled from Var templates with the reciter stored in Preferences, so lookups follow that
 * setting. Asset loaders return null when an asset cannot be opened or read.
 */
package com.cymefen.warsh.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.app.Var;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class Resource {
    /** Checks if a file with the given name exists in the app's internal files */
    public static boolean isAvailable(Context c, String path) {
        // fileList holds bare names from the app's private files directory, so a path containing a
        // slash never matches.
        for (String fname : c.fileList()) {
            if (fname.equals(path)) return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableBytes(String path) {
        StatFs stat = new StatFs(path);
        // The cast comes before the multiply: 4096-byte blocks times 1,000,000 free blocks is
        // 4,096,000,000, past the int range.
        return (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }

    public static long getInternalAvailableBytes() {
        String internalPath = Environment.getDataDirectory().getPath();
        return getAvailableBytes(internalPath);
    }

    public static long getExternalAvailableBytes() {
        String externalPath = Environment.getExternalStorageDirectory().getPath();
        return getAvailableBytes(externalPath);
    }

    public static boolean sdCardIsMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean fileExists(String filePath) {
        // Returns false whenever external storage is not mounted, even for a path outside it.
        if (!sdCardIsMounted()) return false;
        File file = new File(filePath);
        return file.exists();
    }

    public static void copyFile(File srcFile, File dstFile) throws IOException {
        FileInputStream is = null;
        FileOutputStream os = null;
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            is = new FileInputStream(srcFile);
            srcChannel = is.getChannel();
            os = new FileOutputStream(dstFile);
            dstChannel = os.getChannel();
            // Requests the whole source in one channel transfer from offset 0; FileOutputStream
            // creates or truncates the destination.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } finally {
            if (is != null) is.close();
            if (srcChannel != null) srcChannel.close();
            if (os != null) os.close();
            if (dstChannel != null) dstChannel.close();
        }
    }

    public static boolean mediaFilesExist(Context c, String file) {
        int currentReciter = Preferences.getReciter(c);
        String media = String.format(Var.AUDIO_PATH, currentReciter, file);
        String timestamps = String.format(Var.TIMESTAMPS_PATH, currentReciter, file);
        // Both the audio file and the timestamps file for the current reciter must be present.
        return fileExists(media) && fileExists(timestamps);
    }

    /** Creates the external content folder, moving the old folder to the new location first */
    public static void initializeContentFolder() {
        boolean ext = sdCardIsMounted();
        String newFolder = Var.EXTERNAL_DIR;
        String oldFolder = Var.OLD_EXTERNAL_DIR;
        if (ext) {
            File newDir = new File(newFolder);
            File oldDir = new File(oldFolder);
            // The rename runs first so an existing old folder becomes the new one; the existence
            // test below handles either outcome.
            oldDir.renameTo(newDir);
            if (!newDir.exists() && !oldDir.exists()) {
                // A false mkdir is logged only if the folder still is not a directory.
                if (!newDir.mkdir() && !newDir.isDirectory()) {
                    Log.d("Resources", "Warsh Folder can't be created");
                }
            }
        }
        if (!ext) {
            Log.d("Resources", "Warsh Folder can't be created");
        }
    }

    public static ArrayList<Integer> loadTimestamps(Context c, Surah s) {
        ArrayList<Integer> timestamps = null;
        int numAyahs = s.getNumberOfVerses();
        // Every surah except At-Tawba gets one extra slot, so a verse count of 7 yields 8 entries.
        if (s.getSurahNumber() != Surah.AT_TAWBA) {
            numAyahs++;
        }
        // default timestamps when timestamps file doesn't exist
        ArrayList<Integer> default_timestamps = new ArrayList<>(Collections.nCopies(numAyahs, 0));
        // Starts empty so that a failure while reading leaves an empty list, which the final
        // checks replace with the defaults.
        timestamps = new ArrayList<>();
        int reciter = Preferences.getReciter(c);
        String filename = String.format(Var.TIMESTAMPS_PATH, reciter, s.getFilename());
        if (fileExists(filename)) {
            Gson gson = new GsonBuilder().create();
            try (InputStream inputStream = new FileInputStream(filename)) {
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                Type t = new TypeToken<ArrayList<Integer>>(){}.getType();
                // Gson returns null for an empty file, so the add below throws, the exception is
                // caught and the defaults are used.
                timestamps = gson.fromJson(reader, t);
                // Prepends 0 so the file's first value lands at index 1; a file with 7 values
                // becomes 8 entries.
                timestamps.add(0, 0);
             } catch (Exception e) {
                Log.e("Resoucres", "Error loading timestamps: " + e.getMessage());
            }
        }
        if (timestamps == null) { timestamps = default_timestamps; }
        // A file holding [] still gets the leading 0 and is kept as a one-entry list.
        if (timestamps.isEmpty()) { timestamps = default_timestamps; }
        return timestamps;
    }

    public static boolean deleteResource(Context c, String resource) {
        return c.deleteFile(resource);
    }

    private static Object loadAsset(Context c, String filename, Type type) {
        AssetManager am = c.getAssets();
        InputStream is;
        Gson gson = new GsonBuilder().create();
        Object object = null;
        try {
            is = am.open(filename);
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            // Only IOException is caught, so null means the asset could not be opened or read.
            object = gson.fromJson(reader, type);
            is.close();
            reader.close();
        } catch (IOException e) {
            Log.e("Resources.loadAsset", "Error: " + e.getMessage());
        }
        return object;
    }

    public static ArrayList<Surah.Info> loadQuranInfo(Context c) {
        Type t = new TypeToken<ArrayList<Surah.Info>>() {}.getType();
        return (ArrayList<Surah.Info>) loadAsset(c, Var.INFO_FILE, t);
    }

    public static Surah loadSurah(Context c, int surah_num, boolean hasSqoof) {
        // Locale.US keeps the digits ASCII on any device. hasSqoof switches to the QURAN_HTML_FILE
        // template for the same surah number.
        String filename = String.format(Locale.US, Var.QURAN_FILE, surah_num);
        if (hasSqoof) { filename = String.format(Locale.US, Var.QURAN_HTML_FILE, surah_num); }
        return (Surah) loadAsset(c, filename, Surah.class);
    }

    public static ArrayList<Reciter> loadReciters(Context c) {
        Type type = new TypeToken<ArrayList<Reciter>>(){}.getType();
        return (ArrayList<Reciter>) loadAsset(c, Var.RECITERS_FILE, type);
    }

    public static ArrayList<Juz> loadJuzList(Context c) {
        Type t = new TypeToken<ArrayList<Juz>>(){}.getType();
        return (ArrayList<Juz>) loadAsset(c, Var.JUZ_FILE, t);
    }

    public static Typeface loadTypeface(Context c) {
        return Typeface.createFromAsset(c.getAssets(), Var.TYPEFACE_FILE);
    }
    
    public static FileOutputStream getInternalResourceStream(Context c, String filename) throws FileNotFoundException {
    	// MODE_PRIVATE replaces any existing file of that name and keeps it private to the app.
    	return c.openFileOutput(filename, Context.MODE_PRIVATE);
    }

    /** Returns a String array of Reciter names in the current locale */
    public static String[] getReciterNames(Context c) {
        ArrayList<Reciter> reciterList = Resource.loadReciters(c);
        // Names keep the order of the reciters asset, so index i matches the i-th Reciter from
        // loadReciters.
        Locale locale = c.getResources().getConfiguration().locale;
        int length = reciterList.size();
        String[] names = new String[length];
        for (int i = 0; i < length; i++) {
            names[i] = reciterList.get(i).getName(locale);
        }
        return names;
    }

    /** Returns a map of all bookmarks stored in shared preferences */
    public static Map<String, ?> getBookmarksFromPreferences(Context c) {
        SharedPreferences bookmarkPreferences = c.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
        // Entries written by Bookmarks map a millisecond-time key to a "surah:ayah" string value.
        return bookmarkPreferences.getAll();
    }

    /** Returns an editor for bookmarks stored in shared preferences */
    public static SharedPreferences.Editor getBookmarksEditor(Context c) {
        // Changes are saved only after apply or commit is called on the returned editor.
        return c.getSharedPreferences("bookmarks", Context.MODE_PRIVATE).edit();
    }
}
