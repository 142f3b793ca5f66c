package com.cymefen.warsh.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class Bookmarks {

    /** Array storing all locally saved bookmarks */
    public static ArrayList<Bookmark> getAllBookmarks(Context context) {
        ArrayList<Bookmark> allBookmarks = new ArrayList<>();
        Map<String, ?> bookmarks = Resource.getBookmarksFromPreferences(context);
        for (Map.Entry<String, ?> entry : bookmarks.entrySet()) {
            String code = (String) entry.getValue();
            String[] data = code.split(":");
            int surah_pos = Integer.parseInt(data[0]);
            int ayah_pos = Integer.parseInt(data[1]);
            Bookmark bookmark = new Bookmark(entry.getKey(), surah_pos, ayah_pos);
            allBookmarks.add(bookmark);
        }
        return allBookmarks;
    }

    /** Array containing all bookmarks from a specific surah */
    public static ArrayList<Bookmark> getSurahBookmarks(Context context, int surahPos) {
        ArrayList<Bookmark> surahBookmarks = new ArrayList<>();
        Map<String, ?> bookmarks = Resource.getBookmarksFromPreferences(context);
        for (Map.Entry<String, ?> entry : bookmarks.entrySet()) {
            String code = (String) entry.getValue();
            String[] data = code.split(":");
            int surah_pos = Integer.parseInt(data[0]);
            int ayah_pos = Integer.parseInt(data[1]);
            if (surah_pos == surahPos) {
                Bookmark bookmark = new Bookmark(entry.getKey(), surah_pos, ayah_pos);
                surahBookmarks.add(bookmark);
            }
        }
        return surahBookmarks;
    }

    /**
     * Rejects null, a key that is already stored, and a position already bookmarked under any key.
     * A rejection is only logged, so callers see an unchanged list.
     */
    private static void add(Context context, Bookmark bookmark) {
        if (bookmark == null || bookmark.isStored(context) || bookmarkExists(context, bookmark)) {
            Log.e("Bookmarks.add", String.valueOf(bookmark));
            return; // bookmark not valid
        }
        // retrieve preference editor
        SharedPreferences.Editor editor = Resource.getBookmarksEditor(context);
        // The key is round-tripped through a long, so a key like "0123" is stored as "123", and a
        // non-numeric key throws here.
        editor.putString(String.valueOf(bookmark.getKeyAsLong()), bookmark.getCode());
        // apply() updates the in-memory preferences at once, so the getAllBookmarks call that
        // follows already sees this entry.
        editor.apply();
    }

    /** Add a bookmark to local storage and return an up-to-date collection of bookmarks */
    public static ArrayList<Bookmark> addBookmark(Context context, Bookmark bookmark) {
        add(context, bookmark);
        return getAllBookmarks(context);
    }

    /** Add bookmark to local storage and return an up-to-date collection of surah bookmarks */
    public static ArrayList<Bookmark> addBookmark(Context context, Bookmark bookmark, int surahPos) {
        add(context, bookmark);
        return getSurahBookmarks(context, surahPos);
    }

    /** Delete a specific bookmark from local storage */
    private static void delete(Context context, Bookmark bookmark) {
        // Deletes by key only. A bookmark at the same position but with a different key is not
        // stored and is skipped.
        if (bookmark == null || !bookmark.isStored(context)) {
            return; // bookmark not valid
        }
        // retrieve preference editor
        SharedPreferences.Editor editor = Resource.getBookmarksEditor(context);
        editor.remove(bookmark.getKey());
        editor.apply();
    }

    /** Delete all bookmarks passed in array from local storage */
    public static void deleteBookmarks(Context context, ArrayList<Bookmark> bookmarks) {
        for (Bookmark bookmark : bookmarks) {
            delete(context, bookmark);
        }
    }

    /** Delete a bookmark and return an up-to-date collection of bookmarks */
    public static ArrayList<Bookmark> deleteBookmark(Context context, Bookmark bookmark) {
        delete(context, bookmark);
        return getAllBookmarks(context);
    }

    /** Delete bookmark and return an up-to-date collection of surah bookmarks */
    public static ArrayList<Bookmark> deleteBookmark(Context context, Bookmark bookmark, int surahPos) {
        delete(context, bookmark);
        return getSurahBookmarks(context, surahPos);
    }

    /** Find bookmark in collection of bookmarks given surah and ayah positions */
    public static Bookmark findBookmark(ArrayList<Bookmark> bookmarks, int surah, int ayah) {
        // Returns the first match in list order, or null if no bookmark has that position.
        for (Bookmark b : bookmarks) {
            if (b.contains(surah, ayah)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Reads all stored bookmarks on every call and matches by position. The bookmark must not be
     * null.
     */
    public static boolean bookmarkExists(Context context, Bookmark bookmark) {
        ArrayList<Bookmark> bookmarks = getAllBookmarks(context);
        for (Bookmark b : bookmarks) {
            if (bookmark.equals(b)) {
                return true;
            }
        }
        return false;
    }

    /** Sorts bookmarks newest first */
    public static void sortByDate(ArrayList<Bookmark> bookmarks) {
        Collections.sort(bookmarks, new Comparator<Bookmark>() {
            public int compare(Bookmark a, Bookmark b) {
                // Compares b to a to get descending order: keys 200 and 100 give 200 first.
                return Long.valueOf(b.getKeyAsLong()).compareTo(a.getKeyAsLong());
            }
        });
    }
}
