package wseemann.media.radio.libs;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class MyWakefulReceiver extends WakefulBroadcastReceiver {
    private PowerManager.WakeLock screenWakeLock;
    @Override
    public void onReceive(Context context, Intent intent) {

        // Acquired for each delivery, and released below once the service is started. It turns the
        // screen on in a dimmed state.
        if(this.screenWakeLock == null){
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            this.screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenLock tag from AlarmListener");
            this.screenWakeLock.acquire();
        }

        Intent service = new Intent(context, StreamRadio.class);

        // Starts StreamRadio while holding the wakeful receiver's own wake lock.
        startWakefulService(context, service);
        screenWakeLock.release();
        screenWakeLock = null;
    }
}
