/* Stand-in for ExoPlayer 2.9's ImaAdsLoader: requests its ad tag once from the IMA stand-in, which never fills. */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdsLoader;

public final class ImaAdsLoader {
    private final AdsLoader adsLoader = new AdsLoader();
    private final Uri adTagUri;
    private boolean requested;

    public ImaAdsLoader(Context context, Uri adTagUri) {
        this.adTagUri = adTagUri;
    }

    public AdsLoader getAdsLoader() {
        return adsLoader;
    }

    public void requestAds(ViewGroup adUiViewGroup) {
        if (!requested) {
            requested = true;
            adsLoader.requestAds(adTagUri.toString());
        }
    }

    /** No ad ever plays in the stand-in, so there is none to stop. */
    public void stopAd() {
    }

    public void release() {
        adsLoader.release();
    }
}
