/*
 * Robolectric tests of the launcher screen. Each starts the app through Launcher and reads the
 * rows' shown texts, extras of started intents, colors and heights. They cover opening surahs and
 * ahzab from their rows and filtering the surah list. They also cover the Arabic-titles switch
 * across tabs and launches, expanding a hizb into its eighths, and how the sectioned adapter
 * shifts base positions past its headers. Finally they check the order, selection and deletion of
 * bookmarks, and night mode set on the surah screen reaching every tab after the main screen
 * resumes.
 */
package com.cymefen.warsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.activity.ViewPagerActivity;
import com.cymefen.warsh.adapter.JuzAdapter;
import com.cymefen.warsh.adapter.SimpleSectionedRecyclerViewAdapter;
import com.cymefen.warsh.fragment.JuzFragment;
import com.cymefen.warsh.resource.Bookmark;
import com.cymefen.warsh.resource.Bookmarks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * In a surah row, text 0 is the number and text 1 the title, so this reads the title.
     */
    private static String title(RecyclerView list, int row) {
        return Launcher.texts(list.getChildAt(row)).get(1);
    }

    /**
     * Forces a measure and layout pass at a fixed 480 by 800 size, so a RecyclerView binds and
     * places its rows before the test reads children or their heights.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void tappingASurahOpensIt() throws Exception {
        Activity activity = Launcher.launch();
        // Child 1 is the second surah row, Al-Baqarah, so the started intent must carry surah 2.
        Launcher.tab(activity, 0).getChildAt(1).performClick();
        // Robolectric records the start instead of running SurahActivity, so the intent is read
        // back from the activity's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurahActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("surah", -1));
    }

    @Test
    public void searchFiltersByTitleAndByNumber() throws Exception {
        Activity activity = Launcher.launch();
        RecyclerView list = Launcher.tab(activity, 0);
        // Expanding the item opens the search field as a tap on the search icon does, before the
        // query is typed into it.
        Launcher.menu(activity).findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) Launcher.menu(activity).findItem(R.id.action_search).getActionView();

        search.setQuery("baq", false);
        // The filtered result appears only after looper work, so the count is polled rather than
        // asserted at once.
        Launcher.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Al-Baqarah", title(list, 0));

        search.setQuery("11", false);
        // The query "11" matches by number: surah 11 plus 110 through 114, which gives 6 rows.
        Launcher.waitFor(() -> list.getAdapter().getItemCount() == 6);
        // The filtered rows must be laid out before getChildAt can read them.
        layout(list);
        for (int row = 0; row < 6; row++) {
            // Row 0 expects 11 and every later row r expects 109 + r; for example, row 5 gives
            // 114.
            assertEquals(String.valueOf(row == 0 ? 11 : 109 + row), Launcher.texts(list.getChildAt(row)).get(0));
        }

        // case and punctuation are ignored on both sides: "AL FATI" finds Al-Fatihah
        search.setQuery("AL FATI", false);
        Launcher.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Al-Fatihah", title(list, 0));

        // An empty query brings back all 114 surahs.
        search.setQuery("", false);
        Launcher.waitFor(() -> list.getAdapter().getItemCount() == 114);
    }

    @Test
    public void arabicTitlesSwitchEveryTabAndStayAfterARestart() throws Exception {
        // The bookmark on surah 2, ayah 5, is stored before launch so the bookmarks tab has a row
        // whose title can switch.
        Bookmarks.addBookmark(org.robolectric.RuntimeEnvironment.getApplication(), new Bookmark("100", 2, 5));
        Activity activity = Launcher.launch();
        RecyclerView surahs = Launcher.tab(activity, 0);
        // The switch starts unchecked, with titles in Latin script.
        assertFalse(Launcher.menu(activity).findItem(R.id.toggle_arabic_title).isChecked());
        // performIdentifierAction runs the item as a menu tap would, and idling the looper lets
        // the lists redraw.
        Launcher.menu(activity).performIdentifierAction(R.id.toggle_arabic_title, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("البقرة", title(surahs, 1));
        RecyclerView juz = Launcher.tab(activity, 1);
        // Juz row 1 is the first hizb row. In Arabic mode its info line puts the ayah first and
        // the Arabic name after, unlike the "Al-Fatihah, ayah 1" form shown with Latin titles.
        assertEquals("Ayah 1, الفاتحة", ((TextView) juz.getChildAt(1).findViewById(R.id.hizb_info)).getText().toString());
        RecyclerView bookmarks = Launcher.tab(activity, 2);
        assertEquals("البقرة", Launcher.texts(bookmarks.getChildAt(0)).get(0));

        // A second launch builds a new activity that still shows Arabic titles and a checked item,
        // so the choice is stored beyond the first activity.
        Activity again = Launcher.launch();
        assertEquals("البقرة", title(Launcher.tab(again, 0), 1));
        assertTrue(Launcher.menu(again).findItem(R.id.toggle_arabic_title).isChecked());
        // Toggling again returns the titles to Latin script.
        Launcher.menu(again).performIdentifierAction(R.id.toggle_arabic_title, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Al-Baqarah", title(Launcher.tab(again, 0), 1));
    }

    @Test
    public void juzTabListsAhzabThatOpenAndExpandIntoEighths() throws Exception {
        Activity activity = Launcher.launch();
        RecyclerView juz = Launcher.tab(activity, 1);
        // a header every third row, then the juz's two ahzab, numbered on through the Quran
        assertEquals(90, juz.getAdapter().getItemCount());
        // The expected 90 rows are 30 juz times three rows each.
        assertEquals(List.of("Juz 1"), Launcher.texts(juz.getChildAt(0)));
        assertEquals(List.of("1", "Hizb", "Al-Fatihah, ayah 1"), Launcher.texts(juz.getChildAt(1)));
        assertEquals(List.of("2", "Hizb", "Al-Baqarah, ayah 75"), Launcher.texts(juz.getChildAt(2)));
        assertEquals(List.of("Juz 2"), Launcher.texts(juz.getChildAt(3)));
        // The first hizb of juz j is numbered 2(j - 1) + 1, so juz 2 starts at hizb 3.
        assertEquals("3", Launcher.texts(juz.getChildAt(4)).get(0));

        View hizb = juz.getChildAt(2);
        // Tapping the hizb body opens its surah at the hizb's first ayah, here surah 2, ayah 75.
        hizb.findViewById(R.id.hizb_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("surah", -1));
        assertEquals(75, intent.getIntExtra("ayah", -1));

        // The expand button shows a nested list of the hizb's eighths inside the same row.
        hizb.findViewById(R.id.hizb_button).performClick();
        layout(juz);
        RecyclerView eighths = juz.getChildAt(2).findViewById(R.id.recycler_view);
        // Seven children are listed, eighths 2 through 8; the first eighth is not among them.
        assertEquals(7, eighths.getChildCount());
        // A positive height shows the nested list is actually expanded, not only bound.
        assertTrue(eighths.getChildAt(0).getHeight() > 0);
        assertEquals(List.of("Eighth 2", "Al-Baqarah, ayah 84"), Launcher.texts(eighths.getChildAt(0)));
        assertEquals(List.of("Eighth 8", "Al-Baqarah, ayah 132"), Launcher.texts(eighths.getChildAt(6)));
        // Tapping an eighth opens the ayah it starts at, here surah 2, ayah 84.
        eighths.getChildAt(0).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("surah", -1));
        assertEquals(84, intent.getIntExtra("ayah", -1));

        // The second tap on the same button collapses the list.
        juz.getChildAt(2).findViewById(R.id.hizb_button).performClick();
        layout(juz);
        // The same nested view remains but now measures zero height, so collapsing hides the
        // eighths in place.
        assertEquals(0, eighths.getChildAt(0).getHeight());
    }

    @Test
    public void aJuzListBuiltBeforeTheSurahInfoFetchesItForItsEighths() throws Exception {
        ViewPagerActivity activity = (ViewPagerActivity) Launcher.launch();
        RecyclerView juz = Launcher.tab(activity, 1);
        JuzFragment fragment = (JuzFragment) activity.getAdapter().getItem(1);
        // A new adapter is built with null surah info, and the assertion below checks that the
        // eighths still get their surah names.
        juz.setAdapter(new JuzAdapter(fragment, null, fragment.getJuzList()));
        layout(juz);
        // Child 1 is juz 1's first hizb; child 0 is the "Juz 1" header.
        juz.getChildAt(1).findViewById(R.id.hizb_button).performClick();
        layout(juz);
        RecyclerView eighths = juz.getChildAt(1).findViewById(R.id.recycler_view);
        // The first eighth listed for hizb 1 is eighth 2, which starts at Al-Baqarah, ayah 13.
        assertEquals(List.of("Eighth 2", "Al-Baqarah, ayah 13"), Launcher.texts(eighths.getChildAt(0)));
    }

    @Test
    public void aSectionedListForwardsBaseChangesToTheRowsBelowItsHeaders() {
        // A bare six-row adapter that never creates holders; only its change notifications are
        // used.
        RecyclerView.Adapter<RecyclerView.ViewHolder> base = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        };
        // Section positions are given in base-adapter terms, and each header above a base row
        // pushes that row down by one.
        SimpleSectionedRecyclerViewAdapter sectioned = new SimpleSectionedRecyclerViewAdapter(
                RuntimeEnvironment.getApplication(), R.layout.section, R.id.section_text, base);
        // headers above base rows 0 and 3, at rows 0 and 4
        sectioned.setSections(List.of(new SimpleSectionedRecyclerViewAdapter.Section(0, "A"),
                new SimpleSectionedRecyclerViewAdapter.Section(3, "B")));
        // Collects the starting row of each notification the sectioned adapter forwards, in
        // arrival order.
        List<Integer> rows = new ArrayList<>();
        sectioned.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                rows.add(positionStart);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rows.add(positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rows.add(positionStart);
            }
        });
        // Base row 3 lies below both headers, so the change is forwarded at 3 + 2 = 5.
        base.notifyItemChanged(3);
        // Base row 1 has only header A above it, so the insert is forwarded at 1 + 1 = 2.
        base.notifyItemInserted(1);
        // Base row 4 is below both headers, so the removal is forwarded at 4 + 2 = 6.
        base.notifyItemRemoved(4);
        assertEquals(List.of(5, 2, 6), rows);
    }

    @Test
    public void eighthsOfAtTawbaOpenAtTheirIndex() throws Exception {
        Activity activity = Launcher.launch();
        RecyclerView juz = Launcher.tab(activity, 1);
        // Juz j's first hizb sits at adapter position 3(j - 1) + 1 and is numbered 2(j - 1) + 1.
        // For juz 10 that is position 28 and hizb 19.
        juz.scrollToPosition(28);
        layout(juz);
        // After scrolling, child indices no longer match adapter positions, so the holder is
        // looked up by its position.
        View hizb = juz.findViewHolderForAdapterPosition(28).itemView;
        assertEquals("19", Launcher.texts(hizb).get(0));
        hizb.findViewById(R.id.hizb_button).performClick();
        layout(juz);
        // Child 3 is eighth 5, since the children start at eighth 2.
        View eighth = ((RecyclerView) hizb.findViewById(R.id.recycler_view)).getChildAt(3);
        assertEquals(List.of("Eighth 5", "At-Tawbah, ayah 5"), Launcher.texts(eighth));
        eighth.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(9, intent.getIntExtra("surah", -1));
        // The row reads ayah 5 while the intent carries 4. With no opening, At-Tawbah's ayah n
        // sits at list index n - 1, and the eighth opens at that index.
        assertEquals(4, intent.getIntExtra("ayah", -1));
    }

    @Test
    public void bookmarksShowNewestFirstAndDeleteOnlyTheChecked() throws Exception {
        Activity app = Launcher.launch();
        // Three places are stored: 2:255, 1:0 and 9:0.
        Bookmarks.addBookmark(app, new Bookmark("100", 2, 255));
        Bookmarks.addBookmark(app, new Bookmark("300", 1, 0));
        Bookmarks.addBookmark(app, new Bookmark("200", 9, 0));
        // one place is bookmarked once
        Bookmarks.addBookmark(app, new Bookmark("400", 2, 255));

        // A fresh launch reads the stored bookmarks into the tab.
        Activity activity = Launcher.launch();
        RecyclerView list = Launcher.tab(activity, 2);
        // Three rows, not four: Al-Baqarah staying last shows the repeated 2:255 add neither added
        // a row nor moved the earlier one ahead.
        assertEquals(3, list.getAdapter().getItemCount());
        // Ayah 0 of Al-Fatihah is shown as its opening, while At-Tawbah's ayah 0 is shown as "Ayah
        // 1" because that surah has no opening.
        assertEquals(List.of("Al-Fatihah", "Opening (basmala)"), Launcher.texts(list.getChildAt(0)));
        assertEquals(List.of("At-Tawbah", "Ayah 1"), Launcher.texts(list.getChildAt(1)));
        assertEquals(List.of("Al-Baqarah", "Ayah 255"), Launcher.texts(list.getChildAt(2)));

        // Tapping a row opens its surah at the bookmarked ayah.
        list.getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("surah", -1));
        assertEquals(255, intent.getIntExtra("ayah", -1));

        // Delete stays disabled while no row is checked.
        assertFalse(Launcher.menu(activity).findItem(R.id.del_bookmarks).isEnabled());
        // The first select action checks every row; the second, below, unchecks them all and
        // disables delete again.
        Launcher.menu(activity).performIdentifierAction(R.id.select_bookmarks, 0);
        ShadowLooper.idleMainLooper();
        for (int row = 0; row < 3; row++) {
            assertTrue(((CheckBox) list.getChildAt(row).findViewById(R.id.bookmark_checkbox)).isChecked());
        }
        Launcher.menu(activity).performIdentifierAction(R.id.select_bookmarks, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.bookmark_checkbox)).isChecked());
        assertFalse(Launcher.menu(activity).findItem(R.id.del_bookmarks).isEnabled());

        ((CheckBox) list.getChildAt(1).findViewById(R.id.bookmark_checkbox)).performClick();
        // Checking a single box by hand enables delete.
        assertTrue(Launcher.menu(activity).findItem(R.id.del_bookmarks).isEnabled());
        // Delete asks for confirmation first; the positive button removes only the checked
        // At-Tawbah row.
        Launcher.menu(activity).performIdentifierAction(R.id.del_bookmarks, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the checked bookmarks?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Al-Fatihah", Launcher.texts(list.getChildAt(0)).get(0));
        assertEquals("Al-Baqarah", Launcher.texts(list.getChildAt(1)).get(0));
        // The removal is stored as well, since reading all bookmarks back finds nothing at 9:0.
        assertNull(Bookmarks.findBookmark(Bookmarks.getAllBookmarks(activity), 9, 0));

        // Selecting all and deleting empties the list, which then hides itself while its parent
        // shows the empty view.
        Launcher.menu(activity).performIdentifierAction(R.id.select_bookmarks, 0);
        ShadowLooper.idleMainLooper();
        Launcher.menu(activity).performIdentifierAction(R.id.del_bookmarks, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        View parent = (View) list.getParent();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, parent.findViewById(R.id.bookmarks_empty_view).getVisibility());
    }

    @Test
    public void nightModeSetOnTheSurahScreenShowsOnEveryTab() throws Exception {
        // A bookmark is stored so the bookmarks tab has a row whose title color can be checked.
        Bookmarks.addBookmark(org.robolectric.RuntimeEnvironment.getApplication(), new Bookmark("100", 2, 5));
        ActivityController<? extends Activity> main = Launcher.launchController();
        Activity activity = main.get();
        RecyclerView surahs = Launcher.tab(activity, 0);
        // Opens surah 1 from the first row, then stops the main activity as another screen
        // covering it would.
        surahs.getChildAt(0).performClick();
        main.pause().stop();

        // follow builds the SurahActivity from the recorded intent.
        ActivityController<? extends Activity> surah = Launcher.follow(activity);
        // Waits until the surah screen's player controls exist, so the screen is ready before its
        // menu is used.
        Launcher.waitFor(() -> ((SurahActivity) surah.get()).getPlayerControlsView() != null);
        Launcher.menu(surah.get()).performIdentifierAction(R.id.night_mode, 0);
        surah.pause().stop().destroy();

        // Restarting replays onRestart, onStart and onResume on the original activity, where the
        // tabs refresh themselves, as JuzFragment.onResume does with update.
        main.restart().start().resume();
        ShadowLooper.idleMainLooper();
        int white = Color.WHITE;
        assertEquals(white, ((TextView) surahs.getChildAt(0).findViewById(R.id.surah_title_view)).getCurrentTextColor());
        RecyclerView juz = Launcher.tab(activity, 1);
        // The juz header row takes the dark section background and the hizb row's title turns
        // white, as the surah and bookmark titles do.
        assertEquals(activity.getColor(R.color.color_section_bg_dark), ((ColorDrawable) juz.getChildAt(0).getBackground()).getColor());
        assertEquals(white, ((TextView) juz.getChildAt(1).findViewById(R.id.surah_title_view)).getCurrentTextColor());
        RecyclerView bookmarks = Launcher.tab(activity, 2);
        assertEquals(white, ((TextView) bookmarks.getChildAt(0).findViewById(R.id.bookmark_title)).getCurrentTextColor());
    }
}
