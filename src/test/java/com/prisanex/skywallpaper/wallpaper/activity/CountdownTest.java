/*
 * Checks the timer settings and the countdown that FullscreenImage runs after a "fullscreen"
 * broadcast. The helpers choose settings through the real screens, send that broadcast, and run
 * the clock out. runOut also waits for AppConfig.AutoWallpaperTask to finish and deliver its
 * result. The tests cover the stored values, the seconds shown in the menu item, the change to the
 * next wallpaper in mode 1, and every case that must change nothing.
 */
package com.prisanex.skywallpaper.wallpaper.activity;

import static com.prisanex.skywallpaper.wallpaper.activity.FullscreenImageTest.open;
import static com.prisanex.skywallpaper.wallpaper.activity.FullscreenImageTest.shownResId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.prisanex.skywallpaper.wallpaper.AppConfig;
import com.prisanex.skywallpaper.wallpaper.R;
import com.prisanex.skywallpaper.wallpaper.util.PrefsUtil;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    @Before
    public void reset() {
        // Resets the list filter and the duration FullscreenImage reads, so each test chooses its
        // own settings.
        MainActivity.listType = "0";
        FullscreenImage.timerDuration = 0;
    }

    /** Picks the duration and mode, by their positions in the lists, as the user does in the settings screen. */
    static void pick(int duration, int mode) {
        MainActivity launcher = FullscreenImageTest.launcher();
        // Menu item 2 is MainActivity's settings entry.
        shadowOf(launcher).clickMenuItem(2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        int[] choices = {duration, mode};
        for (int i = 0; i < choices.length; i++) {
            // Preference position 0 is the duration and position 1 is the mode;
            // settingsStoreWhatPrefsUtilReads shows that duration choice 1 stores 30000.
            settings.getListView().performItemClick(null, i, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, choices[i], 0);
            // The item posts the dismiss to the dialog's window, which Robolectric leaves unattached.
            dialog.dismiss();
        }
        // Runs the work the clicks posted, including the preference change listener's effect on
        // FullscreenImage.timerDuration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void broadcastFullscreen() {
        // This is the same broadcast WallpaperAdapter.showWallpaper sends.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("fullscreen"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the countdown run out, then waits for AutoWallpaperTask and its onPostExecute. */
    static void runOut() throws Exception {
        // 31 seconds passes the 30 seconds chosen by pick(1, ...), so the timer finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // AsyncTask.execute uses SERIAL_EXECUTOR, so this empty task runs only after any
        // AutoWallpaperTask already queued there. Its get() therefore returns after
        // doInBackground, and the idle that follows delivers onPostExecute.
        FutureTask<Void> afterTasks = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterTasks);
        afterTasks.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object deviceWallpaper() {
        // Returns null until something has given WallpaperManager a bitmap.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void settingsStoreWhatPrefsUtilReads() {
        pick(1, 1);
        // Choice 1 stores 30000 ms and mode "1", and the settings listener also writes that
        // duration straight into FullscreenImage.
        assertEquals(30000, PrefsUtil.getTimerDuration());
        assertEquals("1", PrefsUtil.getTimerMode());
        assertEquals(30000, FullscreenImage.timerDuration);
    }

    @Test
    public void fullscreenBroadcastCountsDownInTheMenuItem() {
        pick(1, 0);
        open(0);
        broadcastFullscreen();
        // The title shows whole seconds left: "30" at the start and "20" after 10 seconds.
        assertEquals("30", FullscreenImage.timerMenuItem.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("20", FullscreenImage.timerMenuItem.getTitle().toString());
    }

    @Test
    public void modeOneSetsAndShowsTheNextWallpaperAtTheEnd() throws Exception {
        pick(1, 1);
        // Position 3 is the last of four rows (id 4), so the next index wraps: (3 + 1) % 4 = 0,
        // which is id 1, sky_day.
        open(3);
        broadcastFullscreen();
        runOut();
        assertNotNull(deviceWallpaper());
        assertEquals(1, FullscreenImage.currentId);
        assertEquals("sky_day", FullscreenImage.imageName);
        assertEquals(R.drawable.sky_day, shownResId(FullscreenImage.previewImage));
        assertFalse(FullscreenImage.autoSetPending);
        // the "fullscreen" broadcast after the change restarts the countdown that had ended with ""
        assertNotEquals("", FullscreenImage.timerMenuItem.getTitle().toString());
    }

    @Test
    public void modeZeroOrADurationTurnedOffChangesNothing() throws Exception {
        // First a full countdown in mode 0. Then mode 1 is chosen and a countdown starts, but the
        // duration is turned off (choice 0) before time runs out. currentId staying 1 (position 0)
        // shows neither change happened.
        pick(1, 0);
        open(0);
        broadcastFullscreen();
        runOut();
        pick(1, 1);
        broadcastFullscreen();
        pick(0, 1);
        runOut();
        assertNull(deviceWallpaper());
        assertEquals(1, FullscreenImage.currentId);
    }

    @Test
    public void backCancelsAPendingChange() throws Exception {
        pick(1, 1);
        FullscreenImage screen = open(0);
        broadcastFullscreen();
        // Back clears autoSetPending, as FullscreenImageTest checks.
        screen.onBackPressed();
        runOut();
        // Running the task directly shows that even a task executing after back sets nothing,
        // because it returns null once autoSetPending is false.
        new AppConfig.AutoWallpaperTask().execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(deviceWallpaper());
        assertEquals(1, FullscreenImage.currentId);
    }
}
