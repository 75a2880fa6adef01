/*
 * Shows the radio player screen for the profile passed in the launching intent. It hides social
 * buttons whose links are empty and wires each remaining button to an intent built by SocialMedia.
 * It binds to the StreamRadio service so the play/pause button can drive playback, while the off
 * button stops that service and closes the screen. Two timers run while the activity lives: one
 * asks Mensaje for fresh ticker texts every minute, which come back through SetMensajes, and one
 * cycles the stored texts into the marquee every five seconds on the UI thread. streamService is
 * set only by the connection callbacks, so it is null until the first connection arrives.
 */
package wseemann.media.radio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import wseemann.media.radio.Models.Cliente;
import wseemann.media.radio.Models.Mensaje;
import wseemann.media.radio.interfaces.GetMensajes;
import wseemann.media.radio.libs.BaseAudioRecord;
import wseemann.media.radio.libs.Constants;
import wseemann.media.radio.libs.SocialMedia;
import wseemann.media.radio.libs.StreamRadio;

public class MainActivity extends Activity implements GetMensajes, ServiceConnection {

    RelativeLayout background;
    public StreamRadio streamService;
    ImageView play_pause_boton;
    ImageView off_button;
    Intent intent;
    Cliente cliente;
    private PowerManager.WakeLock wakeLock;
    private PowerManager.WakeLock cpuLock;
    private WifiManager.WifiLock wifiLock;
    /**
     * Stops the service through the intent built in onStart, then closes the screen; onStart
     * always runs before any click can reach this listener, so intent is set by then.
     */
    View.OnClickListener offListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            stopService(intent);
            finish();
        }
    };
    View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks that arrive before onServiceConnected are ignored instead of calling into a
            // null service.
            if (streamService == null) {
                return;
            }
            // The result of play() picks the icon: true shows the pause image and false shows the
            // play image, so the button mirrors what the service reports after the call.
            if (streamService.play()) {
                play_pause_boton.setImageResource(R.drawable.ic_av_pause_over_video_large_light);
            } else {
                play_pause_boton.setImageResource(R.drawable.ic_av_play_over_video_large_light);
            }

        }
    };
    /**
     * Replaced as a whole by SetMensajes and never appended to, so pos_msj can point past a newer,
     * shorter list; Changemensaje wraps it back to zero.
     */
    ArrayList<String> mensaje = new ArrayList<String>();
    int pos_msj=0;
    Timer timer_mensaje, timer_mensaje_change;
    private Animation animation_in;
    /**
     * Posted to the UI thread by the five-second timer, because Changemensaje touches views and
     * the timer runs on its own thread.
     */
    private Runnable Accion_mensaje = new Runnable() {
        @Override
        public void run() {
            Changemensaje();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Stored by SplashScreenActivity under the key "cliente"; every social link and the logo
        // flag below are read from it.
        cliente = (Cliente) getIntent().getSerializableExtra("cliente");

        TextView nombre_radio= findViewById(R.id.nombre_radio);
        nombre_radio.setText(Constants.nombre_radio);

        background = findViewById(R.id.backgroundGrid);

        off_button = findViewById(R.id.off_button);
        off_button.setOnClickListener(offListener);
        play_pause_boton = findViewById(R.id.play_pause_boton);
        play_pause_boton.setOnClickListener(playListener);

        final SocialMedia sm = new SocialMedia(cliente.facebook_link,cliente.instagram_link,cliente.twitter_link,cliente.youtube_link);

        ImageView img_facebook = findViewById(R.id.facebook);
        ImageView img_twitter = findViewById(R.id.twitter);
        ImageView img_youtube = findViewById(R.id.youtube);
        ImageView img_instagram = findViewById(R.id.instagram);

        // A null or empty link hides its button, so only networks the profile supplied can be
        // tapped.
        if(cliente.facebook_link == null || cliente.facebook_link.equals(""))img_facebook.setVisibility(View.GONE);
        if(cliente.twitter_link == null || cliente.twitter_link.equals(""))img_twitter.setVisibility(View.GONE);
        if(cliente.youtube_link == null || cliente.youtube_link.equals(""))img_youtube.setVisibility(View.GONE);
        if(cliente.instagram_link == null || cliente.instagram_link.equals(""))img_instagram.setVisibility(View.GONE);

        img_facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(sm.getOpenFacebookIntent(getApplicationContext()));
            }
        });
        img_twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(sm.getOpenTwitterIntent(getApplicationContext()));
            }
        });
        img_youtube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(sm.getOpenYouTubeIntent(getApplicationContext()));
            }
        });

        img_instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(sm.getOpenInstagramIntent(getApplicationContext()));
            }
        });

        ImageView img_escuchanosonline = findViewById(R.id.logo_escuchanosonline);

        // The logo is always requested from Constants.logo_eo and then hidden when the profile's
        // logo_eo is "0"; INVISIBLE keeps its space in the layout.
        Picasso.get().load(Constants.logo_eo).into(img_escuchanosonline);

        if("0".equals(cliente.logo_eo)){
            img_escuchanosonline.setVisibility(View.INVISIBLE);
        }

        // Both timers are created here, once per creation of the activity, and onDestroy cancels
        // them.
        startMensaje();

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        BaseAudioRecord audioRecord = new BaseAudioRecord(this);
        audioRecord.inicioAudio();

        // The battery-optimization exemption exists from API 23; the request screen opens only
        // while the package is not yet exempt, so it stops appearing once the user grants it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){

            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }

        }


    }

    @Override
    protected void onStart() {

        super.onStart();
        // The same intent is used for bindService here and for stopService in offListener;
        // BIND_AUTO_CREATE creates the service if it is not already running.
        intent = new Intent(this, StreamRadio.class);
        bindService(intent, this, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {

        super.onStop();
        unbindService(this);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Both timers always exist after onCreate, so cancelling them here stops further fetches
        // and marquee updates once the activity is gone.
        timer_mensaje.cancel();
        timer_mensaje_change.cancel();

    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        StreamRadio.MyBinder b = (StreamRadio.MyBinder) iBinder;
        streamService = b.getService();

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        streamService = null;
    }

    private void startMensaje() {

        timer_mensaje = new Timer();
        // The first fetch runs at once, then every 60,000 ms; Mensaje hands the results back
        // through SetMensajes.
        timer_mensaje.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Mensaje.Getmensajes(MainActivity.this);
            }
        }, 0, 1000 * 60);

        timer_mensaje_change = new Timer();
        timer_mensaje_change.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(Accion_mensaje);
            }
        }, 0, 5000);

    }
    private void Changemensaje() {

        TextView marquee = findViewById(R.id.msj);

        // An empty list leaves the marquee as it is. With three texts and pos_msj at 3, the index
        // wraps to 0, text 0 is shown, and pos_msj becomes 1.
        if(mensaje.size() > 0){

            if(pos_msj >= mensaje.size())pos_msj = 0;

            marquee.setText(mensaje.get(pos_msj));

            // The animation is reloaded on each tick so that every new text fades in.
            animation_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            marquee.startAnimation(animation_in);

            pos_msj++;
        }

    }
    @Override
    public void SetMensajes(ArrayList<String> mensaje) {
        this.mensaje = mensaje;
    }
}
