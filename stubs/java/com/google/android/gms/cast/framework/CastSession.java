/* Stand-in for the Cast framework's CastSession: a session to the one stand-in receiver. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

public final class CastSession {
    private final CastDevice castDevice;

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }
}
