package com.prisanex.skywallpaper.wallpaper.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;

public class JsonUtil {
    private static final String WALLPAPERS_FILE = "wallpapers.json";

    /**
     * Reads the wallpaper list from the assets; null when the context has none or the file cannot
     * be read.
     */
    public static JSONArray loadJson(Context context) {
        try {
            InputStream inputStream = context.getAssets().open(WALLPAPERS_FILE);
            // The "\\A" delimiter makes next() return the whole stream as one token.
            String json = new Scanner(inputStream, "UTF-8").useDelimiter("\\A").next();
            inputStream.close();
            return new JSONArray(json);
        } catch (Exception e) {
            // Any failure, including an empty file, gives null; DatabaseHelper then inserts
            // nothing.
            return null;
        }
    }
}
