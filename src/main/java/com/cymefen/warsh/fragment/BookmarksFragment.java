/*
 * Shows the saved bookmarks in a list, with a text view in its place when the list is empty, and
 * lets the user enter a checkbox selection mode and delete the checked bookmarks after confirming
 * in a dialog. Views are inflated in onCreateView. The adapter is built in onActivityCreated,
 * after the base class has captured the host activity and surah info, and onResume reloads the
 * data and reapplies the theme. The delete menu item is greyed out and disabled whenever no
 * bookmark is checked. showList and showEmptyView switch which of the two views is visible.
 */
package com.cymefen.warsh.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.adapter.BookmarksAdapter;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.display.DialogBuilder;
import com.cymefen.warsh.resource.Bookmarks;

public class BookmarksFragment extends RecyclerViewFragment {

    private View mParentView;
    private TextView mEmptyView;
    private BookmarksAdapter mAdapter;
    private ColorStateList mDefaultColors;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.layout_bookmarks_view, container, false);

        mEmptyView = mParentView.findViewById(R.id.bookmarks_empty_view);
        mRecyclerView = mParentView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Saves the layout's original text colors so update can restore them when night mode is
        // turned off.
        mDefaultColors = mEmptyView.getTextColors();

        return mParentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mQuranInfo is filled in by super.onActivityCreated, so the adapter can only be built
        // after that call.
        mAdapter = new BookmarksAdapter(this, mQuranInfo);
        mRecyclerView.setAdapter(mAdapter);
        // Requests a menu rebuild now that mAdapter exists, because onPrepareOptionsMenu reads the
        // adapter's checked state.
        ActivityCompat.invalidateOptionsMenu(mActivity);
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bookmarks, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item is only ever disabled here and never re-enabled; invalidating the menu
        // re-inflates it, which gives a fresh, enabled item.
        if (!mAdapter.anItemIsChecked()) {
            MenuItem delMenuItem = menu.findItem(R.id.del_bookmarks);
            delMenuItem.setEnabled(false);
            // mutate gives this item its own copy of the icon, so the gray filter does not tint
            // the shared drawable elsewhere.
            delMenuItem.getIcon().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_bookmarks:
                mAdapter.toggleCheckBoxes();
                // Returns false after toggling, so the selection is not reported as consumed.
                return false;
            case R.id.del_bookmarks:
                DialogInterface.OnClickListener deleteListener;
                DialogInterface.OnClickListener cancelListener;

                deleteListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only on confirm. Reloading the adapter and invalidating
                        // the menu make the delete item grey again once nothing is left checked.
                        Bookmarks.deleteBookmarks(
                                mActivity, mAdapter.getCheckedBookmarks());
                        mAdapter.updateDataSet();
                        mActivity.supportInvalidateOptionsMenu();
                        dialog.dismiss();
                    }
                };

                cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                DialogBuilder.showAlertDialog(
                        mActivity, R.string.title_dialog_bookmarks_delete, R.string.msg_bookmarks_del,
                        deleteListener, cancelListener
                );
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so bookmarks added on other screens appear here.
        mAdapter.updateDataSet();
        update(mActivity);
    }

    public void update(Context context) {
        super.update(context);

        // mEmptyView is null until onCreateView has run, so update can safely be called before the
        // view exists.
        if (mEmptyView != null) {
            // Night mode gives a dark background with white text. Otherwise the background is
            // transparent and the saved default colors are restored.
            if (Preferences.getNightMode(context)) {
                mEmptyView.setBackgroundResource(R.color.bg_color_dark);
                mEmptyView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            } else {
                mEmptyView.setBackgroundResource(android.R.color.transparent);
                mEmptyView.setTextColor(mDefaultColors);
            }
        }
    }

    public void showList() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

}
