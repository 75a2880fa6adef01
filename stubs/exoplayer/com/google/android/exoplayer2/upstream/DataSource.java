/* Stand-in for ExoPlayer 2.7 (not served): a source of bytes at a URI. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Takes a Uri, not ExoPlayer's DataSpec, and returns nothing.
     */
    void open(Uri uri) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
