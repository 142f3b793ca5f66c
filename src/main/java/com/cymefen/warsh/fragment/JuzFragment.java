package com.cymefen.warsh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.adapter.JuzAdapter;
import com.cymefen.warsh.resource.Juz;
import com.cymefen.warsh.resource.Resource;

import java.util.ArrayList;

/**
 * Juz tab: a header per juz and its two ahzab, each of which expands into its thoemoen.
 */
public class JuzFragment extends RecyclerViewFragment {

    private ArrayList<Juz> mJuzList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.layout_recycler_view, container, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return mRecyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mJuzList = Resource.loadJuzList(mActivity);
        mRecyclerView.setAdapter(new JuzAdapter(this, mQuranInfo, mJuzList));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Night mode or titles may have changed on another screen.
        update(mActivity);
    }

    public ArrayList<Juz> getJuzList() {
        return mJuzList;
    }
}
