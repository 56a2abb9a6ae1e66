/*
 * Drives the Settings screen and the crop screen with the package-named preferences. It covers
 * frame choice, the live preview, picking a photo from the gallery or the camera, cropping, and
 * rotating. The photos are small JPEGs written into a temporary folder. Where "cropimg" changes,
 * the preview tests idle the main looper for a second so the screen's timed refresh can pick it
 * up.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // This is the same store WallpaperConfig opens, so values written here are what the
        // screens read.
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // the splash screen, which always comes first, sets this for dpToPx
        SpalshActivity.appContext = app;
    }

    private static Settings start() {
        Settings activity = Robolectric.setupActivity(Settings.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the preview's bitmap back so its size and pixels can be compared with the photo.
     */
    private static Bitmap preview(Settings activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
    }

    private static boolean outlined(RecyclerView grid, int position) {
        View thumbnail = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img);
        // A chosen frame's thumbnail has a drawn background. Rendered at 8 pixels, its corner
        // pixel is non-zero, while an unchosen thumbnail's is 0.
        return TestSupport.render(thumbnail.getBackground(), 8).getPixel(0, 0) != 0;
    }

    /** Taps the preview and then the option dialog's button. */
    private static void choose(Settings activity, int option) {
        activity.findViewById(R.id.imageView1).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    @Test
    public void frameGridSavesTheTappedFrameOnlyOnDone() {
        // Frame 1 is stored before the screen starts, so the grid should open with it outlined.
        prefs.edit().putInt("bgtype", 1).commit();
        Settings activity = start();
        RecyclerView grid = activity.findViewById(R.id.app_recyclerview);
        assertEquals(13, grid.getAdapter().getItemCount());
        assertTrue(outlined(grid, 1));
        assertFalse(outlined(grid, 0));
        // A tap moves the outline but writes nothing; only Done stores the new index.
        TestSupport.tap(grid, grid.findViewHolderForAdapterPosition(0).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outlined(grid, 0));
        assertFalse(outlined(grid, 1));
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals(0, prefs.getInt("bgtype", -1));
        assertTrue(activity.isFinishing());
        // online, the banner slot shows
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerlinear1).getVisibility());

        // The next two screens each tap frame 1 and leave, one by back and one by the toolbar
        // arrow. The last assertion shows that neither stored 1.
        Settings back = start();
        RecyclerView backGrid = back.findViewById(R.id.app_recyclerview);
        TestSupport.tap(backGrid, backGrid.findViewHolderForAdapterPosition(1).itemView);
        back.onBackPressed();
        assertTrue(back.isFinishing());

        Settings arrow = start();
        RecyclerView arrowGrid = arrow.findViewById(R.id.app_recyclerview);
        TestSupport.tap(arrowGrid, arrowGrid.findViewHolderForAdapterPosition(1).itemView);
        Toolbar toolbar = arrow.findViewById(R.id.toolbar);
        // The navigation arrow is reached as the toolbar's ImageButton child rather than by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(arrow.isFinishing());
        assertEquals(0, prefs.getInt("bgtype", -1));
    }

    @Test
    public void previewShowsTheCroppedPhotoOrTheBundledPicture() throws Exception {
        Settings activity = start();
        // With no "cropimg" stored, the preview shows the bundled picture, checked by one pixel's
        // colour.
        assertTrue(TestSupport.near(0xFFF48FB1, preview(activity).getPixel(2, 2)));
        File photo = TestSupport.jpeg(folder.newFile("crop.jpg"), 40, 30, Color.GREEN, Color.GREEN);
        prefs.edit().putString("cropimg", photo.getPath()).commit();
        // A second of idling lets the refresher pick up the new path, and the preview becomes the
        // 40x30 green photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(40, preview(activity).getWidth());
        assertTrue(TestSupport.near(Color.GREEN, preview(activity).getPixel(20, 15)));

        // Destroying the screen must leave no refresh queued on its handler.
        ActivityController<Settings> closed = Robolectric.buildActivity(Settings.class).setup();
        closed.destroy();
        assertFalse(closed.get().handler.hasCallbacks(closed.get().imageRefresher));
    }

    @Test
    public void galleryPhotoIsDownscaledCroppedAndShown() throws Exception {
        // The photo flows run with storage mounted; the camera test covers the removed case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings activity = start();
        choose(activity, R.id.gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The gallery request uses code 0 and the camera request uses 1888.
        assertEquals(0, pick.requestCode);
        // A 1200x600 picture is saved to temp.jpg at 320x160: the width is brought to 320 and the
        // height shrinks by the same factor of 3.75.
        File picked = TestSupport.jpeg(folder.newFile("picked.jpg"), 1200, 600, Color.RED, Color.BLUE);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap temp = BitmapFactory.decodeFile(SharedImage.imageUri.getPath());
        assertEquals("temp.jpg", new File(SharedImage.imageUri.getPath()).getName());
        assertEquals(320, temp.getWidth());
        assertEquals(160, temp.getHeight());

        // the box (screen proportions, as high as the picture) starts centred; drag it to the left edge
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View box = cropper.cropView;
        // The box starts at x 106 to 214 of the 320 width, over both colour halves. The drag
        // toward x 0 pulls it to the clamp at the left edge.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 100, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 100, 0));
        cropper.findViewById(R.id.crop_done).performClick();
        assertTrue(cropper.isFinishing());

        Bitmap cropped = BitmapFactory.decodeFile(prefs.getString("cropimg", ""));
        // 160*320/470 = 108 is the box width for a 160-high picture on a 320x470 screen. The pixel
        // near its right edge is red only once the box sits in the left half.
        assertEquals(160 * 320 / 470, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
        assertTrue(TestSupport.near(Color.RED, cropped.getPixel(cropped.getWidth() - 3, 80)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(cropped.getWidth(), preview(activity).getWidth());
        assertTrue(TestSupport.near(Color.RED, preview(activity).getPixel(cropped.getWidth() - 3, 80)));

        // a photo that can't be read opens no crop screen on the old temp file
        shadowOf(activity).clearNextStartedActivities();
        File gone = new File(folder.getRoot(), "gone.jpg");
        // gone.jpg was never written, so decoding fails and no crop screen opens.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoIsDownscaledShownAndCropped() throws Exception {
        // With storage removed, the camera choice only shows a toast and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Settings activity = start();
        choose(activity, R.id.camera);
        assertEquals("device not supported", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        choose(activity, R.id.camera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1888, capture.requestCode);
        // Clearing the started queue makes the later reads see only what the result handling
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("temp.jpg", output.getLastPathSegment());
        // The test stands in for the camera by writing a 1000x1000 photo where the intent asked
        // for it.
        TestSupport.jpeg(new File(output.getPath()), 1000, 1000, Color.GREEN, Color.GREEN);

        // A cancelled capture leaves the file at full size and opens nothing.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1000, BitmapFactory.decodeFile(output.getPath()).getWidth());

        // An accepted capture downscales the file in place to 320 wide, shows it, and hands the
        // same Uri to the crop screen.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(320, BitmapFactory.decodeFile(output.getPath()).getWidth());
        assertEquals(320, preview(activity).getWidth());
        assertEquals(CropImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(output, SharedImage.imageUri);
    }

    @Test
    public void rotateTurnsTheCroppedPhotoAndSavesIt() throws Exception {
        Settings activity = start();
        // With no "cropimg" stored, rotate only asks the user to select a photo first.
        activity.findViewById(R.id.rotateimg).performClick();
        assertEquals("Please first select your photo.", ShadowToast.getTextOfLatestToast());

        File photo = TestSupport.jpeg(folder.newFile("crop.jpg"), 80, 60, Color.RED, Color.BLUE);
        prefs.edit().putString("cropimg", photo.getPath()).commit();
        // The rotated image overwrites the same file, turning 80x60 into 60x80, and the preview
        // updates without any idling.
        activity.findViewById(R.id.rotateimg).performClick();
        Bitmap rotated = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(60, rotated.getWidth());
        assertEquals(80, rotated.getHeight());
        // a quarter turn clockwise takes the red left half to the top
        assertTrue(TestSupport.near(Color.RED, rotated.getPixel(30, 10)));
        assertEquals(60, preview(activity).getWidth());
    }
}
