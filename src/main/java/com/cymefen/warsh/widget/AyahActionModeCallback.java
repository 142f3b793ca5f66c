/*
 * Drives the contextual action bar for the ayah the player is currently on in a SurahActivity.
 * onCreateActionMode inflates the menu and the custom title view. onPrepareActionMode chooses
 * which bookmark and typo items to show and writes the ayah label. onActionItemClicked adds or
 * deletes a bookmark, or sends a typo report on a background thread, then writes the bookmark list
 * back to the activity and closes the mode. The three callbacks share the fields set here, so they
 * depend on the framework calling them in that order.
 */
package com.cymefen.warsh.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.Var;
import com.cymefen.warsh.display.DialogBuilder;
import com.cymefen.warsh.display.DisplayHelper;
import com.cymefen.warsh.internet.Connectivity;
import com.cymefen.warsh.media.IQPHandler;
import com.cymefen.warsh.resource.Bookmark;
import com.cymefen.warsh.resource.Bookmarks;
import com.cymefen.warsh.resource.Surah;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class AyahActionModeCallback implements ActionMode.Callback {

    /**
     * Bookmark list taken from the activity at construction. It is replaced by whatever an add or
     * delete returns and is handed back to the activity after every item click.
     */
    private ArrayList<Bookmark> mBookmarks;

    private IQPHandler mPlayerHandler;

    private SurahActivity mActivity;
    private TextView mAyahView;

    /**
     * The bookmark for the current surah and position, looked up in onPrepareActionMode. The
     * delete action uses it, and the delete item is shown only when this lookup found something.
     */
    private Bookmark mBookmark;

    private int mSurahNumber;

    /**
     * Reads the bookmarks, player handler and surah number from the activity once; mSurahNumber is
     * not read again for the life of this callback.
     */
    public AyahActionModeCallback(SurahActivity activity) {
        mActivity = activity;
        mBookmarks = activity.getBookmarks();
        mPlayerHandler = activity.getPlayerHandler();
        mSurahNumber = activity.getSurahNumber();
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_ayah, menu);

        final LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View customNav = inflater.inflate(R.layout.layout_surah_action_mode, null);
        mode.setCustomView(customNav);

        // The configuration locale picks the language of the surah title shown in the action bar.
        Locale currentLocale = mActivity.getResources().getConfiguration().locale;

        TextView surahTitleView = customNav.findViewById(R.id.surah_title_view);
        surahTitleView.setText(mActivity.getSurah().getTitle(currentLocale));

        // Kept so that onPrepareActionMode can write the ayah label into it, which is why create
        // has to run before prepare.
        mAyahView = customNav.findViewById(R.id.verse_number_view);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Searches the activity's current list rather than mBookmarks, so a bookmark added or
        // removed elsewhere is reflected each time the menu is prepared.
        mBookmark = Bookmarks.findBookmark(mActivity.getBookmarks(),
                mSurahNumber, mPlayerHandler.getCurrentPosition());
        boolean bookmarkExists = mBookmark != null;
        // Connectivity only decides whether the typo item is visible; it is checked again on click
        // because the connection can drop in between.
        boolean internet = Connectivity.isConnected(mActivity);

        MenuItem typoItem = menu.findItem(R.id.report_typo);
        typoItem.setVisible(internet);

        // Exactly one of add and delete is visible, depending on whether the current ayah is
        // already bookmarked.
        MenuItem addItem = menu.findItem(R.id.add_bookmark);
        addItem.setVisible(!bookmarkExists);
        MenuItem delItem = menu.findItem(R.id.del_bookmark);
        delItem.setVisible(bookmarkExists);

        int playerPosition = mPlayerHandler.getCurrentPosition();
        // Outside At-Tawba, position n is shown as n and position 0 gets the short opening label
        // instead. In At-Tawba, 1 is added, so position 0 shows as 1 and position 4 as 5.
        String currentPosition = String.format(mActivity.getString(R.string.desc_bookmarks_ayah),
                playerPosition + (mSurahNumber != Surah.AT_TAWBA ? 0 : 1));
        String title = mSurahNumber != Surah.AT_TAWBA && mPlayerHandler.getCurrentPosition() == 0
                ?
                mActivity.getString(R.string.desc_ayah_opening_short)
                : currentPosition;
        mAyahView.setText(title);

        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()){
            case R.id.add_bookmark:
                // Creates a bookmark at the player's current position and keeps the list that
                // addBookmark returns.
                mBookmark = Bookmark.createNewBookmark(mSurahNumber,
                        mPlayerHandler.getCurrentPosition());
                mBookmarks = Bookmarks.addBookmark(mActivity, mBookmark, mSurahNumber);
                // Refreshes the activity's current ayah view so the new bookmark state is visible
                // at once.
                mActivity.updateCurrentAyahView();
                String message = mActivity.getResources().getString(R.string.msg_bookmark_added);
                DisplayHelper.showToast(mActivity, message);
                break;
            case R.id.del_bookmark:
                // Removes the bookmark found during prepare.
                mBookmarks = Bookmarks.deleteBookmark(mActivity, mBookmark);
                mActivity.updateCurrentAyahView();
                message = mActivity.getResources().getString(R.string.msg_bookmark_deleted);
                DisplayHelper.showToast(mActivity, message);
                break;
            case R.id.report_typo:
                // Connectivity is rechecked here. When offline, the user gets the no-internet
                // toast instead of the confirmation dialog.
                if (Connectivity.isConnected(mActivity)) {
                    OnClickListener positiveListener = new OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // The request runs on a separate thread because Android forbids
                            // network calls on the main thread. Both outcomes return to the UI
                            // through runOnUiThread.
                            new Thread(new Runnable() {
                                public void run() {
                                    // The position is read when the user confirms the dialog, not
                                    // when the menu was opened.
                                    String typoUrl = String.format(Var.TYPO_URL,
                                            mActivity.getSurah().getSurahNumber(),
                                            mPlayerHandler.getCurrentPosition());

                                    HttpURLConnection connection = null;
                                    try {
                                        connection = (HttpURLConnection) new
                                                URL(typoUrl).openConnection();
                                        connection.setRequestMethod("POST");
                                        // Reading the response code makes the POST actually go
                                        // out; the body is never read, and an answer other than
                                        // 200 or any exception leads to the failure toast.
                                        int code = connection.getResponseCode();
                                        if (code != HttpURLConnection.HTTP_OK)
                                            throw new IOException("HTTP " + code);

                                        // On success, an alert confirms the report, and its only
                                        // button just dismisses it.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                OnClickListener positiveListener = new
                                                        OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        };

                                                DialogBuilder.showAlertDialog(mActivity,
                                                        R.string.title_dialog_typo_reported,
                                                R.string.msg_typo_reported, positiveListener);
                                            }
                                        });
                                    } catch (Exception e) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String msg = mActivity
                                                        .getString(R.string
                                                                .msg_connection_failure);
                                                DisplayHelper.showToast(mActivity, msg);
                                            }
                                        });
                                    } finally {
                                        // Runs on both the success and the failure path, so the
                                        // connection is released either way.
                                        if (connection != null) connection.disconnect();
                                    }
                                }
                            }).start();
                        }
                    };

                    OnClickListener negativeListener = new OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };

                    // Asks the user before sending. Only the yes button starts the network thread.
                    DialogBuilder.showAlertDialog(mActivity, R.string.title_dialog_typo_report,
                            R.string.msg_typo_report, positiveListener,  R.string.yes,
                            negativeListener, R.string.no, null);
                } else {
                    String msg = mActivity.getString(R.string.msg_download_no_internet);
                    DisplayHelper.showToast(mActivity, msg);
                }
        }
        // Runs after every item, including the typo report where the list is unchanged, so the
        // activity always ends up holding this callback's latest list.
        mActivity.setBookmarks(mBookmarks);
        // Closes the action mode at once, which leads to onDestroyActionMode. The typo dialog
        // stays open after the mode has ended.
        mode.finish();

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether through an item click or the user dismissing the
        // bar.
        mActivity.resetActionMode();
    }
}
