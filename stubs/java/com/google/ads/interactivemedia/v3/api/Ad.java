/* Stand-in for the IMA SDK's Ad. */
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    double getDuration();

    String getContentType();

    String getTitle();

    String getUniversalAdIdValue();

    AdPodInfo getAdPodInfo();
}
