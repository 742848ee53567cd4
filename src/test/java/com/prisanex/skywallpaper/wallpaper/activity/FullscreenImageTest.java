/*
 * Drives FullscreenImage the way a user reaches it from MainActivity, and provides helpers the
 * other test classes share: launcher, open and shownResId. The tests cover the four seeded
 * wallpapers, favourites flipping STATUS between "1" and "0", the favourites-only list and strip,
 * and the hide-and-show of the bottom bar. They also cover strip taps, back and home resets,
 * saving, sharing, setting the wallpaper, the storage permission prompts and the store search
 * link.
 */
package com.prisanex.skywallpaper.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.prisanex.skywallpaper.wallpaper.AppConfig;
import com.prisanex.skywallpaper.wallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImageTest {

    @Before
    public void reset() {
        // Resets the statics that tests here and in other classes change: the list filter and the
        // countdown duration.
        MainActivity.listType = "0";
        FullscreenImage.timerDuration = 0;
    }

    public static MainActivity launcher() {
        // setup runs onResume, so showList has already filled the list.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView list(MainActivity launcher) {
        return (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Opens the wallpaper at the position of the launcher's list, as a tap does. */
    public static FullscreenImage open(int position) {
        MainActivity launcher = launcher();
        // The tap only records the intent; the screen is built from it by hand, and idle runs what
        // it posted to the main looper during setup.
        list(launcher).performItemClick(null, position, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        FullscreenImage screen = Robolectric.buildActivity(FullscreenImage.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    public static int shownResId(ImageView view) {
        // Robolectric's drawable shadow records which resource a drawable was loaded from; this
        // works only for drawables created from a resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static File savedFile() {
        // The file the save and share paths are expected to write, for example
        // SkyWallpaper/SkyWallpapersky_day.jpg under external storage for the first wallpaper.
        return new File(Environment.getExternalStorageDirectory(), "SkyWallpaper/SkyWallpaper" + FullscreenImage.imageName + ".jpg");
    }

    static String status(int id) {
        // Uses the database FullscreenImage holds; moveToFirst assumes a row with this id exists.
        Cursor cur = FullscreenImage.database.getWallpaper(String.valueOf(id));
        cur.moveToFirst();
        return cur.getString(cur.getColumnIndex(AppConfig.KEY_STATUS));
    }

    @Test
    public void launcherListsWallpapersAndOpensTheTappedOne() {
        MainActivity launcher = launcher();
        // Four rows come from the JSON asset; position 1 is id 2, "sky_sunset".
        assertEquals(4, list(launcher).getCount());
        list(launcher).performItemClick(null, 1, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FullscreenImage.class.getName(), intent.getComponent().getClassName());
        assertEquals("sky_sunset", intent.getStringExtra(AppConfig.KEY_NAME));
        // The drawable id is sent as a string, so it is compared as one.
        assertEquals(String.valueOf(R.drawable.sky_sunset), intent.getStringExtra("imageid"));
        assertEquals("2", intent.getStringExtra(AppConfig.KEY_ID));
        assertTrue(MainActivity.isFullscreenOpen && MainActivity.isImageOpen);
    }

    @Test
    public void openShowsImageTitleFavouriteAndStrip() {
        FullscreenImage screen = open(0);
        assertEquals("Sky Wallpaper", screen.getTitle());
        // Checks that the up arrow is shown in the action bar.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(R.drawable.sky_day, shownResId((ImageView) screen.findViewById(R.id.img_gifimage)));
        // New rows have STATUS "1", so the label offers to add the favourite.
        assertEquals("Favourite", ((TextView) screen.findViewById(R.id.tvfav)).getText());
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recylreview)).getAdapter().getItemCount());
    }

    @Test
    public void favouritesListOpensAStripOfFavouritesOnly() {
        // Position 2 is id 3, sky_night; the click sets its STATUS to "0".
        open(2).findViewById(R.id.ivfavuoite).performClick();
        MainActivity launcher = launcher();
        // Menu item 1 sets listType to "1", so only sky_night remains.
        shadowOf(launcher).clickMenuItem(1);
        assertEquals(1, list(launcher).getCount());
        assertEquals("sky_night", list(launcher).getItemAtPosition(0));
        FullscreenImage screen = open(0);
        assertEquals("Unfavourite", ((TextView) screen.findViewById(R.id.tvfav)).getText());
        // The strip follows the same filter, so it holds just the one favourite.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recylreview)).getAdapter().getItemCount());
    }

    @Test
    public void tapOnImageHidesAndShowsBottomBar() {
        FullscreenImage screen = open(0);
        View bar = screen.findViewById(R.id.llBottom);
        // The first tap on the image hides the bar and the second shows it again.
        screen.findViewById(R.id.img_gifimage).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        screen.findViewById(R.id.img_gifimage).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void stripTapShowsThatWallpaperAndRestartsCountdown() {
        FullscreenImage screen = open(0);
        // The first wallpaper is favourited and a 60 s duration is set before the strip tap, so
        // both the favourite label and the countdown restart can be told apart afterwards.
        screen.findViewById(R.id.ivfavuoite).performClick();
        FullscreenImage.timerDuration = 60000;
        ((RecyclerView) screen.findViewById(R.id.recylreview)).findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sky_storm, shownResId(FullscreenImage.previewImage));
        assertEquals(R.drawable.sky_storm, FullscreenImage.imageResId);
        assertEquals("sky_storm", FullscreenImage.imageName);
        assertEquals(4, FullscreenImage.currentId);
        // The label is read again for the new id; sky_storm still has STATUS "1", unlike the
        // favourited first wallpaper.
        assertEquals("Favourite", ((TextView) screen.findViewById(R.id.tvfav)).getText());
        // The "fullscreen" broadcast from showWallpaper restarted the countdown at the full 60
        // seconds.
        assertEquals("60", FullscreenImage.timerMenuItem.getTitle().toString());
    }

    @Test
    public void backAndHomeCloseTheScreenAndResetTheFlags() {
        FullscreenImage.timerDuration = 60000;
        FullscreenImage screen = open(0);
        // A countdown is started before back, so the test can see that back sets countDownTimer to
        // null.
        FullscreenImage.startCountdown();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(FullscreenImage.countDownTimer);
        assertFalse(MainActivity.isFullscreenOpen || MainActivity.isImageOpen || FullscreenImage.autoSetPending);

        screen = open(0);
        FullscreenImage.startCountdown();
        // android.R.id.home is the action bar's up button.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertNull(FullscreenImage.countDownTimer);
        assertFalse(MainActivity.isFullscreenOpen || MainActivity.isImageOpen || AppConfig.fullscreenVisible);
    }

    @Test
    public void favouriteFlipsLabelIconAndStatus() {
        FullscreenImage screen = open(1);
        screen.findViewById(R.id.ivfavuoite).performClick();
        // Once it is a favourite, the label offers to remove it and the STATUS of id 2 becomes
        // "0"; the second click puts back "Favourite" and "1".
        assertEquals("Unfavourite", FullscreenImage.favText.getText());
        assertEquals(R.drawable.unfavorite, shownResId(FullscreenImage.favIcon));
        assertEquals("0", status(2));
        screen.findViewById(R.id.ivfavuoite).performClick();
        assertEquals("Favourite", FullscreenImage.favText.getText());
        assertEquals(R.drawable.favorite, shownResId(FullscreenImage.favIcon));
        assertEquals("1", status(2));
    }

    @Test
    public void saveWithPermissionWritesAndScansTheFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullscreenImage screen = open(0);
        screen.findViewById(R.id.img_Download).performClick();
        assertTrue(savedFile().length() > 0);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(savedFile()), scan.getData());
        assertEquals("File Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAndShareThatCannotWriteSaySoAndSendNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullscreenImage screen = open(0);
        // A plain file created where the SkyWallpaper folder belongs makes writing the image fail.
        assertTrue(savedFile().getParentFile().createNewFile());
        screen.findViewById(R.id.img_Download).performClick();
        assertEquals("Error saving file", ShadowToast.getTextOfLatestToast());
        // A failed save sends no media-scan broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        screen.findViewById(R.id.ivShare).performClick();
        // Share hits the same write failure, so it shows its own error and starts nothing.
        assertEquals("Error sharing file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void saveAndShareWithoutPermissionAskAndADenialIsToasted() {
        FullscreenImage screen = open(0);
        screen.findViewById(R.id.img_Download).performClick();
        // Without the grant, save first asks for the write permission and shows the hint toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Please Allow to Access Storage from App Settings", ShadowToast.getTextOfLatestToast());
        assertFalse(savedFile().exists());
        // Cleared so that the next check only sees what the share tap starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.ivShare).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(savedFile().exists());
        // A denial for request code 1 gets its own toast.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow to Write External Storage from App Settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheCopiedFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullscreenImage screen = open(0);
        screen.findViewById(R.id.ivShare).performClick();
        // Share starts a chooser; the ACTION_SEND intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(savedFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Share writes the file before sending it, so the stream points at a non-empty file.
        assertTrue(savedFile().length() > 0);
    }

    @Test
    public void setAsGivesThePreviewToWallpaperManager() {
        FullscreenImage screen = open(0);
        screen.findViewById(R.id.ivSetas).performClick();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // The preview bitmap has reached WallpaperManager as the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void moreAppsOpensTheStoreSearch() {
        FullscreenImage screen = open(0);
        screen.findViewById(R.id.tvMoreApp).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store search query is "pub:SkyWallpaper".
        assertEquals("pub:SkyWallpaper", intent.getData().getQueryParameter("q"));
    }
}
