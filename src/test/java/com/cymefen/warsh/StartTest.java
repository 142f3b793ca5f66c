/*
 * Checks the screen the app launches into. It must be a ViewPagerActivity whose tab bar has
 * exactly three tabs: Surahs, Juz and Bookmarks, in that order. Its first tab's list must hold all
 * 114 surahs, and each row shows a number, a name and a verse count.
 */
package com.cymefen.warsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.activity.ViewPagerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsThreeTabsAndTheSurahList() throws Exception {
        Activity activity = Launcher.launch();
        assertTrue(activity instanceof ViewPagerActivity);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Surahs", tabs.getTabAt(0).getText().toString());
        assertEquals("Juz", tabs.getTabAt(1).getText().toString());
        assertEquals("Bookmarks", tabs.getTabAt(2).getText().toString());

        RecyclerView list = Launcher.tab(activity, 0);
        assertEquals(114, list.getAdapter().getItemCount());
        // Child views 0 and 1 are the first two laid-out rows. Their texts come back in view
        // order, number then name then verse count, so list equality checks both content and
        // order.
        List<String> first = Launcher.texts(list.getChildAt(0));
        assertEquals(List.of("1", "Al-Fatihah", "7 verses"), first);
        assertEquals(List.of("2", "Al-Baqarah", "286 verses"), Launcher.texts(list.getChildAt(1)));
    }
}
