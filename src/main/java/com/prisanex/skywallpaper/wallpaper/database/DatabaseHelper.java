/*
 * Keeps one SQLite table of wallpapers (integer id, name, STATUS text) in wallpapers.db at version
 * 1. onCreate runs only when the database is first created: it builds the table and inserts one
 * row per entry of the JSON asset. Ids come from the INTEGER PRIMARY KEY, so they follow JSON
 * order starting at 1. The query methods return cursors that callers must close, and updateStatus
 * writes the favourite flag by id.
 */
package com.prisanex.skywallpaper.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisanex.skywallpaper.wallpaper.AppConfig;
import com.prisanex.skywallpaper.wallpaper.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "wallpapers";
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, "wallpapers.db", null, 1);
        this.context = context;
    }

    /**
     * Creates the table and fills it from the JSON asset; every wallpaper starts with STATUS "1"
     * (not a favourite).
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + AppConfig.KEY_ID + " INTEGER PRIMARY KEY, "
                + AppConfig.KEY_NAME + " TEXT, " + AppConfig.KEY_STATUS + " TEXT)");
        JSONArray wallpapers = JsonUtil.loadJson(context);
        try {
            // The null test sits in the loop condition, so when JsonUtil returns null the table is
            // simply left empty.
            for (int i = 0; wallpapers != null && i < wallpapers.length(); i++) {
                ContentValues values = new ContentValues();
                // An entry without "name" throws JSONException, which ends the loop; rows inserted
                // before it remain.
                values.put(AppConfig.KEY_NAME, wallpapers.getJSONObject(i).getString("name"));
                values.put(AppConfig.KEY_STATUS, "1");
                db.insert(TABLE, null, values);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getWallpaper(String id) {
        // The id is bound as a selection argument; an unknown id yields an empty cursor.
        return getReadableDatabase().query(TABLE, null, AppConfig.KEY_ID + "=?", new String[]{id}, null, null, null);
    }

    public Cursor getAllWallpapers() {
        // Sorted by id so list positions follow the order of insertion, for example position 0 is
        // id 1.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, AppConfig.KEY_ID);
    }

    public void updateStatus(String id, String status) {
        ContentValues values = new ContentValues();
        values.put(AppConfig.KEY_STATUS, status);
        // Matches at most one row, since id is the primary key; an unknown id updates nothing.
        getWritableDatabase().update(TABLE, values, AppConfig.KEY_ID + "=?", new String[]{id});
    }
}
