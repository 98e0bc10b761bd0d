/*
 * The read runs asynchronously through Volley. readConfig stores the application context and
 * queues a GET of the config URL, and the reply handler fills the map, sets the flag and calls the
 * listener. getNetworkType reuses the stored context, so it depends on readConfig having run.
 */
package com.evvolin.livemidroll.evvolinPlayerManager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvolin.constants.EvvolinConstants;
import com.evvolin.model.ChannelModel;
import com.evvolin.networkcheck.EvvolinNetworkManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Reads the channel config (a JSON object keyed by channel name) into EvvolinConstants.newChannelMap, then tells the
 * one load listener on the main thread. A failed read leaves isConfigReadingCompleted false.
 */
public class EvvolinStatusInit {
    /**
     * Yields "EvvolinStatusInitPD--", the tag under which ConfigTest counts failure lines.
     */
    private static final String TAG = EvvolinStatusInit.class.getSimpleName() + "PD--";
    /**
     * Holds one listener at a time; setting another replaces it.
     */
    private static EvvolinLoadListener evvolinLoadListener;
    private static Context appContext;

    public interface EvvolinLoadListener {
        void onEvvolinLoaded();
    }

    public static void setEvvolinLoadListener(EvvolinLoadListener listener) {
        evvolinLoadListener = listener;
    }

    public static void callingConfig(Context context) {
        readConfig(context);
    }

    public static void readConfig(Context context) {
        appContext = context.getApplicationContext();
        // Each call builds a new request queue, and Volley runs both handlers on the main thread.
        Volley.newRequestQueue(appContext).add(new StringRequest(Request.Method.GET, EvvolinConstants.getConfigUrl(), response -> {
            try {
                Map<String, ChannelModel> channels = new Gson().fromJson(response, new TypeToken<Map<String, ChannelModel>>() {}.getType());
                // putAll merges: names from an earlier read stay, and a repeated name takes the
                // new entry.
                EvvolinConstants.newChannelMap.putAll(channels);
            } catch (JsonParseException | NullPointerException e) {
                Log.e(TAG, "config not read: " + e);
                return;
            }
            EvvolinConstants.isConfigReadingCompleted = true;
            if (evvolinLoadListener != null) {
                evvolinLoadListener.onEvvolinLoaded();
            }
        }, error -> Log.e(TAG, "config not read: " + error)));
    }

    /** The active network as "2G", "3G", "4G" or "WIFI"; never null. */
    public static String getNetworkType() {
        // Before any readConfig, appContext is null and the result is "WIFI".
        return EvvolinNetworkManager.getNetworkType(appContext);
    }
}
