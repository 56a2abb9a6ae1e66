/*
 * Lets the user pick a screen-shaped region of a photo and saves it as the wallpaper picture.
 * onCreate decodes the image, sizes the box from the display and puts a CropView into the layout.
 * The box is kept in picture pixels, so view scaling affects only drawing and touch deltas.
 * saveCrop then cuts exactly that rectangle from the full-size bitmap.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen: shows the image at SharedImage.imageUri under a box with the screen's proportions,
 * the largest that fits the picture, which the user drags. Done writes the region under the box
 * as crop.jpg beside the image, saves its path under "cropimg" and goes back to Settings.
 */
public class CropImageActivity extends Activity {
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Bitmap picture = BitmapFactory.decodeFile(SharedImage.imageUri.getPath());
        // An unreadable file closes the screen at once, so CropView never receives a null bitmap.
        if (picture == null) {
            Toast.makeText(this, "Could not open the photo.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        cropView = new CropView(this, picture, metrics.widthPixels, metrics.heightPixels);
        ((FrameLayout) findViewById(R.id.crop_area)).addView(cropView, 0);
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        Rect box = cropView.box;
        Bitmap cropped = Bitmap.createBitmap(cropView.picture, box.left, box.top, box.width(), box.height());
        // crop.jpg is written beside the source image and replaces any earlier file of that name.
        File file = new File(new File(SharedImage.imageUri.getPath()).getParentFile(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write failure the preference is untouched and the screen stays open.
            Toast.makeText(this, "fileIOIssue", Toast.LENGTH_LONG).show();
            return;
        }
        // commit writes the path at once, before the screen finishes.
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("cropimg", file.getAbsolutePath()).commit();
        finish();
    }

    /** Draws the picture scaled to fit and the crop box over it; dragging moves the box. */
    static class CropView extends View {
        final Bitmap picture;
        /** In picture pixels. */
        final Rect box;
        final Paint boxPaint = new Paint();
        float scale = 1;
        float lastX, lastY;

        CropView(Context context, Bitmap picture, int screenWidth, int screenHeight) {
            super(context);
            this.picture = picture;
            int width = picture.getWidth();
            int height = picture.getHeight();
            // The long casts keep the cross products from overflowing. Example: a 320x160 picture
            // on a 320x470 screen gives 150400 > 51200. The width becomes 160*320/470 = 108 and
            // the height stays 160, so left is (320-108)/2 = 106 and top is 0.
            if ((long) width * screenHeight > (long) height * screenWidth) {
                width = height * screenWidth / screenHeight;
            } else {
                height = width * screenHeight / screenWidth;
            }
            int left = (picture.getWidth() - width) / 2;
            int top = (picture.getHeight() - height) / 2;
            box = new Rect(left, top, left + width, top + height);
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setStrokeWidth(4);
            boxPaint.setColor(Color.YELLOW);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // This scale fits the whole picture in the view without distortion; onDraw and the
            // drag both rely on it.
            scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.scale(scale, scale);
            canvas.drawBitmap(picture, 0, 0, null);
            canvas.drawRect(box, boxPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Dividing by scale turns view-pixel movement into picture pixels, and the clamp
                // keeps the box inside the picture. Example: with scale 1 and left 106, a
                // 200-pixel drag to the left gives -94, which is stored as 0.
                int left = box.left + Math.round((event.getX() - lastX) / scale);
                int top = box.top + Math.round((event.getY() - lastY) / scale);
                box.offsetTo(Math.max(0, Math.min(picture.getWidth() - box.width(), left)),
                        Math.max(0, Math.min(picture.getHeight() - box.height(), top)));
                invalidate();
            }
            // The point is recorded on every event, the press included, so the first move is
            // measured from where the finger went down.
            lastX = event.getX();
            lastY = event.getY();
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
