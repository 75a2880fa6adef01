/* Stand-in for ExoPlayer 2.7 (not served). */
package com.google.android.exoplayer2.upstream;

/**
 * Declares none of ExoPlayer's transfer callbacks.
 */
public interface TransferListener<S> {
}
