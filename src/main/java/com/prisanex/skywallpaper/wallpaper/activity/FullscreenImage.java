/*
 * Shows one bundled drawable wallpaper full screen, with a horizontal strip of wallpapers read
 * from the database. From there the user can set it as the device wallpaper, save or share a copy
 * on external storage, toggle its favourite status, or open a store search. onCreate reads the
 * drawable id, name and row id from the launching intent, builds the strip's list and wires each
 * bottom-bar button to a handler. Much of the state sits in static fields (current id, views,
 * timer, flags) so the static methods updateFavoriteStatus and startCountdown can reach it, which
 * means onCreate and onCreateOptionsMenu must have run before those methods do anything useful. A
 * local "fullscreen" broadcast received while the screen is visible starts a countdown whose end
 * may launch an automatic wallpaper task; back and up navigation cancel it and clear the shared
 * flags.
 */
package com.prisanex.skywallpaper.wallpaper.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisanex.skywallpaper.wallpaper.AppConfig;
import com.prisanex.skywallpaper.wallpaper.R;
import com.prisanex.skywallpaper.wallpaper.adapter.WallpaperAdapter;
import com.prisanex.skywallpaper.wallpaper.database.DatabaseHelper;
import com.prisanex.skywallpaper.wallpaper.util.JsonUtil;
import com.prisanex.skywallpaper.wallpaper.util.PrefsUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class FullscreenImage extends AppCompatActivity {
    /**
     * Database row id of the shown wallpaper, parsed from the intent in onCreate; both the initial
     * label and the favourite button pass it to updateFavoriteStatus.
     */
    public static int currentId;
    /**
     * Static, with favIcon, so the static updateFavoriteStatus can relabel the favourite button.
     */
    public static TextView favText;
    public static ImageView favIcon;
    public static LinearLayout bottomLayout;
    public static Animation slideUpAnimation;
    public static Animation slideDownAnimation;
    /**
     * Set to false in onResume, on back and on up navigation.
     */
    public static boolean isFullscreenActive;
    public static ImageView previewImage;
    /**
     * Resource id of the shown drawable; saveImage and shareImage copy its raw bytes, and onCreate
     * compares each database name's drawable id against it to pick the strip's scroll position.
     */
    public static int imageResId;
    /**
     * Appended to the saved file name; onCreate overwrites it from the intent's KEY_NAME extra.
     */
    public static String imageName = "";
    public static DatabaseHelper database;
    public static ArrayList<HashMap<String, String>> wallpaperList;
    public static MenuItem timerMenuItem;
    public static CountDownTimer countDownTimer;
    /**
     * Read once when the class loads, in milliseconds; a value of 0 makes startCountdown skip the
     * timer entirely.
     */
    public static long timerDuration = PrefsUtil.getTimerDuration();
    public static Context appContext;
    /**
     * One-shot request: the favourite button sets it and updateFavoriteStatus clears it before
     * flipping the stored status.
     */
    public static boolean toggleFavoritePending;
    /**
     * Set when a finished countdown launches the automatic wallpaper task; cleared on back and on
     * up navigation.
     */
    public static boolean autoSetPending = false;
    private ProgressDialog progressDialog;
    private LinearLayout shareLayout;
    private LinearLayout favLayout;
    private LinearLayout downloadLayout;
    private LinearLayout setAsLayout;
    private LinearLayout moreAppLayout;
    private LinearLayout adLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WallpaperAdapter adapter;
    private JSONArray wallpaperJson;
    /**
     * Registered for the "refresh" action in onCreate and unregistered in onDestroy; it reloads
     * the banner only when the network is up and the ad layout was found, and swallows any failure
     * after printing it.
     */
    private BroadcastReceiver adRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AppConfig.isNetworkAvailable(getApplicationContext()) && adLayout != null) {
                    AppConfig.loadBannerAd(0, adLayout, getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Static so startCountdown, also static, can be its target; it is registered in onResume and
     * removed in onStop, on back, on up and in onDestroy, and each broadcast restarts the
     * countdown from the full duration.
     */
    public static BroadcastReceiver fullscreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startCountdown();
        }
    };

    /**
     * Copies the drawable's raw bytes to <external
     * storage>/<appnamesavefile>/<appnamesavefile><imageName>.jpg, asks the media scanner to index
     * that file, then offers it through a share chooser. Any failure in the first copy shows a
     * toast and returns before the scan or the chooser. The second copy block writes to the same
     * path held in to; an IOException there is ignored, and the chooser still receives that path.
     */
    private void shareImage() {
        String savedPath;
        try {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.appnamesavefile));
            if (!file.exists()) {
                // mkdirs also creates missing parents; its result is not checked, so a failed
                // creation surfaces as an exception from the FileOutputStream below.
                file.mkdirs();
            }
            File outputFile = new File(file, getResources().getString(R.string.appnamesavefile) + imageName + ".jpg");
            savedPath = outputFile.getPath();
            InputStream inputStream = getResources().openRawResource(imageResId);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                // read() returns one byte as 0–255, or -1 at end of stream, which is why the
                // result is an int compared against -1.
                int current = bufferedInputStream.read();
                if (current == -1) {
                    break;
                } else {
                    byteArrayOutputStream.write(current);
                }
            }
            // The whole resource is held in memory and written in a single call, so the output
            // file appears only after the read has finished.
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error sharing file", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when the copy succeeded, since the catch block returns.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File savedImageFile = new File(savedPath);
        Uri contentUri = Uri.fromFile(savedImageFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
        File sdcard = Environment.getExternalStorageDirectory();
        File to = new File(sdcard, "/" + getResources().getString(R.string.appnamesavefile) + "/" + getResources().getString(R.string.appnamesavefile) + imageName + ".jpg");

        try {
            InputStream in;
            FileOutputStream out;
            // Each read fills at most 500 KB; only the count actually read is written, so a short
            // last chunk copies exactly.
            byte[] buf = new byte[500 * 1024];
            in = new BufferedInputStream(new FileInputStream(imageName + ".jpg"));
            out = new FileOutputStream(to);

            int lengthRead;
            while ((lengthRead = in.read(buf)) != -1) {
                out.write(buf, 0, lengthRead);
            }
            out.close();
        } catch (IOException ex) {
        }


        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(to));
        startActivity(Intent.createChooser(share, "Share Wallpaper"));
    }

    /**
     * Reads the row for id and sets the button from its status: "0" shows "Unfavourite" with the
     * unfavorite icon, and any other value shows "Favourite". If a toggle is pending, it writes
     * the opposite status ("0" becomes "1", anything else becomes "0") and then calls itself to
     * redraw the button. When several rows match, the last row's status drives both the label and
     * the toggle. Exceptions are swallowed without a trace.
     */
    public static void updateFavoriteStatus(int id) {
        try {
            String status = null;
            Cursor cur = database.getWallpaper(String.valueOf(id));
            if (cur != null && cur.moveToFirst()) {
                do {
                    String rowStatus = cur.getString(cur.getColumnIndex(AppConfig.KEY_STATUS));
                    status = rowStatus;
                    if (rowStatus.equals("0")) {
                        favText.setText("Unfavourite");
                        favIcon.setImageResource(R.drawable.unfavorite);
                    } else {
                        favText.setText("Favourite");
                        favIcon.setImageResource(R.drawable.favorite);
                    }
                } while (cur.moveToNext());
            }
            cur.close();

            if (toggleFavoritePending) {
                // Cleared before the recursive call so the second pass only redraws and recursion
                // stops at depth one.
                toggleFavoritePending = false;
                if (status.equals("0"))
                    database.updateStatus(String.valueOf(id), "1");
                else
                    database.updateStatus(String.valueOf(id), "0");

                updateFavoriteStatus(id);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * With a nonzero timerDuration, cancels any running timer so at most one exists, shows the
     * timer menu item and counts down in 1000 ms ticks. Each tick shows the remaining whole
     * seconds: 29500 ms left shows "29" because toSeconds truncates. AppConfig.handleTimerStart
     * runs even when the duration is 0, unless an earlier step threw.
     */
    public static void startCountdown() {
        try {
            if (timerDuration != 0) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // timerMenuItem is set by onCreateOptionsMenu; before the menu exists this throws
                // and the catch below only prints it.
                timerMenuItem.setVisible(true);
                countDownTimer = new CountDownTimer(timerDuration, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String seconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                        Log.d("COUNTRSTRIKE", "FULLSCREEN  " + seconds);
                        timerMenuItem.setTitle(seconds);
                    }

                    @Override
                    public void onFinish() {
                        timerMenuItem.setTitle("");
                        Log.d("COUNTRSTRIKE", "FULLSCREEN  FINISH");
                        // The mode is stored as a string and parsed here; only "1" acts, while "0"
                        // and any other number do nothing.
                        int type = Integer.parseInt(PrefsUtil.getTimerMode());
                        switch (type) {
                            case 0:
                                break;
                            case 1:
                                // timerDuration is static and shared, so it is checked again at
                                // finish time rather than relying on the value it had at start.
                                if (timerDuration != 0) {
                                    autoSetPending = true;
                                    new AppConfig.AutoWallpaperTask().execute();
                                }
                                break;
                        }
                    }
                }.start();
            }
            AppConfig.handleTimerStart(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy as the first half of shareImage, to the same path, so a save and a share of one
     * image overwrite the same file; success ends with a toast after the scan request.
     */
    private void saveImage() {
        String savedPath;
        try {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.appnamesavefile));
            if (!file.exists()) {
                file.mkdirs();
            }
            File outputFile = new File(file, getResources().getString(R.string.appnamesavefile) + imageName + ".jpg");
            savedPath = outputFile.getPath();
            InputStream inputStream = getResources().openRawResource(imageResId);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int current = bufferedInputStream.read();
                if (current == -1) {
                    break;
                } else {
                    byteArrayOutputStream.write(current);
                }
            }
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error saving file", Toast.LENGTH_SHORT).show();
            return;
        }
        // As in shareImage, the scan runs only when the copy succeeded.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File savedImageFile = new File(savedPath);
        Uri contentUri = Uri.fromFile(savedImageFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
        Toast.makeText(getApplicationContext(), "File Saved Successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancelable dialog, then calls setBitmap synchronously on the calling thread, so
     * the dialog is dismissed right after on every path. A null bitmap only shows a toast. Because
     * the dialog is created anew here, onBackPressed checks this newest one.
     */
    public void setWallpaper(Bitmap bitmap) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        if (bitmap != null) {

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                wallpaperManager.setBitmap(bitmap);
                Toast.makeText(this, "Wallpaper set", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IOException e) {
                Toast.makeText(this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } else {
            Toast.makeText(this, "No Image Found Please Back Again", Toast.LENGTH_SHORT).show();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * On API 23 and later, returns true only when the write permission is already granted.
     * Otherwise it starts the request with code 1 and returns false at once, so the pending click
     * is not completed and the user must tap again after granting. Below API 23, permissions are
     * granted at install time, so it returns true.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // API23以上的
                ActivityCompat.requestPermissions(FullscreenImage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Opens a store search for the publisher name held in the moreapp string resource; nothing
     * checks that an app can handle the intent.
     */
    public Intent buildMoreAppsIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("http://play.google.com/store/search?q=pub:" + getApplicationContext().getString(R.string.moreapp));
        intent.setData(data);
        return intent;
    }

    /**
     * After the default back handling, removes the countdown receiver, cancels the timer and
     * clears the shared open/active flags in this class, AppConfig and MainActivity so the other
     * screens see it as closed. The last step dismisses a visible progress dialog, otherwise calls
     * finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fullscreenReceiver);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        AppConfig.fullscreenClosed = true;
        isFullscreenActive = false;
        autoSetPending = false;
        MainActivity.isFullscreenOpen = false;
        MainActivity.isImageOpen = false;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            finish();
        }
    }

    /**
     * All setup runs in one try, so an exception at any step leaves every later view and listener
     * unset and is only printed. The "imageid" and KEY_ID extras must be integer strings, or
     * Integer.valueOf throws and the screen stays mostly unwired.
     */
    protected void onCreate(Bundle savedInstanceState) {
        int indexpos = 0;
        super.onCreate(savedInstanceState);

        try {
            appContext = getApplicationContext();
            progressDialog = new ProgressDialog(FullscreenImage.this);
            setContentView(R.layout.activity_fullscreen_image);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(adRefreshReceiver, new IntentFilter("refresh"));
            adLayout = (LinearLayout) findViewById(R.id.adViewLayout);
            AppConfig.loadBannerAd(0, adLayout, getApplicationContext());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Show back button
            setTitle(R.string.app_name);

            // Assigned to a static field, so the latest instance's helper is the one the static
            // methods use.
            database = new DatabaseHelper(this);
            wallpaperJson = JsonUtil.loadJson(new MainActivity());
            shareLayout = (LinearLayout) findViewById(R.id.ivShare);
            downloadLayout = (LinearLayout) findViewById(R.id.img_Download);
            previewImage = (ImageView) findViewById(R.id.img_gifimage);
            moreAppLayout = (LinearLayout) findViewById(R.id.tvMoreApp);
            favText = (TextView) findViewById(R.id.tvfav);
            favIcon = (ImageView) findViewById(R.id.icfav);
            setAsLayout = (LinearLayout) findViewById(R.id.ivSetas);
            favLayout = (LinearLayout) findViewById(R.id.ivfavuoite);
            recyclerView = (RecyclerView) findViewById(R.id.recylreview);
            bottomLayout = (LinearLayout) findViewById(R.id.llBottom);
            appContext = getApplicationContext();
            imageName = getIntent().getStringExtra(AppConfig.KEY_NAME);
            imageResId = Integer.valueOf(getIntent().getStringExtra("imageid"));
            currentId = Integer.valueOf(getIntent().getStringExtra(AppConfig.KEY_ID));
            previewImage.setImageResource(imageResId);

            // The same cursor feeds one of two branches; it is closed once after them.
            Cursor cur = database.getAllWallpapers();
            wallpaperList = new ArrayList<>();
            layoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false);
            // READ FROM DATABASE
            if (MainActivity.listType != null && MainActivity.listType.equals("1")) {
                if (cur != null && cur.moveToFirst()) {

                    do {
                        String id = cur.getString(cur.getColumnIndex(AppConfig.KEY_ID));
                        String imgname = cur.getString(cur.getColumnIndex(AppConfig.KEY_NAME));
                        String imgstatus = cur.getString(cur.getColumnIndex(AppConfig.KEY_STATUS));

                        if (imgstatus.equals("0")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(AppConfig.KEY_ID, id);
                            map.put(AppConfig.KEY_NAME, imgname);
                            map.put(AppConfig.KEY_STATUS, imgstatus);

                            // indexpos becomes the matching row's position in the favourites
                            // list. If several rows map to the same drawable, the last one wins.
                            // With no match it stays 0.
                            if (getResources().getIdentifier(imgname, "drawable", getPackageName()) == imageResId)
                                indexpos = wallpaperList.size();

                            wallpaperList.add(map);
                        }

                    } while (cur.moveToNext());
                }


                // With more than three items the list is laid out from its end before scrolling;
                // shorter lists only scroll.
                if (wallpaperList.size() > 3) {
                    layoutManager.setStackFromEnd(true);
                    layoutManager.scrollToPosition(indexpos);
                } else {
                    layoutManager.scrollToPosition(indexpos);
                }
            } else {
                if (cur != null && cur.moveToFirst()) {

                    do {
                        String id = cur.getString(cur.getColumnIndex(AppConfig.KEY_ID));
                        String imgname = cur.getString(cur.getColumnIndex(AppConfig.KEY_NAME));
                        String imgstatus = cur.getString(cur.getColumnIndex(AppConfig.KEY_STATUS));
                        HashMap<String, String> map = new HashMap<>();
                        map.put(AppConfig.KEY_ID, id);
                        map.put(AppConfig.KEY_NAME, imgname);
                        map.put(AppConfig.KEY_STATUS, imgstatus);

                        // Here the scroll target comes from the row's id, not from its list
                        // position: a match on the row with id "4" scrolls to position 5. A
                        // non-numeric id throws and ends setup.
                        if (getResources().getIdentifier(imgname, "drawable", getPackageName()) == imageResId)
                            indexpos = Integer.parseInt(id) + 1;
                        wallpaperList.add(map);
                    } while (cur.moveToNext());
                }

                // Unlike the favourites branch, stack-from-end is set regardless of list size.
                layoutManager.setStackFromEnd(true);
                layoutManager.scrollToPosition(indexpos);
            }
            cur.close();

            slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_animation);
            slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_animation);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new WallpaperAdapter(appContext, wallpaperList);
            recyclerView.setAdapter(adapter);
            // A tap on the image toggles the bottom bar, using the slide-down animation when
            // hiding and slide-up when showing.
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.startAnimation(slideDownAnimation);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        bottomLayout.startAnimation(slideUpAnimation);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Sets the wallpaper from the view's drawing cache, which is the image as rendered at
            // the view's size and scale rather than the raw resource; caching is turned off again
            // after setWallpaper returns. Failures are ignored.
            setAsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.registerClick(0, getApplicationContext());
                    try {
                        previewImage.buildDrawingCache(true);
                        previewImage.setDrawingCacheEnabled(true);
                        Bitmap bitmap = previewImage.getDrawingCache();
                        setWallpaper(bitmap);
                        previewImage.setDrawingCacheEnabled(false);
                    } catch (Exception e) {

                    }
                }
            });


            // Draws the initial favourite label before the listener is attached.
            updateFavoriteStatus(currentId);
            favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.registerClick(0, getApplicationContext());
                    // Setting the flag before the call turns this redraw into a toggle plus
                    // redraw.
                    toggleFavoritePending = true;
                    updateFavoriteStatus(currentId);
                }
            });


            Cursor statusCursor = database.getWallpaper(String.valueOf(currentId));
            if (statusCursor != null && statusCursor.moveToFirst()) {
                do {
                    String status = statusCursor.getString(statusCursor.getColumnIndex(AppConfig.KEY_STATUS));
                    if (status.equals("0")) {
                    }


                } while (statusCursor.moveToNext());
            }
            statusCursor.close();

            // On API 23 and later the first tap without permission starts the request and shows a
            // toast; the save only happens on a later tap once the permission is granted.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.registerClick(0, getApplicationContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (hasStoragePermission()) {
                            saveImage();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Allow to Access Storage from App Settings", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        saveImage();
                    }
                }
            });


            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the save, the share needs the storage permission first.
                    if (hasStoragePermission()) {
                        shareImage();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Allow to Access Storage from App Settings", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Opens the publisher search built by buildMoreAppsIntent.
            moreAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(buildMoreAppsIntent());
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the timer item in a static field for startCountdown; until this runs, the field holds
     * null or an item from an earlier instance of this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        timerMenuItem = menu.findItem(R.id.break_timer);
        return true;
    }

    /**
     * Removes both receivers. When the device is offline, a pending interstitial is dropped and
     * its state is set to 1; onPause and onStop apply the same rule.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adRefreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fullscreenReceiver);
        AppConfig.fullscreenVisible = false;
        if (!AppConfig.isNetworkAvailable(FullscreenImage.this)) {
            if (AppConfig.interstitialPending) {
                AppConfig.interstitialPending = false;
                AppConfig.interstitialState = 1;
            }
        }
    }

    /**
     * Up navigation does the same cleanup as back, but also clears fullscreenVisible and always
     * finishes, with no check of the progress dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                LocalBroadcastManager.getInstance(this).unregisterReceiver(fullscreenReceiver);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = null;
                isFullscreenActive = false;
                AppConfig.fullscreenClosed = true;
                MainActivity.isFullscreenOpen = false;
                MainActivity.isImageOpen = false;
                autoSetPending = false;
                AppConfig.fullscreenVisible = false;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Same offline interstitial rule as onDestroy and onStop, applied each time the screen loses
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!AppConfig.isNetworkAvailable(FullscreenImage.this)) {
            if (AppConfig.interstitialPending) {
                AppConfig.interstitialPending = false;
                AppConfig.interstitialState = 1;
            }
        }
    }

    /**
     * Only reports a denial; a grant does not resume the save or share that triggered the request,
     * so the user taps the button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one permission is ever requested, so the first entry carries its result; an
        // interrupted request delivers none.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // SD CARD Write Result granted
        } else {
            // permission denied
            Toast.makeText(getApplicationContext(), "Please Allow to Write External Storage from App Settings", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Registers the countdown receiver on each resume, paired with its removal in onStop, reloads
     * the banner and marks the screen visible in AppConfig.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFullscreenActive = false;
        LocalBroadcastManager.getInstance(this).registerReceiver(fullscreenReceiver, new IntentFilter("fullscreen"));
        AppConfig.loadBannerAd(0, adLayout, getApplicationContext());
        AppConfig.fullscreenVisible = true;
        if (AppConfig.isNetworkAvailable(FullscreenImage.this)) {
            if (AppConfig.interstitialPending) {
                AppConfig.interstitialPending = true;
            }
        }
    }


    /**
     * Removing the receiver here means countdown broadcasts sent while the screen is stopped are
     * missed; onResume registers it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fullscreenReceiver);
        if (!AppConfig.isNetworkAvailable(FullscreenImage.this)) {
            if (AppConfig.interstitialPending) {
                AppConfig.interstitialPending = false;
                AppConfig.interstitialState = 1;
            }
        }
    }
}
