/* Stand-in for the Cast framework's SessionManagerListener: a session to the stand-in receiver starts or ends. */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener {
    void onSessionStarted(CastSession session);

    void onSessionEnded(CastSession session);
}
