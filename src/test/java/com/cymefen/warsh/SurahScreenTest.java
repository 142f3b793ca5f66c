/*
 * Drives the surah reading screen under Robolectric the way a user would: it opens a surah from
 * the main list, picks menu items, fills dialogs and long-presses rows. It then checks views,
 * stored bookmarks and the javascript: URLs sent to the web view. The static helpers share one
 * pattern: each action is followed by idling the main looper, so posted work has run before
 * anything is read. Most tests start from open, which launches the main screen, clicks a surah row
 * and waits in ready until the player controls and menu exist. listMode and pageLoaded then bring
 * up the list or the web page. View mode and night mode are shown to persist by opening the same
 * surah a second time.
 */
package com.cymefen.warsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.activity.ViewPagerActivity;
import com.cymefen.warsh.resource.Bookmark;
import com.cymefen.warsh.resource.Bookmarks;
import com.cymefen.warsh.widget.AyahLayout;
import com.cymefen.warsh.widget.SeekbarWithIntervals;
import com.cymefen.warsh.widget.SurahWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * NATIVE graphics mode makes view.draw paint real pixels, which pixelAt reads back for the
 * bookmark colour checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurahScreenTest {

    /** Opens a surah from the main screen's list, as a user does, and waits for its views */
    static SurahActivity open(int surah) throws Exception {
        Activity main = Launcher.launch();
        RecyclerView list = Launcher.tab(main, 0);
        // Position surah - 1 is the zero-based row for that surah number. Scrolling first and
        // idling lets layout bind a holder there, since findViewHolderForAdapterPosition only
        // finds bound rows.
        list.scrollToPosition(surah - 1);
        ShadowLooper.idleMainLooper();
        // The click's result is taken through Launcher.follow(main) and passed to ready, which
        // casts it to SurahActivity, so the click must start that screen.
        list.findViewHolderForAdapterPosition(surah - 1).itemView.performClick();
        return ready(Launcher.follow(main).get());
    }

    /**
     * Waits until the player controls view exists and the options menu has items. select acts on
     * that menu, so it would otherwise find no item to run. A screen that is not a SurahActivity
     * fails at the cast.
     */
    static SurahActivity ready(Activity activity) throws Exception {
        SurahActivity surah = (SurahActivity) activity;
        Launcher.waitFor(() -> surah.getPlayerControlsView() != null && Launcher.menu(surah).size() > 0);
        return surah;
    }

    /**
     * Runs a menu item by id as if tapped, then idles so the screen's response, such as a dialog
     * or a view switch, has happened before the caller checks.
     */
    static void select(Activity activity, int id) {
        Launcher.menu(activity).performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The web page's engine is not run here: this reports the page as loaded, as the engine would */
    static ShadowWebView pageLoaded(SurahActivity activity) {
        SurahWebView view = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        // The URL given matches the base URL the page is loaded with. Once both callbacks have
        // run, the first test expects the last loaded URL to be javascript:enableView(0).
        web.getWebViewClient().onPageStarted(view, "file:///android_asset/", null);
        web.getWebViewClient().onPageFinished(view, "file:///android_asset/");
        ShadowLooper.idleMainLooper();
        return web;
    }

    static RecyclerView listMode(SurahActivity activity) {
        // This toggles rather than sets: on a screen already in list mode the same call brings the
        // web view back.
        select(activity, R.id.view_mode);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        return list;
    }

    /**
     * Position 0 is the opening on a surah that has one, so position n is ayah n there; a null
     * holder here would mean the position is past the adapter's end.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due in that span, which
     * is how delayed posts are reached. Examples are the 300 ms wait after go-to-ayah and the
     * long-press timeout.
     */
    static void after(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static void longPress(View view) {
        // A down event is sent, then the clock advances one second so the view's pending
        // long-press check fires while still down. The up event is stamped 1000 ms later at the
        // same point (10, 10), so the view must be laid out and larger than that.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        after(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    static int pixelAt(View view, int x, int y) {
        // The view must be laid out with non-zero width and height, since Bitmap.createBitmap
        // rejects zero sizes, and (x, y) must lie inside it.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp.getPixel(x, y);
    }

    static AlertDialog dialog() {
        // Idles first so a dialog opened by the last action is shown. If the action opened none,
        // an older dialog comes back instead.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void readsInTheWebViewOrTheListAndKeepsTheChoice() throws Exception {
        SurahActivity activity = open(2);
        SurahWebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadow = pageLoaded(activity);
        assertEquals(View.VISIBLE, web.getVisibility());
        // For surah 2 the page runs from the opening span with data-i 0 to data-i 286, so indexes
        // 0 to 286 cover the opening plus 286 ayahs.
        String page = shadow.getLastLoadDataWithBaseURL().data;
        assertEquals("file:///android_asset/", shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page.contains("<div id=\"surah\"><span class=\"ayah opening\" data-i=\"0\">"));
        assertTrue(page.contains("data-i=\"286\""));
        assertFalse(page.contains("^1"));
        assertEquals("javascript:enableView(0)", shadow.getLastLoadedUrl());

        RecyclerView list = listMode(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // 287 rows: the opening at position 0 plus 286 ayahs, so row 1 holds the first ayah's
        // text.
        assertEquals(287, list.getAdapter().getItemCount());
        assertEquals("الٓمٓ", ((TextView) row(list, 1).findViewById(R.id.ayah)).getText().toString());

        // Opening the same surah again starts in list mode, so the choice was stored, and one more
        // toggle returns to the web view.
        SurahActivity again = open(2);
        assertEquals(View.VISIBLE, ((View) again.findViewById(R.id.recycler_view)).getVisibility());
        select(again, R.id.view_mode);
        assertEquals(View.GONE, ((View) again.findViewById(R.id.recycler_view)).getVisibility());
    }

    @Test
    public void theSpinnerSwitchesToAnotherSurah() throws Exception {
        SurahActivity activity = open(2);
        Spinner spinner = activity.findViewById(R.id.surah_spinner);
        assertEquals("Al-Baqarah", ((TextView) spinner.getSelectedView().findViewById(R.id.surah_title_view)).getText().toString());
        // setSelection is zero-based, so position 2 is surah 3, whose 201 entries are the opening
        // plus 200 ayahs.
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        // The result is read through Launcher.current() and waited on again, not through the old
        // activity reference, so the checks run on the screen now in front.
        SurahActivity now = ready(Launcher.current());
        assertEquals(3, now.getSurahNumber());
        assertEquals(201, now.getSurah().getAyahs().size());
        Spinner nowSpinner = now.findViewById(R.id.surah_spinner);
        assertEquals("Ali 'Imran", ((TextView) nowSpinner.getSelectedView().findViewById(R.id.surah_title_view)).getText().toString());
    }

    @Test
    public void goToAyahMovesTheCurrentAyah() throws Exception {
        SurahActivity activity = open(2);
        RecyclerView list = listMode(activity);
        // Before the move, row 5 has no foreground; the marker on the current ayah's row is what
        // the later checks look for.
        assertNull(((AyahLayout) row(list, 5)).getForeground());

        select(activity, R.id.goto_ayah);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.input_ayah_search)).setText("5");
        // Entering 5 sets ayah 5, which is row 5 because the opening sits at row 0. After the 300
        // ms delay that row gains a foreground and row 0 loses it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        after(Duration.ofMillis(300));
        assertEquals(5, activity.getAyahNumber());
        assertNotNull(((AyahLayout) row(list, 5)).getForeground());
        assertNull(((AyahLayout) row(list, 0)).getForeground());

        // an empty field moves nothing
        select(activity, R.id.goto_ayah);
        dialog = dialog();
        // The hint reflects the current ayah, so after the move above it reads 5.
        assertEquals("5", ((EditText) dialog.findViewById(R.id.input_ayah_search)).getHint().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        after(Duration.ofMillis(300));
        assertEquals(5, activity.getAyahNumber());
    }

    @Test
    public void atTawbaHasNoOpeningSoItsNumbersShiftByOne() throws Exception {
        SurahActivity activity = open(9);
        // 129 entries and no opening, so a list index is the ayah number minus one.
        assertEquals(129, activity.getSurah().getAyahs().size());
        select(activity, R.id.goto_ayah);
        AlertDialog dialog = dialog();
        // index 0 is ayah 1 here, not the opening
        assertEquals("1", ((EditText) dialog.findViewById(R.id.input_ayah_search)).getHint().toString());
        ((EditText) dialog.findViewById(R.id.input_ayah_search)).setText("5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Entering 5 lands on index 4, and getAyahNumber reports that index: the same call gave 5
        // for ayah 5 of surah 2, whose opening shifts indexes up by one.
        assertEquals(4, activity.getAyahNumber());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void textSizePreviewsKeepsOnOkAndRevertsOnCancel() throws Exception {
        SurahActivity activity = open(1);
        RecyclerView list = listMode(activity);
        float size = ((TextView) row(list, 1).findViewById(R.id.ayah)).getTextSize();
        // 22sp on a 3x screen, the density applied once
        assertEquals(66f, size, 0.5f);

        select(activity, R.id.adjust_text_size);
        AlertDialog dialog = dialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(3);
        ShadowLooper.idleMainLooper();
        assertEquals(size * 1.5f, ((TextView) row(list, 1).findViewById(R.id.ayah)).getTextSize(), 0.5f);
        assertEquals("javascript:multiplyFontSize(1.5)", shadowOf((SurahWebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // OK keeps the 1.5 factor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(size * 1.5f, ((TextView) row(list, 1).findViewById(R.id.ayah)).getTextSize(), 0.5f);

        select(activity, R.id.adjust_text_size);
        dialog = dialog();
        // The reopened bar starts at the kept step 3. Step 0 previews at 0.8 × 66 ≈ 52.8 px, and
        // cancel restores the kept 99 px, not the size from before the first dialog.
        assertEquals(3, ((SeekBar) dialog.findViewById(R.id.seekbar)).getProgress());
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(0);
        ShadowLooper.idleMainLooper();
        assertEquals(size * 0.8f, ((TextView) row(list, 1).findViewById(R.id.ayah)).getTextSize(), 0.5f);
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(size * 1.5f, ((TextView) row(list, 1).findViewById(R.id.ayah)).getTextSize(), 0.5f);
    }

    @Test
    public void aSeekBarWithASingleLabelLaysOut() throws Exception {
        View view = LayoutInflater.from(open(1)).inflate(R.layout.dialog_text_size_picker, null);
        SeekbarWithIntervals bar = view.findViewById(R.id.dialog_text_size_seekbar);
        // One interval is the edge case: the bar must still lay out and show that label as its
        // only text.
        bar.setIntervals(new ArrayList<>(List.of("100%")), false);
        MainScreenTest.layout(view);
        assertEquals(List.of("100%"), Launcher.texts(bar));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aShortSurahKeepsThePlayerAtTheBottom() throws Exception {
        SurahActivity activity = open(108);
        listMode(activity);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View player = activity.findViewById(R.id.quran_player);
        int[] at = new int[2];
        player.getLocationInWindow(at);
        int[] rootAt = new int[2];
        root.getLocationInWindow(rootAt);
        // h1000dp makes the screen far taller than surah 108's short list. The player's bottom
        // edge in window coordinates must still equal the content root's bottom edge, its top plus
        // its height.
        assertEquals(rootAt[1] + root.getHeight(), at[1] + player.getHeight());
    }

    /** The surah screen's worker threads that were not running in before */
    private static List<Thread> workers(Set<Thread> before) {
        // Keeps only threads that were absent from the earlier snapshot and have a stack frame in
        // a class named SurahActivity$..., which covers its nested and anonymous classes. A thread
        // with no such frame at the moment of the check is not counted.
        List<Thread> out = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (!before.contains(thread) && Arrays.stream(stack).anyMatch(
                    frame -> frame.getClassName().startsWith(SurahActivity.class.getName() + "$"))) out.add(thread);
        });
        return out;
    }

    @Test
    public void closingTheSurahScreenEndsItsWorkerAndReceiverEvenBeforeItHasLoaded() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // A surah 2 screen is created and destroyed before its content has loaded. The later wait
        // for exactly one new worker can only pass once any worker that first screen started has
        // ended.
        Robolectric.buildActivity(SurahActivity.class, new Intent().putExtra("surah", 2)).create().destroy();
        Activity main = Launcher.launch();
        // Child 1 of the Surahs tab is surah 2's row.
        Launcher.tab(main, 0).getChildAt(1).performClick();
        ActivityController<? extends Activity> loaded = Launcher.follow(main);
        ready(loaded.get());
        Launcher.waitFor(() -> workers(before).size() == 1);
        // Taking the loaded screen through pause, stop and destroy must end its worker and
        // unregister the receiver for the media-pause action.
        loaded.pause().stop().destroy();
        Launcher.waitFor(() -> workers(before).isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction("CallReceiver.action.MEDIA_PAUSE_PLAYER")));
    }

    @Test
    public void nightModeSwitchesBothViewsAndIsKept() throws Exception {
        // The arguments are read as surah then ayah, matching the later findBookmark(..., 2, 3)
        // lookup. This marks row 2 of surah 1 before night mode is drawn.
        Bookmarks.addBookmark(org.robolectric.RuntimeEnvironment.getApplication(), new Bookmark("100", 1, 2));
        SurahActivity activity = open(1);
        pageLoaded(activity);
        select(activity, R.id.night_mode);
        assertEquals("javascript:toggleNightMode(true)", shadowOf((SurahWebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        RecyclerView list = listMode(activity);
        assertEquals(Color.WHITE, ((TextView) row(list, 1).findViewById(R.id.ayah)).getCurrentTextColor());
        View bookmarked = row(list, 2);
        // In night mode, the pixel 4 px inside the right edge at mid-height of that bookmarked row
        // must have this exact ARGB value.
        assertEquals(0xFFFFD54F, pixelAt(bookmarked, bookmarked.getWidth() - 4, bookmarked.getHeight() / 2));

        // Opening surah 1 again starts with night mode checked and white text, and toggling it off
        // gives black text.
        SurahActivity again = open(1);
        assertTrue(Launcher.menu(again).findItem(R.id.night_mode).isChecked());
        assertEquals(Color.WHITE, ((TextView) row(again.findViewById(R.id.recycler_view), 1).findViewById(R.id.ayah)).getCurrentTextColor());
        select(again, R.id.night_mode);
        assertEquals(Color.BLACK, ((TextView) row(again.findViewById(R.id.recycler_view), 1).findViewById(R.id.ayah)).getCurrentTextColor());
    }

    @Test
    public void longPressAddsAndDeletesABookmark() throws Exception {
        SurahActivity activity = open(2);
        RecyclerView list = listMode(activity);
        View ayah = row(list, 3);
        // The column 4 px inside the right edge is where the bookmark colour is sampled, both
        // after adding and after deleting.
        int edge = ayah.getWidth() - 4;

        longPress(ayah);
        assertEquals(3, activity.getAyahNumber());
        assertEquals("Al-Baqarah", ((TextView) activity.findViewById(R.id.surah_title_view)).getText().toString());
        // The long press makes ayah 3 current and fills the surah title and ayah label. With no
        // bookmark yet, only the add action is offered.
        assertEquals("Ayah 3", ((TextView) activity.findViewById(R.id.verse_number_view)).getText().toString());
        assertNull(activity.findViewById(R.id.del_bookmark));
        activity.findViewById(R.id.add_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        // The stored bookmark is found by surah 2 and ayah 3. The row is fetched again after the
        // change so the redrawn view is sampled.
        assertNotNull(Bookmarks.findBookmark(Bookmarks.getAllBookmarks(activity), 2, 3));
        ayah = row(list, 3);
        assertEquals(0xFFB8860B, pixelAt(ayah, edge, ayah.getHeight() / 2));

        // A long press on a bookmarked row offers only delete, which empties the store and drops
        // the colour from the edge.
        longPress(ayah);
        assertNull(activity.findViewById(R.id.add_bookmark));
        activity.findViewById(R.id.del_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Bookmarks.getAllBookmarks(activity).isEmpty());
        ayah = row(list, 3);
        assertNotEquals(0xFFB8860B, pixelAt(ayah, edge, ayah.getHeight() / 2));
    }

    @Test
    public void aBookmarkAddedInTheWebViewShowsOnTheBookmarksTab() throws Exception {
        SurahActivity activity = open(1);
        pageLoaded(activity);
        Object page = shadowOf((SurahWebView) activity.findViewById(R.id.webview)).getJavascriptInterface("CymeFen");
        // The page's bridge object, registered under the name CymeFen, is called by reflection the
        // way page script would call it: first set index 0 as current, then open the action mode.
        page.getClass().getMethod("setCurrentAyah", int.class).invoke(page, 0);
        page.getClass().getMethod("toggleActionModeCallback").invoke(page);
        ShadowLooper.idleMainLooper();
        // Index 0 of surah 1 is its opening, so the label reads Opening, and adding the bookmark
        // sends toggleBookmarked(0) back to the page.
        assertEquals("Opening", ((TextView) activity.findViewById(R.id.verse_number_view)).getText().toString());
        activity.findViewById(R.id.add_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:toggleBookmarked(0)", shadowOf((SurahWebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // Up: the toolbar shows the up button, whose parent is the main screen (the system carries
        // out the navigation itself, which Robolectric does not), where the bookmarks tab lists it
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(ViewPagerActivity.class.getName(),
                NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        RecyclerView bookmarks = Launcher.tab(Launcher.launch(), 2);
        // A freshly launched main screen's third tab lists the new bookmark first, with the surah
        // name as its first text.
        assertEquals("Al-Fatihah", Launcher.texts(bookmarks.getChildAt(0)).get(0));
    }
}
