/* Stand-in for ExoPlayer 2.7 (not served). */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /**
     * ExoPlayer's Factory declares createTrackSelection; this one declares nothing.
     */
    interface Factory {
    }
}
