/* Stand-in for the IMA SDK's AdErrorEvent. */
package com.google.ads.interactivemedia.v3.api;

/**
 * An interface in the IMA SDK, but a class built from its error here.
 */
public class AdErrorEvent {
    private final AdError error;

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    public AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
