/*
 * Drives ActivityChangeTheme, the theme editor, as a user would: openDownloadedTheme seeds three
 * downloaded themes, taps one in the All tab and starts the editor from the intent that tap sends.
 * A photo pick follows the order the editor needs: a dialog item starts a gallery pick or a camera
 * capture, the test answers it, then crop runs CropImage on the editor's next request and returns
 * its result. save presses done and waits for the editor to finish. Tests then read the stored
 * preferences and open the lock screen or settings to see the saved theme. frame, background and
 * frameSlot belong to the current editor and are set again by each openDownloadedTheme.
 */
package mineren.lockscreen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import eu.janmuller.android.simplecropimage.CropImage;
import mineren.lockscreen.smart.database.DBHelper;

@RunWith(LockScreenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * The URI the gallery answers with; pickFromGallery registers a PNG under it so that the
     * editor's content resolver reads that image.
     */
    static final Uri GALLERY_PHOTO = Uri.parse("content://media/external/images/media/7");
    SharedPreferences prefs;
    ActivityController<ActivityChangeTheme> controller;
    ActivityChangeTheme editor;
    View frameSlot;
    ImageView frame, background;

    @Before
    public void prepare() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Three downloaded themes, the first two without a frame, whose backgrounds are half yellow, half blue; the All tab opens the one at position. */
    void openDownloadedTheme(int position) throws Exception {
        // A 270 × 480 bitmap, yellow from x 0 to 134 and blue from 135 on, so one sample left of
        // centre and one right of it tell whether the background is shown whole.
        Bitmap back = TestSupport.solid(Color.YELLOW, 270, 480);
        Canvas half = new Canvas(back);
        half.clipRect(135, 0, 270, 480);
        half.drawColor(Color.BLUE);
        for (int id = 1; id <= 3; id++) {
            ContentValues row = new ContentValues();
            row.put("theme_id", id);
            // Themes 1 and 2 are theme_noframe and theme 3 is theme_plain: position 2 of the All
            // list opens the framed theme and position 0 a theme without a frame.
            row.put("theme_layout", id < 3 ? "theme_noframe" : "theme_plain");
            row.put("category_id", 1);
            row.put("theme_back", TestSupport.png(back));
            row.put("download_flag", 1);
            new DBHelper(RuntimeEnvironment.getApplication()).insertRecord("rma_table_theme_detail", row);
        }
        // The settings screen is built, but its GetDataService start is never run, so the tab
        // lists only these three rows.
        Robolectric.buildActivity(ActivitySetting.class).setup();
        CatalogTest.list(CatalogTest.openTab(0), R.id.list_theme_all).getChildAt(position).performClick();
        // The tapped theme is already downloaded, so the editor's intent is queued by the time the
        // click returns.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ActivityChangeTheme.class, intent).setup();
        editor = controller.get();
        frameSlot = editor.findViewById(R.id.relCapImg);
        frame = (ImageView) editor.findViewById(R.id.imgViewNoImg);
        background = (ImageView) editor.findViewById(R.id.img_main_back);
        // At 0.1 of the width the sample falls in the yellow half, so the wait ends once the
        // stored background has been decoded and shown.
        TestSupport.waitFor(() -> pixel(background.getDrawable(), 0.1f) == Color.YELLOW);
    }

    /** The colour of the drawable at this fraction of its width, halfway down. */
    static int pixel(Drawable drawable, float x) {
        // A drawable that is not set yet yields 0, which equals Color.TRANSPARENT, so a wait for a
        // colour keeps waiting instead of failing.
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        // The drawable is drawn scaled to 100 × 100 and its bounds are then put back, so the view
        // showing it keeps drawing it at its own size.
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        // Columns run from 0 to 99: x 0.1 gives column 9 and x 0.5 gives column 49, both on row
        // 50.
        return bitmap.getPixel((int) (x * 99), 50);
    }

    /** Answers the crop screen's request by running the crop screen on it. */
    void crop() {
        // This must follow a pick: the crop request is the next activity the editor starts for a
        // result after it receives the photo.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), request.intent.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, request.intent).setup().get();
        // CropImage has to finish setup with RESULT_OK by itself; its result intent is then handed
        // back to the editor as if the crop screen had closed.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /** Picks "Gallery" in the editor's dialog, and the gallery answers with a photo of this colour. */
    void pickFromGallery(int color) {
        // Item 0 is Gallery and item 1 is Camera, as the camera step of the first test uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The photo is registered before the result is delivered, because the editor opens the URI
        // only once it gets the result.
        shadowOf(editor.getContentResolver()).registerInputStream(GALLERY_PHOTO,
                new ByteArrayInputStream(TestSupport.png(TestSupport.solid(color, 300, 200))));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(GALLERY_PHOTO));
        crop();
    }

    @Test
    public void galleryOrCameraPhotoGoesMaskedIntoTheFrame() throws Exception {
        openDownloadedTheme(2);
        // Position 2 is the framed theme, so the frame slot takes a photo.
        frameSlot.performClick();
        pickFromGallery(Color.RED);
        Bitmap masked = TestSupport.shown(frame);
        // The photo's centre keeps its colour while the corner at (0, 0) is cleared, which shows
        // that the frame's mask was applied rather than the plain photo set.
        assertTrue(TestSupport.near(Color.RED, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
        assertEquals(Color.TRANSPARENT, masked.getPixel(0, 0));
        assertTrue(frame.getBackground().getConstantState()
                == editor.getResources().getDrawable(R.drawable.theme_1_frame3).getConstantState());

        frameSlot.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written to the output URI named in the capture intent, and the result
        // carries no data intent, so the editor has to read the photo from that URI.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
            TestSupport.solid(Color.GREEN, 200, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop();
        masked = TestSupport.shown(frame);
        assertTrue(TestSupport.near(Color.GREEN, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
    }

    @Test
    public void galleryBackgroundIsStoredAndDefaultBringsThemeBack() throws Exception {
        openDownloadedTheme(2);
        editor.findViewById(R.id.img_theme_gallery).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lin_back_select).getVisibility());
        editor.findViewById(R.id.btn_theme_gallery).performClick();
        pickFromGallery(Color.MAGENTA);
        assertTrue(TestSupport.near(Color.MAGENTA, pixel(background.getDrawable(), 0.5f)));
        // CHK_Back 2 marks a gallery background; the default of 1 makes a missing key fail the
        // check.
        assertEquals(2, prefs.getInt("CHK_Back", 1));
        // The picked photo is also stored under BACK_PHOTO in Base64, in the form ActivityMain
        // decodes.
        assertTrue(TestSupport.near(Color.MAGENTA, ActivityMain.decodeBase64(prefs.getString("BACK_PHOTO", "")).getPixel(5, 5)));

        editor.findViewById(R.id.btn_theme_default).performClick();
        // Default brings back the theme's own yellow and blue background.
        TestSupport.waitFor(() -> pixel(background.getDrawable(), 0.1f) == Color.YELLOW);
    }

    @Test
    public void blurSliderShowsABlurOfTheBackgroundSnapshot() throws Exception {
        openDownloadedTheme(2);
        editor.findViewById(R.id.img_theme_blur).performClick();
        SeekBar slider = (SeekBar) editor.findViewById(R.id.seekPhotoBlur);
        assertEquals(View.VISIBLE, slider.getVisibility());
        slider.setProgress(20);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // happens at the end of a drag.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Under Robolectric, RenderScript computes no pixels, so this checks the blur's radius and
        // output bitmap, not how the result looks.
        assertEquals(20, editor.bit_blur);
        Bitmap blurred = TestSupport.shown(background);
        // The blur writes a new bitmap of bmap's size instead of changing bmap.
        assertNotSame(editor.bmap, blurred);
        assertEquals(editor.bmap.getWidth(), blurred.getWidth());
        assertEquals(editor.bmap.getHeight(), blurred.getHeight());
    }

    void save() throws Exception {
        editor.findViewById(R.id.img_theme_done).performClick();
        // The editor finishing is taken as the end of the save; tests read the stored preferences
        // only after it.
        TestSupport.waitFor(() -> editor.isFinishing());
    }

    @Test
    public void savedThemeShowsOnLockScreenAndSettingsPreview() throws Exception {
        openDownloadedTheme(2);
        frameSlot.performClick();
        pickFromGallery(Color.RED);
        List<Thread> drawnOn = new CopyOnWriteArrayList<>();
        // Recording the thread each time this view's background is drawn catches every snapshot
        // the save draws of it.
        editor.findViewById(R.id.rel_main_back).setBackground(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public void draw(Canvas canvas) {
                drawnOn.add(Thread.currentThread());
            }
        });
        save();
        // The snapshots are drawn on the main thread, where the clock changes the views.
        assertFalse(drawnOn.isEmpty());
        for (Thread thread : drawnOn) {
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
        // After a frame photo, the save stores the theme background (CHK_Back 1) and turns the
        // mask on; DISP_IMAGE keeps the saved preview for the settings check below.
        assertEquals(1, prefs.getInt("CHK_Back", 0));
        assertEquals(1, prefs.getInt("ENB_MASK", 0));
        assertEquals(1, prefs.getInt("DISP_MASK", 0));
        Bitmap shown = ActivityMain.decodeBase64(prefs.getString("DISP_IMAGE", ""));

        Robolectric.buildActivity(ActivityMain.class).setup();
        View overlay = TestSupport.lockOverlay();
        // The whole lock overlay is drawn: yellow at both left corners and blue at both right ones
        // means the two-colour background covers the overlay without losing either half.
        Bitmap screen = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(screen));
        int right = screen.getWidth() - 1, bottom = screen.getHeight() - 1;
        assertEquals(Color.YELLOW, screen.getPixel(0, 0));
        assertEquals(Color.YELLOW, screen.getPixel(0, bottom));
        assertEquals(Color.BLUE, screen.getPixel(right, 0));
        assertEquals(Color.BLUE, screen.getPixel(right, bottom));
        Bitmap mask = TestSupport.shown((ImageView) overlay.findViewById(R.id.img_mask));
        assertTrue(TestSupport.near(Color.RED, mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 2)));

        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        Bitmap preview = TestSupport.shown((ImageView) setting.findViewById(R.id.img_theme));
        // The settings preview must be the same image the save stored under DISP_IMAGE, compared
        // pixel for pixel.
        assertTrue(preview.sameAs(shown));
    }

    @Test
    public void everyCatalogThemeInEveryTabGoesFromTapToDone() throws Exception {
        // Runs the real catalog load, so every catalog theme is tapped, opened in the editor and
        // saved.
        CatalogTest.startApp();
        int[] lists = {R.id.list_theme_all, R.id.list_theme_love, R.id.list_theme_abstract, R.id.list_theme_season,
                R.id.list_theme_holiday, R.id.list_theme_religion, R.id.list_theme_sport, R.id.list_theme_others};
        for (int tab = 0; tab < lists.length; tab++) {
            RecyclerView list = CatalogTest.list(CatalogTest.openTab(tab), lists[tab]);
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                // position changes on each turn of the loop, so the lambdas capture this copy.
                int shown = position;
                // A list only holds cards for rows in view, so each position is scrolled to and
                // its holder awaited before the tap.
                list.scrollToPosition(shown);
                TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(shown) != null);
                // Clearing first makes nextStarted return this tap's launch, not one left over
                // from an earlier tap or tab.
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
                list.findViewHolderForAdapterPosition(shown).itemView.performClick();
                editor = Robolectric.buildActivity(ActivityChangeTheme.class, CatalogTest.nextStarted()).setup().get();
                View slot = editor.findViewById(R.id.relCapImg);
                // MASK_PHOTO is removed so that a stored mask below can only come from this save.
                prefs.edit().remove("MASK_PHOTO").commit();
                // Only framed themes show the photo slot; the others are saved without a photo.
                if (slot.getVisibility() == View.VISIBLE) {
                    slot.performClick();
                    pickFromGallery(Color.RED);
                    Bitmap photo = TestSupport.shown((ImageView) editor.findViewById(R.id.imgViewNoImg));
                    assertTrue(TestSupport.near(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
                }
                save();
                if (slot.getVisibility() == View.VISIBLE) {
                    Bitmap stored = ActivityMain.decodeBase64(prefs.getString("MASK_PHOTO", ""));
                    assertTrue(TestSupport.near(Color.RED, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2)));
                }
            }
        }
    }

    @Test
    public void themeWithoutFrameSavesNoMaskAndBackReturnsToItsTab() throws Exception {
        Set<Thread> earlier = TestSupport.clockThreads(ActivityChangeTheme.class);
        openDownloadedTheme(0);
        // Removing the threads seen before opening leaves the clock threads this editor started,
        // which must have ended once it is destroyed.
        Set<Thread> clock = TestSupport.clockThreads(ActivityChangeTheme.class);
        clock.removeAll(earlier);
        editor.onBackPressed();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivitySetTheme.class.getName(), back.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; position 0 was opened from the All tab,
        // tab 0.
        assertEquals(0, back.getIntExtra("select_tab", -1));
        controller.pause().stop().destroy();
        TestSupport.assertEnded(clock);

        openDownloadedTheme(0);
        save();
        // A theme without a frame saves the mask as off (2) and stores the theme image under
        // CHK_THEME.
        assertEquals(2, prefs.getInt("ENB_MASK", 0));
        assertTrue(prefs.getString("CHK_THEME", "").length() > 0);
    }
}
