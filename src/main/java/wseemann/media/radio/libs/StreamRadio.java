package wseemann.media.radio.libs;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

public class StreamRadio extends Service implements MediaPlayer.OnErrorListener{
    private final IBinder mBinder = new MyBinder();
    private MediaPlayer mediaPlayer;
    private static final String TAG = "Information progress";
    private SimpleExoPlayer player;
    private BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
    private MediaSource mediaSource;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The track selection and the data source share one meter.
        bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        // The meter also serves as the transfer listener, so it measures the bytes the data source
        // reads.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();
        // The address is read from Constants on every start command, so ip and puerto must be set
        // before the service is started.
        mediaSource = new ExtractorMediaSource(Uri.parse("http://"+Constants.ip+":"+Constants.puerto),
                dataSourceFactory, extractorsFactory, null, null);

        // Every start command builds a new player, so the one before is released first.
        if(player != null){
            player.release();
        }
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

        // prepare begins buffering, and because playWhenReady is true, playback begins once enough
        // data is loaded.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        Log.d(TAG, "Nearly finished");
         // Lets go of the wake lock that MyWakefulReceiver took for this start.
         if(intent != null){
             MyWakefulReceiver.completeWakefulIntent(intent);
         }
         // START_STICKY lets the system recreate the service after it is killed. The intent is
         // then null.
         return Service.START_STICKY;

    }
    public MediaPlayer GetInstance(){
        return mediaPlayer;
    }

    /**
     * Toggles playback and returns true only when it has just turned playback on. False covers
     * both pausing and having no player.
     */
    public boolean play(){
        boolean retorno = false;
        if(player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
                retorno = true;
            }
        }
        return retorno;
    }
    /**
     * Does nothing if the player is already set to play or no player exists.
     */
    public void start(){
        if(player != null && !player.getPlayWhenReady()){
            player.setPlayWhenReady(true);
        }
    }
    public void pause(){
        if(player != null && player.getPlayWhenReady()){
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Reports the request to play, not whether audio is sounding, so it is also true while
     * buffering.
     */
    public boolean isPlaying(){
        return player != null ? player.getPlayWhenReady() : false;
    }

    /**
     * Returning false tells MediaPlayer the error was not handled.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Stops the player if it is set to play, and releases it.
     */
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Service is destroyed");
        if(player != null && player.getPlayWhenReady()){
            player.stop();
        }
        if(player != null){
            player.release();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Local binder: clients in the same process cast the IBinder from onBind to MyBinder and call
     * getService to reach this instance.
     */
    public class MyBinder extends Binder {
        public StreamRadio getService() {
            return StreamRadio.this;
        }
    }
}
