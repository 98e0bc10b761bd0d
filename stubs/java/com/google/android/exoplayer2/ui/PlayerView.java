/* Stand-in for ExoPlayer 2.9's PlayerView: a shutter, the ad overlay and the controller (id exo_controller), renders no video. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Unlike ExoPlayer's view, this one has no video surface, setPlayer only stores the player, and
 * the controller never hides on a timeout.
 */
public class PlayerView extends FrameLayout {
    private final View shutter;
    private final FrameLayout overlay;
    private final PlayerControlView controller;
    private Player player;
    private boolean useController = true;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shutter = new View(context);
        shutter.setBackgroundColor(Color.BLACK);
        addView(shutter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new FrameLayout(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public FrameLayout getOverlayFrameLayout() {
        return overlay;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        controller.setVisibility(useController ? VISIBLE : GONE);
    }

    public void showController() {
        if (useController) {
            controller.setVisibility(VISIBLE);
        }
    }

    public boolean isControllerVisible() {
        return controller.getVisibility() == VISIBLE;
    }

    /** The stand-in's controller never hides by itself, so there is nothing to show again. */
    public void setControllerAutoShow(boolean controllerAutoShow) {
    }

    public void setShutterBackgroundColor(int color) {
        shutter.setBackgroundColor(color);
    }
}
