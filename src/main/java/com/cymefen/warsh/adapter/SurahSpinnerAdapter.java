/*
 * Supplies the surah list to a Spinner. The closed spinner shows the title and the verse count,
 * and the dropdown rows add the surah number. Both methods reuse a view when one is handed in and
 * inflate their own layout only when convertView is null. On each call they read the title for the
 * current configuration locale.
 */
package com.cymefen.warsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.resource.Surah;

import java.util.List;
import java.util.Locale;

public class SurahSpinnerAdapter extends ArrayAdapter<Surah.Info> {

    LayoutInflater mLayoutInflater;
    Context mContext;

    public SurahSpinnerAdapter(Context context, int resource, List<Surah.Info> surahList) {
        super(context, resource, surahList);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no view is handed in for reuse. The closed layout gets only a
            // title and a verse count, with no number.
            convertView = mLayoutInflater.inflate(R.layout.item_surah_spinner, parent, false);
        }
        Surah.Info surah = getItem(position);
        Locale locale = mContext.getResources().getConfiguration().locale;
        TextView surahTitleTextView = convertView.findViewById(R.id.surah_title_view);
        TextView surahNumberOfVerses = convertView.findViewById(R.id.number_verses_view);
        surahTitleTextView.setText(surah.getTitle(locale));
        surahNumberOfVerses.setText(mContext.getString(R.string.desc_surah_verses, surah.getNumberOfVerses()));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_surah_spinner_dropdown, parent, false);
        }
        Surah.Info surah = getItem(position);
        Locale locale = mContext.getResources().getConfiguration().locale;
        TextView surahNumberTextView = convertView.findViewById(R.id.surah_number);
        TextView surahTitleTextView = convertView.findViewById(R.id.surah_title_view);
        TextView surahNumberOfVerses = convertView.findViewById(R.id.number_verses_view);
        // The number is formatted in the current locale's digits, matching the locale used for the
        // title.
        surahNumberTextView.setText(String.format(locale, "%d", surah.getSurahNumber()));
        surahTitleTextView.setText(surah.getTitle(locale));
        surahNumberOfVerses.setText(mContext.getString(R.string.desc_surah_verses, surah.getNumberOfVerses()));
        return convertView;
    }
}
