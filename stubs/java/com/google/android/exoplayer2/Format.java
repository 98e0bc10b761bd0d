/* Stand-in for ExoPlayer 2.9's Format: one video variant of a stream. */
package com.google.android.exoplayer2;

public final class Format {
    public final int width;
    public final int height;
    public final int bitrate;

    public Format(int width, int height, int bitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }
}
