/*
 * Keeps a receiver for the screen-off broadcast while the service lives. On each screen-off it
 * starts ActivityMain, and the receiver is registered in onCreate and unregistered in onDestroy.
 */
package mineren.lockscreen.smart;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock is on: when the screen goes off, it shows the lock screen (ActivityMain).
 */
public class MyService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lockIntent = new Intent(context, ActivityMain.class);
            // NEW_TASK is required to start an activity from a context that is not an activity.
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockIntent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // SCREEN_OFF is delivered only to receivers registered in code, so the service has to stay
        // alive for the lock to appear.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This undoes the registration made in onCreate.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
