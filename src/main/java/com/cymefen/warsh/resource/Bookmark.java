/*
 * A saved verse position whose key is its creation time in milliseconds. The key names its
 * preference entry and gives the date order, while equality and contains compare only surah and
 * ayah.
 */
package com.cymefen.warsh.resource;

import android.content.Context;

import com.google.gson.GsonBuilder;

public class Bookmark {

	private String key;
	private int surah;
	private int ayah;

	public Bookmark(String key, int surah, int ayah) {
		this.key = key;
		this.surah = surah;
		this.ayah = ayah;
	}

	public static Bookmark createNewBookmark(int surah, int ayah) {
		// Two bookmarks created in the same millisecond get the same key.
		String key = String.valueOf(System.currentTimeMillis()); // put current time as key value
		return new Bookmark(key, surah, ayah);
	}

	public long getKeyAsLong() {
		// Throws NumberFormatException unless the key is a decimal number, as keys from
		// createNewBookmark are.
		return Long.parseLong(key);
	}

	public String getCode() {
		return surah + ":" + ayah;
	}

	public boolean isStored(Context context) {
		// Checks by key, not by position, so another key at the same verse reports false here.
		return Resource.getBookmarksFromPreferences(context).containsKey(key);
	}

	public boolean equals(Object o) {
		if (o instanceof Bookmark) {
			Bookmark b = (Bookmark) o;
			return this.contains(b.surah, b.ayah);
		}
		return false;
	}

	public String toString() {
		return new GsonBuilder().create().toJson(this);
	}

	public boolean contains(int surah, int ayah) {
		return this.surah == surah && this.ayah == ayah;
	}

	public int getAyahPosition() {
		return ayah;
	}

	public String getKey() {
		return key;
	}

	public int getSurahPosition() {
		return surah;
	}
}
