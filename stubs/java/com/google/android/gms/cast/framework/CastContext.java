/* Stand-in for the Cast framework's CastContext: one stand-in receiver is always available. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shares one instance whose cast state follows its session manager.
 */
public final class CastContext {
    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        // Only NOT_CONNECTED or CONNECTED; the real framework also reports CONNECTING and
        // NO_DEVICES_AVAILABLE.
        return sessionManager.getCurrentCastSession() == null ? CastState.NOT_CONNECTED : CastState.CONNECTED;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void notifyCastState() {
        for (CastStateListener listener : castStateListeners) {
            listener.onCastStateChanged(getCastState());
        }
    }
}
