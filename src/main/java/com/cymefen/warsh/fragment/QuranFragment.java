/*
 * Lists the surahs and puts a search box in the action bar that filters the adapter as the user
 * types. A checkable menu option toggles Arabic titles and stores the choice in Preferences. The
 * adapter is created in onActivityCreated, after the base class has set mActivity and mQuranInfo.
 * On each resume the filter is cleared, night mode is reapplied and the search view is collapsed,
 * so the full list shows again after returning.
 */
package com.cymefen.warsh.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.adapter.QuranAdapter;
import com.cymefen.warsh.app.Preferences;

public class QuranFragment extends RecyclerViewFragment {

    private QuranAdapter mAdapter;
    private MenuItem mSearchMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root is the RecyclerView itself, so it is both the list and the
        // fragment's view.
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.layout_recycler_view, container, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        return mRecyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new QuranAdapter(this, mQuranInfo);
        mRecyclerView.setAdapter(mAdapter);
        setHasOptionsMenu(true);
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_quran, menu);

        mSearchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        // Uses the hosting activity's searchable configuration from the system SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
        searchView.onActionViewCollapsed();
        // The inner text field found below replaces this literal hint with the string resource
        // when that field exists.
        searchView.setQueryHint("Search a Surah");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; returning false leaves the SearchView's default
                // handling in place.
                mAdapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submission is not handled here, so the SearchView's default behaviour applies.
                return false;
            }
        });

        // These are internal child views of the appcompat SearchView and may be missing, hence the
        // null checks.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        EditText searchText = searchView.findViewById(R.id.search_src_text);

        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        if (searchText != null) {
            searchText.setHint(getString(R.string.desc_surah_search));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty query restores the full list after any earlier filtering.
        mAdapter.getFilter().filter("");
        mAdapter.setNightMode(Preferences.getNightMode(mActivity));

        // mSearchMenuItem stays null until onCreateOptionsMenu has run.
        if (mSearchMenuItem != null) {
            mSearchMenuItem.collapseActionView();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem showArabicMenuItem = menu.findItem(R.id.toggle_arabic_title);

        if (showArabicMenuItem != null) {
            showArabicMenuItem.setChecked(Preferences.getShowArabicTitle(mActivity));

            // Under an Arabic locale the toggle is hidden, though its checked state is still set
            // from Preferences.
            if (getResources().getConfiguration().locale.getLanguage().equals("ar")) {
                showArabicMenuItem.setVisible(false);
            }

        }

        super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.toggle_arabic_title:
                // The new state is the inverse of the current check mark. For example, an
                // unchecked item gives showArabic true, which is saved, checked, and pushed to
                // both the activity's pager adapter and this list.
                boolean showArabic = !item.isChecked();
                Preferences.setShowArabicTitle(mActivity, showArabic);
                item.setChecked(showArabic);
                mActivity.getAdapter().notifyDataSetChanged();
                mAdapter.setShowArabicTitle(showArabic);
                break;
        }

        // Every selection, including the toggle, still falls through to super and returns its
        // result.
        return super.onOptionsItemSelected(item);
    }

}
