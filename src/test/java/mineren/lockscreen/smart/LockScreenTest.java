/*
 * Tests ActivityMain, the lock screen, which shows its content in an overlay that
 * TestSupport.lockOverlay finds and that is removed on unlock. Each test first writes the
 * preferences the lock screen reads; lock then starts it and waits for the clock text, and overlay
 * looks up views inside it. Unlocking happens through touch: fling sends a horizontal swipe, and
 * when a passcode is enabled, type presses keypad digits. assertUnlocked then expects the activity
 * to be finishing, the overlay gone and MyService started. setPasscode goes through the settings
 * dialog, so the code is stored the way the app stores it.
 */
package mineren.lockscreen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;


@RunWith(LockScreenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    Context app;
    SharedPreferences prefs;

    @Before
    public void prepare() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    static String base64(int color) {
        // A 40 × 40 single-colour PNG in Base64, the form in which the app keeps images in
        // preferences; pixel (20, 20) lies near its centre.
        return Base64.encodeToString(TestSupport.png(TestSupport.solid(color, 40, 40)), Base64.DEFAULT);
    }

    View wrapper;
    ActivityController<ActivityMain> controller;

    /** Starts the lock screen and waits for its clock; wrapper is then its overlay. */
    ActivityMain lock() throws Exception {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        wrapper = TestSupport.lockOverlay();
        // The clock fills the time text, so a non-empty text means the overlay is built and has
        // been updated at least once.
        TestSupport.waitFor(() -> ((TextView) overlay(R.id.txtScTime)).length() > 0);
        return activity;
    }

    View overlay(int id) {
        return wrapper.findViewById(id);
    }

    void assertUnlocked(ActivityMain activity) {
        assertTrue(activity.isFinishing());
        assertNull(TestSupport.lockOverlay());
        // MyService is expected as the next started service, so any earlier service start has to
        // be taken off the queue first, as setPasscode does.
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceShowsLockScreenWhenScreenGoesOff() {
        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to the service's receiver before the
        // launch is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        // The activity is started from a service, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void overlayShowsClockDateThemeAndMask() throws Exception {
        prefs.edit().putString("CHK_THEME", base64(Color.RED)).putString("MASK_PHOTO", base64(Color.GREEN)).commit();
        lock();
        // The clock shows two-digit hours and minutes with an AM/PM marker led by a space, and the
        // date as a three-letter day, a day of month of one or two digits, a three-letter month
        // and a four-digit year.
        assertTrue(((TextView) overlay(R.id.txtScTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) overlay(R.id.txtScTimeAm)).getText().toString().matches(" (AM|PM|am|pm)"));
        assertTrue(((TextView) overlay(R.id.txtScDate)).getText().toString().matches("\\w{3}, \\d{1,2} \\w{3}, \\d{4}"));
        assertEquals(Color.RED, TestSupport.shown((ImageView) overlay(R.id.img_main_bg)).getPixel(20, 20));
        assertEquals(Color.GREEN, TestSupport.shown((ImageView) overlay(R.id.img_mask)).getPixel(20, 20));
        // Without CHK_ENABLE_PWD the passcode panel stays hidden.
        assertEquals(View.GONE, overlay(R.id.linPwdMain).getVisibility());
    }

    @Test
    public void storedSettingsPickGalleryBackgroundNoMaskAnd24HourClock() throws Exception {
        prefs.edit().putInt("CHK_Back", 2).putString("BACK_PHOTO", base64(Color.BLUE)).putInt("ENB_MASK", 2)
                .putString("MASK_PHOTO", base64(Color.GREEN)).putInt("SET_TIME_FORMATE", 1).commit();
        lock();
        Drawable background = overlay(R.id.img_main_bg).getBackground();
        // CHK_Back 2 puts BACK_PHOTO on the background of img_main_bg, not in its image.
        assertEquals(Color.BLUE, ((android.graphics.drawable.BitmapDrawable) background).getBitmap().getPixel(5, 5));
        // ENB_MASK 2 hides the mask even though a mask photo is stored.
        assertEquals(View.GONE, overlay(R.id.img_mask).getVisibility());
        // With SET_TIME_FORMATE 1 the hour may have one digit, and the marker becomes a space
        // followed by digits instead of AM/PM.
        assertTrue(((TextView) overlay(R.id.txtScTime)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertTrue(((TextView) overlay(R.id.txtScTimeAm)).getText().toString().matches(" \\d{1,2}"));
    }

    void fling(View view, float fromX, float toX) {
        // Down, a move halfway and up, 20 ms apart at y 200, form one swipe; 250 to 50 goes left
        // and 50 to 250 goes right.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void rightFlingUnlocksWithoutPasscode() throws Exception {
        Set<Thread> earlier = TestSupport.clockThreads(ActivityMain.class);
        ActivityMain activity = lock();
        Set<Thread> clock = TestSupport.clockThreads(ActivityMain.class);
        clock.removeAll(earlier);
        fling(overlay(R.id.relativeLayout), 250, 50);
        // A left fling must not unlock.
        assertFalse(activity.isFinishing());
        fling(overlay(R.id.relativeLayout), 50, 250);
        assertUnlocked(activity);
        controller.pause().stop().destroy();
        TestSupport.assertEnded(clock);
    }

    void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns each character into an index, so '7' presses txt7; only the
            // characters 0 to 9 may be passed.
            overlay(new int[]{R.id.txt0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7,
                    R.id.txt8, R.id.txt9}[digit - '0']).performClick();
        }
    }

    boolean filled(int dot) {
        // Drawables from one resource share a ConstantState, so identity with password_dot1 means
        // the dot shows as filled.
        return overlay(dot).getBackground().getConstantState()
                == app.getResources().getDrawable(R.drawable.password_dot1).getConstantState();
    }

    /** Sets the passcode as a user does, in the settings' password dialog. */
    static void setPasscode(String typed) {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // Taking the GetDataService start off the queue leaves MyService as the next started
        // service for assertUnlocked.
        shadowOf(setting).getNextStartedService(); // GetDataService
        setting.findViewById(R.id.btn_set_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd_password)).setText(typed);
        ((EditText) dialog.findViewById(R.id.pwd_re_password)).setText(typed);
        dialog.findViewById(R.id.btn_set_password_dial).performClick();
    }

    @Test
    public void passcodeKeypadUnlocksOnStoredCodeAndClearsOnWrongCodeOrErase() throws Exception {
        prefs.edit().putInt("CHK_ENABLE_PWD", 1).commit();
        // A fifth digit, which the keypad could never enter, is not taken.
        setPasscode("25801");
        ActivityMain activity = lock();
        assertFalse(overlay(R.id.linPwdMain).isShown());
        // The panel stays hidden until a right fling, which with a passcode enabled shows the
        // panel instead of unlocking.
        fling(overlay(R.id.relativeLayout), 50, 250);
        assertFalse(activity.isFinishing());
        assertTrue(overlay(R.id.linPwdMain).isShown());

        type("1234");
        assertFalse(activity.isFinishing());
        // 1234 is wrong: after the fourth digit the entry is cleared and no dot stays filled.
        assertFalse(filled(R.id.dot1) || filled(R.id.dot4));
        type("25");
        assertTrue(filled(R.id.dot1) && filled(R.id.dot2) && !filled(R.id.dot3));
        overlay(R.id.numErase).performClick();
        // One press of erase empties both entered digits, not just the last one.
        assertFalse(filled(R.id.dot1) || filled(R.id.dot2));
        // The first four digits of the code set above unlock the screen.
        type("2580");
        assertUnlocked(activity);
    }

    @Test
    public void keypadKeysTakeShapeFrameAndDigitPhotos() throws Exception {
        // PASS_SHAPE 3 selects the frame3 drawables, and PASS_KEY5 gives key 5 a photo.
        prefs.edit().putInt("CHK_ENABLE_PWD", 1).putInt("PASS_SHAPE", 3).putString("PASS_KEY5", base64(Color.RED)).commit();
        lock();
        Drawable.ConstantState frame = app.getResources().getDrawable(R.drawable.btn_frame3).getConstantState();
        assertTrue(overlay(R.id.txt1).getBackground().getConstantState() == frame);
        assertTrue(overlay(R.id.txt5).getBackground().getConstantState() == frame);
        android.graphics.Bitmap key = TestSupport.shown((ImageView) overlay(R.id.num5));
        // The photo's centre is red and its corner transparent, so key 5's photo is cut to the
        // frame's shape.
        assertEquals(Color.RED, key.getPixel(key.getWidth() / 2, key.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, key.getPixel(0, 0));
        assertTrue(overlay(R.id.num5).getBackground().getConstantState()
                == app.getResources().getDrawable(R.drawable.frame3).getConstantState());
        // A key with no stored photo shows no image.
        assertNull(((ImageView) overlay(R.id.num4)).getDrawable());
    }
}
