/*
 * Runs the main screen of a live wallpaper app. onCreate measures the screen, checks connectivity
 * once, asks for write-storage permission and builds the views. The wallpaper image opens the
 * system live wallpaper chooser. When online, LoadDataTask parses two remote XML feeds on a worker
 * thread. Its onPostExecute then copies featured apps into featuredApps for the exit dialog and
 * narrows AppData.appList to apps not installed here, shown in a horizontal strip whose taps open
 * each app's URL. hasInternet must be set before initViews, because it decides whether the task
 * and the banner ad start at all.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FirstActivity1 extends AppCompatActivity {
    /**
     * Static screen size in pixels, written in onCreate after initViews and again in exit();
     * AppsAdapter sizes its icons from screenWidth when it binds rows.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set to the current activity in initViews; a recreated activity overwrites it.
     */
    public static FirstActivity1 instance;
    /**
     * One shared pulsing scale animation, created in initViews and started on the four exit-dialog
     * images.
     */
    public static Animation zoomAnimation;
    /**
     * Static, so it outlives this activity; LoadDataTask appends to it and nothing here clears it.
     */
    public static ArrayList<AppItem> featuredApps = new ArrayList<>();
    public int displayWidth;
    public int displayHeight;
    ImageView wallpaperButton;
    Context appContext;
    RecyclerView appsRecyclerView;
    Toolbar toolbar;
    RelativeLayout mainView;
    /**
     * Connectivity captured once in onCreate and never refreshed, so the menu, the back key and
     * the exit dialog act on the state at creation time.
     */
    boolean hasInternet;
    float startAngle = 0, endAngle = 360;
    ArrayList<String> installedPackageNames = new ArrayList<>();
    ConnectionDetector connectionDetector;
    private Dialog exitDialog;
    private int dialogWidth;
    private int dialogHeight;
    private final int startIndex = 0;
    /**
     * Becomes true once the user is sent to the app settings, so onResume knows to check the
     * permission again on return.
     */
    boolean storagePermissionDenied = false;
    ArrayList<Object> pendingItems = new ArrayList<>();
    Random random = new Random();
    Bitmap placeholderBitmap = null;

    /**
     * Bitmask test: true when the FLAG_SYSTEM bit is set in the package's application flags.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    //init views
    private void initViews() {

        // Measures the default display; displayHeight drives the banner height and the wallpaper
        // button padding below.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;
        mainView = (RelativeLayout) findViewById(R.id.mainView);
        instance = FirstActivity1.this;
        // Scales from 100% to 90% around the view's centre, 300 ms each way, reversing forever, so
        // one full pulse takes 600 ms.
        zoomAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        zoomAnimation.setDuration(300);
        zoomAnimation.setInterpolator(new LinearInterpolator());
        zoomAnimation.setRepeatCount(Animation.INFINITE);
        zoomAnimation.setRepeatMode(Animation.REVERSE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Animation slideAnimation;
        final RelativeLayout bannerlayout = (RelativeLayout) findViewById(R.id.bannerlayout);
        // Banner area is half the screen height plus 30 px, e.g. 1920 / 2 + 30 = 990 px.
        bannerlayout.getLayoutParams().height = (displayHeight / 2) + 30;
        wallpaperButton = (ImageView) findViewById(R.id.setwallpaper);
        // Pushes the wallpaper image down by an eighth of the screen height, e.g. 1920 / 8 = 240
        // px.
        wallpaperButton.setPadding(0, displayHeight / 8, 0, 0);
        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_right);
        wallpaperButton.setAnimation(slideAnimation);
        appsRecyclerView = (RecyclerView) findViewById(R.id.app_recyclerview);
        // A staggered grid with one span scrolling horizontally behaves as a single-row strip.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        appsRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Tap positions index AppData.appList, the same list the adapter binds, so a position maps
        // to the row the user sees.
        appsRecyclerView.addOnItemTouchListener(new AppClickListenerView(FirstActivity1.this, appsRecyclerView, new AppClickListenerView.ItemClickCallback() {
            @Override
            public void onClick(View view, final int position) {
                FirstActivity1.this.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppData.appList.get(position).getAppUrl())));
            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));
        // Offline, no feed is fetched, the app strip stays hidden and no banner is requested.
        if (hasInternet) {
            // The string argument is not read by doInBackground.
            new LoadDataTask().execute("");
            loadBannerAd();
        }
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // Hands off to the system live wallpaper chooser with request code 0.
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Lists the package names of every non-system installed package. It reads appContext, which
     * onCreate assigns only after initViews, so it must run later; onPostExecute, on the main
     * thread after onCreate returns, is its caller.
     */
    private ArrayList<String> getUserPackageNames() {
        ArrayList<String> packages = new ArrayList<>();
        String name;
        String packageName;
        Bitmap icon;
        String publicSourceDir;
        PackageManager pkMgr = appContext.getPackageManager();
        List<PackageInfo> packList = pkMgr.getInstalledPackages(0);
        for (int i = 0; i < packList.size(); i++) {
            PackageInfo pkInfo = packList.get(i);
            if (!isSystemPackage(pkInfo)) {
                name = pkInfo.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
                // adaptive and vector icons are not BitmapDrawables
                Drawable iconDrawable = pkInfo.applicationInfo.loadIcon(appContext.getPackageManager());
                if (iconDrawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) iconDrawable).getBitmap();
                }
                packageName = pkInfo.packageName;
                publicSourceDir = pkInfo.applicationInfo.publicSourceDir;
                Log.e("       PackageName   ", " info  " + packageName);
                packages.add(packageName);
            }
        }
        return packages;
    }

    /**
     * Shrinks the spacer, reveals the banner container and inserts a standard banner AdView; any
     * exception is caught, so the screen carries on without the ad.
     */
    private void loadBannerAd() {

        try {
            RelativeLayout bannerspaceRel = (RelativeLayout) findViewById(R.id.bannerspace);
            bannerspaceRel.getLayoutParams().height = SpalshActivity.dpToPx(5);
            LinearLayout bannerLinear = (LinearLayout) findViewById(R.id.bannerlinear);
            bannerLinear.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));

            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            FrameLayout layout = (FrameLayout) findViewById(R.id.banner);
            layout.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    // explains why storage permission is needed and offers the app settings
    private void showStoragePermissionDialog() {
        // Material alert theme from Lollipop on, default theme before.
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // Not cancelable, so the user must pick Ok or Exit.
        builder.setCancelable(false);
        builder.setTitle("App requires Storage permissions to work perfectly..!");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before leaving for settings so onResume shows this dialog again if the
                // permission is still missing on return.
                storagePermissionDenied = true;
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                // Settings is started in a new task, on the app's own details page built from its
                // package name.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FirstActivity1.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirstActivity1.this.finish();// just close the app
            }
        });

        builder.show();
    }

    /**
     * Returns true when write storage is already granted. Otherwise it requests the permission
     * with request code 0, which onRequestPermissionsResult matches, and returns false.
     */
    public boolean checkPermission() {
        // request the permission if it is not granted yet
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return false;
        }
        return true;
    }

    //exit dialog
    public void exit() {
        // Builds a fresh exit dialog on every call, sized from the current display metrics.
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.newexit);

        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;

        // Dialog box is 90% of the width and 23/24 of the height, e.g. 1080×1920 gives 972 and
        // 1840 (1920 - 80).
        dialogWidth = screenWidth -
                ((screenWidth / 10));
        dialogHeight = screenHeight -
                (screenHeight / 24);

        final LinearLayout exitlinear = ((LinearLayout) exitDialog.findViewById(R.id.exitlinear));
        // Integer division truncates before multiplying. With dialogHeight 1840: exitlinear 1840 /
        // 1.3 → 1415, linear442 184 + 153 × 4.5 → 872, linear22 153 × 6 = 918, real12 and real22
        // 122 × 1.5 → 183.
        exitlinear.getLayoutParams().height = (int) ((dialogHeight) / 1.3);
        final LinearLayout linear442 = ((LinearLayout) exitDialog.findViewById(R.id.linear442));
        linear442.getLayoutParams().width = dialogWidth;
        linear442.getLayoutParams().height = (int) ((dialogHeight / 10) + (dialogHeight / 12) * 4.5);
        final LinearLayout linear22 = ((LinearLayout) exitDialog.findViewById(R.id.linear22));
        linear22.getLayoutParams().width = dialogWidth;
        linear22.getLayoutParams().height = (dialogHeight / 12) * 6;

        final RelativeLayout real12 = ((RelativeLayout) exitDialog.findViewById(R.id.real12));
        real12.getLayoutParams().width = dialogWidth;
        real12.getLayoutParams().height = (int) ((dialogHeight / 15) * 1.5);
        final RelativeLayout real22 = ((RelativeLayout) exitDialog.findViewById(R.id.real22));
        real22.getLayoutParams().width = dialogWidth;
        real22.getLayoutParams().height = (int) ((dialogHeight / 15) * 1.5);


        final ImageView firstImage = (ImageView) exitDialog.findViewById(R.id.firstImage);
        // Each featured image is a square a third of the dialog width less 20 px, e.g. 972 / 3 -
        // 20 = 304.
        firstImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        firstImage.getLayoutParams().height = (dialogWidth / 3) - 20;
        final ImageView secondImage = (ImageView) exitDialog.findViewById(R.id.secondImage);
        secondImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        secondImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        final ImageView thirdImage = (ImageView) exitDialog.findViewById(R.id.thirdImage);
        thirdImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        thirdImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        final ImageView fourthImage = (ImageView) exitDialog.findViewById(R.id.fourthImage);
        fourthImage.getLayoutParams().width = (dialogWidth / 3) - 20;
        fourthImage.getLayoutParams().height = (dialogWidth / 3) - 20;

        final Button exitButton = (Button) exitDialog.findViewById(R.id.exitImage);
        // Buttons are a quarter of the dialog width by a sixth, e.g. 243 × 162 for 972.
        exitButton.getLayoutParams().width = (dialogWidth / 4);
        exitButton.getLayoutParams().height = (dialogWidth / 6);


        final Button cancelButton = (Button) exitDialog.findViewById(R.id.cancelImage);
        cancelButton.getLayoutParams().width = (dialogWidth / 4);
        cancelButton.getLayoutParams().height = (dialogWidth / 6);

        firstImage.startAnimation(zoomAnimation);
        secondImage.startAnimation(zoomAnimation);
        thirdImage.startAnimation(zoomAnimation);
        fourthImage.startAnimation(zoomAnimation);


        TextView firstText = (TextView) exitDialog.findViewById(R.id.firstText);
        TextView secondText = (TextView) exitDialog.findViewById(R.id.secondText);
        TextView thirdText = (TextView) exitDialog.findViewById(R.id.thirdText);
        TextView fourthText = (TextView) exitDialog.findViewById(R.id.fourthText);
        // Names and icons are filled only when at least four featured apps exist; otherwise the
        // layout's own content stays.
        if (featuredApps != null && featuredApps.size() >= 4) {
            firstText.setText(featuredApps.get(0).getAppName());
            secondText.setText(featuredApps.get(1).getAppName());
            thirdText.setText(featuredApps.get(2).getAppName());
            fourthText.setText(featuredApps.get(3).getAppName());
        }
        if (featuredApps != null && featuredApps.size() >= 4) {
            // Glide shows ic_stub while loading and on failure.
            Glide.with(FirstActivity1.this).load(featuredApps.get(0)
                    .getImgUrl().toString()).placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(firstImage);
            Glide.with(FirstActivity1.this).load(featuredApps.get(1)
                    .getImgUrl().toString()).placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(secondImage);
            Glide.with(FirstActivity1.this)
                    .load(featuredApps.get(2).getImgUrl().toString())
                    .placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(thirdImage);
            Glide.with(FirstActivity1.this)
                    .load(featuredApps.get(3).getImgUrl().toString()).placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub).into(fourthImage);
            firstImage.startAnimation(zoomAnimation);
            secondImage.startAnimation(zoomAnimation);
            thirdImage.startAnimation(zoomAnimation);
            fourthImage.startAnimation(zoomAnimation);
        }
        // Images only become clickable when online with four featured apps; each listener
        // re-checks the size before opening that app's URL.
        if (hasInternet && featuredApps != null && featuredApps.size() >= 4) {
            firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featuredApps != null && featuredApps.size() >= 1) {
                        FirstActivity1.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                featuredApps.get(0).getAppUrl())));
                    }
                }
            });
            secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featuredApps != null && featuredApps.size() >= 2) {
                        FirstActivity1.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                featuredApps.get(1).getAppUrl())));
                    }
                }
            });
            thirdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featuredApps != null && featuredApps.size() >= 3) {
                        FirstActivity1.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                featuredApps.get(2).getAppUrl())));
                    }
                }
            });
            fourthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (featuredApps != null && featuredApps.size() >= 4) {
                        FirstActivity1.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                featuredApps.get(3).getAppUrl())));
                    }
                }
            });

        }

        // Cancel only closes the dialog; the Exit button closes it and then finishes the activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                FirstActivity1.this.finish();
            }
        });
        // Not cancelable, so the back key does not close it; only the two buttons do.
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    /**
     * Both buttons only dismiss; it tells the user the store action needs a connection.
     */
    public void no_Internet_Dialouge() {
        android.support.v7.app.AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new android.support.v7.app.AlertDialog.Builder(this);
        }
        builder.setMessage("Sorry No Internet Connection please try again later");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Back shows the exit dialog only when the activity started online; offline it finishes at
     * once.
     */
    @Override
    public void onBackPressed() {
        if (hasInternet) {
            exit();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity1);

        // Screen size goes into AppData before any views are built.
        AppData.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        AppData.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        connectionDetector = new ConnectionDetector(this);
        // Checked once here; initViews below depends on this value.
        hasInternet = connectionDetector.isConnectingToInternet();
        // ask for permission at runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }


        // initViews runs before appContext is assigned. This is fine only because appContext is
        // first read in onPostExecute, after onCreate returns.
        initViews();
        appContext = this;

        // Sets the static size used by AppsAdapter and overwritten in exit().
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();

        // Inflate the menu.
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {

            // Opens a store search for the publisher's apps, or the no-internet dialog when
            // offline.
            case R.id.moreapps:
                if (!hasInternet) {
                    no_Internet_Dialouge();
                } else {
                    Intent playstoreIntent = new Intent(Intent.ACTION_VIEW);
                    playstoreIntent.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
                    startActivity(playstoreIntent);
                }
                break;

            // Opens this app's own store page, built from its package name.
            case R.id.like:
                if (!hasInternet) {
                    no_Internet_Dialouge();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
                    startActivity(intent);
                }
                break;
        }
        // Every item also falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 comes from checkPermission. An empty grantResults, as when the request is
        // interrupted, is handled like a denial.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showStoragePermissionDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after the user was sent to settings: if write storage is still not granted on
        // return, the explanation dialog appears again.
        if (storagePermissionDenied && ContextCompat.checkSelfPermission(this, android.Manifest
                .permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            showStoragePermissionDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * doInBackground returns true only if both feed parses finish without throwing. onPostExecute
     * does not branch on that result; it reads the lists in AppData directly on the main thread.
     */
    public class LoadDataTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean parseSuccess = false;
            try {
                new WallpaperXmlParser().parseXmlData("https://publisher.example/lwp1.xml");
                new NewAppsXmlParser().parseXmlData("https://publisher.example/newapps.xml");
                parseSuccess = true;
            } catch (Exception e) {
            }
            return parseSuccess;
        }

        @Override
        protected void onPostExecute(Boolean parseSuccess) {
            super.onPostExecute(parseSuccess);

            // Featured apps are copied only when there are four or more, matching the exit
            // dialog's four slots.
            if (AppData.featuredAppList != null && AppData.featuredAppList.size() >= 4) {
                featuredApps.addAll(AppData.featuredAppList);
            }
            if (AppData.appList.size() > 0) {
                ArrayList<AppItem> list = new ArrayList<>();
                installedPackageNames = getUserPackageNames();
                String[] urlParts;
                String packageName;
                for (int i = 0; i < AppData.appList.size(); i++) {
                    // The package name is the text after the first "=" in the app URL, e.g.
                    // "...details?id=com.x.y" splits into two parts and index 1 gives "com.x.y";
                    // apps already installed are dropped.
                    urlParts = AppData.appList.get(i).getAppUrl().split("=");
                    packageName = urlParts[1];
                    if (!installedPackageNames.contains(packageName)) {
                        list.add(AppData.appList.get(i));
                    }
                }
                // Cleared and refilled in place, so the same list object read by the adapter and
                // the tap listener now holds only apps not installed here.
                AppData.appList.clear();
                AppData.appList.addAll(list);
                TextView textShowMoreApps = (TextView) findViewById(R.id.textShowMoreApps);
                textShowMoreApps.setVisibility(View.VISIBLE);
                Log.e("  updated apps  ", "   size " + String.valueOf(AppData.appList.size()));
                AppsAdapter appsAdapter = new AppsAdapter();
                // Caches as many off-screen rows as there are apps, so scrolling back does not
                // rebind them.
                appsRecyclerView.setItemViewCacheSize(AppData.appList.size());
                appsRecyclerView.setAdapter(appsAdapter);
                RelativeLayout moreAppLayout = (RelativeLayout) findViewById(R.id.moreAppLayout);
                moreAppLayout.setVisibility(View.VISIBLE);
                appsRecyclerView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Has no data of its own: every call reads AppData.appList, so the count and the rows follow
     * that list.
     */
    public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = null;
            try {
                itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_main_adapter, viewGroup, false);

            } catch (Exception e) {
                Log.e("Info", "Info ==>" + e.getMessage());
            }

            return new AppViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AppViewHolder appViewHolder, int i) {

            // Icon is a square a fifth of the screen width, and the name is as wide, e.g. 1080 / 5
            // = 216 px.
            appViewHolder.appIconView.getLayoutParams().height = screenWidth / 5;
            appViewHolder.appIconView.getLayoutParams().width = screenWidth / 5;
            appViewHolder.appNameText.getLayoutParams().width = screenWidth / 5;
            Log.e("Info", "Info ==>" + String.valueOf(screenWidth / 3) + AppData.appList.get(i).getImgUrl());
            Glide.with(FirstActivity1.this).load(AppData.appList.get(i).getImgUrl()).placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub).into(appViewHolder.appIconView);
            appViewHolder.appNameText.setText(AppData.appList.get(i).getAppName());
        }

        @Override
        public int getItemCount() {
            return AppData.appList.size();
        }

        /**
         * Looks up the name and icon views once per inflated row so binding reuses them.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {

            TextView appNameText;
            ImageView appIconView;

            public AppViewHolder(View view) {
                super(view);
                appNameText = (TextView) view.findViewById(R.id.txt);
                appIconView = (ImageView) view.findViewById(R.id.img);
            }
        }
    }

}
