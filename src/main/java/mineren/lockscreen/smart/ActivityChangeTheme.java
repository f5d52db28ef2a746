/*
 * Lets the user customize a lock-screen theme and save it as images in the default
 * SharedPreferences. onCreate inflates the theme layout named by an intent extra, loads the
 * theme's background bytes with Glide and starts a thread that refreshes the clock text every
 * second. The user can pick or shoot a photo, which is cropped through the shared temp file
 * mFileTemp. The crop result either replaces the background or is masked and framed into the photo
 * slot, with gal_flag deciding which. The category and position extras choose the mask and frame
 * from the parallel arrays. SaveTheme renders the views to Base64 PNG strings under fixed
 * preference keys and then finishes the activity.
 */
package mineren.lockscreen.smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import mineren.lockscreen.smart.database.DBHelper;

/**
 * Editing screen for one theme; every field below is filled in onCreate before any listener can
 * fire.
 */
public class ActivityChangeTheme extends AppCompatActivity {
    /**
     * Created and loaded only when the ad flag is on, and set to null once the user dismisses it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Progress dialog shown by SaveTheme.onPreExecute and dismissed in its onPostExecute.
     */
    private Dialog pDialog;
    Activity activity;
    /**
     * relCap is the photo slot container and rel_main_back the background area that save and blur
     * capture; both come from the inflated theme layout.
     */
    RelativeLayout relCap, rel_main_back;
    ImageView imgViewNoImg, img_main_back, btn_theme_gallery, img_theme_gallery, img_theme_blur, img_theme_done, btn_theme_default;
    private Context context;
    TextView txtDate, txtName;
    TextView txtTime;
    TextView txtTimeAm;
    ViewStub stub;
    View inflated;
    String theme_layout;
    /**
     * Raw image bytes from the "image_url" extra; Glide decodes them for the default background,
     * both on start and when the default button is pressed.
     */
    byte[] theme_back;
    Bitmap bmpMask;
    Typeface faceAll, faceAll2;
    SeekBar seekPhotoBlur;
    LinearLayout lin_back_select, lin_change_theme;
    SharedPreferences sharedPreferences, sharedPrefs;
    /**
     * position indexes the frame and mask arrays of the current category, select_tab is handed
     * back on back press, and bit_blur holds the last seek bar progress.
     */
    int position, select_tab, bit_blur;
    /**
     * Snapshot of rel_main_back taken when the blur button is pressed; each seek release blurs
     * this same snapshot, so repeated drags do not stack blur until the button is pressed again.
     */
    Bitmap bmap;
    DBHelper dbHelper;
    String category;
    int theme_id = 0;
    /**
     * Clock thread started in onCreate and interrupted in onDestroy.
     */
    Thread myThread;
    /**
     * Parallel to all_mask and indexed by position for the "all" category. At save time a frame
     * value of 0 stores ENB_MASK 2 with no mask photo, 1 and 2 store the fixed drawables theme_1_2
     * and theme_1_6, and any other value is a drawable id, in which case the slot itself is
     * captured.
     */
    int all_frame[] = {0, 1, R.drawable.theme_1_frame3, R.drawable.theme_1_frame4, R.drawable.theme_1_frame5, 2, R.drawable.theme_1_frame7, 0, R.drawable.theme_1_frame9, R.drawable.theme_1_frame10, R.drawable.theme_2_frame1, R.drawable.theme_2_frame2, R.drawable.theme_2_frame3, R.drawable.theme_2_frame4, R.drawable.theme_2_frame5, R.drawable.theme_2_frame6, 0, 0, 0, R.drawable.theme_4_frame1, R.drawable.theme_4_frame2, 0, 0, R.drawable.theme_4_frame5, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.drawable.theme_6_frame2, 0, 0, R.drawable.theme_6_frame5, R.drawable.theme_6_frame6, R.drawable.theme_6_frame7, R.drawable.theme_7_frame1, R.drawable.theme_7_frame2, R.drawable.theme_7_frame3, R.drawable.theme_7_frame4, R.drawable.theme_7_frame5, R.drawable.theme_7_frame6, R.drawable.theme_7_frame7, R.drawable.theme_7_frame8, R.drawable.theme_7_frame9, 0, R.drawable.theme_7_frame11, 0, 0, 0, R.drawable.theme_7_frame14};
    int all_mask[] = {0, 1, R.drawable.theme_1_mask3, R.drawable.theme_1_mask4, R.drawable.theme_1_mask5, 2, R.drawable.theme_1_mask7, 0, R.drawable.theme_1_mask9, R.drawable.theme_1_mask10, R.drawable.theme_2_mask1, R.drawable.theme_2_mask2, R.drawable.theme_2_mask3, R.drawable.theme_2_mask4, R.drawable.theme_2_mask5, R.drawable.theme_2_mask6, 0, 0, 0, R.drawable.theme_4_mask1, R.drawable.theme_4_mask2, 0, 0, R.drawable.theme_4_mask5, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.drawable.theme_6_mask2, 0, 0, R.drawable.theme_6_mask5, R.drawable.theme_6_mask6, R.drawable.theme_6_mask7, R.drawable.theme_7_mask1, R.drawable.theme_7_mask2, R.drawable.theme_7_mask3, R.drawable.theme_7_mask4, R.drawable.theme_7_mask5, R.drawable.theme_7_mask6, R.drawable.theme_7_mask7, R.drawable.theme_7_mask8, R.drawable.theme_7_mask9, 0, R.drawable.theme_7_mask11, 0, 0, 0, R.drawable.theme_7_mask14};

    /**
     * Same layout as all_frame for the "love" category, including the 1 and 2 markers that save
     * checks.
     */
    int love_frame[] = {0, 1, R.drawable.theme_1_frame3, R.drawable.theme_1_frame4, R.drawable.theme_1_frame5, 2, R.drawable.theme_1_frame7, 0, R.drawable.theme_1_frame9, 0, R.drawable.theme_1_frame10};
    int love_mask[] = {0, 1, R.drawable.theme_1_mask3, R.drawable.theme_1_mask4, R.drawable.theme_1_mask5, 2, R.drawable.theme_1_mask7, 0, R.drawable.theme_1_mask9, 0, R.drawable.theme_1_mask10};

    /**
     * Abstract, holiday, sport, others and season save checks only for 0 here; any non-zero entry
     * makes save capture the slot.
     */
    int abstract_frame[] = {R.drawable.theme_2_frame1, R.drawable.theme_2_frame2, R.drawable.theme_2_frame3, R.drawable.theme_2_frame4, R.drawable.theme_2_frame5, 0, R.drawable.theme_2_frame6};
    int abstract_mask[] = {R.drawable.theme_2_mask1, R.drawable.theme_2_mask2, R.drawable.theme_2_mask3, R.drawable.theme_2_mask4, R.drawable.theme_2_mask5, 0, R.drawable.theme_2_mask6};

    int holiday_frame[] = {R.drawable.theme_4_frame1, R.drawable.theme_4_frame2, 0, 0, R.drawable.theme_4_frame5, 0, 0};
    int holiday_mask[] = {R.drawable.theme_4_mask1, R.drawable.theme_4_mask2, 0, 0, R.drawable.theme_4_mask5, 0, 0};

    int sport_frame[] = {0, R.drawable.theme_6_frame2, 0, 0, R.drawable.theme_6_frame5, R.drawable.theme_6_frame6, 0, R.drawable.theme_6_frame7};
    int sport_mask[] = {0, R.drawable.theme_6_mask2, 0, 0, R.drawable.theme_6_mask5, R.drawable.theme_6_mask6, 0, R.drawable.theme_6_mask7};

    int other_frame[] = {R.drawable.theme_7_frame1, R.drawable.theme_7_frame2, R.drawable.theme_7_frame3, R.drawable.theme_7_frame4, R.drawable.theme_7_frame5, R.drawable.theme_7_frame6, R.drawable.theme_7_frame7, R.drawable.theme_7_frame8, R.drawable.theme_7_frame9, 0, R.drawable.theme_7_frame11, 0, 0, 0, R.drawable.theme_7_frame14};
    int other_mask[] = {R.drawable.theme_7_mask1, R.drawable.theme_7_mask2, R.drawable.theme_7_mask3, R.drawable.theme_7_mask4, R.drawable.theme_7_mask5, R.drawable.theme_7_mask6, R.drawable.theme_7_mask7, R.drawable.theme_7_mask8, R.drawable.theme_7_mask9, 0, R.drawable.theme_7_mask11, 0, 0, 0, R.drawable.theme_7_mask14};

    int season_frame[] = {0, R.drawable.theme_3_frame2, 0, 0};
    int season_mask[] = {0, R.drawable.theme_3_frame2, 0, 0};

    /**
     * Every religion entry is 0, so saving a religion theme only ever stores ENB_MASK 2, and a
     * crop result for "religion" matches no branch in onActivityResult.
     */
    int religion_frame[] = {0, 0, 0, 0, 0, 0, 0, 0};
    int religion_mask[] = {0, 0, 0, 0, 0, 0, 0, 0};

    // this is for camera perpose...
    public static final String TAG = "ActivityChangeTheme";
    /**
     * One temp file serves as camera output, gallery copy target and crop input and output, so
     * only one pick can be in flight at a time.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request codes that onActivityResult switches on to continue the pick, shoot and crop chain.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    private File mFileTemp;
    /**
     * Set to 1 by the background button and to 0 by the photo slot before chooseImageSource; the
     * crop result goes to the background when it is 1 and into the masked slot otherwise.
     */
    int gal_flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changethemeactivity);
        // From KitKat on, the window may extend under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the layout draw behind the status and navigation bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Both ads are set up only when this flag is on; errors inside the try are swallowed so
        // the theme still loads without ads, but loadAd is outside it.
        if (MineRen_Const.isActive_adMob) {

            interstitialAd = new InterstitialAd(ActivityChangeTheme.this, MineRen_Const.FB_INTRESTITIAL_AD_PUB_ID);
            interstitialAd.loadAd();

            try {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Dropping the reference after dismissal keeps the listener from showing
                        // the same ad again.
                        interstitialAd = null;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The interstitial is shown as soon as it finishes loading, with no
                        // further trigger.
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });

                // The banner is built in code and added to the adView container from the activity
                // layout.
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(getApplicationContext().getString(R.string.admob_banner));

                RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
                layout.addView(adView);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
            catch (Exception e){

            }
        }

        // The extra names a layout resource; getIdentifier resolves "layout/<name>" at runtime and
        // returns 0 when no such layout exists.
        theme_layout = getIntent().getStringExtra("theme_layout");
        stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(getResources().getIdentifier("layout/" + theme_layout, null, getPackageName()));
        // Inflation must happen before the lookups below that go through inflated, since those
        // views exist only in the theme layout.
        inflated = stub.inflate();

        context = this;
        activity = this;

        dbHelper = new DBHelper(context);

        relCap = (RelativeLayout) inflated.findViewById(R.id.relCapImg);
        imgViewNoImg = (ImageView) inflated.findViewById(R.id.imgViewNoImg);

        img_main_back = (ImageView) inflated.findViewById(R.id.img_main_back);
        img_theme_gallery = (ImageView) findViewById(R.id.img_theme_gallery);
        img_theme_done = (ImageView) findViewById(R.id.img_theme_done);
        img_theme_blur = (ImageView) findViewById(R.id.img_theme_blur);
        btn_theme_gallery = (ImageView) findViewById(R.id.btn_theme_gallery);
        btn_theme_default = (ImageView) findViewById(R.id.btn_theme_default);
        seekPhotoBlur = (SeekBar) findViewById(R.id.seekPhotoBlur);

        lin_back_select = (LinearLayout) findViewById(R.id.lin_back_select);
        rel_main_back = (RelativeLayout) inflated.findViewById(R.id.rel_main_back);

        txtTime = (TextView) findViewById(R.id.txtScTime);
        txtTimeAm = (TextView) findViewById(R.id.txtScTimeAm);
        txtDate = (TextView) findViewById(R.id.txtScDate);

        // The clock and date start black in Roboto-Thin loaded from assets; both typefaces come
        // from the same file.
        txtTime.setTextColor(Color.parseColor("#000000"));
        txtTimeAm.setTextColor(Color.parseColor("#000000"));
        faceAll2 = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        faceAll = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        txtTime.setTypeface(faceAll2);
        txtTimeAm.setTypeface(faceAll2);

        txtDate.setTextColor(Color.parseColor("#000000"));
        txtDate.setTypeface(faceAll);


        // CountDownRunner calls doWork once a second, and doWork posts the text updates to the
        // main thread.
        Runnable myRunnableThread = new CountDownRunner();
        myThread = new Thread(myRunnableThread);
        myThread.start();

        // Missing int extras default to 0, while a missing category stays null and will throw at
        // the first equalsIgnoreCase call in crop or save.
        theme_back = getIntent().getByteArrayExtra("image_url");
        theme_id = getIntent().getIntExtra("theme_id", 0);
        position = getIntent().getIntExtra("position", 0);
        select_tab = getIntent().getIntExtra("select_tab", 0);
        category = getIntent().getStringExtra("category");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        lin_change_theme = (LinearLayout) findViewById(R.id.lin_change_theme);

        try {
            // Height keeps a 1080x1920 portrait ratio for the stored screen width; with the
            // default width of 480 this gives 480*1920/1080 = 853 after integer division.
            int img_width = sharedPreferences.getInt("screenWidth", 480);
            int img_height = ((img_width * 1920) / 1080);
            Glide.with(this)
                    .load(theme_back)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(img_width, img_height)
                    .into(img_main_back);
        } catch (Exception e) {

        }

        // this is for camera perpose....
        String state = Environment.getExternalStorageState();
        // The temp photo goes to the root of external storage when it is mounted, and otherwise to
        // the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // Tapping the photo slot starts a pick whose crop result is masked into the slot.
        relCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gal_flag = 0;
                chooseImageSource();
            }
        });

        // Dragging only records progress; the blur is computed once, on release.
        seekPhotoBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bit_blur = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // bmap is set by the blur button, which is also the only control that shows this
                // seek bar. Progress 0 is raised to a radius of 0.1 by the blur method.
                Bitmap blurred = createBitmap_ScriptIntrinsicBlur(bmap, bit_blur);
                img_main_back.setImageBitmap(blurred);
            }
        });

        // Toggles the background source row and always hides the blur bar, so at most one panel is
        // open.
        img_theme_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lin_back_select.getVisibility() == View.GONE) {
                    lin_back_select.setVisibility(View.VISIBLE);
                } else {
                    lin_back_select.setVisibility(View.GONE);
                }
                seekPhotoBlur.setVisibility(View.GONE);
            }
        });

        // Panels are hidden before saving so they are closed while the views are captured.
        img_theme_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekPhotoBlur.setVisibility(View.GONE);
                lin_back_select.setVisibility(View.GONE);
                // Saving runs in SaveTheme, and the activity finishes when it completes.
                new SaveTheme().execute();
            }
        });

        // Each press also recaptures rel_main_back into bmap, including any blur already applied,
        // so the next drag blurs the current look.
        img_theme_blur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seekPhotoBlur.getVisibility() == View.GONE) {
                    seekPhotoBlur.setVisibility(View.VISIBLE);
                } else {
                    seekPhotoBlur.setVisibility(View.GONE);
                }
                lin_back_select.setVisibility(View.GONE);
                bmap = loadBitmapFromView(rel_main_back);
            }
        });

        // Sets gal_flag to 1 so the crop result replaces the background instead of filling the
        // slot.
        btn_theme_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gal_flag = 1;
                chooseImageSource();
            }
        });

        // Reloads the original theme background at the same size as in onCreate, replacing a
        // picked or blurred image on screen.
        btn_theme_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin_back_select.setVisibility(View.GONE);
                try {

                    int img_width = sharedPreferences.getInt("screenWidth", 480);
                    int img_height = ((img_width * 1920) / 1080);
                    Glide.with(ActivityChangeTheme.this)
                            .load(theme_back)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(img_width, img_height)
                            .into(img_main_back);
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Item 0 opens the gallery and any other item opens the camera; callers must set gal_flag
     * first, because the later crop result reads it.
     */
    public void chooseImageSource() {
        CharSequence sources[] = new CharSequence[]{"Gallery", "Camera"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChangeTheme.this);
        builder.setTitle("Make your selection");
        builder.setItems(sources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    openGallery();
                } else {
                    takePicture();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // //method for take picture from camera....
    private void takePicture() {
        // The camera writes to mFileTemp when external storage is mounted, otherwise to the URI
        // from InternalStorageContentProvider. If no camera activity exists, the failure is only
        // logged and no result arrives.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }

    // //method for open gallery and select photos......
    private void openGallery() {
        // The picked image is not used directly; onActivityResult copies it into mFileTemp before
        // cropping.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    // //method for start cropping after select image.....
    private void startCropImage() {
        // The crop activity is given the temp file path, the SCALE flag set to true and 0 for both
        // aspect extras; the result handler reads the cropped image back from the same file.
        Intent intent = new Intent(ActivityChangeTheme.this, CropImage.class);
        intent.putExtra(eu.janmuller.android.simplecropimage.CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(eu.janmuller.android.simplecropimage.CropImage.SCALE, true);
        intent.putExtra(eu.janmuller.android.simplecropimage.CropImage.ASPECT_X, 0);
        intent.putExtra(eu.janmuller.android.simplecropimage.CropImage.ASPECT_Y, 0);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    // //method for copy one stream into another...
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 1 KB chunks until read returns -1 and leaves both streams open, so the caller
        // owns closing them.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return early, and super is then not called either.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:

                try {
                    // try-with-resources closes both streams before the crop starts, so the crop
                    // sees a complete file; a null intent or an unreadable URI ends up in the
                    // catch and no crop is started.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                    }
                    startCropImage();
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera already wrote to mFileTemp through EXTRA_OUTPUT, so cropping can
                // start without copying.
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE:
                // A null path from the crop means nothing was produced; the image itself is
                // decoded from mFileTemp, not from this path.
                String path = data.getStringExtra(CropImage.IMAGE_PATH);
                if (path == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                // A background crop is shown and stored as a Base64 PNG under BACK_PHOTO with
                // CHK_Back 2. A later save sets CHK_Back to 1.
                if (gal_flag == 1) {
                    img_main_back.setImageBitmap(bitmap);
                    String srt = encodeTobase64(bitmap);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("BACK_PHOTO", srt);
                    editor.putInt("CHK_Back", 2);
                    editor.commit();
                } else if (category.equalsIgnoreCase("love")) {
                    makeMaskImage(imgViewNoImg, bitmap, love_mask[position], love_frame[position], 1);
                } else if (category.equalsIgnoreCase("abstract")) {
                    makeMaskImage(imgViewNoImg, bitmap, abstract_mask[position], abstract_frame[position], 1);
                } else if (category.equalsIgnoreCase("season")) {
                    makeMaskImage(imgViewNoImg, bitmap, season_mask[position], season_frame[position], 1);
                } else if (category.equalsIgnoreCase("holiday")) {
                    makeMaskImage(imgViewNoImg, bitmap, holiday_mask[position], holiday_frame[position], 1);
                } else if (category.equalsIgnoreCase("sport")) {
                    makeMaskImage(imgViewNoImg, bitmap, sport_mask[position], sport_frame[position], 1);
                } else if (category.equalsIgnoreCase("others")) {
                    makeMaskImage(imgViewNoImg, bitmap, other_mask[position], other_frame[position], 1);
                } else if (category.equalsIgnoreCase("all")) {
                    makeMaskImage(imgViewNoImg, bitmap, all_mask[position], all_frame[position], 1);
                }
                // Resets the blur bar so the next blur starts from zero.
                seekPhotoBlur.setProgress(0);
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //encode image to base64 string
    public static String encodeTobase64(Bitmap image) {
        // Encodes as lossless PNG, where the quality argument is ignored, and Base64.DEFAULT
        // inserts line breaks into the string.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    // **********blur image ************************
    private Bitmap createBitmap_ScriptIntrinsicBlur(Bitmap src, float r) {

        //Radius range (0 < r <= 25).
        if (r <= 0) {
            // The intrinsic accepts radii above 0 up to 25, so 0 becomes 0.1 and, for example, 30
            // becomes 25.
            r = 0.1f;
        } else if (r > 25) {
            r = 25.0f;
        }

        // The output has the size of src; src must be non-null and ARGB_8888 to match the U8_4
        // element, which snapshots from loadBitmapFromView are.
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(this);

        //Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, src);
        Allocation output = Allocation.createFromBitmap(rs, bitmap);

        //Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        script.setInput(input);

        //Set the blur radius
        script.setRadius(r);
        //Start the ScriptIntrinisicBlur
        script.forEach(output);

        // The result is copied back into the Java bitmap before the RenderScript context is
        // destroyed.
        output.copyTo(bitmap);
        rs.destroy();

        return bitmap;
    }

    /**
     * For an unmeasured view, measures it, lays it out at the origin and renders it at its
     * measured size. Otherwise the bitmap is sized by the caller's width and height, for example
     * 480x853, and the view is drawn from its top-left, so anything larger is clipped.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b;
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        } else {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }
        return b;
    }

    /**
     * Same encoding as encodeTobase64; save uses this one for CHK_THEME.
     */
    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

    /**
     * The slot is resized to the mask. With chk 1, which every call in this class passes, the slot
     * shrinks by 1.3, so a 390x520 mask gives 300x400, and the photo is stretched to the exact
     * mask size. Otherwise the photo keeps its aspect at mask width plus 50: a 1000x1500 photo on
     * a 400-wide mask becomes 400x650.
     */
    public void makeMaskImage(ImageView mImageView,Bitmap icon, int mask_id, int frame_id, int chk) {
        if (icon != null) {
            Bitmap mImageBitmap=icon;
            Bitmap mask = BitmapFactory.decodeResource(getResources(), mask_id);
            relCap.getLayoutParams().height = mask.getHeight();
            relCap.getLayoutParams().width = mask.getWidth();
            if (chk == 1) {
                relCap.getLayoutParams().height = (int)(mask.getHeight() / 1.3);
                relCap.getLayoutParams().width = (int)(mask.getWidth() / 1.3);
                mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, mask.getWidth(), mask.getHeight(), false);
            } else {
                int chk_hei = ((mask.getWidth() * mImageBitmap.getHeight()) / mImageBitmap.getWidth()) + 50;
                mImageBitmap = Bitmap.createScaledBitmap(mImageBitmap, mask.getWidth(), chk_hei, false);
            }
            Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the photo only where the mask is opaque, scaling its alpha by the
            // mask's alpha, so the result takes the mask's shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mCanvas.drawBitmap(mImageBitmap, 0, 0, null);
            mCanvas.drawBitmap(mask, 0, 0, paint);
            paint.setXfermode(null);
            mImageView.setImageBitmap(result);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The frame is set as the view's background, so it draws behind the masked photo.
            mImageView.setBackgroundResource(frame_id);
        } else {
            // A null bitmap, for example when the cropped file could not be decoded, only shows a
            // toast and leaves the slot unchanged.
            Toast.makeText(this, "Please take image first", Toast.LENGTH_SHORT).show();
        }
    }

    // Refreshes the clock once per second until interrupted
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            // sleep clears the interrupt flag when it throws, so the catch sets it again to make
            // this loop condition end; any other exception is ignored and the loop keeps going.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {

                }
            }
        }
    }

    public void doWork() {
        // TextViews may only be changed on the main thread, so the update is posted there.
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void run() {
                try {

                    Date dt = new Date();
                    int hours = dt.getHours();
                    int minutes = dt.getMinutes();
                    int seconds = dt.getSeconds();
                    String curTime = hours + ":" + minutes;

                    // "hh:mm" is a zero-padded 12-hour time, so 14:05 shows as "02:05" with "PM"
                    // in the separate view. The date line shows the weekday abbreviation, day,
                    // month abbreviation and year.
                    DateFormat df = new SimpleDateFormat("hh:mm");
                    String formattedDate = df
                            .format(Calendar.getInstance().getTime());
                    DateFormat df2 = new SimpleDateFormat("a");
                    String formattedDate2 = df2
                            .format(Calendar.getInstance().getTime());
                    txtTime.setText(formattedDate);
                    txtTimeAm.setText(" " + formattedDate2);

                    DateFormat df1 = new SimpleDateFormat("EEE, d MMM, yyyy");
                    String formattedDate1 = df1
                            .format(Calendar.getInstance().getTime());
                    txtDate.setText(formattedDate1);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the dialog immediately and ignores BadTokenException, which is thrown when the
     * activity window is no longer valid. It is made non-cancelable so back cannot dismiss it
     * during a save.
     */
    public ProgressDialog createSaveDailog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // Set after show, because ProgressDialog builds its default content on first show and this
        // call then replaces it.
        dialog.setContentView(R.layout.save_progressdialog);
        dialog.setMessage("Saving Theme...");
        return dialog;
    }

    public class SaveTheme extends AsyncTask<Void, Void, Void> {
        ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is opened on the main thread before doInBackground begins.
            pDialog = createSaveDailog(ActivityChangeTheme.this);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Views may only be laid out and drawn on the main thread, where the clock changes
            // them, so the save runs there while this thread waits for it.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The task wraps this same method; on the main thread the Looper check fails, so
                // the real save runs there, while this worker blocks in get until it finishes.
                FutureTask<Void> save = new FutureTask<Void>(new Callable<Void>() {
                    @Override
                    public Void call() {
                        return doInBackground(params);
                    }
                });
                runOnUiThread(save);
                try {
                    return save.get();
                } catch (Exception e) {
                    // Any failure of the main-thread save reaches the worker as an
                    // ExecutionException and is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
            // Captures the background at screen width and a 1080x1920 ratio, for example 480x853,
            // and stores it as CHK_THEME with CHK_Back 1.
            int img_width = sharedPreferences.getInt("screenWidth", 480);
            int img_height = ((img_width * 1920) / 1080);
            Bitmap bmSave = loadBitmapFromView(rel_main_back, img_width, img_height);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("CHK_THEME", encodeToBase64(bmSave));
            editor.putInt("CHK_Back", 1);
            editor.commit();

            // For each category, a frame value of 0 stores ENB_MASK 2 and writes no mask photo;
            // otherwise a mask image is stored under MASK_PHOTO with ENB_MASK 1. A category that
            // matches no branch writes neither key.
            if (category.equalsIgnoreCase("all")) {
                if (all_frame[position] == 0) {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt("ENB_MASK", 2);
                    editor1.commit();
                } else if (all_frame[position] == 1) {
                    // Marker value 1 stores the fixed theme_1_2 drawable instead of capturing the
                    // slot.
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1_2);
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                } else if (all_frame[position] == 2) {
                    // Marker value 2 stores the fixed theme_1_6 drawable the same way.
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1_6);
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                } else {
                    // The slot is read from its drawing cache and copied into a new bitmap,
                    // because the cache bitmap belongs to the view and is rebuilt by it. onResume
                    // turns the cache off again.
                    relCap.setDrawingCacheEnabled(true);
                    Bitmap icon = relCap.getDrawingCache();
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                }
            } else if (category.equalsIgnoreCase("love")) {
                if (love_frame[position] == 0) {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt("ENB_MASK", 2);
                    editor1.commit();
                } else if (love_frame[position] == 1) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1_2);
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                } else if (love_frame[position] == 2) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1_6);
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                } else {
                    relCap.setDrawingCacheEnabled(true);
                    Bitmap icon = relCap.getDrawingCache();
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                }
            } else if (category.equalsIgnoreCase("abstract")) {
                if (abstract_frame[position] == 0) {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt("ENB_MASK", 2);
                    editor1.commit();
                } else {
                    relCap.setDrawingCacheEnabled(true);
                    Bitmap icon = relCap.getDrawingCache();
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                }
            } else if (category.equalsIgnoreCase("season")) {
                if (season_frame[position] == 0) {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt("ENB_MASK", 2);
                    editor1.commit();
                } else {
                    relCap.setDrawingCacheEnabled(true);
                    Bitmap icon = relCap.getDrawingCache();
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                }
            } else if (category.equalsIgnoreCase("holiday")) {
                if (holiday_frame[position] == 0) {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt("ENB_MASK", 2);
                    editor1.commit();
                } else {
                    relCap.setDrawingCacheEnabled(true);
                    Bitmap icon = relCap.getDrawingCache();
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                }
            } else if (category.equalsIgnoreCase("religion")) {
                // All religion entries are 0, so only this branch can run for religion.
                if (religion_frame[position] == 0) {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt("ENB_MASK", 2);
                    editor1.commit();
                }
            } else if (category.equalsIgnoreCase("sport")) {
                if (sport_frame[position] == 0) {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt("ENB_MASK", 2);
                    editor1.commit();
                } else {
                    relCap.setDrawingCacheEnabled(true);
                    Bitmap icon = relCap.getDrawingCache();
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                }
            } else if (category.equalsIgnoreCase("others")) {
                if (other_frame[position] == 0) {
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putInt("ENB_MASK", 2);
                    editor1.commit();
                } else {
                    relCap.setDrawingCacheEnabled(true);
                    Bitmap icon = relCap.getDrawingCache();
                    Bitmap cs = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Config.ARGB_8888);
                    Canvas comboImage = new Canvas(cs);
                    comboImage.drawBitmap(icon, 0f, 0f, null);
                    String srt1 = encodeTobase64(cs);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("MASK_PHOTO", srt1);
                    editor1.putInt("ENB_MASK", 1);
                    editor1.commit();
                }
            }

            // The whole inflated theme, including the clock text at save time, is stored as
            // DISP_IMAGE with DISP_MASK 1.
            inflated.setDrawingCacheEnabled(true);
            Bitmap disp_icon = inflated.getDrawingCache();
            Bitmap disp_cs = Bitmap.createBitmap(disp_icon.getWidth(), disp_icon.getHeight(), Config.ARGB_8888);
            Canvas comboImage = new Canvas(disp_cs);
            comboImage.drawBitmap(disp_icon, 0f, 0f, null);
            String srt1 = encodeTobase64(disp_cs);
            SharedPreferences.Editor editor2 = sharedPreferences.edit();
            editor2.putString("DISP_IMAGE", srt1);
            editor2.putInt("DISP_MASK", 1);
            editor2.commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // finish only schedules the activity's end, so the dialog can still be dismissed after
            // it.
            finish();
            pDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        // Ends the clock thread, which would otherwise run on and hold this activity.
        myThread.interrupt();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns off the slot's drawing cache, which a save may have left enabled.
        relCap.setDrawingCacheEnabled(false);
    }

    /**
     * Same capture as the three-argument version but sized to the view's own width and height,
     * measuring with WRAP_CONTENT when it has not been measured yet; the blur button uses it on
     * rel_main_back.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b;
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        } else {
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // After the default finish, reopens the theme list on the tab it came from. CLEAR_TOP
        // reuses an existing instance in the task, and the transition animation is suppressed.
        super.onBackPressed();
        Intent i = new Intent(ActivityChangeTheme.this, ActivitySetTheme.class);
        i.putExtra("select_tab", select_tab);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(0, 0);
        startActivity(i);
    }
}
