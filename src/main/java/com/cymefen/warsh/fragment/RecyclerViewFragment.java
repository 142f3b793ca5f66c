/*
 * Base class for the list fragments hosted in ViewPagerActivity. In onActivityCreated it captures
 * the host activity and its surah info for subclasses to use. update pushes the night-mode and
 * Arabic-title preferences into the list's adapter. Subclasses must assign mRecyclerView and give
 * it an adapter that is an AdvancedRecyclerViewAdapter.
 */
package com.cymefen.warsh.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.activity.ViewPagerActivity;
import com.cymefen.warsh.adapter.AdvancedRecyclerViewAdapter;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.resource.Surah;

import java.util.ArrayList;

public class RecyclerViewFragment extends Fragment {
    protected ViewPagerActivity mActivity;
    protected RecyclerView mRecyclerView;
    protected ArrayList<Surah.Info> mQuranInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a ViewPagerActivity; any other host throws
        // ClassCastException.
        mActivity = (ViewPagerActivity) getActivity();
        mQuranInfo = mActivity.getQuranInfo();
    }

    public void update(Context context) {
        // Does nothing until a subclass has created its RecyclerView.
        if (mRecyclerView != null) {
            boolean nightMode = Preferences.getNightMode(context);
            boolean showArabicTitle = Preferences.getShowArabicTitle(context);

            ((AdvancedRecyclerViewAdapter) mRecyclerView.getAdapter()).setOptions(nightMode, showArabicTitle);
        }
    }

    public ArrayList<Surah.Info> getQuranInfo() {
        // Reads from the activity on each call instead of using the cached mQuranInfo.
        return ((ViewPagerActivity) getActivity()).getQuranInfo();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

}
