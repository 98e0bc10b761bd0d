/*
 * Keeps one process-wide listener for a host app. setVidExoPlayerAccessListener stores it, and
 * getVidExoPlayerAccessListener hands it to the code that reports the full-screen activity's
 * lifecycle, orientation, picture-in-picture, playback, ad and casting events.
 */
package com.evvolin.livemidroll.callbacks;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Holds the listener a host app sets to hear LiveTVFullScreenActivity and its player.
 */
public class VidExoPlayerAccess {
    /**
     * Created eagerly when the class loads, so getVidExoPlayerAccess always returns the same
     * instance.
     */
    private static final VidExoPlayerAccess vidExoPlayerAccess = new VidExoPlayerAccess();
    /**
     * Null until a host sets it, so callers have to check it before calling. Setting a new
     * listener replaces the old one, so only one listener hears events.
     */
    private VidExoPlayerAccessListener vidExoPlayerAccessListener;

    public interface VidExoPlayerAccessListener {
        void onCreateLiveTVFullScreenActivity();

        void onPauseLiveTVFullScreenActivity();

        void onDestroyLiveTVFullScreenActivity();

        void inPIPModeLiveTVFullScreenActivity();

        void notInPIPModeLiveTVFullScreenActivity();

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

    public static VidExoPlayerAccess getVidExoPlayerAccess() {
        return vidExoPlayerAccess;
    }

    public VidExoPlayerAccessListener getVidExoPlayerAccessListener() {
        return vidExoPlayerAccessListener;
    }

    public void setVidExoPlayerAccessListener(VidExoPlayerAccessListener vidExoPlayerAccessListener) {
        this.vidExoPlayerAccessListener = vidExoPlayerAccessListener;
    }
}
