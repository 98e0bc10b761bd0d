/* Stand-in for the Cast framework's CastButtonFactory: a click on the button connects to the stand-in receiver (the route dialog's part). */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastDevice;

public final class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setOnClickListener(v -> CastContext.getSharedInstance(context).getSessionManager()
                .startSession(new CastDevice("Stand-in receiver")));
    }
}
