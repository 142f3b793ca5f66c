/*
 * Describes a reciter by number and by phonetic and Arabic names, and is filled by Gson from the
 * reciters asset. The locale chooses which name to show, and the number fills the media URL
 * templates.
 */
package com.cymefen.warsh.resource;

import com.google.gson.GsonBuilder;
import com.cymefen.warsh.app.Var;

import java.util.Locale;

public class Reciter {
	private int number;
	private String name;
	private String name_ar;

	public Reciter() {
		this(0, "", "");
	}

	public Reciter(int number, String name) {
		this(number, name, "");
	}

	public Reciter(int number, String name, String name_ar) {
		this.number = number;
		this.name = name;
		this.name_ar = name_ar;
	}

	public String getName(Locale locale) {
		String lang = locale.getLanguage();
		// Only the language code is compared, so every Arabic locale selects name_ar and any other
		// language gets the phonetic name.
		return (lang.equals("ar")) ? this.name_ar : this.name;
	}

	/** Returns an array containing two elements: [0] audio url, [1] timestamps url */
	public String[] getMediaUrls(String mediaID) {
		// Both templates receive the reciter number first and mediaID second, so a template must
		// expect that argument order.
		String audio = String.format(Var.AUDIO_URL, this.number, mediaID);
		String timestamps = String.format(Var.TIMESTAMPS_URL, this.number, mediaID);
		return new String[] { audio, timestamps };
	}

	@Override
	public String toString() {
		return new GsonBuilder().create().toJson(this);
	}

	public String getArabicName() {
		return name_ar;
	}

	public int getNumber() {
		return number;
	}

	public String getPhoneticName() {
		return name;
	}

}
