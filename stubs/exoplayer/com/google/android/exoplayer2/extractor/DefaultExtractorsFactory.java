/* Stand-in for ExoPlayer 2.7 (not served): the stand-in reads no container format. */
package com.google.android.exoplayer2.extractor;

/**
 * Builds no extractors, unlike ExoPlayer's factory.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
