/*
 * Stand-in for ExoPlayer 2.9's SimpleExoPlayer (a media player is a renderer, not rebuilt here). It decodes nothing:
 * prepare() goes BUFFERING, reads the source on a loader thread, then posts READY (or a source error) to the main
 * looper. The position runs with SystemClock while READY and playing, and a known duration ends in ENDED. A released
 * player prepares nothing.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final DefaultTrackSelector trackSelector;
    private final Runnable endOfMedia = () -> setState(STATE_ENDED);
    private MediaSource source;
    private Timeline timeline = Timeline.EMPTY;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long clockStartMs;
    // A load that finishes after another prepare, a stop or a release is dropped.
    private int loadId;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        // A released player drops new listeners here, while ExoPlayer still adds them.
        if (!released) {
            listeners.add(listener);
        }
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        final int id = ++loadId;
        source = mediaSource;
        durationMs = C.TIME_UNSET;
        timeline = Timeline.EMPTY;
        seekTo(0);
        trackSelector.setFormats(null, null);
        setState(STATE_BUFFERING);
        notifyLoading(true);
        mediaSource.prepareSource();
        new Thread(() -> {
            try {
                long duration = mediaSource.load();
                handler.post(() -> {
                    if (id == loadId) {
                        onLoaded(duration);
                    }
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (id == loadId) {
                        onLoadError(e);
                    }
                });
            }
        }, "ExoPlayer:Loader").start();
    }

    private void onLoaded(long duration) {
        durationMs = duration;
        timeline = Timeline.SINGLE_PERIOD;
        trackSelector.setFormats(source.getFormats(), this::playFormat);
        notifyLoading(false);
        setState(STATE_READY);
    }

    private void onLoadError(IOException e) {
        notifyLoading(false);
        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        for (EventListener listener : listeners) {
            if (!released) {
                listener.onPlayerError(error);
            }
        }
        setState(STATE_IDLE);
    }

    // A variant picked in the quality dialog: the same source reloads on it, at the same position.
    private void playFormat(int index) {
        long position = getCurrentPosition();
        source.selectFormat(index);
        prepare(source);
        seekTo(position);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            syncClock();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        clockStartMs = SystemClock.elapsedRealtime();
        scheduleEnd();
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs + (isRunning() ? SystemClock.elapsedRealtime() - clockStartMs : 0);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentPeriodIndex() {
        // Always 0 in this stub; ExoPlayer gives the index of the playing period.
        return 0;
    }

    public boolean isPlayingAd() {
        // Always false here, unlike ExoPlayer, which is true while an ad plays.
        return false;
    }

    public void stop(boolean reset) {
        loadId++;
        if (reset) {
            source = null;
            durationMs = C.TIME_UNSET;
            timeline = Timeline.EMPTY;
            seekTo(0);
        }
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        loadId++;
        released = true;
        listeners.clear();
        handler.removeCallbacks(endOfMedia);
        state = STATE_IDLE;
    }

    private boolean isRunning() {
        return state == STATE_READY && playWhenReady;
    }

    private void syncClock() {
        seekTo(getCurrentPosition());
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (isRunning() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            syncClock();
            this.state = state;
            scheduleEnd();
            notifyState();
        }
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            if (!released) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void notifyLoading(boolean isLoading) {
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(isLoading);
        }
    }
}
