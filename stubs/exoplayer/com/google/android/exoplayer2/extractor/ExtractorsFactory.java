/* Stand-in for ExoPlayer 2.7 (not served). */
package com.google.android.exoplayer2.extractor;

/**
 * Declares no createExtractors, unlike ExoPlayer's interface.
 */
public interface ExtractorsFactory {
}
