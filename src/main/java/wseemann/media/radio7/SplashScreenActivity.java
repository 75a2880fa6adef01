/*
 * Splash screen that gets playback ready before the player opens. It opens the database, asks for
 * permissions and starts the profile fetch. When the profile arrives, SetProfile sends a broadcast
 * to MyWakefulReceiver and binds StreamRadio. Meanwhile a 250 ms timer advances a progress bar and
 * status text. On the first tick where the bound service reports it is playing, it starts
 * MainActivity with the Cliente and finishes.
 */
package wseemann.media.radio7;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import wseemann.media.radio7.Models.Cliente;
import wseemann.media.radio7.interfaces.GetProfile;
import wseemann.media.radio7.libs.Database;
import wseemann.media.radio7.libs.MyWakefulReceiver;
import wseemann.media.radio7.libs.StreamRadio;

public class SplashScreenActivity extends Activity implements ServiceConnection, GetProfile {

    private Intent intent;

    /**
     * Grows by 3 per 250 ms tick, so it hits 30 exactly after 10 ticks (2.5 s) and 60 after 20
     * ticks (5 s).
     */
    private int progress = 0;
    private ProgressBar spinner;
    private TextView txt;
    /**
     * The only scheduler here; it is cancelled on handoff and in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Stays null until the bind made in SetProfile connects, which holds back the handoff check.
     */
    private StreamRadio streamService;

    private Cliente cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Constructed only for its side effects; the instance is not kept.
        new Database(this);
        checkPermission();

        spinner = findViewById(R.id.progressBar);
        txt = findViewById(R.id.Cargandotxt);

        spinner.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        spinner.setProgress(progress);

        cliente = new Cliente();
        // Asynchronous; the result comes back through SetProfile, which also triggers the binding.
        cliente.GetProfile(this);

        // This thread only schedules the timer. Ticks run on the timer thread, so text changes are
        // posted with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                timer.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        spinner.setProgress(progress);
                        // Exact equality works only because progress moves in steps of 3 from 0,
                        // which lands on 30 and 60.
                        if (progress == 30) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txt.setText("Sincronizando Redes Sociales");
                                }
                            });
                        }
                        if (progress == 60) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txt.setText("Conectando Medios");
                                }
                            });
                        }

                        // Move on to the player once the stream is actually playing
                        if (streamService != null && streamService.isPlaying()) {
                            spinner.setProgress(100);
                            Intent i = new Intent(getBaseContext(), MainActivity.class);
                            // Sends the Cliente filled by SetProfile, not the empty one made in
                            // onCreate, so MainActivity gets the links and logo flag.
                            i.putExtra("cliente", cliente);
                            startActivity(i);
                            finish();
                            // Cancelling stops later ticks, so the handoff happens only once.
                            timer.cancel();
                        }
                        // Progress has no cap and keeps rising past 100 until the service reports
                        // that it is playing.
                        progress = progress + 3;
                    }
                }, 0, 250);
            }
        }).start();
    }

    @Override
    public void SetProfile(Cliente cliente) {
        // A splash closed before the profile came starts and binds nothing.
        if (isDestroyed()) return;
        this.cliente = cliente;
        // The broadcast is an explicit intent to MyWakefulReceiver, sent before the service is
        // bound.
        sendBroadcast(new Intent(this, MyWakefulReceiver.class));

        intent = new Intent(this, StreamRadio.class);
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // SetProfile binds, so a splash closed before the profile came has nothing to unbind.
        if (intent != null) unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        StreamRadio.MyBinder b = (StreamRadio.MyBinder) iBinder;
        streamService = b.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        streamService = null;
    }

    /**
     * Permissions are asked for through Dexter, and the listener ignores the result, so startup
     * goes on whether or not they are granted.
     */
    private void checkPermission(){
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.INTERNET,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                ).withListener(new MultiplePermissionsListener() {
            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {}
            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {}
        }).check();
    }
}
