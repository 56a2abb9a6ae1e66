/*
 * Runs the app from its launcher entry inside Robolectric. Starting with the package's launch
 * intent, it builds each activity, waits for that activity to start the next one, and repeats
 * until a FirstActivity1 is up. It then waits for the app strip to become visible and prints the
 * toolbar title and each visible app name.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import publisher.PublisherServer;

/**
 * The app's start (README), not a test: under Robolectric, the app's host here, it serves the
 * publisher stand-in's files through the proxy setting, starts the manifest's launcher activity,
 * lets its timers run, follows each activity it starts until the main screen is up, and prints
 * what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        PublisherServer server = TestSupport.servePublisher(Paths.get("stubs/publisher/files"));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The first pass uses the launch intent; each later pass uses the intent the previous
        // activity started.
        while (!(activity instanceof FirstActivity1)) {
            if (activity != null) {
                Activity current = activity;
                // The one-element array and the copy in current let the lambda set and read values
                // that change from pass to pass.
                Intent[] next = new Intent[1];
                TestSupport.waitUntil(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
                intent = next[0];
            }
            System.out.println("Started " + intent.getComponent().getShortClassName());
            // setup drives the new activity through create, start and resume before the loop
            // checks its type.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        Activity main = activity;
        TestSupport.waitUntil(() -> main.findViewById(R.id.moreAppLayout).getVisibility() == View.VISIBLE);
        System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        RecyclerView strip = main.findViewById(R.id.app_recyclerview);
        for (int i = 0; i < strip.getChildCount(); i++) {
            System.out.println("App: " + ((TextView) strip.getChildAt(i).findViewById(R.id.txt)).getText());
        }
        server.stop();
    }
}
