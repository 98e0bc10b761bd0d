/*
 * Enters picture-in-picture when constructed; the object keeps nothing afterwards.
 */
package com.evvolin.livemidroll.floatingPlayer;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.os.Build;
import android.util.Rational;

/**
 * Puts the activity into picture-in-picture, 16:9 where the API takes params.
 */
public class FloatingEvvolinPlayer {
    public FloatingEvvolinPlayer(Activity activity) {
        // API 26 and up take params, which fix the window at 16:9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and 25 enter without an aspect ratio; below API 24 the constructor does
            // nothing.
            activity.enterPictureInPictureMode();
        }
    }
}
