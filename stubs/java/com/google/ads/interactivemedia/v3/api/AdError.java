/* Stand-in for the IMA SDK's AdError. */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    private final AdErrorCode errorCode;

    /**
     * Only one code here, unlike the IMA SDK's enum.
     */
    public enum AdErrorCode {
        VAST_EMPTY_RESPONSE
    }

    public AdError(AdErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }
}
