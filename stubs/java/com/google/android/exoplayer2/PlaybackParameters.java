/* Stand-in for ExoPlayer 2.9's PlaybackParameters: only named by listener signatures. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
