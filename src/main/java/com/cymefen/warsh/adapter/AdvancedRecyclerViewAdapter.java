/*
 * Keeps two display options for list adapters, night mode and Arabic surah titles, along with the
 * hosting ViewPagerActivity. Both options are read from Preferences when the adapter is built, and
 * subclasses read the protected fields while binding rows. Each setter overwrites its field and
 * then calls notifyDataSetChanged(), so every row is bound again with the new value.
 */
package com.cymefen.warsh.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.activity.ViewPagerActivity;
import com.cymefen.warsh.app.Preferences;

public abstract class AdvancedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected boolean mNightMode;
    protected boolean mShowArabicTitle;
    protected ViewPagerActivity mActivity;

    public AdvancedRecyclerViewAdapter(ViewPagerActivity activity) {

        mActivity = activity;

        // Get the Day/Night mode and remember it
        mNightMode = Preferences.getNightMode(mActivity);

        // Get the Show Arabic title preference
        mShowArabicTitle = Preferences.getShowArabicTitle(mActivity);
    }

    /**
     * Updates both options and triggers a single rebind, instead of the two rebinds that calling
     * the separate setters would cause.
     */
    public void setOptions(boolean nightMode, boolean showArabicTitle) {

        mNightMode = nightMode;
        mShowArabicTitle = showArabicTitle;

        notifyDataSetChanged();
    }

    public void setNightMode(boolean nightMode) {

        mNightMode = nightMode;

        notifyDataSetChanged();
    }

    public void setShowArabicTitle(boolean showArabicTitle) {

        mShowArabicTitle = showArabicTitle;

        notifyDataSetChanged();
    }
}
