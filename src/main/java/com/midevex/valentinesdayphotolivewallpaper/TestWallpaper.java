/*
 * Wallpaper service whose engine is a new WallpaperEngine built from the base context and a
 * WallpaperConfig's settings.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import android.service.wallpaper.WallpaperService;

import appbasic.wallpaper.WallpaperTemplate;

public class TestWallpaper extends WallpaperTemplate {
@Override
public WallpaperService.Engine onCreateEngine() {
WallpaperConfig config = new WallpaperConfig(this);
return new WallpaperEngine(getBaseContext(), config.settings);
}

@Override
public void onDestroy() {
super.onDestroy();
}
}
