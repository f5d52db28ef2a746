/*
 * Checks that the launcher entry resolves to ActivitySetting, and that its first screen shows the
 * title, switches, previews and buttons and starts GetDataService.
 */
package mineren.lockscreen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mineren.lockscreen.smart.datamodel.GetDataService;

/**
 * Starts the app as the launcher does and writes a PNG of its first screen to the path in the
 * system property "screenshot" (target/launcher.png by default).
 */
@RunWith(LockScreenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensSettingsScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first match is taken; the package filter limits the query to this app's
        // launcher entries.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(ActivitySetting.class.getName(), launcher.activityInfo.name);

        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class, launch).setup().get();
        assertEquals("Smart Lock Screen", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        for (int id : new int[]{R.id.swt_enable_lock, R.id.swt_enable_pass, R.id.img_theme, R.id.img_passcode}) {
            View view = activity.findViewById(id);
            // Being shown, wider than zero and holding a drawable means each image was laid out
            // and loaded, not just inflated.
            assertTrue(view.isShown() && view.getWidth() > 0 && ((ImageView) view).getDrawable() != null);
        }
        for (int id : new int[]{R.id.btn_set_password, R.id.btn_set_theme, R.id.btn_set_passcode}) {
            assertTrue(((Button) activity.findViewById(id)).isShown());
        }
        assertEquals(GetDataService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        View root = activity.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its laid-out size, so the PNG shows the whole
        // window as setup left it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        File png = new File(System.getProperty("screenshot", "target/launcher.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
