/* Stand-in for ExoPlayer 2.7 (not served): makes HTTP data sources that send the user agent. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent,
            TransferListener<? super DataSource> listener) {
        // Context and listener are ignored, whereas ExoPlayer's factory reports transfers to the
        // listener and also reads file, asset and content URIs.
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream in;

            @Override
            public void open(Uri uri) throws IOException {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                in = connection.getInputStream();
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return in.read(buffer, offset, readLength);
            }

            @Override
            public void close() throws IOException {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
