/*
 * Small working replacement of the simple-crop-image library's crop screen, which is not served
 * here. It crops the image file at IMAGE_PATH to the centred largest region of the ASPECT_X :
 * ASPECT_Y ratio (the whole image when both are 0), writes the result back to that file and
 * returns RESULT_OK with IMAGE_PATH. It takes no input from the user.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            width = Math.min(width, image.getHeight() * aspectX / aspectY);
            height = Math.min(height, width * aspectY / aspectX);
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height);
        try {
            FileOutputStream out = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
