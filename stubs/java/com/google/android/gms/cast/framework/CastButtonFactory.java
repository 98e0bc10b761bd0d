/* Stand-in for the Cast framework's CastButtonFactory: the button's route dialog connects to the stand-in receiver
 * when it opens, as if the receiver were chosen; the button's own click listener stays. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import com.google.android.gms.cast.CastDevice;

public final class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setDialogFactory(new MediaRouteDialogFactory() {
            @Override
            public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
                CastContext.getSharedInstance(context).getSessionManager().startSession(new CastDevice("Stand-in receiver"));
                return new MediaRouteChooserDialogFragment();
            }
        });
    }
}
