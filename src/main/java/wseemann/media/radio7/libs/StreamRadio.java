package wseemann.media.radio7.libs;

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

public class StreamRadio extends Service implements MediaPlayer.OnErrorListener {
    private static final String TAG = "Information progress";


    private SimpleExoPlayer player;
    private final IBinder mBinder = new MyBinder();
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
    private BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private MediaPlayer mediaPlayer;

    private MediaSource mediaSource;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Each start command builds and assigns a new player. The track selection and the data
        // source share one meter.
        bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // The cast lets the same meter watch data transfers, which gives the adaptive track
        // selection its bandwidth estimate.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);
        extractorsFactory = new DefaultExtractorsFactory();
        mediaSource = new ExtractorMediaSource(Uri.parse("http://" + Constants.ip + ":" + Constants.puerto),dataSourceFactory, extractorsFactory, null, null);

        // Releasing the previous player keeps repeated start commands from leaving two players on
        // the stream.
        if (player != null) player.release();
        player = ExoPlayerFactory.newSimpleInstance(StreamRadio.this, trackSelector);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        Log.d(TAG, "Nearly finished");
        // Lets go of the wake lock that MyWakefulReceiver took for this start.
        if (intent != null) MyWakefulReceiver.completeWakefulIntent(intent);

        // START_STICKY has the system restart the service after it is killed, possibly with a null
        // intent, which the check above allows for.
        return START_STICKY;
    }

    public MediaPlayer GetInstance() {
        return mediaPlayer;
    }

    /**
     * Toggles playback and returns true only when it switched to playing; e.g. while playing it
     * pauses and returns false.
     */
    public boolean play() {
        boolean retorno = false;
        if (player != null) {
            if (player.getPlayWhenReady()) player.setPlayWhenReady(false);
            else {
                player.setPlayWhenReady(true);
                retorno = true;
            }
        }
        return retorno;
    }

    /**
     * Unlike play, start and pause never toggle: calling either twice leaves the same state.
     */
    public void start(){
        if (player != null) {
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
        }
    }

    public void pause(){
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Reports the requested state, so it is already true while the stream is still buffering.
     */
    public boolean isPlaying(){
        if (player != null) {
            return player.getPlayWhenReady();
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service is destroyed");
        // Stops only if playback was requested, and releases the player either way.
        if (player != null)
            if (player.getPlayWhenReady())
                player.stop();
        if (player != null) player.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, whose getService returns this instance.
        return mBinder;
    }

    public class MyBinder extends Binder {
        public StreamRadio getService() {
            return StreamRadio.this;
        }
    }
}
