/*
 * Settings screen for the wallpaper: a two-column grid of thirteen frame and card drawables picks
 * a background index, and tapping the preview opens a dialog that takes a photo from the gallery
 * or the camera. A chosen photo is downsampled and scaled to fit the screen, written as temp.jpg
 * in a package-named folder on external storage, and handed to CropImageActivity through
 * SharedImage.imageUri. State shared with other screens goes through the package-named
 * SharedPreferences: "bgtype" is written only from the Done menu item, "path" on every temp-file
 * lookup, and "cropimg" is only read here, by the preview, its once-a-second refresher and the
 * rotate button. screenWidth and screenHeight are set in onCreate before the grid or the dialog
 * can use them.
 */
package com.midevex.valentinesdayphotolivewallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Settings extends AppCompatActivity{

    private RelativeLayout bgTypeLayout;
    ImageView cancelButton;
    ConnectionDetector connectionDetector;
    boolean connected;

    /**
     * Main-thread handler that drives imageRefresher; onDestroy removes its pending callbacks.
     */
    Handler handler = new Handler();

    ImageView rotateButton;

    /**
     * Turns a picked content URI into a file path by reading the DATA column of the first row the
     * content resolver returns; when the query yields no cursor, the URI's own path is returned
     * instead. The finally block closes the cursor even when the column read throws.
     */
    private String getPathFromUri(Uri uri){
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null){
            return uri.getPath();
        }
        else{
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
    }
    /**
     * Thirteen drawables in grid order; the position in this array is the number stored as
     * "bgtype", so reordering or inserting entries changes which frame an already saved value
     * selects.
     */
    public static Integer[] frameResIds = {R.drawable.frame1,R.drawable.frame2,R.drawable.card1,R.drawable.card2,
            R.drawable.frame4,R.drawable.frame5,R.drawable.card3,R.drawable.card4,R.drawable.frame8,
            R.drawable.frame9,R.drawable.frame10,R.drawable.frame12,R.drawable.frame11 };
    /**
     * True only in the mounted, read-write state, which getTempImageFile needs before it touches
     * the folder.
     */
    private boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns temp.jpg inside a folder named after the package at the external storage root,
     * creating the folder and an empty file if absent, or null when storage is not mounted. It is
     * called several times per photo, and each call rewrites the "path" preference and tempFile;
     * createNewFile leaves an existing file as it is, so a picture already there survives the
     * call.
     */
    private File getTempImageFile(){


        if (isExternalStorageMounted()){
            File path = Environment.getExternalStorageDirectory();
            File dir = new File(path, "/" + getApplicationContext().getPackageName() + "/");
            if (!dir.exists()){
                dir.mkdirs();
            }
            tempFile = new File(dir, "temp.jpg");
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                // A failed create only shows a toast; the File is still recorded and returned.
                Toast.makeText(this, "fileIOIssue", Toast.LENGTH_LONG).show();
            }
            // The path goes to the package-named prefs, which the rest of the screen reads too.
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(pathPrefKey, tempFile.getAbsolutePath());
            edit.commit();
            return tempFile;
        }
        else{
            return null;
        }
    }

    ImageView galleryButton;
    /**
     * Shrinks the spacer to 5 dp, shows the banner row, adds a standard banner AdView to its frame
     * and requests an ad. dpToPx reads SpalshActivity.appContext, which is set in that activity's
     * onCreate; any exception here, including a missing view, is swallowed and leaves the screen
     * without a banner.
     */
    private void loadBannerAd() {
        try{
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bannerspace22);
        relativeLayout.getLayoutParams().height = SpalshActivity.dpToPx(5);

        LinearLayout layout = (LinearLayout) findViewById(R.id.bannerlinear1);layout.setVisibility(View.VISIBLE);

        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));

        ((FrameLayout) findViewById(R.id.banner1)).addView(adView);

        adView.loadAd(new AdRequest.Builder().build());
        }catch(Exception e){}
    }
    /**
     * Handles both photo sources: request code 0 is the gallery pick and 1888 the camera capture,
     * both started from the dialog in onCreate. Each branch decodes the image, scales it to the
     * screen and writes it into temp.jpg. The shared tail then points SharedImage.imageUri at that
     * file and opens CropImageActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode,
                imageReturnedIntent);
        // A cancelled pick or capture leaves the temp file and prefs as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Any failure to read, decode or write the photo lands in the outer catch, which tells the
        // user, and then the crop screen is not opened.
        try {
        File temp;
        //From the gallery (external storage)
        if(requestCode == 0){
            Uri selectedImage = imageReturnedIntent.getData();
            // The picked image is read straight from its file path, so the pick has to resolve to
            // a readable local file.
            temp = new File(getPathFromUri(selectedImage));
            try {
                InputStream boundsStream = new FileInputStream(temp.getAbsolutePath());


                // This first pass reads only the size and allocates no pixels, so the sample
                // factor below can be chosen before the full decode.
                BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                boundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
                boundsStream.close();
                int originalWidth = boundsOptions.outWidth;
                int originalHeight = boundsOptions.outHeight;


                InputStream is = new FileInputStream(temp.getAbsolutePath());


                BitmapFactory.Options options = new BitmapFactory.Options();
                // Each side uses integer division, and the larger ratio wins: a 4000x3000 photo on
                // a 1080x1920 screen gives max(3, 1) = 3, which the decoder rounds down to a power
                // of two, 2, giving 2000x1500. A photo smaller than the screen gives 0, which the
                // decoder treats as 1.
                options.inSampleSize = Math.max(originalWidth / screenWidth, originalHeight / screenHeight);
                Bitmap sampledBitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();

                Matrix matrix = new Matrix();
                // CENTER keeps the aspect ratio and fits the whole bitmap inside the screen, so
                // the X and Y scales are equal: 2000x1500 into 1080x1920 scales by min(0.54, 1.28)
                // = 0.54, giving 1080x810.
                matrix.setRectToRect(new RectF(0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight()), new RectF(0, 0, screenWidth, screenHeight), Matrix.ScaleToFit.CENTER);

                float[] values = new float[9];
                matrix.getValues(values);

                // Only the scale entries are read from the matrix; the centring translation it
                // also holds is not applied.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(sampledBitmap,(int) (sampledBitmap.getWidth() * values[Matrix.MSCALE_X]),
                        (int) (sampledBitmap.getHeight() * values[Matrix.MSCALE_Y]),true);

                FileOutputStream out = null;
                try {

                    // The scaled copy goes to the app's own temp.jpg, not over the gallery
                    // original.
                    out = new FileOutputStream(getTempImageFile().getAbsolutePath());
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();

                } catch (Exception e) {
                    throw e;
                }

            }catch (IOException e) {
                throw e;
            }
            // Records the path again after the write; it names the same temp.jpg as above.
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(pathPrefKey, getTempImageFile().toString());
            edit.commit();
        }
        //From Camera
        if (requestCode == 1888) {

            // The camera app was told to write here through EXTRA_OUTPUT, so the full-size capture
            // is read back from temp.jpg itself.
            temp = getTempImageFile();
            try {
                InputStream boundsStream = new FileInputStream(temp.getAbsolutePath());


                BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                boundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(boundsStream,null,boundsOptions);
                boundsStream.close();
                int originalWidth = boundsOptions.outWidth;
                int originalHeight = boundsOptions.outHeight;



                InputStream is = new FileInputStream(temp.getAbsolutePath());


                BitmapFactory.Options options = new BitmapFactory.Options();
                // Same sampling rule as the gallery branch.
                options.inSampleSize = Math.max(originalWidth / screenWidth, originalHeight / screenHeight);
                Bitmap sampledBitmap = BitmapFactory.decodeStream(is,null,options);
                is.close();

                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight()), new RectF(0, 0, screenWidth, screenHeight), Matrix.ScaleToFit.CENTER);

                float[] values = new float[9];
                matrix.getValues(values);

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(sampledBitmap,(int)(sampledBitmap.getWidth() * values[Matrix.MSCALE_X]),
                        (int) (sampledBitmap.getHeight() * values[Matrix.MSCALE_Y]),true);

                // Only the camera branch shows the scaled result in the preview right away;
                // imageRefresher replaces it with the "cropimg" file within a second.
                photoView.setImageBitmap(resizedBitmap);
                photoView.setVisibility(View.VISIBLE);
                FileOutputStream out = null;
                try {

                    // Overwrites the full-size capture in place with the scaled JPEG; the input
                    // stream is already closed, so reading and writing the same file do not
                    // overlap.
                    out = new FileOutputStream(getTempImageFile().getAbsolutePath());
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();

                } catch (Exception e) {
                    throw e;
                }

            } catch (IOException e) {
                throw e;
            }
            prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(pathPrefKey, getTempImageFile().toString());
            edit.commit();

        }

            // CropImageActivity gets the image through this static field, not through the intent,
            // so the field must be set before startActivity.
            SharedImage.imageUri = Uri.fromFile(getTempImageFile());
            Intent i = new Intent(this, CropImageActivity.class);
            startActivity(i);

        }catch (Exception e){
            Toast.makeText(this, "Could not load your photo.", Toast.LENGTH_LONG).show();
    }

    }
    
    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }



    /**
     * Binds one cell per entry of frameResIds and marks the cell at selectedBgType with the border
     * drawable. It reads the activity's screenWidth and selectedBgType directly, so both are in
     * place before the grid lays out.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        Context context;

        public FrameAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getItemCount() {

            return frameResIds.length;
        }


        @Override
        public void onBindViewHolder(FrameViewHolder frameViewHolder, int position) {


            // Square cells half the screen wide fill the two spans: on a 1080 px screen each cell
            // is 540x540.
            frameViewHolder.thumbnail.getLayoutParams().width = screenWidth/2;
            frameViewHolder.thumbnail.getLayoutParams().height = screenWidth/2;

            // Every cell other than the selected one is bound with border1, so a recycled view
            // does not keep an old highlight.
            if ( selectedBgType == position)
                frameViewHolder.thumbnail.setBackgroundResource(R.drawable.border);
            else
                frameViewHolder.thumbnail.setBackgroundResource(R.drawable.border1);

            Glide.with(Settings.this)
                    .load(frameResIds[position])
                    .placeholder(R.drawable.ic_stub)           // can also be a drawble
                    .error(R.drawable.ic_launcher)    // will be displayed if the image cannot be loaded
                    .into(frameViewHolder.thumbnail);        // the view in which the image will be loaded.

        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View itemView=null;
            try {
                // Inflated without a parent; an inflation error is only logged, and the holder is
                // still built from whatever itemView holds.
                itemView = LayoutInflater.from(context).inflate(R.layout.item_main_adapter1, null);
            } catch (Exception e) {
                Log.e("Info", "Info ==>" + e.getMessage());
            }

            return new FrameViewHolder(itemView);
        }

        /**
         * Looks up the label and thumbnail views once per created cell; binding sets only the
         * thumbnail.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder{
            TextView label;
            ImageView thumbnail;

            public FrameViewHolder(View view) {
                super(view);

                label = (TextView) view.findViewById(R.id.txt);
                thumbnail = (ImageView) view.findViewById(R.id.img);




            }
        }


    }

    RecyclerView frameGridView;
    SharedPreferences prefs;

    /**
     * Key under which getTempImageFile and onActivityResult store the temp.jpg path.
     */
    String pathPrefKey = "path";
   /**
    * Index into frameResIds. It starts from the saved "bgtype" (0 if none), changes on each grid
    * tap and is written back only by the Done item.
    */
   public  int selectedBgType;
    Toolbar toolbar;
    /**
     * Last File returned by getTempImageFile.
     */
    File tempFile;
    /**
     * Static display size in pixels, set in onCreate and shared with the adapter, the dialog
     * sizing and the photo scaling.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Sets up the banner (only when online), sizes the preview and grid from the display metrics,
     * fills the frame grid, builds the toolbar, shows the current cropped photo, wires the rotate
     * and photo buttons and starts the preview refresher. The display size is read before the
     * adapter and the sizing below use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        photoView = (ImageView) findViewById(R.id.imageView1);
        connectionDetector = new ConnectionDetector(this);
        connected = connectionDetector.isConnectingToInternet();
        if(connected){
            loadBannerAd();
        }
         rotateButton = (ImageView) findViewById(R.id.rotateimg);

        bgTypeLayout = (RelativeLayout) findViewById(R.id.bgtype);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The preview is a square half the screen wide.
        photoView.getLayoutParams().width = screenWidth/2;
        photoView.getLayoutParams().height = screenWidth/2;

        // The package-named prefs file holds "bgtype", "path" and "cropimg".
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // The background-type area spans the full width and a sixth of the height, for example
        // 1080x320 on a 1080x1920 screen.
        ViewGroup.LayoutParams params = bgTypeLayout.getLayoutParams();
        params.width = screenWidth;
        params.height = screenHeight/6;
        frameGridView = ( RecyclerView )  findViewById( R.id.app_recyclerview );
        // 2 spans, scrolling vertically.
        frameGridView.setLayoutManager( new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL ) );


        TextView showMoreTxt=(TextView)findViewById(R.id.textShowMoreApps);showMoreTxt.setVisibility(View.VISIBLE);

        selectedBgType = prefs.getInt("bgtype", 0);
        final FrameAdapter adapter = new FrameAdapter( this );
        // Leaves cache room for every frame, so all thirteen cells can stay built instead of being
        // rebound while scrolling.
        frameGridView.setItemViewCacheSize(frameResIds.length);
        frameGridView.setAdapter(adapter);

        frameGridView.addOnItemTouchListener(new AppClickListenerView(this, frameGridView, new AppClickListenerView.ItemClickCallback() {

            @Override
            public void onClick(View view, int position) {
                // The choice lives only in selectedBgType until Done; the full rebind moves the
                // border to the new cell.
                selectedBgType = position;

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.moreAppLayout);relativeLayout.setVisibility(View.VISIBLE);

         frameGridView.setVisibility(View.VISIBLE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.action_settings));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Up navigation leaves without saving the grid choice.
                finish();
            }
        });

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // An empty or missing "cropimg" path makes decodeFile return null, and the bundled betty
        // image is then shown at a quarter of its width and height.
        String photoPath=prefs.getString("cropimg", "");
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        if (bitmap == null) {
            BitmapFactory.Options fallbackOptions = new BitmapFactory.Options();
            fallbackOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            fallbackOptions.inSampleSize = 4;
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.betty,fallbackOptions);

        }
        photoView.setImageBitmap(bitmap);

        rotateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // rotateStep is 1, so each tap turns the saved crop by another 90 degrees.
                rotate(rotateStep * 90);

            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                                final Dialog dialog = new Dialog(Settings.this, R.style.PauseDialog);

                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                dialog.setContentView(R.layout.imageoption);

                                ViewGroup.LayoutParams layoutParams = dialog.getWindow().getAttributes();

                // The dialog is seven eighths of the screen wide and half the width tall, 945x540
                // on a 1080 px screen; the gallery and camera buttons are an eighth of the width
                // (135 px) and cancel a fourteenth (77 px).
                layoutParams.width = screenWidth - screenWidth/8;
                layoutParams.height = screenWidth / 2;

                                galleryButton = (ImageView) dialog.findViewById(R.id.gallery);
                                galleryButton.getLayoutParams().width = screenWidth/8;
                                galleryButton.getLayoutParams().height = screenWidth/8;


                                cameraButton = (ImageView) dialog.findViewById(R.id.camera);
                                cameraButton.getLayoutParams().width = screenWidth/8;
                                cameraButton.getLayoutParams().height = screenWidth/8;

                                cancelButton = (ImageView) dialog.findViewById(R.id.cancel);
                                cancelButton.getLayoutParams().width = screenWidth/14;
                                cancelButton.getLayoutParams().height = screenWidth/14;
                                cancelButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                galleryButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Request code 0 selects the gallery branch in
                                        // onActivityResult.
                                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(pickIntent, 0);

                                        dialog.dismiss();

                                    }
                                });
                                cameraButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The capture target is temp.jpg; when external storage is
                                        // not mounted this is null, and the device is reported as
                                        // unsupported instead.
                                        File path = getTempImageFile();

                                        if (path != null) {
                                            try {
                                                path.createNewFile();
                                            } catch (IOException e) {
                                            }
                                            Uri file = Uri.fromFile(path);
                                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, file);

                                            // 1888 routes the result to the camera branch, which
                                            // reads the capture back from the same temp.jpg.
                                            startActivityForResult(takePictureIntent, 1888);

                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "device not supported", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                dialog.show();


            }
        });

        // First run is immediate; the runnable then reposts itself every second until onDestroy.
        handler.postDelayed(imageRefresher, 0);

    }

    @Override
    protected void onDestroy() {
        // Stops the repost loop; otherwise the runnable would keep reloading into a destroyed
        // screen.
        handler.removeCallbacks(imageRefresher);
        super.onDestroy();
    }

    // Reloads the cropped photo preview every second.
    Runnable imageRefresher = new Runnable() {
        @Override
        public void run() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The path is read fresh on each tick, so a new crop saved under "cropimg" shows
            // within a second; a missing file falls back to betty the same way as in onCreate.
            String photoPath=prefs.getString("cropimg", "");
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
            if (bitmap == null) {
                BitmapFactory.Options fallbackOptions = new BitmapFactory.Options();
                fallbackOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                fallbackOptions.inSampleSize = 4;
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.betty,fallbackOptions);

            }
                photoView.setImageBitmap(bitmap);
            // Each run posts exactly one successor, so only one run is ever pending; onDestroy
            // removes it.
            handler.postDelayed(imageRefresher, 1000);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done is the only path that saves the grid choice; other items fall through to the
        // default handling.
        if(item.getItemId() == R.id.done){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bgtype", selectedBgType);
            editor.commit();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    ImageView photoView;
    @Override
    protected void onResume() {
        super.onResume();


    }
    /**
     * Decodes the saved crop, rotates it by angle through createBitmap, shows it and writes it
     * back over the same file at JPEG quality 80, then returns the rotated bitmap. Each call
     * starts from the file the last call wrote, so two taps give 180 degrees. With no crop saved
     * it rotates the bundled betty image for display only and asks the user to pick a photo; the
     * write to the empty path then throws and is ignored.
     */
    public Bitmap rotate(float angle) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String photoPath=prefs.getString("cropimg", "");
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        if (bitmap == null) {
            BitmapFactory.Options fallbackOptions = new BitmapFactory.Options();
            fallbackOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            fallbackOptions.inSampleSize = 4;
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.betty,fallbackOptions);
            Toast.makeText(this, "Please first select your photo.", Toast.LENGTH_LONG).show();
        }
        {
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);


            photoView.setImageBitmap(resizedBitmap);
            FileOutputStream out = null;
            try {

                out = new FileOutputStream(photoPath);
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();

            } catch (Exception e) {

            }
            return resizedBitmap;
        }

    }
    ImageView cameraButton;
    /**
     * Multiplier of 90 degrees applied on each rotate tap.
     */
    int rotateStep = 1;
}
