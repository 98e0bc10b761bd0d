/* Stand-in for ExoPlayer 2.9's ExtractorMediaSource: a progressive file; its URI must answer, its duration stays unknown. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike ExoPlayer's source, load reads one byte to check that the URI answers and always returns
 * C.TIME_UNSET.
 */
public final class ExtractorMediaSource implements MediaSource {
    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public long load() throws IOException {
        try (InputStream in = dataSourceFactory.createDataSource().open(uri)) {
            in.read();
        }
        return C.TIME_UNSET;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
