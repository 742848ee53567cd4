package com.prisanex.skywallpaper.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Intent;

import com.prisanex.skywallpaper.wallpaper.AppConfig;
import com.prisanex.skywallpaper.wallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImageTest {

    @Before
    public void reset() {
        MainActivity.listType = "0";
        FullscreenImage.timerDuration = 0;
    }

    static MainActivity launcher() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView list(MainActivity launcher) {
        return (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Opens the wallpaper at the position of the launcher's list, as a tap does. */
    static FullscreenImage open(int position) {
        MainActivity launcher = launcher();
        list(launcher).performItemClick(null, position, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        FullscreenImage screen = Robolectric.buildActivity(FullscreenImage.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static int shownResId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherListsWallpapersAndOpensTheTappedOne() {
        MainActivity launcher = launcher();
        assertEquals(4, list(launcher).getCount());
        list(launcher).performItemClick(null, 1, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FullscreenImage.class.getName(), intent.getComponent().getClassName());
        assertEquals("sky_sunset", intent.getStringExtra(AppConfig.KEY_NAME));
        assertEquals(String.valueOf(R.drawable.sky_sunset), intent.getStringExtra("imageid"));
        assertEquals("2", intent.getStringExtra(AppConfig.KEY_ID));
        assertTrue(MainActivity.isFullscreenOpen && MainActivity.isImageOpen);
    }

    @Test
    public void openShowsImageTitleFavouriteAndStrip() {
        FullscreenImage screen = open(0);
        assertEquals("Sky Wallpaper", screen.getTitle());
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(R.drawable.sky_day, shownResId((ImageView) screen.findViewById(R.id.img_gifimage)));
        assertEquals("Favourite", ((TextView) screen.findViewById(R.id.tvfav)).getText());
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recylreview)).getAdapter().getItemCount());
    }

    @Test
    public void favouritesListOpensAStripOfFavouritesOnly() {
        open(2).findViewById(R.id.ivfavuoite).performClick();
        MainActivity launcher = launcher();
        shadowOf(launcher).clickMenuItem(1);
        assertEquals(1, list(launcher).getCount());
        assertEquals("sky_night", list(launcher).getItemAtPosition(0));
        FullscreenImage screen = open(0);
        assertEquals("Unfavourite", ((TextView) screen.findViewById(R.id.tvfav)).getText());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recylreview)).getAdapter().getItemCount());
    }

    @Test
    public void tapOnImageHidesAndShowsBottomBar() {
        FullscreenImage screen = open(0);
        View bar = screen.findViewById(R.id.llBottom);
        screen.findViewById(R.id.img_gifimage).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        screen.findViewById(R.id.img_gifimage).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void stripTapShowsThatWallpaperAndRestartsCountdown() {
        FullscreenImage screen = open(0);
        screen.findViewById(R.id.ivfavuoite).performClick();
        FullscreenImage.timerDuration = 60000;
        ((RecyclerView) screen.findViewById(R.id.recylreview)).findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sky_storm, shownResId(FullscreenImage.previewImage));
        assertEquals(R.drawable.sky_storm, FullscreenImage.imageResId);
        assertEquals("sky_storm", FullscreenImage.imageName);
        assertEquals(4, FullscreenImage.currentId);
        assertEquals("Favourite", ((TextView) screen.findViewById(R.id.tvfav)).getText());
        assertEquals("60", FullscreenImage.timerMenuItem.getTitle().toString());
    }

    @Test
    public void backAndHomeCloseTheScreenAndResetTheFlags() {
        FullscreenImage.timerDuration = 60000;
        FullscreenImage screen = open(0);
        FullscreenImage.startCountdown();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(FullscreenImage.countDownTimer);
        assertFalse(MainActivity.isFullscreenOpen || MainActivity.isImageOpen || FullscreenImage.autoSetPending);

        screen = open(0);
        FullscreenImage.startCountdown();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertNull(FullscreenImage.countDownTimer);
        assertFalse(MainActivity.isFullscreenOpen || MainActivity.isImageOpen || AppConfig.fullscreenVisible);
    }
}
