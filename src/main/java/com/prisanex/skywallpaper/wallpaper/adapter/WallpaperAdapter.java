/*
 * Binds each wallpaper map to an ImageView inflated from item_wallpaper, finding its drawable by
 * name at run time. A tap here and AppConfig.AutoWallpaperTask both go through showWallpaper. It
 * writes FullscreenImage's static image fields, sets the preview, refreshes the favourite label
 * and then sends a local "fullscreen" broadcast. drawableId is the name-to-resource lookup that
 * MainActivity and AppConfig use as well.
 */
package com.prisanex.skywallpaper.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisanex.skywallpaper.wallpaper.AppConfig;
import com.prisanex.skywallpaper.wallpaper.R;
import com.prisanex.skywallpaper.wallpaper.activity.FullscreenImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The strip of thumbnails under the preview; a tap shows that wallpaper in FullscreenImage.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {
    private Context context;
    /**
     * Held as given and read on every bind and count.
     */
    private ArrayList<HashMap<String, String>> wallpapers;

    public WallpaperAdapter(Context context, ArrayList<HashMap<String, String>> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    /**
     * Looks up a drawable by resource name in this package; for example, "sky_day" gives
     * R.drawable.sky_day, and an unknown name gives 0.
     */
    public static int drawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Makes the wallpaper the one FullscreenImage shows, refreshes its favourite label and
     * restarts the countdown with a "fullscreen" broadcast.
     */
    public static void showWallpaper(Context context, HashMap<String, String> wallpaper) {
        FullscreenImage.imageResId = drawableId(context, wallpaper.get(AppConfig.KEY_NAME));
        FullscreenImage.imageName = wallpaper.get(AppConfig.KEY_NAME);
        // The id string from the database row, such as "4", is parsed to the int 4; a non-numeric
        // id would throw NumberFormatException.
        FullscreenImage.currentId = Integer.parseInt(wallpaper.get(AppConfig.KEY_ID));
        // FullscreenImage must already have set its static previewImage, so this only works while
        // that screen exists.
        FullscreenImage.previewImage.setImageResource(FullscreenImage.imageResId);
        FullscreenImage.updateFavoriteStatus(FullscreenImage.currentId);
        // Sent last, after all fields are updated; the tests show it restarts the countdown at the
        // full duration.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("fullscreen"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.image.setImageResource(drawableId(context, wallpapers.get(position).get(AppConfig.KEY_NAME)));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time instead of the bound position, so the
                // listener stays correct if items move after binding.
                showWallpaper(context, wallpapers.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // The root view of item_wallpaper must itself be an ImageView, or this cast fails.
            image = (ImageView) itemView;
        }
    }
}
