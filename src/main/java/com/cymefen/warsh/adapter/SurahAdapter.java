/*
 * Shows the verses of one surah as a list with one row per verse, and uses the row position as the
 * verse number. Text size is a default dimension times a multiplier, picked from the text_sizes
 * array by a stored preference index. Night mode and the selected verse are held here and pushed
 * to rows on each bind. Each AyahViewHolder marks itself as bookmarked and as checked, and on tap
 * seeks the SurahActivity's player to its verse; a long press also toggles the activity's action
 * mode.
 */
package com.cymefen.warsh.adapter;

import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.resource.Bookmark;
import com.cymefen.warsh.resource.Bookmarks;
import com.cymefen.warsh.resource.Resource;
import com.cymefen.warsh.resource.Surah;
import com.cymefen.warsh.widget.AyahLayout;

import java.util.ArrayList;

public class SurahAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private float mFontMultiplier;
    private float mDefaultFontSize;
    private SurahActivity mActivity;
    /**
     * Indexed by adapter position, which onBindViewHolder also passes on as the verse number.
     */
    private ArrayList<String> mVerses;
    private String[] mMultipliers;
    private Typeface mTypeface;
    private boolean mNightMode;
    /**
     * Position drawn as checked. It starts at the activity's current verse.
     */
    private int mSelectedPosition;

    public SurahAdapter(SurahActivity activity, ArrayList<String> verses) {
        mActivity = activity;
        this.mTypeface = Resource.loadTypeface(activity);
        mVerses = verses;
        mMultipliers = mActivity.getResources().getStringArray(R.array.text_sizes);
        int value = Preferences.getTextSizeKey(mActivity);
        // Clamps the stored index into the array's range: −1 becomes 0, and 9 with five entries
        // becomes 4.
        value = value >= 0? value : 0;
        value = value < mMultipliers.length? value : mMultipliers.length - 1;
        // Array entries are parsed as floats, and setAyahText multiplies mDefaultFontSize by this
        // value.
        mFontMultiplier = Float.valueOf(mMultipliers[value]);
        mSelectedPosition = mActivity.getAyahNumber();
        mNightMode = Preferences.getNightMode(mActivity);
        mDefaultFontSize = mActivity.getResources().getDimension(R.dimen.ayah_text_size);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_ayah, parent, false);
        return new AyahViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AyahViewHolder viewHolder = (AyahViewHolder) holder;
        // Night mode is set before the verse number because setAyahNumber passes the holder's
        // night flag to setBookmarked.
        viewHolder.setNightMode(mNightMode);
        viewHolder.setAyahNumber(position);
        viewHolder.setAyahText(mVerses.get(position));
    }

    @Override
    public int getItemCount() {
        return mVerses == null? 0 : mVerses.size();
    }

    /**
     * Every row is redrawn because each bind reapplies the text size.
     */
    public void setFontMultiplier(float value) {
        mFontMultiplier = value;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Both rows are refreshed. By the time they rebind, the field holds the new position, so
        // the old row comes back unchecked and the new one checked.
        notifyItemChanged(mSelectedPosition);
        mSelectedPosition = position;
        notifyItemChanged(position);
    }

    public void setNightMode(boolean flag) {
        mNightMode = flag;
        notifyDataSetChanged();
    }

    public class AyahViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnTouchListener {

        private TextView mTextView;
        private AyahLayout mParent;
        private int mAyah;
        private GestureDetector mGestureDetector;
        /**
         * The holder's own copy, separate from the adapter's field, so that setNightMode can skip
         * binds where the mode has not changed.
         */
        private boolean mNightMode;

        public AyahViewHolder(View view) {
            super(view);
            this.mParent = (AyahLayout) view;
            this.mTextView = view.findViewById(R.id.ayah);
            // load ayah font typeface.
            this.mTextView.setTypeface(mTypeface);
            this.mAyah = 0;
            this.mGestureDetector = new GestureDetector(mActivity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent event) {
                        super.onLongPress(event);
                        mActivity.toggleActionModeCallback();
                        // Besides toggling action mode, a long press moves the player to this
                        // verse.
                        mActivity.getPlayerHandler().seekToPosition(mAyah);
                    }
                });
            mParent.setOnClickListener(this);
            mParent.setOnTouchListener(this);
        }

        public void setAyahText(CharSequence text) {
            int gravity;
            // Only text exactly equal to the opening, including the selector after each character,
            // is centered. All other verses are right-aligned.
            if (text.equals(Surah.OPENING)) {
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            } else {
                gravity = Gravity.RIGHT;
            }
            mTextView.setText(text);
            mTextView.setTextSize(mDefaultFontSize * mFontMultiplier);
            // Gravity is only set when it differs from the current value.
            if (mTextView.getGravity() != gravity) {
                mTextView.setGravity(gravity);
            }
        }

        public void setAyahNumber(int number) {
            this.mAyah = number;
            // Looked up on every bind with a new Bookmark for this surah and verse, so bookmark
            // changes show once the row is rebound.
            boolean flag = Bookmarks.bookmarkExists(
                mActivity, new Bookmark(null, mActivity.getSurahNumber(), mAyah));
            mParent.setBookmarked(flag, mNightMode);
            mParent.setChecked(mSelectedPosition == number);
        }

        public void setNightMode(boolean flag) {
            if (mNightMode != flag) {
                mNightMode = flag;
                if (flag) {
                    mParent.setBackgroundResource(R.drawable.list_selector_dark);
                    mTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                } else {
                    mParent.setBackgroundResource(R.drawable.list_selector);
                    mTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                }
            }
        }

        @Override
        public void onClick(View view) {
            mActivity.getPlayerHandler().seekToPosition(mAyah);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touch events go to the gesture detector, which detects long presses. Its return
            // value decides whether the view still handles the touch itself, including the click.
            return mGestureDetector.onTouchEvent(event);
        }

        public View getView() {
            return mParent;
        }
    }
}
