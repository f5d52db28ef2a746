package mineren.lockscreen.smart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** Test images, and waiting for work that the app hands to other threads. */
final class TestSupport {

    static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The lock screen's overlay, among the views added through the WindowManager. */
    static View lockOverlay() {
        Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.img_main_bg) != null) {
                return view;
            }
        }
        return null;
    }

    /** Whether two colours are the same but for JPEG's small shifts. */
    static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the main looper, with Robolectric's clock moving on for delayed messages, until the
     * condition holds; fails after 20 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The live threads that run this activity class's clock (its CountDownRunner). */
    static Set<Thread> clockThreads(Class<?> activity) {
        Set<Thread> clocks = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(activity.getName() + "$CountDownRunner")) {
                    clocks.add(thread.getKey());
                }
            }
        }
        return clocks;
    }

    /** Fails unless there are clock threads and each of them ends within 5 s. */
    static void assertEnded(Set<Thread> clocks) throws InterruptedException {
        assertFalse(clocks.isEmpty());
        for (Thread clock : clocks) {
            clock.join(5000);
            assertFalse(clock.isAlive());
        }
    }

    private TestSupport() {
    }
}
