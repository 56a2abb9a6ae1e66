/*
 * Drives the live wallpaper's engine under Robolectric, drawing onto a bitmap-backed SurfaceHolder
 * so its pixels can be read. It checks the output before and after a photo path and frame choice
 * are written to shared preferences. It also checks that the manifest declares exactly one
 * wallpaper service, whose metadata names the Settings activity.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A surface that the engine draws onto: a bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * The bitmap is 100x150, matching the size passed to onSurfaceChanged and the frame
         * returned below, so the engine's drawing covers the whole bitmap.
         */
        final Bitmap bitmap = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);

        /**
         * Each lock gives a new canvas over the same bitmap, so later frames overwrite earlier
         * ones and the last one can be read back.
         */
        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        /**
         * There is nothing to post, because the drawing already lives in the bitmap.
         */
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        /**
         * No real Surface exists, so the engine is tested only through the canvas path.
         */
        public Surface getSurface() {
            return null;
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 100, 150);
        }
    }

    @Test
    public void engineDrawsThePhotoInTheChosenFrame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The test writes its settings to the private preferences file named after the package,
        // which is the file the engine is expected to read.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // onCreateEngine returns an engine that is not attached to a window, so drawing is
        // triggered here by calling onSurfaceChanged directly.
        WallpaperService.Engine engine = Robolectric.setupService(TestWallpaper.class).onCreateEngine();
        BitmapHolder surface = new BitmapHolder();

        // no photo yet: the bundled picture in the first frame (red)
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 100, 150);
        // (50,75) is the centre of 100x150 and is compared with near() to allow for scaling. (2,2)
        // sits in the frame's corner and must match exactly.
        assertTrue(TestSupport.near(0xFFF48FB1, surface.bitmap.getPixel(50, 75)));
        assertEquals(Color.RED, surface.bitmap.getPixel(2, 2));

        // Both halves are green, so however the 40x60 photo is scaled into the frame, its centre
        // stays green.
        File photo = TestSupport.jpeg(folder.newFile("crop.jpg"), 40, 60, Color.GREEN, Color.GREEN);
        // commit() writes synchronously, so the next draw already sees cropimg. With bgtype 2, the
        // corner is expected to be blue.
        prefs.edit().putString("cropimg", photo.getPath()).putInt("bgtype", 2).commit();
        // The same surface and size are passed again, so this redraw differs only by the new
        // preferences.
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 100, 150);
        assertTrue(TestSupport.near(Color.GREEN, surface.bitmap.getPixel(50, 75)));
        assertEquals(Color.BLUE, surface.bitmap.getPixel(2, 2));
    }

    @Test
    public void wallpaperMetaDataNamesTheSettingsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Exactly one service answers the wallpaper interface, so services.get(0) is the app's.
        assertEquals(1, services.size());
        // WallpaperInfo parses the service's wallpaper metadata and throws if it is missing or
        // malformed.
        WallpaperInfo info = new WallpaperInfo(app, services.get(0));
        assertEquals(TestWallpaper.class.getName(), info.getServiceName());
        assertEquals(Settings.class.getName(), info.getSettingsActivity());
    }
}
