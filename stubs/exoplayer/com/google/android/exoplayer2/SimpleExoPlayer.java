/* Stand-in for ExoPlayer 2.7 (not served): keeps the play-when-ready state; prepare opens the
 * media source and reads the stream while set to play, dropping the bytes (no audio device here);
 * stop and release end the reading. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public class SimpleExoPlayer {

    private volatile boolean playWhenReady;
    private volatile DataSource dataSource;

    public void prepare(final MediaSource mediaSource) {
        stop();
        Thread loader = new Thread("SimpleExoPlayer") {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    DataSource source = mediaSource.open();
                    dataSource = source;
                    while (dataSource == source) {
                        if (!playWhenReady) {
                            Thread.sleep(50);
                        } else if (source.read(buffer, 0, buffer.length) == -1) {
                            break;
                        }
                    }
                    source.close();
                } catch (IOException | InterruptedException e) {
                    // the stream ended or was closed by stop()
                }
            }
        };
        loader.setDaemon(true);
        loader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Only stops reading, and prepare works again after it; ExoPlayer's release frees the player,
     * which must not be used afterwards.
     */
    public void release() {
        stop();
    }

    public void stop() {
        DataSource source = dataSource;
        dataSource = null;
        if (source != null) {
            try {
                source.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
