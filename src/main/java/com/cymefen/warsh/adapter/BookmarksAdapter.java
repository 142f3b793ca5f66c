/*
 * Shows the saved bookmarks, loaded through Bookmarks and sorted by date, as rows with a checkbox.
 * A list of checked flags runs alongside the bookmark list and uses the same indices. Binding
 * looks up each row's surah info to build its title and formats its ayah description. Ticking a
 * checkbox writes the flag back into that list and asks the activity to rebuild its options menu.
 * Tapping a row opens SurahActivity at the bookmarked surah and ayah. updateDataSet() reloads
 * everything and tells the fragment whether to show the empty view or the list.
 */
package com.cymefen.warsh.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.activity.ViewPagerActivity;
import com.cymefen.warsh.app.Key;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.fragment.BookmarksFragment;
import com.cymefen.warsh.resource.Bookmark;
import com.cymefen.warsh.resource.Bookmarks;
import com.cymefen.warsh.resource.Surah;

import java.util.ArrayList;
import java.util.Locale;

public class BookmarksAdapter extends AdvancedRecyclerViewAdapter {

    private BookmarksFragment mFragment;
    private ArrayList<Bookmark> mBookmarks;
    private ArrayList<Surah.Info> mQuranInfo;
    /**
     * Holds one flag per bookmark at the same index. createDataSet() rebuilds this list together
     * with mBookmarks, so the two stay the same size.
     */
    private ArrayList<Boolean> mCheckedTracker;

    public BookmarksAdapter(BookmarksFragment fragment, ArrayList<Surah.Info> quranInfo) {

        super((ViewPagerActivity) fragment.getActivity());

        mFragment = fragment;
        mQuranInfo = quranInfo;

        // Create and populate the data set
        createDataSet();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mActivity)
            .inflate(R.layout.item_bookmark, parent, false);

        return new BookmarkViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) holder;
        Bookmark bookmark = mBookmarks.get(position);
        // Surah positions start at 1 but the info list starts at 0, so surah 2 reads index 1.
        Surah.Info info = mQuranInfo.get(bookmark.getSurahPosition() - 1);
        Locale locale = mActivity.getResources().getConfiguration().locale;
        String title = (mShowArabicTitle ?
            info.getArabicTitle() : info.getTitle(locale)
        );
        // Increment the Ayah number if the bookmarked Surah is Sūrat al-Tawbah
        int i = bookmark.getSurahPosition() == Surah.AT_TAWBA ? 1 : 0;

        // The shown number is the stored ayah position plus i. For example, stored position 4
        // shows as ayah 5 in At-Tawbah and as ayah 4 in any other surah.
        String description = String.format(
            mActivity.getString(R.string.desc_bookmarks_ayah),
            bookmark.getAyahPosition() + i
        );
        // If `bookmark.getSurahPosition()` is not Sūrat al-Tawbah and
        // `bookmark.getAyahPosition()` is `0`, then this Bookmark was set on the
        // Surah opening statement
        if (bookmark.getSurahPosition() != Surah.AT_TAWBA &&
            bookmark.getAyahPosition() == 0) {

            // This override skips At-Tawbah, so there a stored 0 is shown as ayah 1 and never as
            // the opening statement.
            description = mActivity.getString(R.string.desc_ayah_opening);
        }

        // Populate the Bookmark details
        bookmarkViewHolder.setTitle(title);
        bookmarkViewHolder.setDescription(description);
        // Stores the row index so onCheckedChanged writes to the correct tracker slot when this
        // holder is recycled.
        bookmarkViewHolder.setPosition(position);
        bookmarkViewHolder.setSurahPos(bookmark.getSurahPosition());
        bookmarkViewHolder.setAyahPos(bookmark.getAyahPosition());
        // Changing the checkbox state fires onCheckedChanged, which writes into the tracker at the
        // holder's stored position. The position is set just above, so the write goes to this
        // row's own slot with the value it already holds.
        bookmarkViewHolder.setChecked(mCheckedTracker.get(position));
        bookmarkViewHolder.setNightMode(mNightMode);
    }

    @Override
    public int getItemCount() {

        // Reports zero rows while mBookmarks is still null.
        return (mBookmarks != null)? mBookmarks.size() : 0;
    }

    /**
     * The result follows tracker index order, which is the date-sorted order of mBookmarks.
     */
    public ArrayList<Bookmark> getCheckedBookmarks() {

        ArrayList<Bookmark> checkedBookmarks = new ArrayList<Bookmark>();

        for (int i = 0; i < mCheckedTracker.size(); i++) {

            if (mCheckedTracker.get(i))
                checkedBookmarks.add(mBookmarks.get(i));
        }

        return checkedBookmarks;
    }

    public boolean anItemIsChecked() {
        for (boolean isChecked : mCheckedTracker) {
            if (isChecked) return true;
        }

        return false;
    }

    /**
     * Inverts each flag individually rather than setting them all to one value, so a mixed
     * selection becomes its complement.
     */
    public void toggleCheckBoxes() {

        // Toggle the check boxes
        for (int i = 0; i < mCheckedTracker.size(); i++) {

            boolean isChecked = mCheckedTracker.get(i);
            mCheckedTracker.set(i, !isChecked);
        }

        notifyDataSetChanged();
    }

    public void updateDataSet() {

        // Get the Day/Night mode and remember it
        mNightMode = Preferences.getNightMode(mActivity);

        // Populate the data set
        createDataSet();

        // Rebuilding the data set gives a fresh all-false tracker, so any earlier selection is
        // cleared here.
        notifyDataSetChanged();

        // Show the Empty View if necessary
        if (mBookmarks.isEmpty()) {

            mFragment.showEmptyView();
        } else {

            mFragment.showList();
        }
    }

    private void createDataSet() {

        mBookmarks = Bookmarks.getAllBookmarks(mActivity);
        mCheckedTracker = new ArrayList<Boolean>();
        // Every flag starts false, so sorting the bookmarks after this loop keeps each flag
        // matched to a bookmark.
        for (int i = 0; i < mBookmarks.size(); i++) mCheckedTracker.add(false);

        // Always sort by date
        Bookmarks.sortByDate(mBookmarks);
    }

    public ArrayList<Boolean> getCheckedTracker() {

        return mCheckedTracker;
    }

    private class BookmarkViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private BookmarksAdapter adapter;
        private View parent;
        private CheckBox checkBox;
        private TextView titleView;
        private TextView descriptionView;
        private int surahPos;
        private int ayahPos;
        private int position;
        private boolean nightMode;
        /**
         * Captured from the title view before any night-mode change, then used to restore both
         * text views in day mode.
         */
        private final ColorStateList defaultColors;

        public BookmarkViewHolder(BookmarksAdapter adapter, View itemView) {

            super(itemView);

            this.adapter = adapter;
            parent = itemView;
            checkBox = itemView.findViewById(R.id.bookmark_checkbox);
            titleView = itemView.findViewById(R.id.bookmark_title);
            descriptionView = itemView.findViewById(R.id.bookmark_description);
            surahPos = 0;
            ayahPos = 0;
            position = 0;
            // Starts at false and is compared in setNightMode(), so a holder bound in day mode for
            // the first time keeps its layout colors untouched.
            nightMode = false;

            // Get the default text view colors from the XML resource file
            defaultColors = titleView.getTextColors();

            itemView.setOnClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }

        public void setTitle(String title) {

            titleView.setText(title);
        }

        public void setDescription(String description) {

            descriptionView.setText(description);
        }

        public void setChecked(boolean checked) {

            checkBox.setChecked(checked);
        }

        public void setNightMode(boolean nightMode) {

            // Repaints only when the mode differs from the one this holder last applied. A
            // recycled holder that is already in the right mode is left alone.
            if (this.nightMode != nightMode) {

                this.nightMode = nightMode;

                if (nightMode) {

                    // Every holder that switches mode also sets the background of the whole
                    // RecyclerView, not just of its own row.
                    mFragment.getRecyclerView()
                        .setBackgroundResource(R.color.bg_color_dark);

                    parent.setBackgroundResource(R.drawable.list_selector_dark);

                    // Change the text view colors
                    titleView.setTextColor(ContextCompat.getColor(
                        mActivity, R.color.white
                    ));
                    descriptionView.setTextColor(ContextCompat.getColor(
                        mActivity, R.color.white
                    ));
                } else {

                    mFragment.getRecyclerView()
                        .setBackgroundResource(android.R.color.transparent);

                    parent.setBackgroundResource(R.drawable.list_selector);

                    // Reset the text view colors to their default
                    titleView.setTextColor(defaultColors);
                    descriptionView.setTextColor(defaultColors);
                }
            }
        }

        @Override
        public void onClick(View v) {

            // Get the Surah Activity
            Intent intent = new Intent(adapter.mActivity, SurahActivity.class);

            // Passes the stored values unchanged, without the At-Tawbah increment that is used
            // only for the shown description.
            intent.putExtra(Key.SURAH, surahPos);
            intent.putExtra(Key.AYAH, ayahPos);

            // Load- Open- and scroll to the Surah
            adapter.mActivity.startActivity(intent);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            buttonView.setChecked(isChecked);
            adapter.mCheckedTracker.set(position, isChecked);

            // Makes the activity rebuild its options menu after any check change, so the menu can
            // reflect the current selection, for example through anItemIsChecked().
            ActivityCompat.invalidateOptionsMenu(adapter.mActivity);
        }

        public void setAyahPos(int ayahPos) {

            this.ayahPos = ayahPos;
        }

        public void setPosition(int position) {

            this.position = position;
        }

        public void setSurahPos(int surahPos) {

            this.surahPos = surahPos;
        }
    }
}
