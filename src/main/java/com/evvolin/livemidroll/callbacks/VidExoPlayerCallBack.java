/*
 * Events a live player reports to its host: stream start and end, orientation, play and pause,
 * state and loading changes, errors, pre-roll and mid-roll ad progress, and casting.
 */
package com.evvolin.livemidroll.callbacks;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Events of PlayerManager's live player.
 */
public interface VidExoPlayerCallBack {
    void onStartStream();

    void onEndStream();

    void onLandScape();

    void onPortrait();

    void onPlayerPause();

    void onPlayerPlay();

    /**
     * playbackState arrives as a String rather than as the player's int state constant.
     */
    void onPlayerStateChanged(boolean playWhenReady, String playbackState);

    void onLoadingChanged(boolean isLoading);

    void onPlayerError(ExoPlaybackException error);

    void onError(Exception e);

    void onPreRollAdStarted();

    void onPreRollAdSkipped();

    void onPreRollAdCompleted();

    void onMidRollAdStarted();

    void onMidRollAdSkipped();

    void onMidRollAdCompleted();

    void onCastingStarted();

    void onCastingEnded();
}
