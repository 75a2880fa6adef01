/* Stand-in for ExoPlayer 2.7 (not served). */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * ExoPlayer's MediaSource has no open(); it prepares and creates periods.
 */
public interface MediaSource {

    /** Opens the media for the player to read. */
    DataSource open() throws IOException;
}
