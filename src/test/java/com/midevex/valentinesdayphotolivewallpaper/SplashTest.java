/*
 * Checks the splash screen's timed hand-off to FirstActivity1 under Robolectric. Offline, it must
 * go after exactly two seconds of main-looper time. Online, it must wait on the interstitial. A
 * back press must stop both paths. The offline cases step the paused main looper by virtual time.
 * The online cases advance in real time, so they poll with TestSupport.waitUntil and sleep.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void offlineMovesToTheMainScreenAfterTwoSeconds() {
        // interstitialAd is static, so a value left by an earlier test would survive; clearing it
        // lets the final assertion show that the offline path never creates one.
        SpalshActivity.interstitialAd = null;
        SpalshActivity activity = TestSupport.offline(SpalshActivity.class).setup().get();
        ShadowActivity splash = shadowOf(activity);
        // The looper is idled 1800 ms and then 200 ms more, so nothing may start before the 2000
        // ms mark and the start must be due by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(splash.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(FirstActivity1.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(SpalshActivity.interstitialAd);
    }

    @Test
    public void onlineWaitsForTheInterstitialThenMovesOnAfterTheFifteenthTick() throws Exception {
        SpalshActivity activity = Robolectric.setupActivity(SpalshActivity.class);
        // The ad stub never reports loaded, so this case expects the move only once tickCount has
        // reached 15.
        assertNotNull(SpalshActivity.interstitialAd);
        Intent[] started = new Intent[1];
        int[] ticksWhenStarted = new int[1];
        // The tick count is read in the same poll that finds the intent, so it records how far the
        // timer had run when the start was seen, not some later value.
        TestSupport.waitUntil(() -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            ticksWhenStarted[0] = activity.tickCount;
            return started[0] != null;
        });
        assertTrue(ticksWhenStarted[0] >= 15);
        assertEquals(FirstActivity1.class.getName(), started[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNoScreenLater() throws Exception {
        SpalshActivity online = Robolectric.setupActivity(SpalshActivity.class);
        TestSupport.waitUntil(() -> online.tickCount > 0);
        online.onBackPressed();
        // The 100 ms sleep lets a tick already under way finish before the count is taken. The
        // 1200 ms sleep then gives the timer over a second in which any further tick would raise
        // the count.
        Thread.sleep(100);
        int ticks = online.tickCount;
        Thread.sleep(1200);
        // Idling runs anything the timer may have posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticks, online.tickCount);
        assertNull(shadowOf(online).getNextStartedActivity());

        SpalshActivity offline = TestSupport.offline(SpalshActivity.class).setup().get();
        offline.onBackPressed();
        // Three seconds of looper time passes the two-second mark, so a delayed start that back
        // did not cancel would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
