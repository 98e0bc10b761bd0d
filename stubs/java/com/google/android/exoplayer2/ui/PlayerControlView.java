/* Stand-in for ExoPlayer 2.9's PlayerControlView: inflates the app's exo_player_control_view layout, found by name as an app overrides ExoPlayer's own. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {
    public PlayerControlView(Context context) {
        super(context);
        setId(getResources().getIdentifier("exo_controller", "id", context.getPackageName()));
        int layout = getResources().getIdentifier("exo_player_control_view", "layout", context.getPackageName());
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this);
        }
    }
}
