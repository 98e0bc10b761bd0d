/*
 * Reacts to screen-off and screen-on broadcasts by starting the UpdateServices service with a
 * "screen_state" extra that is true when the screen went off.
 */
package com.evvolin.screen_handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

    public static boolean wasScreenOn = true;

    public boolean screenOff = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action leaves screenOff at its current value, which is false on a new
        // instance.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            screenOff = true;

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            screenOff = false;

        }
        // The service is started for every broadcast received, including actions other than screen
        // on or off.
        Intent i = new Intent(context, UpdateServices.class);
        i.putExtra("screen_state", screenOff);
        context.startService(i);

    }

}
