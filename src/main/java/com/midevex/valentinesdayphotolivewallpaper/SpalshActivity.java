/*
 * Splash screen that stores the application context and display size in static fields for other
 * screens, then moves on to FirstActivity1. When online, it creates and loads an interstitial and
 * runs a Timer every 500 ms whose ticks post to the main handler. A loaded ad is shown and the
 * timer stopped; after more than fourteen ticks with no ad loaded, about seven seconds, it gives
 * up and continues. Closing the shown ad also continues. When offline, it continues after two
 * seconds.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SpalshActivity extends Activity {
	ConnectionDetector connectionDetector;
	static Context appContext;
	boolean connected;
	public static int screenWidth;
	public static int screenHeight;
	public static InterstitialAd interstitialAd;

	private void loadInterstitialAd() {
		try{
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitialAd.loadAd(adRequest);
 		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void goToFirstActivity() {
		Intent intent = new Intent(SpalshActivity.this, FirstActivity1.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Scales by the horizontal physical dpi over the 160 dpi baseline and rounds, so 5 dp at 320
	 * xdpi gives 10 px. Needs appContext, which onCreate sets.
	 */
	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	final Handler handler = new Handler();
	Timer timer;
	TimerTask timerTask;
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				// Counted on the Timer thread; the check posted to the main thread reads it there.
				tickCount ++;
				handler.post(new Runnable() {
					public void run() {
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
							if(timer != null) {
								timer.cancel();
								timer = null;
								timerTask.cancel();
							}
						} else {
							// Ticks start at 0 ms and come every 500 ms, so the fifteenth arrives
							// at 7000 ms.
							if(tickCount > 14){
								Log.e("splash", "hello world else if" +tickCount);
								if(timer != null) {
									timer.cancel();
									timer = null;
									timerTask.cancel();
								}
								goToFirstActivity();
							}else{
								Log.e("splash","hello world else else"+tickCount);
							}
						}
					}
				});
			}
		};
	}

	int tickCount = 0;

	@Override
	public void onBackPressed() {
		// Leaving the splash stops the ticks and the offline delay, so nothing opens afterwards.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_spalsh);
			appContext = getApplicationContext();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			connectionDetector = new ConnectionDetector(this);
			connected = connectionDetector.isConnectingToInternet();
			if (connected) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry));
				loadInterstitialAd();
				// The listener below is attached before any posted tick can run, since ticks reach
				// the main thread only after onCreate returns.
				startTimer();
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
						interstitialAd = null;
						goToFirstActivity();
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
					}
				});

			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goToFirstActivity();
					}
				}, 2000);
			}
		} catch (Exception e) {
		}
	}
	public void startTimer() {
		timer = new Timer();
		initializeTimerTask();
		timer.schedule(timerTask, 0, 500);
	}
}
