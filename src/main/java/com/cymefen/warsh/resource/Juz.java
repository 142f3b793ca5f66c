/*
 * Models a part of the text as a list of hizb entries. Each hizb records a surah and verse
 * position and holds a list of thoemoen entries with their own surah and verse. Instances are
 * filled by Gson in Resource.loadJuzList, so the field names must match the JSON keys.
 */
package com.cymefen.warsh.resource;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class Juz {
	private ArrayList<Hizb> list;

	public Juz(ArrayList<Hizb> list) {
		this.list = list;
	}

	public Hizb getHizb(int pos) {
		// Zero-based index; an out-of-range pos throws IndexOutOfBoundsException.
		return list.get(pos);
	}

	public Thoemoen getThoemoen(int hizbPos, int thoemoenPos) {
		// Both indexes are zero-based, so hizbPos 1 and thoemoenPos 0 give the first thoemoen of
		// the second hizb.
		return list.get(hizbPos).getThoemoen(thoemoenPos);
	}

	@Override
	public String toString() {
		return new GsonBuilder().create().toJson(this);
	}

	public ArrayList<Hizb> getAhzab() {
		return list;
	}

	public static class Hizb {
		private int surah;
		private int ayah;
		private ArrayList<Thoemoen> thoemoens;

		public Hizb(int surah, int ayah, ArrayList<Thoemoen> thoemoens) {
			this.surah = surah;
			this.ayah = ayah;
			this.thoemoens = thoemoens;
		}

		public Thoemoen getThoemoen(int pos) {
			return thoemoens.get(pos);
		}

		@Override
		public String toString() {
			return new GsonBuilder().create().toJson(this);
		}

		public int getAyahPos() {
			return ayah;
		}

		public int getSurahPos() {
			return surah;
		}

		public ArrayList<Thoemoen> getThoemoens() {
			return thoemoens;
		}
	}

	public static class Thoemoen {
		private int surah;
		private int ayah;

		public Thoemoen(int surah, int ayah) {
			this.surah = surah;
			this.ayah = ayah;
		}

		@Override
		public String toString() {
			return new GsonBuilder().create().toJson(this);
		}

		public int getAyah() {
			return ayah;
		}

		public int getSurah() {
			return surah;
		}
	}
}
