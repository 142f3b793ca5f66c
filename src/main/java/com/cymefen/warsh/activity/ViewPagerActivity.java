/*
 * Builds the app's main screen. It first prepares the content folder, then loads the surah info
 * list once and keeps it for the activity's lifetime. It then fills a pager adapter with the
 * surahs, juz and bookmarks tabs and ties the tab strip to the pager. The two getters expose that
 * list and the adapter, and the adapter's tab indices are how Launcher.tab and the tests reach
 * each fragment.
 */
package com.cymefen.warsh.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cymefen.warsh.R;
import com.cymefen.warsh.adapter.PagerAdapter;
import com.cymefen.warsh.fragment.BookmarksFragment;
import com.cymefen.warsh.fragment.JuzFragment;
import com.cymefen.warsh.fragment.QuranFragment;
import com.cymefen.warsh.resource.Resource;
import com.cymefen.warsh.resource.Surah;

import java.util.ArrayList;

/**
 * The launcher: a toolbar and three tabs (surahs, juz, bookmarks) over a ViewPager.
 */
public class ViewPagerActivity extends AppCompatActivity {

    private ArrayList<Surah.Info> mQuranInfo;
    private PagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // Runs before loadQuranInfo, so the folder is set up before the surah list is read.
        Resource.initializeContentFolder();
        mQuranInfo = Resource.loadQuranInfo(this);

        setSupportActionBar(findViewById(R.id.toolbar));

        // The order of the addFragment calls fixes the tab indices: 0 surahs, 1 juz, 2 bookmarks.
        mAdapter = new PagerAdapter(getSupportFragmentManager(), this);
        mAdapter.addFragment(new QuranFragment(), getString(R.string.title_tab_surahs));
        mAdapter.addFragment(new JuzFragment(), getString(R.string.title_tab_juz));
        mAdapter.addFragment(new BookmarksFragment(), getString(R.string.title_tab_bookmarks));

        ViewPager pager = findViewById(R.id.pager);
        // The adapter is attached first, so setupWithViewPager can build one tab per fragment from
        // its titles.
        pager.setAdapter(mAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    public ArrayList<Surah.Info> getQuranInfo() {
        return mQuranInfo;
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }
}
