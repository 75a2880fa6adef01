package wseemann.media.radio7.libs;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class MyWakefulReceiver extends WakefulBroadcastReceiver {

    private PowerManager.WakeLock screenWakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (screenWakeLock == null) {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. It is acquired
            // for each delivery, and released once the service is started.
            screenWakeLock = manager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "ScreenLock tag from AlarmListener");
            screenWakeLock.acquire();
        }

        // Start the service, keeping the device awake while it is launching.
        Intent startServiceIntent = new Intent(context, StreamRadio.class);
        // Holds its own wake lock until completeWakefulIntent is called with this intent.
        startWakefulService(context, startServiceIntent);
        screenWakeLock.release();
        screenWakeLock = null;
    }

}
