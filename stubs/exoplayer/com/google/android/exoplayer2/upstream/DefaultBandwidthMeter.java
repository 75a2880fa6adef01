/* Stand-in for ExoPlayer 2.7 (not served): measures nothing. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
