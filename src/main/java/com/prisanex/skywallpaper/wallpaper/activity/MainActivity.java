/*
 * Lists the wallpaper rows from DatabaseHelper in a plain ListView and, on a tap, starts
 * FullscreenImage with that row's name, drawable id and row id as extras. showList rebuilds the
 * row maps and the displayed names together, on every resume and on each list choice from the
 * menu, so both lists keep the same order and a tap at position n opens wallpapers.get(n). The
 * static listType picks the filter; menu items 0 and 1 write it, while item 2 opens
 * SettingsActivity instead.
 */
package com.prisanex.skywallpaper.wallpaper.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisanex.skywallpaper.wallpaper.AppConfig;
import com.prisanex.skywallpaper.wallpaper.adapter.WallpaperAdapter;
import com.prisanex.skywallpaper.wallpaper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher: lists all wallpapers, or only the favourites when listType is "1"; a tap opens
 * FullscreenImage.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Any value but "1" lists every row; "1" keeps only rows whose STATUS is "0". It is static, so
     * a new MainActivity starts from the last choice made in this process.
     */
    public static String listType = "0";
    /**
     * Both flags are set together just before FullscreenImage starts; FullscreenImageTest expects
     * back or home to clear them again.
     */
    public static boolean isFullscreenOpen;
    public static boolean isImageOpen;
    private static final int MENU_SETTINGS = 2;
    /**
     * Row maps holding KEY_ID and KEY_NAME, in the same order as the names handed to the adapter,
     * which is what lets the click listener index into it by list position.
     */
    private ArrayList<HashMap<String, String>> wallpapers = new ArrayList<>();
    private ListView listView;
    private DatabaseHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new DatabaseHelper(this);
        listView = new ListView(this);
        // The ListView is the whole content view, which is why the tests find it as child 0 of
        // android.R.id.content.
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openWallpaper(wallpapers.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up favourites changed in FullscreenImage once the user
        // comes back here.
        showList();
    }

    private void showList() {
        // Cleared first so that repeated calls replace the rows instead of appending duplicates.
        wallpapers.clear();
        ArrayList<String> names = new ArrayList<>();
        Cursor cur = database.getAllWallpapers();
        while (cur.moveToNext()) {
            String status = cur.getString(cur.getColumnIndex(AppConfig.KEY_STATUS));
            // With listType "1", a fresh database shows nothing, because DatabaseHelper seeds
            // every STATUS as "1". After one row is favourited, its STATUS becomes "0" and it is
            // the only entry.
            if (!"1".equals(listType) || status.equals("0")) {
                HashMap<String, String> map = new HashMap<>();
                map.put(AppConfig.KEY_ID, cur.getString(cur.getColumnIndex(AppConfig.KEY_ID)));
                map.put(AppConfig.KEY_NAME, cur.getString(cur.getColumnIndex(AppConfig.KEY_NAME)));
                wallpapers.add(map);
                names.add(map.get(AppConfig.KEY_NAME));
            }
        }
        // The cursor is closed before the adapter is built; the adapter gets its own list of
        // names.
        cur.close();
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void openWallpaper(HashMap<String, String> wallpaper) {
        Intent intent = new Intent(this, FullscreenImage.class);
        intent.putExtra(AppConfig.KEY_NAME, wallpaper.get(AppConfig.KEY_NAME));
        // Passed as a string. Resources.getIdentifier gives 0 when no drawable has this name.
        intent.putExtra("imageid", String.valueOf(WallpaperAdapter.drawableId(this, wallpaper.get(AppConfig.KEY_NAME))));
        intent.putExtra(AppConfig.KEY_ID, wallpaper.get(AppConfig.KEY_ID));
        isFullscreenOpen = true;
        isImageOpen = true;
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 0 and 1 are the listType values they select.
        menu.add(Menu.NONE, 0, Menu.NONE, "All wallpapers");
        menu.add(Menu.NONE, 1, Menu.NONE, "Favourites");
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Timer settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Item ids 0 and 1 become the listType strings "0" and "1".
            listType = String.valueOf(item.getItemId());
            showList();
        }
        return true;
    }
}
