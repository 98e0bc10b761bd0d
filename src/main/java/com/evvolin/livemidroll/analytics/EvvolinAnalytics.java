package com.evvolin.livemidroll.analytics;

import android.content.Context;

import com.evvolin.constants.EvvolinConstants;
import com.evvolin.model.ChannelModel;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the player's events to the channel's Google Analytics tracker; nothing is sent before initAnalytics made one.
 */
public class EvvolinAnalytics {
    private static final EvvolinAnalytics evvolinAnalytics = new EvvolinAnalytics();
    private Tracker tracker;

    public static EvvolinAnalytics getEvvolinAnalytics() {
        return evvolinAnalytics;
    }

    public void initAnalytics(Context context, String channelName) {
        ChannelModel channel = EvvolinConstants.newChannelMap.get(channelName);
        if (channel != null && channel.getGaTrackingId() != null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(channel.getGaTrackingId());
        }
    }

    public void sendGAEvent(String category, String action, String label, long value) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        }
    }

    /** value is the event value of the callers' other hits; an exception hit has no value. */
    public void sendExceptionGAEvent(String category, String action, String label, long value) {
        if (tracker != null) {
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(category + " - " + action + ": " + label).setFatal(false).build());
        }
    }
}
