/*
 * Plays a channel's live URL as soon as it is built; isAudioPlaying reports its state, and release
 * frees the player for good.
 */
package com.evvolin.livemidroll.evvolinPlayerManager;

import android.content.Context;
import android.net.Uri;

import com.evvolin.constants.EvvolinConstants;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Audio-only live mode: plays the channel's live URL in a player of its own, behind PlayerManager's audio overlay.
 */
public class EvvolinAudioPlayerManager {
    /**
     * Null after release, which makes isAudioPlaying false and makes a second release do nothing.
     */
    private SimpleExoPlayer player;

    /** Both callers pass false for the last argument, which changes nothing here. */
    public EvvolinAudioPlayerManager(Context context, PlayerView playerView, String channelName, boolean unused) {
        // Needs the config read first: a channel missing from newChannelMap makes get return null,
        // and this line then throws NullPointerException.
        Uri uri = Uri.parse(EvvolinConstants.newChannelMap.get(channelName).getLivetvUrl());
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "Midroll Lib Audio"));
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
        // A URI inferred as HLS, such as one ending in .m3u8, gets an HLS source; any other URI
        // uses the extractor source.
        player.prepare(Util.inferContentType(uri) == C.TYPE_HLS
                ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                : new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri));
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
    }

    public boolean isAudioPlaying() {
        // True only when playback is wanted and the player is ready; a buffering or paused player
        // gives false.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
