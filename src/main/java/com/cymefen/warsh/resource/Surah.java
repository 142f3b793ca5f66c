/*
 * Holds one surah as Gson reads it from a per-surah asset: its number, phonetic and Arabic titles,
 * the verse count kept as a string, the revelation text and the list of verse strings. Surah.Info
 * carries the same metadata without the verses and is loaded as a list from the info asset. The
 * number also gives the zero-padded name used for timestamp files. AT_TAWBA marks the surah that
 * gets no extra timestamp slot in Resource.loadTimestamps.
 */
package com.cymefen.warsh.resource;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class Surah {
    public static final int AT_TAWBA = 9;

    public static final String OPENING = "\u0628\ufe0e\u0650\ufe0e\u0633\ufe0e\u0652\ufe0e\u0645\ufe0e\u0650\ufe0e \u0627\ufe0e\u0650\ufe0e\u06ec\ufe0e\u0644\ufe0e\u0644\ufe0e\u0651\ufe0e\u064e\ufe0e\u0647\ufe0e\u0650\ufe0e \u0627\ufe0e\u0650\ufe0e\u06ec\ufe0e\u0644\ufe0e\u0631\ufe0e\u0651\ufe0e\u064e\ufe0e\u062d\ufe0e\u0652\ufe0e\u0645\ufe0e\u064e\ufe0e\u0670\ufe0e\u0646\ufe0e\u0650\ufe0e \u0627\ufe0e\u0650\ufe0e\u06ec\ufe0e\u0644\ufe0e\u0631\ufe0e\u0651\ufe0e\u064e\ufe0e\u062d\ufe0e\u0650\ufe0e\u064a\ufe0e\u0645\ufe0e\u0650\ufe0e";

    private int number;
    private String title;
    private String title_ar;
    private String verses;
    private String revealed;
    private ArrayList<String> ayahs;

    public Surah(int number, String title, String verses, String revealed, ArrayList<String> ayahs) {
        // Fills title_ar with an empty string, which getTitle then returns for Arabic locales.
        this(number, title, "", verses, revealed, ayahs, "");
    }

    public Surah(int number, String title, String title_ar, String verses, String revealed, ArrayList<String> ayahs) {
        this(number, title, title_ar, verses, revealed, ayahs, "");
    }

    public Surah(int number, String title, String title_ar, String verses, String revealed, ArrayList<String> ayahs, String sqoof) {
        this.number = number;
        this.title = title;
        this.title_ar = title_ar;
        this.verses = verses;
        this.revealed = revealed;
        this.ayahs = ayahs;
    }

    public int getNumberOfVerses() {
        // verses is a string in the JSON; a non-numeric value throws NumberFormatException.
        return Integer.parseInt(this.verses);
    }

    public String getFilename() {
        // Pads to three digits with US digits, so 2 becomes "002" and 114 stays "114".
        return String.format(Locale.US, "%03d", this.number);
    }

    public int getSurahLength() {
        // Counts the strings in ayahs rather than parsing verses.
        return ayahs.size();
    }

    public ArrayList<String> getAyahNumbers() {
        // Produces "1" through the parsed count as strings; a count of 0 gives an empty list.
        int numberOfVerses = this.getNumberOfVerses();
        ArrayList<String> verses = new ArrayList<>();
        for (int i = 1; i <= numberOfVerses; i++) {
            verses.add(String.format("%d", i));
        }
        return verses;
    }

    public String getTitle(Locale locale) {
        String lang = locale.getLanguage();
        // Only the language code is checked, so every Arabic locale returns title_ar.
        return (lang.equals("ar")) ? this.title_ar : this.title;
    }

    public String getAyah(int pos) {
        // Zero-based index into ayahs; an out-of-range pos throws IndexOutOfBoundsException.
        return ayahs.get(pos);
    }

    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }

    public String getArabicTitle() {
        return title_ar;
    }

    public ArrayList<String> getAyahs() {
        return ayahs;
    }

    public String getNumberOfVersesAsString() {
        return verses;
    }

    public String getPhoneticTitle() {
        return title;
    }

    public String getRevealed() {
        return revealed;
    }

    public int getSurahNumber() {
        return number;
    }

    public static class Info {
        private int number;
        private String title;
        private String title_ar;
        private String revealed;
        private String verses;

        public Info(int number, String title, String title_ar, String revealed, String verses) {
            this.number = number;
            this.title = title;
            this.title_ar = title_ar;
            this.revealed = revealed;
            this.verses = verses;
        }

        public int getNumberOfVerses() {
            // Follows the same parsing rule as Surah.getNumberOfVerses, throwing on a non-numeric
            // count.
            return Integer.parseInt(this.verses);
        }

        public String getTitle(Locale locale) {
            String lang = locale.getLanguage();
            // Only the language code decides, so every Arabic locale gets title_ar and any other
            // language gets the phonetic title.
            return (lang.equals("ar")) ? this.title_ar : this.title;
        }

        public String toString() {
            return new GsonBuilder().create().toJson(this);
        }

        public String getArabicTitle() {
            return title_ar;
        }

        public String getNumberOfVersesAsString() {
            return verses;
        }

        public String getPhoneticTitle() {
            return title;
        }

        public String getRevealed() {
            return revealed;
        }

        public int getSurahNumber() {
            return number;
        }
    }
}
