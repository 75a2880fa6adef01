/* Stand-in for ExoPlayer 2.7 (not served): the stand-in plays the one track it reads. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    /**
     * The factory is ignored, unlike ExoPlayer's, which builds selections with it.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
