/* Stand-in for the IMA SDK's AdEvent: never raised, since the stand-in never fills. */
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    Map<String, String> getAdData();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        AD_PROGRESS, ALL_ADS_COMPLETED, CLICKED, COMPLETED, CONTENT_RESUME_REQUESTED, LOG, SKIPPED, STARTED, TAPPED
    }
}
