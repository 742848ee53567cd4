/*
 * Checks the ad rules in AppConfig through FullscreenImage. There is one banner on open, and the
 * banner is replaced when a countdown starts. The interstitial shows on every third click, and one
 * dropped while offline is loaded again on the first click once online.
 */
package com.prisanex.skywallpaper.wallpaper.activity;

import static com.prisanex.skywallpaper.wallpaper.activity.FullscreenImageTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.prisanex.skywallpaper.wallpaper.AppConfig;
import com.prisanex.skywallpaper.wallpaper.R;

import ads.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void reset() {
        // Resets the statics these tests rely on, so each test starts from the full list, with no
        // countdown and a click count of 0.
        MainActivity.listType = "0";
        FullscreenImage.timerDuration = 0;
        AppConfig.clickCount = 0;
    }

    @Test
    public void oneBannerOnOpenAndAfterEachCountdownStart() {
        FullscreenImage screen = open(0);
        LinearLayout ads = (LinearLayout) screen.findViewById(R.id.adViewLayout);
        assertEquals(1, ads.getChildCount());
        View first = ads.getChildAt(0);
        assertTrue(first instanceof BannerView);
        // The broadcast starts a countdown, and the countdown start leads to a "refresh" that
        // swaps in a new banner. loadBannerAd removes the old one first, so the count stays 1
        // while the view changes.
        CountdownTest.broadcastFullscreen();
        assertEquals(1, ads.getChildCount());
        assertNotSame(first, ads.getChildAt(0));
    }

    @Test
    public void everyThirdClickShowsTheInterstitial() {
        FullscreenImage screen = open(0);
        screen.findViewById(R.id.ivfavuoite).performClick();
        screen.findViewById(R.id.ivfavuoite).performClick();
        // With the count starting at 0, clicks one and two give 1 and 2, which are not multiples
        // of 3, so no ad is shown yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ivfavuoite).performClick();
        // The third click gives 3 % 3 == 0 with an interstitial pending, so it is shown, and under
        // test that shows as the toast "Ad". Loading the next one sets pending back to true.
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.interstitialPending);
    }

    @Test
    public void offlinePauseDropsThePendingInterstitialUntilOnline() {
        FullscreenImage screen = open(0);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how AppConfig.isNetworkAvailable sees being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.onPause();
        assertFalse(AppConfig.interstitialPending);
        assertEquals(1, AppConfig.interstitialState);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, this click is the one where registerClick sees state 1 and loads a fresh
        // interstitial.
        screen.findViewById(R.id.ivfavuoite).performClick();
        assertTrue(AppConfig.interstitialPending);
        assertEquals(0, AppConfig.interstitialState);
    }
}
