package com.evvolin.constants;

import com.evvolin.model.ChannelModel;

import java.util.HashMap;

/**
 * State shared by the player library: the channel config once read, and whether the player was released.
 */
public class EvvolinConstants {
    public static boolean isConfigReadingCompleted = false;
    public static boolean isPlayerReleased = false;
    public static HashMap<String, ChannelModel> newChannelMap = new HashMap<>();

    /** The channel config's URL; the system property "config.url" points it elsewhere. */
    public static String getConfigUrl() {
        return System.getProperty("config.url", "https://config.example/livemidroll/channels.json");
    }
}
