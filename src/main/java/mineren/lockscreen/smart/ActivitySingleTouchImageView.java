/*
 * Lets the user pick a key shape and a photo for each digit of the passcode keypad. It saves the
 * result to the default shared preferences. onCreate loads the stored shape and photos, adds one
 * tappable frame per shape, and starts a gallery pick for each digit key. showKeys redraws the
 * keypad from passShape and photos, and it runs after every change. The done button writes the
 * keys and also a snapshot of the drawn keypad.
 */
package mineren.lockscreen.smart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

/**
 * Passcode key images: the user picks one of the 25 key shapes and, for any digit, a photo from
 * the gallery. The keypad shows them masked and framed as the lock screen will; done stores
 * PASS_SHAPE, the PASS_KEYn that were set, and the keypad as shown as PASSCODE_IMAGE.
 */
public class ActivitySingleTouchImageView extends AppCompatActivity {
    // indexed by digit, as in ActivityMain: the key photos and the tappable keys
    int[] keyImageIds = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
    /**
     * Same order as keyImageIds: entry i is the key for digit i, and i is also the request code of
     * its photo pick.
     */
    int[] keyViewIds = {R.id.txt0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8, R.id.txt9};
    // a photo is kept at most this many pixels on its longer side
    static final int PHOTO_SIZE = 256;
    /**
     * passShape and photos hold the edits in memory; nothing reaches the preferences until done is
     * tapped.
     */
    SharedPreferences sharedPrefs;
    int passShape;
    /**
     * A null entry means that digit has no photo and keeps its plain frame.
     */
    Bitmap[] photos = new Bitmap[10];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_keys);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When no shape has been saved, shape 1 is used.
        passShape = sharedPrefs.getInt("PASS_SHAPE", 1);
        for (int i = 0; i < photos.length; i++) {
            // Photos saved by an earlier run are decoded back, so a save keeps them even if they
            // are not picked again.
            String key = sharedPrefs.getString("PASS_KEY" + i, null);
            if (key != null) {
                photos[i] = ActivityMain.decodeBase64(key);
            }
        }

        LinearLayout lin_shapes = (LinearLayout) findViewById(R.id.lin_shapes);
        // 48 dp in pixels. At density 2 this is 96 px per shape, with 12 px padding on each side.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        // The shapes are looked up by name as btn_frame1 to btn_frame25, so those 25 drawables
        // must exist.
        for (int shape = 1; shape <= 25; shape++) {
            // A final copy is needed so the listener keeps this loop's shape number.
            final int chosen = shape;
            ImageView img = new ImageView(this);
            img.setImageResource(drawable("btn_frame" + shape));
            img.setPadding(size / 8, size / 8, size / 8, size / 8);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passShape = chosen;
                    showKeys();
                }
            });
            lin_shapes.addView(img, new LinearLayout.LayoutParams(size, size));
        }

        for (int i = 0; i < keyViewIds.length; i++) {
            final int digit = i;
            findViewById(keyViewIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    // The digit is the request code, so onActivityResult knows which key the photo
                    // is for.
                    startActivityForResult(photoPickerIntent, digit);
                }
            });
        }

        findViewById(R.id.btn_passcode_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("PASS_SHAPE", passShape);
                // Only digits that have a photo are written; existing PASS_KEYn values for the
                // rest are left as they are.
                for (int i = 0; i < photos.length; i++) {
                    if (photos[i] != null) {
                        editor.putString("PASS_KEY" + i, ActivityChangeTheme.encodeToBase64(photos[i]));
                    }
                }
                // The snapshot is taken from the keypad as it is shown now, so it matches the last
                // showKeys.
                editor.putString("PASSCODE_IMAGE", ActivityChangeTheme.encodeToBase64(
                        ActivityChangeTheme.loadBitmapFromView(findViewById(R.id.lin_keypad))));
                editor.putInt("PASSCODE_MASK", 1);
                // commit writes synchronously, so the values are stored before the activity
                // closes.
                editor.commit();
                finish();
            }
        });
        showKeys();
    }

    private int drawable(String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    /**
     * Every key takes the frame of the chosen shape; a digit with a photo shows it clipped to the
     * shape's mask over the shape's frame, as ActivityMain.makeMaskImage does on the lock screen.
     */
    void showKeys() {
        // The mask's size decides the size of every key image drawn below.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), drawable("mask_" + passShape));
        for (int i = 0; i < keyImageIds.length; i++) {
            // Every key gets the new frame, including digits that have no photo.
            findViewById(keyViewIds[i]).setBackgroundResource(drawable("btn_frame" + passShape));
            ImageView img = (ImageView) findViewById(keyImageIds[i]);
            if (photos[i] == null) {
                continue;
            }
            // The photo is stretched to the mask's exact size, so its aspect ratio is not kept.
            Bitmap original = Bitmap.createScaledBitmap(photos[i], mask.getWidth(), mask.getHeight(), false);
            Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the photo already on the canvas only where the mask is opaque, scaled
            // by the mask's alpha, which cuts the photo to the shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mCanvas.drawBitmap(original, 0, 0, null);
            mCanvas.drawBitmap(mask, 0, 0, paint);
            img.setImageBitmap(result);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setBackgroundResource(drawable("frame" + passShape));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and request codes outside 0 to 9 are ignored.
        if (resultCode != RESULT_OK || requestCode >= photos.length) {
            return;
        }
        try {
            InputStream inputStream = getContentResolver().openInputStream(data.getData());
            Bitmap photo = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // The longer side is shrunk to PHOTO_SIZE and smaller photos are not enlarged. For
            // example, 1024×768 gives a scale of 256/1024 = 0.25 and a result of 256×192, while
            // 200×100 keeps a scale of 1.
            float scale = Math.min(1f, (float) PHOTO_SIZE / Math.max(photo.getWidth(), photo.getHeight()));
            photos[requestCode] = Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale),
                    Math.round(photo.getHeight() * scale), true);
            showKeys();
        } catch (Exception e) {
            Log.e("PasscodeKeys", "photo not read", e);
        }
    }
}
