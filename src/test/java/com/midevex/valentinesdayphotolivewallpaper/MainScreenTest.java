/*
 * Checks the main screen against a temporary folder served as the publisher. The folder holds an
 * app list of three, a featured list of five and a 4x4 blue icon. Each test starts FirstActivity1
 * and lets the main looper run the list loading. It then checks one of the following: the app
 * strip, the exit dialog, the menu, the wallpaper button, the storage permission flow, or the
 * failure cases.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path served;
    private PublisherServer server;

    @Before
    public void serveLists() throws Exception {
        // These lists are static, so without clearing they could carry an earlier test's entries
        // into this one.
        AppData.appList.clear();
        AppData.featuredAppList.clear();
        FirstActivity1.featuredApps.clear();
        // the splash screen, which always comes first, sets this for dpToPx
        SpalshActivity.appContext = RuntimeEnvironment.getApplication();
        // With storage already granted, no permission request interrupts the screens; the denial
        // test revokes the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the lists load on the main thread, so each step can be checked once the looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        served = folder.getRoot().toPath();
        Files.writeString(served.resolve("lwp1.xml"), list("Rose", "com.example.rose", "Snow", "com.example.installed", "Sea", "com.example.sea"));
        Files.writeString(served.resolve("newapps.xml"), list("One", "com.example.one", "Two", "com.example.two",
                "Three", "com.example.three", "Four", "com.example.four", "Five", "com.example.five"));
        // A solid blue icon lets showsLoadedIcon tell the loaded image from the placeholder by a
        // single middle pixel.
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(served.resolve("icon.png"), png.toByteArray());
        server = TestSupport.servePublisher(served);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private static String list(String... namesAndPackages) {
        StringBuilder xml = new StringBuilder("<apps>");
        for (int i = 0; i < namesAndPackages.length; i += 2) {
            xml.append("<app><name>").append(namesAndPackages[i]).append("</name><url>market://details?id=")
                    .append(namesAndPackages[i + 1]).append("</url><image>https://publisher.example/icon.png</image></app>");
        }
        return xml.append("</apps>").toString();
    }

    private static FirstActivity1 start() {
        FirstActivity1 activity = Robolectric.setupActivity(FirstActivity1.class);
        // Idling runs what the main thread has queued, including the list loading, because the
        // executor override runs those tasks inline.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Whether the view shows the served blue icon (Glide fades it in over the placeholder). */
    private static boolean showsLoadedIcon(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            // Layer 1 of the transition is the incoming image; layer 0 is the one it fades from.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return TestSupport.render(drawable, 4).getPixel(2, 2) == Color.BLUE;
    }

    /**
     * Only the action and data are compared, not the target package.
     */
    private static void assertViews(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void onlineListsThePublishersAppsThatAreNotInstalled() throws Exception {
        // Three apps are served; marking one as installed should leave two in the strip, Rose and
        // then Sea.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        FirstActivity1 activity = start();

        RecyclerView strip = activity.findViewById(R.id.app_recyclerview);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreAppLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textShowMoreApps).getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
        View second = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Sea", ((TextView) second.findViewById(R.id.txt)).getText().toString());
        // The icon arrives asynchronously, so the test waits for it before tapping.
        TestSupport.waitUntil(() -> showsLoadedIcon(second.findViewById(R.id.img)));

        // Tapping the row opens the market url that the served list gave for it.
        TestSupport.tap(strip, second);
        assertViews("market://details?id=com.example.sea", shadowOf(activity).getNextStartedActivity());

        // the banner slot
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerlinear).getVisibility());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0)
                instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void backOnlineOpensTheExitDialogWithTheFeaturedApps() throws Exception {
        FirstActivity1 activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Five featured apps are served but the dialog has four slots, filled in list order, so
        // the fifth never shows.
        int[] texts = {R.id.firstText, R.id.secondText, R.id.thirdText, R.id.fourthText};
        String[] names = {"One", "Two", "Three", "Four"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) dialog.findViewById(texts[i])).getText().toString());
        }
        ImageView fourth = dialog.findViewById(R.id.fourthImage);
        TestSupport.waitUntil(() -> showsLoadedIcon(fourth));
        fourth.performClick();
        assertViews("market://details?id=com.example.four", shadowOf(activity).getNextStartedActivity());

        // Cancel only closes the dialog. The second back press opens a fresh dialog, and its exit
        // button finishes the activity.
        dialog.findViewById(R.id.cancelImage).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOfflineFinishesAtOnce() {
        // Without a connection the back press skips the dialog and finishes at once.
        FirstActivity1 activity = TestSupport.offline(FirstActivity1.class).setup().get();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensTheStoreOnlineAndExplainsOffline() {
        FirstActivity1 activity = start();
        shadowOf(activity).clickMenuItem(R.id.moreapps);
        // Online, the two menu items open the publisher's store search and this app's own store
        // page.
        assertViews("market://search?q=pub:Example+Publisher", shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.like);
        assertViews("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity());

        FirstActivity1 offline = TestSupport.offline(FirstActivity1.class).setup().get();
        // Offline, both items show the same no-connection message and start nothing, as the final
        // assertion confirms.
        for (int item : new int[]{R.id.moreapps, R.id.like}) {
            shadowOf(offline).clickMenuItem(item);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals("Sorry No Internet Connection please try again later", message.getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void setWallpaperOpensTheLiveWallpaperChooser() {
        FirstActivity1 activity = start();
        activity.findViewById(R.id.setwallpaper).performClick();
        // The chooser is started for a result, so it is read from the for-result queue.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void deniedStoragePermissionIsExplainedUntilGranted() {
        // Revoking the grant made in setup makes the activity ask for storage when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FirstActivity1> controller = Robolectric.buildActivity(FirstActivity1.class).setup();
        FirstActivity1 activity = controller.get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial answer brings up the explanation, and its positive button opens this app's
        // system details page.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());

        // Returning from that page asks again: a new explanation shows, and its negative button
        // finishes the activity.
        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(explanation, again);
        assertTrue(again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void malformedOrUnreachableListsLeaveTheStripHidden() throws Exception {
        // The name element's end tag is missing, so the parse throws, the strip stays hidden and
        // the list stays empty.
        Files.writeString(served.resolve("lwp1.xml"), "<apps><app><name>Broken</app>");
        FirstActivity1 activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.moreAppLayout).getVisibility());
        assertEquals(0, AppData.appList.size());

        // With the server stopped the fetch fails, yet the wallpaper button must still work.
        server.stop();
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.moreAppLayout).getVisibility());
        activity.findViewById(R.id.setwallpaper).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
