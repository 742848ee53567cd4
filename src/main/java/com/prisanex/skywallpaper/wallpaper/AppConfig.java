package com.prisanex.skywallpaper.wallpaper;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.prisanex.skywallpaper.wallpaper.activity.FullscreenImage;
import com.prisanex.skywallpaper.wallpaper.adapter.WallpaperAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ads.BannerView;
import ads.InterstitialAd;

/**
 * The application: column names, network state, the ads and the automatic wallpaper change.
 */
public class AppConfig extends Application {
    /**
     * These keys are the table's column names, the keys of the wallpaper maps and, for id and
     * name, the intent extras that MainActivity puts and tests read back.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_STATUS = "STATUS";
    /**
     * An interstitial is shown on every this many clicks, when one is loaded.
     */
    private static final int CLICKS_PER_INTERSTITIAL = 3;
    /**
     * Set in onCreate; PrefsUtil reads the default preferences through it, so no PrefsUtil call
     * may come before the Application is created.
     */
    public static AppConfig instance;
    public static boolean fullscreenVisible;
    public static boolean fullscreenClosed;
    /**
     * True while a loaded interstitial waits to be shown.
     */
    public static boolean interstitialPending;
    /**
     * 1 once a pending interstitial was dropped while offline; it is loaded again when online.
     */
    public static int interstitialState;
    public static int clickCount;
    static InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        loadInterstitial(this);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * Puts one banner into the layout, in place of any earlier one, and loads it.
     */
    public static void loadBannerAd(int index, LinearLayout layout, Context context) {
        if (layout == null) {
            return;
        }
        // Keeps at most one banner per layout; AdsTest expects exactly one child after each
        // countdown start.
        layout.removeAllViews();
        BannerView banner = new BannerView(context);
        layout.addView(banner);
        banner.loadAd();
    }

    private static void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd();
        // Pending is set as soon as loading starts, and a reload clears a dropped state back to 0.
        interstitialPending = true;
        interstitialState = 0;
    }

    /**
     * Counts a click; every CLICKS_PER_INTERSTITIAL clicks the pending interstitial is shown and the
     * next one loaded.
     */
    public static void registerClick(int index, Context context) {
        // The reload runs before counting, so the click that finds the network back may already
        // show the new interstitial.
        if (interstitialState == 1 && isNetworkAvailable(context)) {
            loadInterstitial(context);
        }
        clickCount++;
        // Clicks 3, 6, 9 show it; a multiple of 3 reached with nothing pending is skipped until
        // the next one.
        if (clickCount % CLICKS_PER_INTERSTITIAL == 0 && interstitialPending) {
            interstitialAd.show();
            // The next interstitial loads right after showing, so interstitialPending stays true.
            loadInterstitial(context);
        }
    }

    /**
     * Called at each countdown start: the banner reloads with a "refresh" broadcast when online.
     */
    public static void handleTimerStart(Context context) {
        if (isNetworkAvailable(context)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh"));
        }
    }

    /**
     * Sets the wallpaper after the current one in FullscreenImage's strip as the device wallpaper,
     * then shows it there. It changes nothing once autoSetPending is cleared (back or home).
     */
    public static class AutoWallpaperTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            ArrayList<HashMap<String, String>> wallpapers = FullscreenImage.wallpaperList;
            // Back or home cleared the flag: no wallpaper is set.
            if (!FullscreenImage.autoSetPending) {
                return null;
            }
            // Stays 0 when the current id is not in the list, so the first wallpaper is used; with
            // 4 wallpapers and the current at position 3, next is 4 % 4 = 0.
            int next = 0;
            for (int i = 0; i < wallpapers.size(); i++) {
                // Map values are strings from the cursor, so the id is compared as a string.
                if (wallpapers.get(i).get(KEY_ID).equals(String.valueOf(FullscreenImage.currentId))) {
                    next = (i + 1) % wallpapers.size();
                }
            }
            HashMap<String, String> wallpaper = wallpapers.get(next);
            Context context = FullscreenImage.appContext;
            try {
                WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeResource(context.getResources(),
                        WallpaperAdapter.drawableId(context, wallpaper.get(KEY_NAME))));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return wallpaper;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> wallpaper) {
            // Checked again on the main thread, since back or home may clear the flag while the
            // background step runs; clearing it stops a second result from changing the wallpaper
            // again.
            if (wallpaper != null && FullscreenImage.autoSetPending) {
                FullscreenImage.autoSetPending = false;
                WallpaperAdapter.showWallpaper(FullscreenImage.appContext, wallpaper);
            }
        }
    }
}
