/*
 * Paints a still image each time the surface changes or the wallpaper becomes visible. Every paint
 * reads the photo path and frame index again from the preferences given to the engine, so a new
 * choice shows at the next paint. Nothing is cached between paints.
 */
package appbasic.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.midevex.valentinesdayphotolivewallpaper.R;
import com.midevex.valentinesdayphotolivewallpaper.Settings;

/**
 * Live wallpaper service whose engine draws the chosen photo in the chosen frame.
 */
public abstract class WallpaperTemplate extends WallpaperService {

    /**
     * Draws, whenever its surface changes or it becomes visible, the photo saved under "cropimg"
     * (the bundled picture when there is none) scaled to the surface, and over it the frame that
     * "bgtype" selects from Settings.frameResIds.
     */
    public class WallpaperEngine extends Engine {
        private final Context context;
        private final SharedPreferences settings;

        public WallpaperEngine(Context context, SharedPreferences settings) {
            this.context = context;
            this.settings = settings;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw(getSurfaceHolder());
            }
        }

        /**
         * Locks the whole surface and stretches the photo to fill it, without keeping its
         * proportions. It then draws the frame drawable over the same bounds, so the photo shows
         * through the frame's transparent parts.
         */
        private void draw(SurfaceHolder holder) {
            Canvas canvas = holder.lockCanvas();
            // lockCanvas gives null when the surface can't be drawn yet. Returning here also skips
            // the unlock, which needs a locked canvas.
            if (canvas == null) {
                return;
            }
            try {
                Rect bounds = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                Bitmap photo = BitmapFactory.decodeFile(settings.getString("cropimg", ""));
                // When nothing decodes from the saved path, the bundled picture is drawn instead.
                if (photo == null) {
                    photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.betty);
                }
                canvas.drawBitmap(photo, null, bounds, null);
                Drawable frame = context.getResources().getDrawable(Settings.frameResIds[settings.getInt("bgtype", 0)]);
                frame.setBounds(bounds);
                frame.draw(canvas);
            } finally {
                // This sits in finally, so the canvas is posted even if decoding or drawing
                // throws, and the surface is never left locked.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
