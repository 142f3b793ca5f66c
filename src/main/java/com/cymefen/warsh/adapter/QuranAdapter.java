/*
 * Lists surahs in a RecyclerView and narrows them by a search string. The adapter keeps the full
 * list it was given and a separate list that is actually displayed, and both the item count and
 * each bind read only the displayed list. getFilter hands the full list to a SurahFilter, which
 * collects matches on a background thread and then refills the displayed list and redraws. Each
 * row is a QuranViewHolder that shows number, title and verse count, switches colours for night
 * mode, and on tap opens SurahActivity with that row's surah number.
 */
package com.cymefen.warsh.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.activity.ViewPagerActivity;
import com.cymefen.warsh.app.Key;
import com.cymefen.warsh.fragment.QuranFragment;
import com.cymefen.warsh.resource.Surah;

import java.util.ArrayList;
import java.util.Locale;

public class QuranAdapter extends AdvancedRecyclerViewAdapter implements Filterable {

    /**
     * Rows actually shown. Adapter positions index this list, not mSurahList, and publishResults
     * refills it after each search.
     */
    private ArrayList<Surah.Info> mSearchList;
    /**
     * Full list as passed in. Filtering searches this list and never changes it.
     */
    private ArrayList<Surah.Info> mSurahList;

    public QuranAdapter(QuranFragment fragment, ArrayList<Surah.Info> list) {
        super((ViewPagerActivity) fragment.getActivity());
        mSurahList = list;
        // A separate copy is needed because publishResults clears and refills the displayed list;
        // sharing one instance would make later searches run over the already narrowed rows.
        mSearchList = new ArrayList<>(list);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_surah, parent, false);
        return new QuranViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QuranViewHolder viewHolder = (QuranViewHolder) holder;
        Locale locale = mActivity.getResources().getConfiguration().locale;
        Surah.Info surah = mSearchList.get(position);
        // mShowArabicTitle and mNightMode are inherited from the base adapter; the title is either
        // the Arabic one or the one for the current locale.
        String title = mShowArabicTitle ? surah.getArabicTitle() : surah.getTitle(locale);
        String verses = mActivity.getString(R.string.desc_surah_verses, surah.getNumberOfVerses());
        // Formatting with the current locale renders the number in that locale's digits.
        String number = String.format(locale, "%d", surah.getSurahNumber());
        // Holders are recycled across rows, so the surah number used by the click handler must be
        // reset on every bind.
        viewHolder.setSurah(surah.getSurahNumber());
        viewHolder.setNumber(number);
        viewHolder.setTitle(title);
        viewHolder.setVerses(verses);
        viewHolder.setNightMode(mNightMode);
    }

    @Override
    public int getItemCount() {
        return mSearchList == null ? 0 : mSearchList.size();
    }

    @Override
    public Filter getFilter() {
        // A new filter is built on each call, always over the full list, so each search starts
        // from all surahs rather than from the previous result.
        return new SurahFilter(this, mSurahList);
    }

    private static class SurahFilter extends Filter {

        private QuranAdapter adapter;
        private ArrayList<Surah.Info> list;
        /**
         * Reused buffer that is returned as results.values; it is cleared at the start of each
         * filtering pass.
         */
        private ArrayList<Surah.Info> resultsList;

        private SurahFilter(QuranAdapter adapter, ArrayList<Surah.Info> list) {
            this.adapter = adapter;
            this.list = list;
            this.resultsList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Locale locale = adapter.mActivity.getResources().getConfiguration().locale;
            FilterResults results = new FilterResults();
            resultsList.clear();
            // An empty constraint restores every surah.
            if (constraint.length() == 0) {
                resultsList.addAll(list);
            } else {
                // Lower-cases the query and removes every run of characters that is neither a
                // letter nor a digit, so "Al-Imran" becomes "alimran"; titles get the same
                // treatment, so spaces and punctuation never block a match. A query made only of
                // such characters becomes empty, and contains("") then matches every surah.
                String input = constraint.toString().toLowerCase(locale).replaceAll("[\\P{L}&&\\P{N}]+", "");
                for (Surah.Info surah : list) {
                    String title = surah.getTitle(locale).toLowerCase(locale).replaceAll("[\\P{L}&&\\P{N}]+", "");
                    // The number is compared as text, so "2" matches surahs 2, 12, 20 and so on.
                    // It is formatted in locale digits, the same way the row displays it.
                    String number = String.format(locale, "%d", surah.getSurahNumber());
                    if (title.contains(input) || number.contains(input)) {
                        resultsList.add(surah);
                    }
                }
            }
            results.values = resultsList;
            results.count = resultsList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed rows in place and redraws all of them, because the change is
            // not described as item ranges.
            adapter.mSearchList.clear();
            adapter.mSearchList.addAll((ArrayList<Surah.Info>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    private class QuranViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View parent;
        private final TextView surahNumberView;
        private final TextView surahTitleView;
        private final TextView surahVersesView;
        /**
         * The title's original colours, captured before any night mode change, so that day mode
         * can restore them on all three views.
         */
        private final ColorStateList defaultColors;
        private int surah;
        /**
         * Starts false, matching the day look of the inflated layout. setNightMode acts only when
         * the mode changes, so repeated binds in the same mode do no resource work.
         */
        private boolean nightMode;

        public QuranViewHolder(View view) {
            super(view);
            parent = view;
            surahNumberView = view.findViewById(R.id.surah_number);
            surahTitleView = view.findViewById(R.id.surah_title_view);
            surahVersesView = view.findViewById(R.id.number_verses_view);
            surah = 0;
            nightMode = false;
            defaultColors = surahTitleView.getTextColors();
            view.setOnClickListener(this);
        }

        public void setNumber(CharSequence text) {
            if (surahNumberView != null) {
                surahNumberView.setText(text);
            }
        }

        public void setTitle(CharSequence text) {
            if (surahTitleView != null) {
                surahTitleView.setText(text);
            }
        }

        public void setVerses(CharSequence text) {
            if (surahVersesView != null) {
                surahVersesView.setText(text);
            }
        }

        public void setNightMode(boolean flag) {
            if (nightMode != flag) {
                nightMode = flag;
                if (flag) {
                    parent.setBackgroundResource(R.drawable.list_selector_dark);
                    surahNumberView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    surahTitleView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    surahVersesView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                } else {
                    parent.setBackgroundResource(R.drawable.list_selector);
                    surahNumberView.setTextColor(defaultColors);
                    surahTitleView.setTextColor(defaultColors);
                    surahVersesView.setTextColor(defaultColors);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, SurahActivity.class);
            // The surah extra carries the surah number, not the adapter position.
            intent.putExtra(Key.SURAH, surah);
            intent.addFlags(
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            );
            mActivity.startActivity(intent);
        }

        public void setSurah(int surah) {
            this.surah = surah;
        }
    }
}
