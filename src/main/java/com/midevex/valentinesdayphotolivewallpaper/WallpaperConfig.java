/*
 * Opens the private preferences named after the package. CropImageActivity writes "cropimg" to
 * this same store.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wallpaper's settings: the package-named prefs that Settings and the crop screen write.
 */
public class WallpaperConfig {
    public final SharedPreferences settings;

    public WallpaperConfig(Context context) {
        settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
