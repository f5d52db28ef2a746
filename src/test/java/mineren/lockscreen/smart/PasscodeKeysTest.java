/*
 * Checks the photo passcode keypad from end to end. The settings screen opens the keys screen, and
 * there a shape is chosen and keys 3 and 7 each get a solid-colour photo through a faked picker
 * result. The test then checks what the keys screen shows, what it stores in the default
 * preferences, the settings preview after a resume, and the keypad on the lock overlay that
 * ActivityMain adds through the WindowManager.
 */
package mineren.lockscreen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

@RunWith(LockScreenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasscodeKeysTest {

    /**
     * Clicks the key, expects a pick intent, then answers it with a 120 by 90 PNG of one colour.
     * The colour goes into the content URI so that every photo has its own URI.
     */
    void pickPhoto(ActivitySingleTouchImageView keys, int key, int color) {
        keys.findViewById(key).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(keys).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/" + color);
        // The bytes must be registered before the result is delivered, because the activity reads
        // the URI while it handles the result.
        shadowOf(keys.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(TestSupport.png(TestSupport.solid(color, 120, 90))));
        shadowOf(keys).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    @Test
    public void shapeAndDigitPhotosShowInSettingsPreviewAndOnLockKeypad() throws Exception {
        ActivityController<ActivitySetting> settings = Robolectric.buildActivity(ActivitySetting.class).setup();
        settings.get().findViewById(R.id.btn_set_passcode).performClick();
        Intent open = shadowOf(settings.get()).getNextStartedActivity();
        ActivitySingleTouchImageView keys = Robolectric.buildActivity(ActivitySingleTouchImageView.class, open).setup().get();

        ((LinearLayout) keys.findViewById(R.id.lin_shapes)).getChildAt(4).performClick();
        pickPhoto(keys, R.id.txt3, Color.RED);
        pickPhoto(keys, R.id.txt7, Color.BLUE);
        Bitmap key3 = TestSupport.shown((ImageView) keys.findViewById(R.id.num3));
        assertEquals(Color.RED, key3.getPixel(key3.getWidth() / 2, key3.getHeight() / 2));
        // The red centre and the transparent corner show that the photo is cut to the shape rather
        // than filling the whole key.
        assertEquals(Color.TRANSPARENT, key3.getPixel(0, 0));
        keys.findViewById(R.id.btn_passcode_done).performClick();
        assertTrue(keys.isFinishing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(keys);
        assertEquals(5, prefs.getInt("PASS_SHAPE", 0));
        assertNotNull(prefs.getString("PASS_KEY3", null));
        assertNull(prefs.getString("PASS_KEY1", null));
        assertEquals(1, prefs.getInt("PASSCODE_MASK", 0));
        // The preview is checked only after a pause and resume, so this relies on ActivitySetting
        // reloading the stored image when it resumes.
        settings.pause().resume();
        Bitmap preview = TestSupport.shown((ImageView) settings.get().findViewById(R.id.img_passcode));
        assertTrue(preview.sameAs(ActivityMain.decodeBase64(prefs.getString("PASSCODE_IMAGE", ""))));

        // The flag is written with commit so that it is already on disk when ActivityMain is built
        // on the next line.
        prefs.edit().putInt("CHK_ENABLE_PWD", 1).commit();
        Robolectric.buildActivity(ActivityMain.class).setup();
        View lock = TestSupport.lockOverlay();
        Bitmap key7 = TestSupport.shown((ImageView) lock.findViewById(R.id.num7));
        assertEquals(Color.BLUE, key7.getPixel(key7.getWidth() / 2, key7.getHeight() / 2));
        // The two drawables are loaded from the same resource, so they share one ConstantState,
        // and comparing by identity checks which resource the key uses.
        assertTrue(lock.findViewById(R.id.num7).getBackground().getConstantState()
                == keys.getResources().getDrawable(R.drawable.frame5).getConstantState());
        // Key 1 got no photo, so it shows no image, yet its background still follows the chosen
        // shape.
        assertNull(((ImageView) lock.findViewById(R.id.num1)).getDrawable());
        assertTrue(lock.findViewById(R.id.txt1).getBackground().getConstantState()
                == keys.getResources().getDrawable(R.drawable.btn_frame5).getConstantState());
    }
}
