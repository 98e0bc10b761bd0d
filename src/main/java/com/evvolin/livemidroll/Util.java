/*
 * Sizes player views to the screen and reads the display's metrics; both helpers are static and
 * keep no state.
 */
package com.evvolin.livemidroll;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class Util {
    /** The view takes the screen's width and a 16:9 height. */
    public static void setPlayerHeightWidth169RatioFullWidth(View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        // Integer division rounds down, so a 1080-pixel width gives 1080 * 9 / 16 = 607 pixels of
        // height.
        params.height = width * 9 / 16;
        view.setLayoutParams(params);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics of the activity's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
