/* Stand-in for ExoPlayer 2.9's MediaSessionConnector: the session's play and pause drive the player. */
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Unlike ExoPlayer's connector, only play and pause reach the player, and the preparer is ignored.
 */
public final class MediaSessionConnector {
    private final MediaSessionCompat mediaSession;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setPlayer(SimpleExoPlayer player, Object playbackPreparer) {
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                player.setPlayWhenReady(false);
            }
        });
    }
}
