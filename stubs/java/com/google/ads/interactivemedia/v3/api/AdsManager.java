/* Stand-in for the IMA SDK's AdsManager. */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public interface AdsManager {
    void addAdEventListener(AdEvent.AdEventListener listener);

    VideoProgressUpdate getAdProgress();
}
