/*
 * The on-demand counterpart of VidExoPlayerCallBack, with the same orientation, playback, error,
 * pre-roll and casting events but without stream start and end, skipped ads or mid-roll events.
 */
package com.evvolin.livemidroll.callbacks;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Events of VODPlayerManager's player.
 */
public interface VodExoPlayerCallBack {
    void onLandScape();

    void onPortrait();

    void onPlayerPause();

    void onPlayerPlay();

    void onPlayerStateChanged(boolean playWhenReady, String playbackState);

    void onLoadingChanged(boolean isLoading);

    void onPlayerError(ExoPlaybackException error);

    void onError(Exception e);

    void onPreRollAdStarted();

    void onPreRollAdCompleted();

    void onCastingStarted();

    void onCastingEnded();
}
