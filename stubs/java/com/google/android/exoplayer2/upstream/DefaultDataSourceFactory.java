/* Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: HTTP GET with the user agent; any status but 200 is an IOException. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike ExoPlayer's factory, every URI is opened with HttpURLConnection, with no file, asset or
 * content schemes, and the context is ignored.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            return connection.getInputStream();
        };
    }
}
