/*
 * Holds one verse's text with its surah and verse numbers. It formats the numbers as a
 * "surah:ayah" code and wraps the text for right-to-left display, and equality depends on the two
 * numbers alone.
 */
package com.cymefen.warsh.resource;

import androidx.core.text.BidiFormatter;

public class Ayah {
	private String ayah;
	private int ayah_number;
	private int surah_number;

	public Ayah(String ayah) {
		this.ayah = ayah;
		this.ayah_number = 0;
		this.surah_number = 0;
	}

	public Ayah(String ayah, int ayah_number, int surah_number) {
		this.ayah = ayah;
		this.ayah_number = ayah_number;
		this.surah_number = surah_number;
	}

	/**
	 * Surah comes first, then verse, so surah 2 verse 255 yields "2:255".
	 */
	public String getNumber() {
		return surah_number + ":" + ayah_number;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Ayah) {
			Ayah a = (Ayah) o;
			// The text is ignored. Every instance built with the one-argument constructor is 0:0,
			// so any two of them compare equal.
			return this.surah_number == a.surah_number && this.ayah_number == a.ayah_number;
		}
		return false;
	}

	public String toRTL() {
        return toRTL(this.ayah);
    }

	public static String toRTL(String ayah) {
	    // getInstance(true) gives the formatter a right-to-left context before unicodeWrap adds
	    // any direction marks the text needs.
	    return BidiFormatter.getInstance(true).unicodeWrap(ayah);
    }

	@Override
	public String toString() {
		return "<Ayah number=\"" + this.getNumber() + "\" " + "ayah=\"" + this.getAyah() + "\">";
	}

	public String getAyah() {
		return ayah;
	}

	public int getAyahNumber() {
		return ayah_number;
	}
	
	public int getSurahNumber() {
		return surah_number;
	}
}
