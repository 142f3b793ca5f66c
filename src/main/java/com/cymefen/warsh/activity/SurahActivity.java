/*
 * Shows one surah either as a web page built from an HTML template or as a RecyclerView list of
 * ayahs, with an audio player bar underneath. onCreate reads the surah and ayah from the intent
 * and starts a worker thread that runs loadData, which loads text, reciters, bookmarks and the
 * player, then posts initializeViews to the main thread to bind views and call showMainView.
 * mActivityType decides which view and which Surah copy is live; the menu toggles it and stores it
 * in Preferences. Player callbacks are moved onto the UI thread, and onDestroy shares the activity
 * lock with loadData so teardown only releases what loadData created.
 */
package com.cymefen.warsh.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.adapter.SurahAdapter;
import com.cymefen.warsh.adapter.SurahSpinnerAdapter;
import com.cymefen.warsh.app.CallReceiver;
import com.cymefen.warsh.app.Key;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.app.Var;
import com.cymefen.warsh.content.BroadCastReceiverHandler;
import com.cymefen.warsh.content.ServiceConnectionHandler;
import com.cymefen.warsh.display.DialogBuilder;
import com.cymefen.warsh.display.DisplayHelper;
import com.cymefen.warsh.display.ReciterPickerDialog;
import com.cymefen.warsh.display.RepeatPickerDialog;
import com.cymefen.warsh.display.SearchAyahDialog;
import com.cymefen.warsh.display.TextSizePickerDialog;
import com.cymefen.warsh.internet.Connectivity;
import com.cymefen.warsh.internet.JavaScriptInterface;
import com.cymefen.warsh.media.AdvancedMediaPlayer;
import com.cymefen.warsh.media.DownloadMediaTask;
import com.cymefen.warsh.media.IQPHandler;
import com.cymefen.warsh.media.QuranPlayerHandler;
import com.cymefen.warsh.resource.Bookmark;
import com.cymefen.warsh.resource.Bookmarks;
import com.cymefen.warsh.resource.Reciter;
import com.cymefen.warsh.resource.Resource;
import com.cymefen.warsh.resource.Surah;
import com.cymefen.warsh.updater.Updater;
import com.cymefen.warsh.util.FileUtils;
import com.cymefen.warsh.widget.AyahActionModeCallback;
import com.cymefen.warsh.widget.ClosableSpinner;
import com.cymefen.warsh.widget.ScrollingLinearLayoutManager;
import com.cymefen.warsh.widget.SurahWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the listener for player state, tracking and completion events, for the
 * player buttons and for the surah spinner, so all of those land in the methods below.
 */
public class SurahActivity extends AppCompatActivity
        implements AdvancedMediaPlayer.OnStateChangeListener, AdvancedMediaPlayer.OnTrackingUpdateListener, AdvancedMediaPlayer.AfterCompletedListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Values of mActivityType; the chosen one is passed to Preferences.setActivityType and read
     * back through getActivityType in onCreate.
     */
    public static final int WEBVIEW_ACTIVITY = 1;
    public static final int RECYCLERVIEW_ACTIVITY = 2;

    /**
     * Request code passed to requestPermissions from the play button and matched again in
     * onRequestPermissionsResult.
     */
    public static final int PLAYER_PERMISSION_REQUEST = 255;

    // A handle to the media player service.
    private ServiceConnectionHandler mServiceHandler;

    // A handle to the MediaPlayer.
    private AdvancedMediaPlayer mPlayer;

    // Handles broadcasts.
    private BroadCastReceiverHandler mReceiverHandler;

    // The worker thread's Looper, set in loadData; onDestroy quits it to end the thread.
    private Looper mWorkerLooper;

    // Info for every surah.
    private List<Surah.Info> mQuranInfoList;
    // A handle to the current Surah.
    private Surah mSurah;
    /**
     * Loaded with the true flag and shown by the web view, while mDefaultSurah is loaded with
     * false and backs the list; showMainView copies one of them into mSurah.
     */
    private Surah mWebSurah;
    private Surah mDefaultSurah;
    /**
     * The index.html template with the joined ayahs expanded into it; it stays null if reading the
     * template fails.
     */
    private String mParsedWebSurah;

    // Gets set in loadData().
    private ArrayList<Bookmark> mBookmarks;
    /**
     * Indexed by the number from Preferences.getReciter, both in onPrepareOptionsMenu and in
     * getReciterNames, so the order of this list is the reciter numbering.
     */
    private ArrayList<Reciter> mReciters;

    // Spinner Adapter
    private SurahSpinnerAdapter mSurahSpinnerAdapter;
    /**
     * Created lazily by loadRecyclerView, so it stays null until list mode is first shown; night
     * mode and font size changes check for that.
     */
    private SurahAdapter mAdapter;

    // Contains the current ayah number, first passed by the intent.
    private int mAyahNumber;

    // Contains the current surah number.
    private int mSurahNumber;

    /**
     * Only a default until onCreate replaces it with the stored preference.
     */
    private int mActivityType = WEBVIEW_ACTIVITY;

    // A handle to the Updater.
    private Updater mUpdater;

    // A handle to the QuranPlayerHandler.
    private QuranPlayerHandler mPlayerHandler;

    // The handle to the async task that gets created when downloading a file.
    private DownloadMediaTask mDownloadTask;

    // The menu that contains all the options in the actionBar
    private Menu mOptionsMenu;

    /**
     * These views are assigned on the main thread in initializeViews and stay null until that
     * posted runnable runs.
     */
    private Toolbar mToolbar;
    private ClosableSpinner mSpinner;
    private SurahWebView mWebView;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private ScrollingLinearLayoutManager mLayoutManager;
    /**
     * onStateChange swaps the controls and loading views inside this container while the player
     * prepares.
     */
    private View mPlayerContainerView;
    private View mPlayerControlsView;
    private View mPlayerLoadingView;

    // Action mode shown for the selected ayah.
    private ActionMode.Callback mActionModeCallback;
    /**
     * Non-null while the ayah action mode is showing; toggleActionModeCallback starts or finishes
     * it and resetActionMode clears it.
     */
    private ActionMode mAyahActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surah_multi_view);
        // Done again in onConfigurationChanged so the scale stays disabled after a configuration
        // change.
        Preferences.disableSystemFontScale(this);

        Intent intent = getIntent();
        // Defaults to surah 1 and ayah 0; onItemSelected writes new values into these same extras
        // before recreating the activity.
        mSurahNumber = intent.getIntExtra(Key.SURAH, 1);
        mAyahNumber = intent.getIntExtra(Key.AYAH, 0);

        mActivityType = Preferences.getActivityType(this);

        // loadData runs on a worker thread. Looper.prepare gives that thread a message queue, so
        // anything created in loadData that binds to the current thread's Looper finds one.
        // Looper.loop then blocks and keeps the thread alive to serve that queue until onDestroy
        // quits it.
        new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Looper.prepare();

                        // If loadData finds the activity already destroyed it quits this looper
                        // first, so the loop call below returns at once and the thread ends.
                        loadData();
                        Looper.loop();
                    }
                }
        ).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_surah, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reads mSurah, which loadData sets on the worker thread.
        boolean mediaFilesExist = Resource.mediaFilesExist(this, mSurah.getFilename());
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        MenuItem nightMode = menu.findItem(R.id.night_mode);
        MenuItem autoScroll = menu.findItem(R.id.auto_scroll);
        mOptionsMenu = menu;

        if (nightMode != null) {
            nightMode.setChecked(Preferences.getNightMode(this));
        }

        // Must come after mOptionsMenu is assigned above, because toggleActivityTypeFeatureIcon
        // looks up its item in that field.
        toggleActivityTypeFeatureIcon();

        if (autoScroll != null) {
            // Auto-scroll is hidden on every menu preparation, and its case in
            // onOptionsItemSelected does nothing.
            autoScroll.setVisible(false);
        }

        // On tablets the go-to-ayah action is always shown in the toolbar together with its title.
        if (isTablet) {
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.goto_ayah),
                    MenuItem.SHOW_AS_ACTION_ALWAYS |
                            MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (mediaFilesExist) {
            // The stored reciter number selects the reciter, whose media URLs for this surah's
            // file are handed to the updater; the update_surah menu item later downloads whatever
            // getUpdateList returns.
            String[] urls = mReciters.get(Preferences.getReciter(this)).getMediaUrls(mSurah.getFilename());
            mUpdater.checkForMediaUpdates(urls);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.adjust_text_size:
                // Opens the text size dialog and then runs on into the auto_scroll case, whose
                // break ends the switch.
                TextSizePickerDialog.createInstance(this);
            case R.id.auto_scroll:
                break;
            case R.id.night_mode:
                // The new state is the opposite of the item's current check mark, so an unchecked
                // item turns night mode on, and the result is both stored and shown.
                boolean nightModeOn = !item.isChecked();
                Preferences.setNightMode(this, nightModeOn);
                item.setChecked(nightModeOn);
                // Only a loaded page can run the script; a page still loading picks up the stored
                // preference in onPageFinished instead.
                if (mWebView.isLoaded()) {
                    mWebView.loadUrl("javascript:toggleNightMode(" + nightModeOn + ")");
                }
                if (mAdapter != null) {
                    mAdapter.setNightMode(nightModeOn);
                    // The list background becomes the dark color in night mode and transparent
                    // otherwise.
                    int color = nightModeOn ? R.color.bg_color_dark : android.R.color.transparent;
                    mRecyclerView.setBackgroundResource(color);
                }
                break;
            case R.id.goto_ayah:
                SearchAyahDialog.createInstance(this);
                break;
            case R.id.view_mode:
                // Playback is paused before the view is switched; the position is restored
                // afterwards by showMainView.
                if (mPlayer != null && mPlayer.isPrepared() && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                // Flips between the two view types, for example WEBVIEW_ACTIVITY becomes
                // RECYCLERVIEW_ACTIVITY.
                switch (mActivityType) {
                    case WEBVIEW_ACTIVITY:
                        mActivityType = RECYCLERVIEW_ACTIVITY;
                        break;
                    case RECYCLERVIEW_ACTIVITY:
                        mActivityType = WEBVIEW_ACTIVITY;
                        break;
                }
                toggleActivityTypeFeatureIcon();
                Preferences.setActivityType(this, mActivityType);
                // showMainView swaps mSurah and the visible view, loading the target view the
                // first time it is needed.
                showMainView();
                break;
            case R.id.update_surah:
                // Downloads the list collected by the updater after checkForMediaUpdates in
                // onPrepareOptionsMenu.
                downloadMediaFiles(mUpdater.getUpdateList().toArray(new String[0]));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Every handled item ends here and returns false; only unmatched items reach the
        // superclass.
        return false;
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Preferences.disableSystemFontScale(this);
        this.supportInvalidateOptionsMenu(); // Recreate the options menu in case the orientation changes.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PLAYER_PERMISSION_REQUEST:
                // Only the first result decides; when it is granted, playback is toggled as the
                // original tap on the play button asked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPlayerHandler.togglePlay();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the receiver, the service binding, the worker thread, the player and
        // then the web view, before calling super. If loadData has not run yet, it loads nothing.
        synchronized (this) {
            // loadData holds the same lock, so either it already finished (looper set, receiver
            // registered, service handler made) or it runs later, hits its isDestroyed check and
            // returns.
            if (mWorkerLooper != null) {
                unregisterReceiver(mReceiverHandler);
                mServiceHandler.unbind();
                // quitSafely lets messages already due be handled before the worker's loop ends.
                mWorkerLooper.quitSafely();
            }
        }
        // The player and web view are released whether or not loadData ran; each method checks its
        // own field for null.
        destroyMediaPlayer();
        destroyWebView();
        super.onDestroy();
    }

    /**
     * Synchronized on the activity, the same lock onDestroy takes before reading mWorkerLooper.
     */
    private synchronized void loadData() {
        if (isDestroyed()) {
            Looper.myLooper().quit();
            return;
        }
        // Stored so onDestroy can end this thread by quitting its looper.
        mWorkerLooper = Looper.myLooper();
        mQuranInfoList = Resource.loadQuranInfo(this);
        mDefaultSurah = Resource.loadSurah(this, mSurahNumber, false);
        mWebSurah = Resource.loadSurah(this, mSurahNumber, true);

        // Starts on the list copy; showMainView switches to the web copy when the web view is the
        // active mode.
        mSurah = mDefaultSurah;

        try {
            // Ayahs are joined with single spaces, for example ["a", "b"] gives "a b", and
            // expandTemplate puts that string where the template holds its first placeholder.
            String surahString = TextUtils.join(" ", mWebSurah.getAyahs());
            InputStream indexFile = getResources().getAssets().open("web/index.html");
            String indexPage = FileUtils.getAssetFileContents(indexFile);
            mParsedWebSurah = TextUtils.expandTemplate(indexPage, surahString).toString();
        } catch (IOException e) {
            Log.e("SurahActivity#loadData", "Error loading content for the SurahWebView: "
                    + e.getMessage());
        }

        mReciters = Resource.loadReciters(this);
        mBookmarks = Bookmarks.getSurahBookmarks(this, mSurahNumber);
        // These handlers are created on the worker thread after its looper was prepared, which is
        // why onCreate called Looper.prepare first.
        mPlayerHandler = new QuranPlayerHandler(this);
        mServiceHandler = new ServiceConnectionHandler(this);
        mReceiverHandler = new BroadCastReceiverHandler(this);

        int size = mSurah.getNumberOfVerses();
        // Every surah except At-Tawba gets one extra position.
        size = (mSurah.getSurahNumber() != Surah.AT_TAWBA) ? (size + 1) : (size);
        mPlayer = new AdvancedMediaPlayer();
        mPlayer.setOnTrackingUpdateListener(this);
        // For a surah of 7 verses other than At-Tawba, size is 8, so the player gets a list of
        // eight zeros.
        mPlayer.setPositions(new ArrayList<>(Collections.nCopies(size, 0)));
        // Set after setPositions so the index refers to the list just installed.
        mPlayer.setPosition(mAyahNumber);
        mActionModeCallback = new AyahActionModeCallback(this);
        // The media path is formatted with the stored reciter number, so each reciter gets its own
        // folder for update checks.
        mUpdater = new Updater(this, String.format(Var.MEDIA_PATH, Preferences.getReciter(this)), false);
        // Listens for MEDIA_PAUSE_PLAYER broadcasts; onDestroy unregisters this receiver.
        ContextCompat.registerReceiver(SurahActivity.this, mReceiverHandler,
                new IntentFilter(CallReceiver.MEDIA_PAUSE_PLAYER), ContextCompat.RECEIVER_EXPORTED);

        // Still on the worker thread here; initializeViews moves the view work onto the main
        // thread.
        initializeViews();
    }

    private void initializeViews() {

        // Views may only be touched on the main thread, so all binding is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An activity closed while loadData ran has released its player already.
                if (isDestroyed()) return;
                mToolbar = findViewById(R.id.toolbar);
                mProgressBar = findViewById(R.id.progress_bar);

                setSupportActionBar(mToolbar);
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

                mSpinner = findViewById(R.id.surah_spinner);
                mSurahSpinnerAdapter = new SurahSpinnerAdapter(SurahActivity.this, R.layout.item_surah_spinner, mQuranInfoList);
                mSpinner.setAdapter(mSurahSpinnerAdapter);
                // Spinner positions start at 0 and surah numbers at 1, so surah 2 selects position
                // 1; onItemSelected ignores the current surah, so this selection does not recreate
                // the activity.
                mSpinner.setSelection(mSurahNumber - 1);
                mSpinner.setOnItemSelectedListener(SurahActivity.this);

                mWebView = findViewById(R.id.webview);

                mRecyclerView = findViewById(R.id.recycler_view);
                mLayoutManager = new ScrollingLinearLayoutManager(SurahActivity.this);
                mRecyclerView.setLayoutManager(mLayoutManager);

                mPlayerContainerView = findViewById(R.id.quran_player);
                mPlayerControlsView = mPlayerContainerView.findViewById(R.id.player_actions);
                mPlayerLoadingView = mPlayerContainerView.findViewById(R.id.quran_player_loading);
                // Buttons are wired before showMainView, which also seeks the player to
                // mAyahNumber.
                initPlayerView();
                showMainView();
            }
        });
    }

    private void initPlayerView() {
        View reciterButton = mPlayerControlsView.findViewById(R.id.player_reciter);
        View previousButton = mPlayerControlsView.findViewById(R.id.player_previous);
        View playButton = mPlayerControlsView.findViewById(R.id.player_play);
        View nextButton = mPlayerControlsView.findViewById(R.id.player_next);
        View repeatButton = mPlayerControlsView.findViewById(R.id.player_repeat);

        reciterButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        repeatButton.setEnabled(false); // Player starts off stopped.
    }

    private void showMainView() {
        // The web view must read the web copy and the list the default copy, so mSurah follows the
        // mode.
        mSurah = (mActivityType == WEBVIEW_ACTIVITY) ? mWebSurah : mDefaultSurah;

        switch (mActivityType) {
            case WEBVIEW_ACTIVITY:
                // A web view still loading stays hidden; onPageFinished makes it visible.
                if (mWebView.isLoaded()) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                mRecyclerView.setVisibility(View.GONE);
                loadWebView();
                break;
            case RECYCLERVIEW_ACTIVITY:
                mRecyclerView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                loadRecyclerView();
                break;
        }

        // Puts the player at the current ayah after every view switch.
        mPlayerHandler.seekToPosition(mAyahNumber);
    }

    private void loadWebView() {
        // Setup and loading happen only while the page is not loaded; later calls only affect
        // visibility through showMainView.
        if (!mWebView.isLoaded()) {
            // Exposes JavaScriptInterface to the page scripts under INTERFACE_NAME.
            mWebView.addJavascriptInterface(new JavaScriptInterface(this), JavaScriptInterface.INTERFACE_NAME);
            mWebView.setEnabled(false); // Disabled until mWebView is done loading all the ayahs.
            mWebView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // Mirrors the page load progress in the horizontal progress bar.
                    mProgressBar.setProgress(progress);
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    mProgressBar.setIndeterminate(false); // Once the page starts to load, show the actual progress.
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String[] textMultipliers = getResources().getStringArray(R.array.text_sizes);
                    boolean nightMode = Preferences.getNightMode(SurahActivity.this);
                    // The stored key is clamped into the array: a key of -1 becomes 0, and a key
                    // of 5 with four sizes becomes 3.
                    int key = Math.max(Preferences.getTextSizeKey(SurahActivity.this), 0);
                    key = (key >= textMultipliers.length) ? (textMultipliers.length - 1) : (key);
                    double textMultiplier = Double.parseDouble(textMultipliers[key]);

                    // Insert bookmarks
                    for (Bookmark bookmark : mBookmarks) {
                        // Marks each saved bookmark in the page by its ayah position.
                        view.loadUrl("javascript:toggleBookmarked(" + bookmark.getAyahPosition() + ")");
                    }

                    // Set default font size
                    view.loadUrl("javascript:setDefaultFontSize(" + mWebView.getDefaultFontSize() + ")");

                    // Adjust text size
                    view.loadUrl("javascript:multiplyFontSize(" + textMultiplier + ")");

                    // Toggle night mode
                    view.loadUrl("javascript:toggleNightMode(" + nightMode + ")");

                    // Set current ayah
                    view.loadUrl("javascript:enableView(" + getAyahNumber() + ")");

                    // Can now click and select ayahs
                    view.setEnabled(true);

                    // Once the page is done loading, remove the horizontal progress bar.
                    mProgressBar.setVisibility(View.GONE);

                    mWebView.setVisibility(View.VISIBLE);
                }

            });

            mProgressBar.setVisibility(View.VISIBLE);
            // Loads the template page built in loadData, showing the indeterminate bar until
            // onPageStarted.
            mWebView.loadSurah(mParsedWebSurah);
        }
    }

    private void loadRecyclerView() {
        // Reuse the existing adapter when there is one.
        if (mAdapter == null || mRecyclerView.getAdapter() == null) {
            // Built from mSurah, which showMainView set to mDefaultSurah just before calling here.
            mAdapter = new SurahAdapter(this, mSurah.getAyahs());

            mRecyclerView.setAdapter(mAdapter);
        } else if (!mRecyclerView.getAdapter().equals(mAdapter)) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public void toggleActivityTypeFeatureIcon() {
        MenuItem activityTypeIcon = mOptionsMenu.findItem(R.id.view_mode);
        if (activityTypeIcon != null) {
            // mOptionsMenu must already be assigned; onPrepareOptionsMenu does this before calling
            // here.
            int icon = (mActivityType == WEBVIEW_ACTIVITY) ? R.drawable.ic_action_list_view_mode : R.drawable.ic_action_classic_view_mode;
            activityTypeIcon.setIcon(icon);
        }
    }

    public void toggleActionModeCallback() {
        // Starts the ayah action mode when none is showing, otherwise finishes the current one.
        if (mAyahActionMode == null) {
            mAyahActionMode = startSupportActionMode(mActionModeCallback);
        } else {
            mAyahActionMode.finish();
        }
    }

    public void updateCurrentAyahView() {
        switch (mActivityType) {
            case WEBVIEW_ACTIVITY:
                // In web mode the bookmark mark of the ayah at the player position is toggled; in
                // list mode that row is redrawn.
                mWebView.loadUrl("javascript:toggleBookmarked(" + mPlayerHandler.getCurrentPosition() + ")");
                break;
            default:
                mAdapter.notifyItemChanged(mPlayerHandler.getCurrentPosition());
                break;
        }
    }

    public void downloadMediaFiles(String... urls) {
        // Downloads need mounted storage and a connection; otherwise a toast names which one is
        // missing.
        if (!Resource.sdCardIsMounted()) {
            DisplayHelper.showToast(this, getString(R.string.msg_download_no_storage));
        } else if (Connectivity.isConnected(this)) {
            int reciter = Preferences.getReciter(SurahActivity.this);
            // The task saves into the current reciter's media folder; cancelDownload keeps the
            // handle.
            mDownloadTask = new DownloadMediaTask(this, String.format(Var.MEDIA_PATH, reciter));
            mDownloadTask.execute(urls);
        } else {
            DisplayHelper.showToast(this, getString(R.string.msg_download_no_internet));
        }
    }

    public void updateFontSize(double multiplier) {
        // Prevent multiplyFontSize from being called before the WebView is loaded.
        if (mWebView.isLoaded()) {
            mWebView.loadUrl("javascript:multiplyFontSize(" + multiplier + ")");
        }
        // The adapter exists only after list mode was shown once.
        if (mAdapter != null) {
            mAdapter.setFontMultiplier((float) multiplier);
        }
    }

    private void destroyWebView() {
        if (mWebView != null) {
            // The web view is taken out of its parent before destroy is called on it.
            ViewGroup parent = ((ViewGroup)mWebView.getParent());
            parent.removeView(mWebView);
            mWebView.destroy();
        }
    }

    public void destroyMediaPlayer() {
        if (mPlayer != null) {
            // Reset only runs on a prepared player, then it is released and the field nulled so
            // later calls skip it.
            if (mPlayer.isPrepared()) {
                mPlayer.reset();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
    }

    public String[] getReciterNames() {
        // Names follow mReciters order, so a picked index equals the reciter number stored in
        // Preferences.
        Locale locale = getResources().getConfiguration().locale;
        String[] reciterNames = new String[mReciters.size()];
        for (int i = 0; i < mReciters.size(); i++) {
            reciterNames[i] = mReciters.get(i).getName(locale);
        }
        return reciterNames;
    }

    /* Region: OnStateChangeListener interface */
    @Override
    public void onStateChange(AdvancedMediaPlayer mediaPlayer, final int state) {
        // The player may call from another thread, so view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case AdvancedMediaPlayer.PREPARING:
                        // While preparing, the controls are hidden and the loading view shown in
                        // their place.
                        mPlayerControlsView.setVisibility(View.INVISIBLE);
                        mPlayerLoadingView.setVisibility(View.VISIBLE);
                        break;
                    case AdvancedMediaPlayer.PREPARED:
                        mPlayerControlsView.setVisibility(View.VISIBLE);
                        mPlayerLoadingView.setVisibility(View.INVISIBLE);
                        // Repeat is only enabled once the player is prepared; the IDLE state
                        // disables it again.
                        mPlayerControlsView.findViewById(R.id.player_repeat).setEnabled(true);
                        break;
                    case AdvancedMediaPlayer.PLAYING:
                        ((ImageButton)mPlayerControlsView.findViewById(R.id.player_play))
                                .setImageResource(R.drawable.ic_action_pause);
                        // The play button shows pause while playing, and the service notification
                        // is refreshed.
                        mServiceHandler.updateNotification();
                        break;
                    case AdvancedMediaPlayer.PAUSED:
                        ((ImageButton)mPlayerControlsView.findViewById(R.id.player_play))
                                .setImageResource(R.drawable.ic_action_play);
                        mServiceHandler.updateNotification();
                        break;
                    case AdvancedMediaPlayer.IDLE:
                        ((ImageButton)mPlayerControlsView.findViewById(R.id.player_play))
                                .setImageResource(R.drawable.ic_action_play);
                        mPlayerControlsView.findViewById(R.id.player_repeat).setEnabled(false);
                        break;
                }
            }
        });
    }

    /* Region: AfterCompletedListener interface */
    @Override
    public void afterCompleted(AdvancedMediaPlayer mediaPlayer) {
        // Ends the service binding and resets the ayah to 0, so the next showMainView seeks to the
        // start.
        mServiceHandler.unbind();
        mAyahNumber = 0;
    }

    @Override
    public void onTrackingUpdate(AdvancedMediaPlayer mediaPlayer, int position) {
        // Stored before the UI work so getAyahNumber already returns the new position.
        mAyahNumber = position;

        runOnUiThread(() -> {
            switch (mActivityType) {
                case WEBVIEW_ACTIVITY:
                    // The web view is only enabled after onPageFinished, so a page still loading
                    // is not scripted.
                    if (mWebView != null && mWebView.isEnabled()) {
                        // The script runs 250 ms later; the Handler is made on the UI thread, so
                        // it posts to the main looper.
                        new Handler().postDelayed(() -> {
                            mWebView.loadUrl("javascript:selectAyah(" + position + ", true)");
                        }, 250);
                    }
                    break;
                case RECYCLERVIEW_ACTIVITY:
                    if (mAdapter != null) {
                        // The list highlights the new position and scrolls it to the top after the
                        // same 250 ms delay.
                        mAdapter.setSelectedPosition(position);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutManager.scrollToPositionWithOffset(position, 0);
                        }
                    }, 250);
                    break;
            }

            if (mAyahActionMode != null) {
                mAyahActionMode.invalidate();
            }

            // The notification is only refreshed while the service is bound.
            if (mServiceHandler.isBound()) {
                mServiceHandler.updateNotification();
            }
        });
    }

    /* Region: View.OnClickListener interface */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.player_reciter:
                ReciterPickerDialog.createInstance(this);
                break;
            case R.id.player_play:
                ArrayList<String> permissionsToRequest = new ArrayList<>();
                // READ_PHONE_STATE is always checked; WRITE_EXTERNAL_STORAGE is only checked below
                // API level R.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                if (!permissionsToRequest.isEmpty()) {
                    final String[] permissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                    // A dialog explains the request first, and its button asks the system for
                    // every missing permission.
                    DialogBuilder.showAlertDialog(this, R.string.title_dialog_permissions,
                            R.string.msg_dialog_permissions, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(SurahActivity.this, permissions, PLAYER_PERMISSION_REQUEST);
                                }
                            });
                } else {
                    mPlayerHandler.togglePlay();
                }
                break;
            case R.id.player_next:
                mPlayerHandler.next();
                break;
            case R.id.player_previous:
                mPlayerHandler.previous();
                break;
            case R.id.player_repeat:
                // The repeat dialog only opens on a prepared player.
                if (mPlayer != null && mPlayer.isPrepared()) {
                    RepeatPickerDialog.createInstance(this);
                }
                break;
        }
    }

    /* Region: OnItemSelectedListener interface */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Surah.Info quranInfo = (Surah.Info) adapterView.getItemAtPosition(i);
        int selectedSurah = quranInfo.getSurahNumber();
        // Picking another surah writes it into the intent with ayah 0 and recreates the activity,
        // which rereads those extras in onCreate.
        if (selectedSurah != mSurahNumber) {
            getIntent().putExtra(Key.SURAH, quranInfo.getSurahNumber());
            getIntent().putExtra(Key.AYAH, 0);
            recreate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    // Getters
    public int getAyahNumber() {
        // Also used by onPageFinished to pick the ayah the page starts on.
        return mAyahNumber;
    }

    public ArrayList<Bookmark> getBookmarks() {
        return mBookmarks;
    }

    public Menu getOptionsMenu() {
        return mOptionsMenu;
    }

    public View getPlayerContainerView() {
        return mPlayerContainerView;
    }

    public View getPlayerControlsView() {
        return mPlayerControlsView;
    }

    public IQPHandler getPlayerHandler() {
        return mPlayerHandler;
    }

    public View getPlayerLoadingView() {
        return mPlayerLoadingView;
    }

    public AdvancedMediaPlayer getQuranPlayer() {
        return mPlayer;
    }

    public ArrayList<Reciter> getReciters() {
        return mReciters;
    }

    public ServiceConnectionHandler getServiceHandler() {
        return mServiceHandler;
    }

    public Surah getSurah() {
        return mSurah;
    }

    public int getSurahNumber() {
        return mSurahNumber;
    }

    public void resetActionMode() {
        // Clearing the field lets the next toggleActionModeCallback start a new action mode.
        mAyahActionMode = null;
    }

    // Setters
    public void setBookmarks(ArrayList<Bookmark> bookmarks) {
        mBookmarks = bookmarks;
    }

    public void setQuranPlayer(AdvancedMediaPlayer quranPlayer) {
        // Replaces the player that destroyMediaPlayer and the play controls use.
        mPlayer = quranPlayer;
    }
}
