/*
 * Helpers shared by the Robolectric tests. They build activities that see no active network, send
 * the app's HTTPS traffic to a local PublisherServer, make and compare test images, send taps, and
 * poll for conditions reached on worker threads. servePublisher changes JVM-wide proxy properties
 * and the default SSL socket factory. Those stay set for every later test in the same JVM.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import publisher.PublisherServer;

/** Shared steps of the tests: the network, the publisher stand-in and waiting for real threads. */
class TestSupport {

    /** An activity that will find no network when it starts (each context has its own manager). */
    static <T extends Activity> ActivityController<T> offline(Class<T> activityClass) {
        // The controller is only built, not created, so the connectivity shadow changes before
        // onCreate can look at the network; callers then run setup() themselves.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass);
        // After this, getActiveNetworkInfo() on this activity's manager returns null.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        return controller;
    }

    /** Serves the folder as the publisher's server, reached through the JVM's HTTPS proxy setting. */
    static PublisherServer servePublisher(Path folder) throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs don't collide.
        PublisherServer server = PublisherServer.start(0, folder);
        // HttpsURLConnection honours these properties, so every HTTPS request in the JVM goes as a
        // CONNECT through the local server, whatever host its URL names.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        // Connections opened after this use a factory that trusts the server's own certificate, so
        // the TLS handshake inside the tunnel succeeds.
        HttpsURLConnection.setDefaultSSLSocketFactory(PublisherServer.context().getSocketFactory());
        return server;
    }

    /** Writes a JPEG whose left half has one colour and right half another. */
    static File jpeg(File file, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole canvas is filled with the right colour first, and the clip then limits the
        // second fill to x < width/2. For width 40, columns 0-19 are left and 20-39 right; with an
        // odd width the extra column goes right.
        canvas.drawColor(right);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 is still lossy, so pixels read back can drift from the drawn colours;
            // near() allows for that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Whether a JPEG pixel is near the colour. */
    static boolean near(int colour, int pixel) {
        // Each channel must differ by less than 40 out of 255, and alpha is ignored. For example,
        // 0xFFF48FB1 (244,143,177) against a pixel (230,150,170) differs by 14, 7 and 7, so it
        // counts as near.
        return Math.abs(Color.red(colour) - Color.red(pixel)) < 40 && Math.abs(Color.green(colour) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(pixel)) < 40;
    }

    /** The drawable drawn into a size x size bitmap. */
    static Bitmap render(Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The drawable's own bounds are saved and put back, so rendering for a test leaves it as
        // the caller had it.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    /** Taps the child of the parent at its centre. */
    static void tap(View parent, View child) {
        // getLeft and getTop are relative to the parent, so this centre is in the parent's
        // coordinates; child must be a direct child of parent.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, well inside the long-press timeout, so it
        // reads as a click.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper while timers, AsyncTasks and Glide work on their own threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 s of wall-clock time. Each pass idles the main looper
        // first, so results posted back from worker threads are delivered before the condition is
        // checked.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }
}
