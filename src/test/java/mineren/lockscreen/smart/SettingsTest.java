/*
 * Exercises the settings screen against the default preferences. Each test builds a new
 * ActivitySetting and taps its rows and switches. It checks the stored flags, the services that
 * are started and stopped, and the passcode and password dialogs, including the toast text for
 * each wrong entry.
 */
package mineren.lockscreen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(LockScreenTestRunner.class)
public class SettingsTest {
    ActivitySetting activity;
    SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The activity starts a service during setup, and it is taken off the queue here so that
        // the next started service a test reads is the one its own click started.
        shadowOf(activity).getNextStartedService(); // GetDataService
    }

    @Test
    public void lockSwitchStoresStateAndStartsAndStopsTheService() {
        activity.findViewById(R.id.lin_enable_lock).performClick();
        assertEquals(1, prefs.getInt("CHK_ENABLE", 0));
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // The row and the switch both toggle the same setting, so clicking the switch after the
        // row turns the lock off again.
        activity.findViewById(R.id.swt_enable_lock).performClick();
        assertEquals(0, prefs.getInt("CHK_ENABLE", 1));
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void passcodeSwitchWorksOnlyWhileLockIsOnAndOpensDialogOnce() {
        activity.findViewById(R.id.swt_enable_pass).performClick();
        // With the lock off, the passcode switch leaves the flag at 0 and shows a dialog instead.
        assertEquals(0, prefs.getInt("CHK_ENABLE_PWD", 0));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();

        activity.findViewById(R.id.lin_enable_lock).performClick();
        activity.findViewById(R.id.lin_enable_password).performClick();
        assertEquals(1, prefs.getInt("CHK_ENABLE_PWD", 0));
        // With the lock on, enabling the password opens no new dialog, so the latest dialog is
        // still the first one.
        assertTrue(ShadowDialog.getLatestDialog() == first);
        activity.findViewById(R.id.swt_enable_pass).performClick();
        assertEquals(0, prefs.getInt("CHK_ENABLE_PWD", 1));
    }

    @Test
    public void passwordDialogChecksEntriesAndStoresAMatch() {
        activity.findViewById(R.id.btn_set_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.pwd_password);
        EditText confirm = (EditText) dialog.findViewById(R.id.pwd_re_password);
        // Each row holds the password, the confirmation and the toast text the dialog must show
        // for that pair.
        String[][] wrong = {{"", "1234", "Please Enter Password"}, {"1234", "", "Please Enter Confirm Password"},
                {"1234", "4321", "Password does not match."}};
        for (String[] entry : wrong) {
            password.setText(entry[0]);
            confirm.setText(entry[1]);
            dialog.findViewById(R.id.btn_set_password_dial).performClick();
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
            // After every rejected pair nothing is stored and the dialog stays open for another
            // try.
            assertNull(prefs.getString("SET_PASSWORD", null));
            assertTrue(dialog.isShowing());
        }
        password.setText("2580");
        confirm.setText("2580");
        dialog.findViewById(R.id.btn_set_password_dial).performClick();
        // Only a hash of the code is stored, never the code itself.
        assertFalse(prefs.getString("SET_PASSWORD", "2580").contains("2580"));
        // A matching pair both stores the hash and closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
