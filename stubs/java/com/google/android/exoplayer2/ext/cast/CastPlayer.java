/* Stand-in for ExoPlayer 2.9's CastPlayer: hears the Cast stand-in's sessions and keeps the queue and index it was loaded with; the position runs on from the loaded one while the session lasts. */
package com.google.android.exoplayer2.ext.cast;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CastPlayer implements Player {
    private final SessionManager sessionManager;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private SessionAvailabilityListener sessionAvailabilityListener;
    private MediaQueueItem[] queue;
    private int windowIndex;
    private long positionMs;
    private long loadedAtMs = -1;

    private final SessionManagerListener sessionListener = new SessionManagerListener() {
        @Override
        public void onSessionStarted(CastSession session) {
            if (sessionAvailabilityListener != null) {
                sessionAvailabilityListener.onCastSessionAvailable();
            }
        }

        @Override
        public void onSessionEnded(CastSession session) {
            positionMs = getCurrentPosition();
            loadedAtMs = -1;
            if (sessionAvailabilityListener != null) {
                sessionAvailabilityListener.onCastSessionUnavailable();
            }
        }
    };

    public interface SessionAvailabilityListener {
        void onCastSessionAvailable();

        void onCastSessionUnavailable();
    }

    public CastPlayer(CastContext castContext) {
        sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Sends the queue to the session's receiver; without a session nothing is loaded. */
    public void loadItems(MediaQueueItem[] items, int startIndex, long positionMs, int repeatMode) {
        if (sessionManager.getCurrentCastSession() == null) {
            return;
        }
        queue = items;
        windowIndex = startIndex;
        this.positionMs = positionMs;
        loadedAtMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(true, STATE_READY);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        // True once any queue is loaded, even after its session ends, unlike ExoPlayer, which
        // follows the receiver's play state.
        return queue != null;
    }

    @Override
    public long getCurrentPosition() {
        return loadedAtMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - loadedAtMs;
    }

    @Override
    public long getDuration() {
        // Always unknown here; ExoPlayer gives the current item's duration.
        return C.TIME_UNSET;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return queue == null ? Timeline.EMPTY : Timeline.SINGLE_PERIOD;
    }

    @Override
    public int getCurrentPeriodIndex() {
        return windowIndex;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public MediaQueueItem getItem(int index) {
        // Indexes the loaded array and throws when nothing is loaded or the index is out of range;
        // ExoPlayer's getItem takes a period id and gives null when none matches.
        return queue[index];
    }

    @Override
    public void release() {
        sessionManager.removeSessionManagerListener(sessionListener);
        listeners.clear();
    }
}
