/* Stand-in for the Cast framework's SessionManager: at most one session, to the stand-in receiver. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds at most one session; starts and ends update cast state, then session listeners.
 */
public final class SessionManager {
    private final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final CastContext castContext;
    private CastSession session;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    /** What the route dialog does when the receiver is chosen. */
    void startSession(CastDevice device) {
        if (session == null) {
            session = new CastSession(device);
            castContext.notifyCastState();
            for (SessionManagerListener listener : listeners) {
                listener.onSessionStarted(session);
            }
        }
    }

    /**
     * Ignores stopCasting, unlike the real method, which then stops the receiver app.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession ended = session;
        if (ended != null) {
            session = null;
            castContext.notifyCastState();
            for (SessionManagerListener listener : listeners) {
                listener.onSessionEnded(ended);
            }
        }
    }
}
