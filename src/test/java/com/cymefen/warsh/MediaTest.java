/*
 * Robolectric tests of the surah screen's audio, download, update and typo-report features, run
 * against a MediaServer on a fixed port. The server serves a temporary folder. setUp writes each
 * reciter's audio and timestamp files there and makes external storage look mounted with room. It
 * registers an AudioService for the app's binds, gives ShadowMediaPlayer durations for the local
 * media paths, and empties the local media folders. Tests drive SurahActivity through the
 * SurahScreenTest and Launcher helpers and check files, toasts, dialogs, notification texts and
 * the player's state.
 */
package com.cymefen.warsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.AudioService;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.app.Var;
import com.cymefen.warsh.media.AdvancedMediaPlayer;
import com.cymefen.warsh.resource.Resource;
import com.cymefen.warsh.resource.Surah;
import com.cymefen.warsh.updater.DownloadResourcesTask;
import com.cymefen.warsh.updater.Updater;
import com.cymefen.warsh.widget.AyahLayout;
import com.cymefen.warsh.widget.SurahWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import mediaserver.MediaServer;

/** The player, downloads, updates and typo reports, with the stand-in in stubs/ as the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaTest.PromptSeekMediaPlayer.class)
public class MediaTest {
    /**
     * The port the MediaServer listens on; it is started in setUp and stopped in tearDown.
     */
    private static final int PORT = 18080;

    /**
     * A device's player reports the position it was sent to at once; Robolectric's would keep
     * the old one until the main looper runs, while the app's tracker reads it from its own thread.
     */
    @Implements(MediaPlayer.class)
    public static class PromptSeekMediaPlayer extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected void seekTo(long msec, int mode) {
            // A negative seek delay makes the shadow apply the seek within the call rather than
            // scheduling it.
            setSeekDelay(-1);
            super.seekTo(msec, mode);
            // The seek-complete listener is then called in the same call, so the app hears of the
            // seek at once as well.
            invokeSeekCompleteListener();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaServer server;
    private Path served;
    private AudioService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The temporary folder is the server's root, and serve writes into media/<reciter>/ under
        // it.
        served = folder.getRoot().toPath();
        // Reciter 0's audio is 4000 bytes and reciter 1's is 3000, so the file length shows which
        // one was downloaded. Each timestamp list has seven marks, one per ayah of Al-Fatihah.
        serve(0, "001", new byte[4000], "[1000,2000,3000,4000,5000,6000,7000]");
        serve(1, "001", new byte[3000], "[1500,2500,3500,4500,5500,6500,7500]");
        // The server starts only after the files it serves are written.
        server = new MediaServer(served, PORT);
        server.start();

        // The phone's part: mounted storage with free space, the bound service, media durations
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the external storage root a million total, free and available blocks, so any space
        // query on it reports room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        newService();
        // Surah 9 is served for reciter 0 only, with three marks, for the At-Tawbah notification
        // test.
        serve(0, "009", new byte[2000], "[1000,2000,3000]");
        // The shadow player needs media info for each data source it is given; 9000 ms of duration
        // with no prepare delay lets playback run past the last mark.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(Var.AUDIO_PATH, 0, "009")),
                new ShadowMediaPlayer.MediaInfo(9000, 0));
        for (int reciter = 0; reciter < 2; reciter++) {
            // Var's folder is fixed when the class loads, so files of an earlier test are removed
            File[] left = new File(String.format(Var.MEDIA_PATH, reciter)).listFiles();
            for (File file : left == null ? new File[0] : left) file.delete();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(Var.AUDIO_PATH, reciter, "001")),
                    new ShadowMediaPlayer.MediaInfo(9000, 0));
        }
    }

    @After
    public void tearDown() {
        // The server is null when a test has already stopped it itself, as the typo-report test
        // does.
        if (server != null) server.stop();
    }

    /** The system's part: a bind after the last unbind starts a new AudioService */
    private void newService() {
        // Creates the service and tells the shadow application to hand its binder to any bind to
        // that component.
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(new Intent(app, AudioService.class)));
    }

    private void serve(int reciter, String surah, byte[] audio, String timestamps) throws Exception {
        // Lays files out as media/<reciter>/<surah>.m4a and .txt, with the surah as a three-digit
        // name such as 001.
        Path dir = Files.createDirectories(served.resolve("media/" + reciter));
        Files.write(dir.resolve(surah + ".m4a"), audio);
        Files.writeString(dir.resolve(surah + ".txt"), timestamps);
    }

    private static File local(int reciter, String name) {
        // The app's local copy of a file for the given reciter.
        return new File(String.format(Var.MEDIA_PATH, reciter), name);
    }

    /** Taps play; the first time the app explains the permission, asks the system, and is granted it */
    private void tapPlay(SurahActivity activity) {
        activity.findViewById(R.id.player_play).performClick();
        ShadowLooper.idleMainLooper();
        // Once the permission is granted, later taps in the same test skip the dialog.
        if (app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog explanation = SurahScreenTest.dialog();
            assertEquals("Permission needed", ((TextView) explanation.findViewById(R.id.alertTitle)).getText().toString());
            explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // The shadow does not answer a permission request by itself, so the result is
            // delivered to the activity by hand with its request code.
            activity.onRequestPermissionsResult(SurahActivity.PLAYER_PERMISSION_REQUEST,
                    new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean playing(SurahActivity activity) {
        AdvancedMediaPlayer player = activity.getQuranPlayer();
        // isPlaying is asked only of an existing, prepared player.
        return player != null && player.isPrepared() && player.isPlaying();
    }

    private SurahActivity playing(int surah) throws Exception {
        SurahActivity activity = SurahScreenTest.open(surah);
        tapPlay(activity);
        // The download and prepare finish later, so playing is polled.
        Launcher.waitFor(() -> playing(activity));
        return activity;
    }

    private String notificationText() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Reads the text line of the service's latest foreground notification.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Lets playback run on by the given time, and the player's tracker catch up */
    private static void playFor(SurahActivity activity, long millis, int expectedAyah) throws Exception {
        // Moves time on with SurahScreenTest.after, then polls until the activity reports the
        // expected ayah.
        SurahScreenTest.after(Duration.ofMillis(millis));
        Launcher.waitFor(() -> activity.getAyahNumber() == expectedAyah);
    }

    @Test
    public void playDownloadsTheMediaAndThenPlaysIt() throws Exception {
        SurahActivity activity = SurahScreenTest.open(1);
        tapPlay(activity);
        assertEquals("Downloading Al-Fatihah recited by First reciter",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Launcher.waitFor(() -> playing(activity));
        // The 4000 bytes and seven marks are reciter 0's files as served in setUp.
        assertEquals(4000, local(0, "001.m4a").length());
        assertEquals("[1000,2000,3000,4000,5000,6000,7000]", Files.readString(local(0, "001.txt").toPath()));
        // The audio is written to a .part file first, and that file is gone once the download
        // completes.
        assertFalse(local(0, "001.m4a.part").exists());
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_pause, shadowOf(((ImageButton) activity.findViewById(R.id.player_play)).getDrawable()).getCreatedFromResId());
        // Before the first mark passes, playback is at the opening.
        assertEquals("Playing at Opening", notificationText());
    }

    @Test
    public void downloadOutcomes() throws Exception {
        // a server that answers 404 is a bad request
        Preferences.setReciter(app, 1);
        // Without its timestamp file, reciter 1's request gets a 404 from the server, and the
        // audio is not kept either.
        Files.delete(served.resolve("media/1/001.txt"));
        SurahActivity activity = SurahScreenTest.open(1);
        tapPlay(activity);
        Launcher.waitFor(() -> ShadowToast.showedToast("Download failed: bad request"));
        assertFalse(local(1, "001.m4a").exists());

        // cancel stops the download and leaves no partial file: the download is written into a
        // pipe, which this test reads from, so that it is cancelled halfway
        Preferences.setReciter(app, 0);
        // A 1,000,000-byte audio file keeps the download running long enough to cancel it halfway.
        Files.write(served.resolve("media/0/001.m4a"), new byte[1_000_000]);
        File dir = new File(String.format(Var.MEDIA_PATH, 0));
        dir.mkdirs();
        File part = new File(dir, "001.m4a.part");
        // mkfifo turns the .part path into a named pipe, so the app's writes only pass as this
        // test's reader drains them; a system mkfifo command is required.
        assertEquals(0, new ProcessBuilder("mkfifo", part.getPath()).start().waitFor());
        activity.findViewById(R.id.player_play).performClick();
        ShadowLooper.idleMainLooper();
        android.app.ProgressDialog download = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        java.util.concurrent.atomic.AtomicInteger read = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.CountDownLatch cancelled = new java.util.concurrent.CountDownLatch(1);
        // The reader drains at least 100,000 bytes, waits for the cancel, then reads on until the
        // writing side closes the pipe.
        Thread reader = new Thread(() -> {
            try (java.io.FileInputStream pipe = new java.io.FileInputStream(part)) {
                byte[] buffer = new byte[1024];
                while (read.get() < 100_000) read.addAndGet(pipe.read(buffer));
                cancelled.await();
                for (int n; (n = pipe.read(buffer)) > 0; ) read.addAndGet(n);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        reader.start();
        Launcher.waitFor(() -> read.get() >= 100_000);
        // The progress dialog's negative button cancels the download.
        download.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        // Releases the reader only after the cancel, so the rest of the transfer can end.
        cancelled.countDown();
        Launcher.waitFor(() -> !reader.isAlive());
        // Fewer than all 1,000,000 bytes passed through the pipe, so the download stopped early.
        assertTrue(read.get() < 1_000_000);
        // The folder empties once nothing is left at the .part path.
        Launcher.waitFor(() -> dir.list().length == 0);
        assertFalse(playing(activity));

        // no storage, no download
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the play button shows a toast and starts no download.
        activity.findViewById(R.id.player_play).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("No storage available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCurrentAyahFollowsThePlaybackAndTheNotification() throws Exception {
        SurahActivity activity = playing(1);
        SurahWebView web = activity.findViewById(R.id.webview);
        SurahScreenTest.pageLoaded(activity);

        // The marks read back as 0, 1000, 2000 and on, so 1100 ms in lies between 1000 and 2000,
        // which is ayah 1.
        playFor(activity, 1100, 1);
        // the tracker's thread sets the ayah first and then posts the views' and notification's update
        Launcher.waitFor(() -> "Playing at ayah 1".equals(notificationText()));
        // The extra 300 ms lets the posted view update reach the web view.
        SurahScreenTest.after(Duration.ofMillis(300));
        // The page is told through a javascript: URL to select ayah 1.
        assertEquals("javascript:selectAyah(1, true)", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.player_next).performClick();
        ShadowLooper.idleMainLooper();
        // Next moves from ayah 1 to ayah 2; the two previous steps below go back down to 0, the
        // opening.
        assertEquals(2, activity.getAyahNumber());
        activity.findViewById(R.id.player_previous).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.player_previous).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getAyahNumber());

        activity.findViewById(R.id.player_play).performClick();
        ShadowLooper.idleMainLooper();
        // Pausing switches the button to the play icon and the notification to "Paused".
        assertFalse(playing(activity));
        assertEquals(R.drawable.ic_action_play, shadowOf(((ImageButton) activity.findViewById(R.id.player_play)).getDrawable()).getCreatedFromResId());
        assertEquals("Paused at Opening", notificationText());
        // once paused, no tracker that the player started runs any more (each runs every 5 ms)
        Field scheduler = AdvancedMediaPlayer.class.getDeclaredField("mScheduleService");
        scheduler.setAccessible(true);
        ScheduledThreadPoolExecutor trackers = (ScheduledThreadPoolExecutor) scheduler.get(activity.getQuranPlayer());
        Thread.sleep(20);
        // Waits 20 ms for any run in progress to end, then requires no run to complete in the next
        // 50 ms, ten tracker periods.
        long runs = trackers.getCompletedTaskCount();
        Thread.sleep(50);
        assertEquals(runs, trackers.getCompletedTaskCount());
        activity.findViewById(R.id.player_play).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(playing(activity));

        // in the list, the current ayah is highlighted
        RecyclerView list = SurahScreenTest.listMode(activity);
        activity.findViewById(R.id.player_play).performClick();
        // 2100 ms is past the 2000 ms mark, which is ayah 2.
        playFor(activity, 2100, 2);
        Launcher.waitFor(() -> "Playing at ayah 2".equals(notificationText()));
        SurahScreenTest.after(Duration.ofMillis(300));
        // Only the current ayah's row carries the tinted foreground; ayah 1's row has none.
        assertNotNull(((AyahLayout) SurahScreenTest.row(list, 2)).getForeground());
        assertNull(((AyahLayout) SurahScreenTest.row(list, 1)).getForeground());

        // the notification opens the surah being played
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        // The notification's content intent targets SurahActivity.
        assertEquals(SurahActivity.class.getName(), open.getComponent().getClassName());
        activity.startActivity(open);
        // Starting it opens surah 1, the surah being played.
        SurahActivity opened = SurahScreenTest.ready(Launcher.follow(activity).get());
        assertEquals(1, opened.getSurahNumber());
    }

    @Test
    public void downloadingResourcesShowsItsProgressDialog() throws Exception {
        SurahActivity activity = SurahScreenTest.open(1);
        File dir = folder.newFolder();
        // The Updater writes into a fresh temporary folder.
        DownloadResourcesTask task = new DownloadResourcesTask(new Updater(activity, dir.getPath(), false));
        task.execute(String.format(Var.TIMESTAMPS_URL, 0, "001"));
        Launcher.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The downloaded timestamps are saved under the surah's file name in that folder.
        assertEquals("[1000,2000,3000,4000,5000,6000,7000]", Files.readString(dir.toPath().resolve("001.txt")));
    }

    @Test
    public void atTawbaHasNoOpeningSoTheNotificationStartsAtAyahOne() throws Exception {
        SurahActivity activity = playing(9);
        // Playback starts at ayah 1 because surah 9 has no opening, and it moves to ayah 2 after
        // the 1000 ms mark.
        assertEquals("Playing at ayah 1", notificationText());
        playFor(activity, 1100, 1);
        Launcher.waitFor(() -> "Playing at ayah 2".equals(notificationText()));
    }

    @Test
    public void repeatOffWholeSurahOrSomeAyahs() throws Exception {
        SurahActivity activity = playing(1);
        ImageButton button = activity.findViewById(R.id.player_repeat);
        TextView amount = activity.findViewById(R.id.player_repeat_amount);

        button.performClick();
        AlertDialog picker = SurahScreenTest.dialog();
        picker.findViewById(R.id.repeat_picker_all_text).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getQuranPlayer().isLooping());
        // A loop size of -1 marks the whole surah, and the amount label stays empty.
        assertEquals(-1, activity.getQuranPlayer().getLoopSize());
        assertEquals(R.drawable.ic_action_repeat, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("", amount.getText().toString());

        // the advances made under "Whole surah" do not count towards the next loop
        playFor(activity, 1100, 1);
        // These advances come before the next loop is set, so that loop still starts at ayah 2.
        playFor(activity, 1000, 2);

        // two ayahs after the current one: three in all
        button.performClick();
        picker = SurahScreenTest.dialog();
        picker.findViewById(R.id.repeat_picker_custom).performClick();
        ((EditText) picker.findViewById(R.id.repeat_picker_input)).setText("2");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // An input of 2 gives a loop size of 2 and a label of 3, which counts the current ayah as
        // well.
        assertEquals(2, activity.getQuranPlayer().getLoopSize());
        assertEquals("3", amount.getText().toString());

        // the loop goes back to where it was set after two advances
        playFor(activity, 1000, 3);
        playFor(activity, 1000, 4);
        // The loop was set at ayah 2 with size 2, so playback goes 2, 3, 4 and then back to 2.
        playFor(activity, 1000, 2);

        // more than the ayahs left is cut to those left
        button.performClick();
        picker = SurahScreenTest.dialog();
        // On reopening, the input's hint reads 2, the amount chosen before.
        assertEquals("2", ((EditText) picker.findViewById(R.id.repeat_picker_input)).getHint().toString());
        ((EditText) picker.findViewById(R.id.repeat_picker_input)).setText("50");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 50 is cut to the ayahs left after the current one. Al-Fatihah has 7, so at ayah 2 the
        // loop size is 5.
        assertEquals(7 - activity.getAyahNumber(), activity.getQuranPlayer().getLoopSize());

        button.performClick();
        picker = SurahScreenTest.dialog();
        picker.findViewById(R.id.repeat_picker_disable_text).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Turning repeat off clears looping, restores the repeat-off icon and empties the label.
        assertFalse(activity.getQuranPlayer().isLooping());
        assertEquals(R.drawable.ic_action_repeat_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void theReciterPickerStopsPlaybackAndPlayFetchesTheOtherReciter() throws Exception {
        SurahActivity activity = playing(1);
        activity.findViewById(R.id.player_reciter).performClick();
        AlertDialog picker = SurahScreenTest.dialog();
        ListView names = picker.getListView();
        assertEquals("Second reciter", names.getAdapter().getItem(1).toString());
        // Picking the second name stores reciter 1 and stops playback.
        shadowOf(names).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, Preferences.getReciter(activity));
        assertFalse(playing(activity));
        // Registers a fresh service for the next bind now that playback has stopped.
        newService();

        activity.findViewById(R.id.player_play).performClick();
        Launcher.waitFor(() -> playing(activity));
        // 3000 bytes identifies reciter 1's audio.
        assertEquals(3000, local(1, "001.m4a").length());
        assertEquals("Downloading Al-Fatihah recited by Second reciter",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aRingingPhonePausesPlayback() throws Exception {
        SurahActivity activity = playing(1);
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // An idle phone state leaves playback running.
        call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        app.sendBroadcast(call);
        ShadowLooper.idleMainLooper();
        assertTrue(playing(activity));
        // A ringing state pauses playback.
        call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(call);
        ShadowLooper.idleMainLooper();
        assertFalse(playing(activity));
        // a second call leaves a paused player paused
        app.sendBroadcast(call);
        ShadowLooper.idleMainLooper();
        assertFalse(playing(activity));
    }

    @Test
    public void theUpdateCheckOffersNewerMediaOnly() throws Exception {
        // media present and as new as the server's: no update
        File audio = local(0, "001.m4a"), timestamps = local(0, "001.txt");
        audio.getParentFile().mkdirs();
        // The local files are written just now, so they are not older than the server's copies.
        Files.write(audio.toPath(), new byte[10]);
        Files.writeString(timestamps.toPath(), "[1000,2000,3000,4000,5000,6000,7000]");
        SurahActivity activity = SurahScreenTest.open(1);
        // Gives the update check time to run before asserting that nothing was offered.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(Launcher.menu(activity).findItem(R.id.update_surah).isVisible());
        assertNull(ShadowToast.getTextOfLatestToast());

        // a newer audio file on the server
        audio.setLastModified(System.currentTimeMillis() - 86_400_000L);
        // The audio is backdated by a day, so the server's copy is newer; rebuilding the menu runs
        // the check again.
        activity.invalidateOptionsMenu();
        Launcher.waitFor(() -> Launcher.menu(activity).findItem(R.id.update_surah).isVisible());
        assertEquals("An update of the audio is available", ShadowToast.getTextOfLatestToast());

        // Choosing the update replaces the 10-byte local audio with the server's 4000 bytes, then
        // hides the item again.
        SurahScreenTest.select(activity, R.id.update_surah);
        Launcher.waitFor(() -> audio.length() == 4000);
        Launcher.waitFor(() -> "Download completed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Launcher.menu(activity).findItem(R.id.update_surah).isVisible());
    }

    @Test
    public void aTypoReportReachesTheServer() throws Exception {
        SurahActivity activity = SurahScreenTest.open(2);
        RecyclerView list = SurahScreenTest.listMode(activity);
        // Long-pressing ayah 4's row in surah 2 brings up the report action for that ayah.
        SurahScreenTest.longPress(SurahScreenTest.row(list, 4));
        activity.findViewById(R.id.report_typo).performClick();
        AlertDialog ask = SurahScreenTest.dialog();
        assertEquals("Report a typo in this ayah?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.waitFor(() -> !server.typoReports().isEmpty());
        // The server records the report as surah:ayah.
        assertEquals(List.of("2:4"), server.typoReports());
        Launcher.waitFor(() -> ((TextView) SurahScreenTest.dialog().findViewById(R.id.alertTitle)).getText().toString().equals("Thank you"));

        // with the server down, a toast says so
        server.stop();
        SurahScreenTest.longPress(SurahScreenTest.row(list, 5));
        activity.findViewById(R.id.report_typo).performClick();
        SurahScreenTest.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.waitFor(() -> "Could not reach the server".equals(ShadowToast.getTextOfLatestToast()));
        // The server is already stopped, so tearDown must not stop it again.
        server = null;
    }

    @Test
    public void timestampsLoadFromTheFileOrDefaultToZeros() throws Exception {
        Surah fatihah = Resource.loadSurah(app, 1, false);
        Surah tawba = Resource.loadSurah(app, 9, false);
        // no file: a zero per list index, and At-Tawba has no opening
        assertEquals(8, Resource.loadTimestamps(app, fatihah).size());
        // Al-Fatihah gets 8 zeros, its 7 ayahs plus the opening, while At-Tawbah gets one per
        // ayah, 129.
        assertEquals(129, Resource.loadTimestamps(app, tawba).size());

        File file = local(0, "001.txt");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "[1000,2000,3000,4000,5000,6000,7000]");
        Files.write(local(0, "001.m4a").toPath(), new byte[1]);
        // A leading 0 for the opening comes before the file's seven marks, giving eight entries.
        assertEquals(List.of(0, 1000, 2000, 3000, 4000, 5000, 6000, 7000), Resource.loadTimestamps(app, fatihah));
        // a broken file falls back to the zeros
        Files.writeString(file.toPath(), "not json");
        // Text that fails to parse gives the same eight zeros as a missing file.
        assertEquals(new ArrayList<>(java.util.Collections.nCopies(8, 0)), Resource.loadTimestamps(app, fatihah));
    }
}
