/* Stand-in for the IMA SDK's VideoProgressUpdate. */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoProgressUpdate {
    float getDuration();

    float getCurrentTime();
}
