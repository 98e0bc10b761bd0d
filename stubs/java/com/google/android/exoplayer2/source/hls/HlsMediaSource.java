/*
 * Stand-in for ExoPlayer 2.9's HlsMediaSource. A master playlist's #EXT-X-STREAM-INF variants become video Formats
 * (RESOLUTION, BANDWIDTH) and the selected one (the first by default) is read; a media playlist with #EXT-X-ENDLIST
 * lasts the sum of its #EXTINF, any other is live.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike ExoPlayer's HLS source, this one never adapts between variants: it plays the one picked
 * through selectFormat, and reads only RESOLUTION and BANDWIDTH from each variant.
 */
public final class HlsMediaSource implements MediaSource {
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;
    private volatile List<Format> formats = new ArrayList<>();
    private volatile int selected;

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public long load() throws IOException {
        List<String> lines = read(uri);
        List<Format> variantFormats = new ArrayList<>();
        List<Uri> variantUris = new ArrayList<>();
        for (int i = 0; i + 1 < lines.size(); i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                variantFormats.add(new Format(attribute(RESOLUTION, lines.get(i), 1), attribute(RESOLUTION, lines.get(i), 2),
                        attribute(BANDWIDTH, lines.get(i), 1)));
                variantUris.add(resolve(lines.get(i + 1)));
            }
        }
        formats = variantFormats;
        if (!variantUris.isEmpty()) {
            // A selected index past the end falls back to the last variant; for example, index 5
            // with three variants reads variant 2.
            lines = read(variantUris.get(Math.min(selected, variantUris.size() - 1)));
        }
        long durationMs = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String seconds = line.substring(8);
                durationMs += (long) (Double.parseDouble(seconds.contains(",") ? seconds.substring(0, seconds.indexOf(',')) : seconds) * 1000);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        return ended ? durationMs : C.TIME_UNSET;
    }

    @Override
    public List<Format> getFormats() {
        return formats;
    }

    @Override
    public void selectFormat(int index) {
        selected = index;
    }

    private Uri resolve(String reference) {
        Uri ref = Uri.parse(reference.trim());
        if (ref.isAbsolute()) {
            return ref;
        }
        String base = uri.toString();
        return Uri.parse(base.substring(0, base.lastIndexOf('/') + 1) + reference.trim());
    }

    private static int attribute(Pattern pattern, String line, int group) {
        Matcher matcher = pattern.matcher(line);
        // An attribute the line lacks becomes 0 here, so a variant with no RESOLUTION is listed as
        // 0 × 0.
        return matcher.find() ? Integer.parseInt(matcher.group(group)) : 0;
    }

    private List<String> read(Uri playlist) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                dataSourceFactory.createDataSource().open(playlist), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line.trim());
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + playlist);
        }
        return lines;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
