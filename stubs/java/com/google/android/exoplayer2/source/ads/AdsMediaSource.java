/*
 * Stand-in for ExoPlayer 2.9's AdsMediaSource: when a player prepares it, its loader requests the ads for the overlay;
 * the ad service's stand-in never fills, so the content is what plays.
 */
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;

public final class AdsMediaSource implements MediaSource {
    private final MediaSource contentMediaSource;
    private final ImaAdsLoader adsLoader;
    private final ViewGroup adUiViewGroup;

    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri);

        int[] getSupportedTypes();
    }

    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory, ImaAdsLoader adsLoader, ViewGroup adUiViewGroup) {
        this.contentMediaSource = contentMediaSource;
        this.adsLoader = adsLoader;
        this.adUiViewGroup = adUiViewGroup;
    }

    @Override
    public void prepareSource() {
        adsLoader.requestAds(adUiViewGroup);
    }

    @Override
    public long load() throws IOException {
        return contentMediaSource.load();
    }

    @Override
    public List<Format> getFormats() {
        return contentMediaSource.getFormats();
    }

    @Override
    public void selectFormat(int index) {
        contentMediaSource.selectFormat(index);
    }
}
