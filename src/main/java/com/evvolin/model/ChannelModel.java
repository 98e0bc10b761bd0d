/*
 * A plain data holder that Gson fills from the JSON object under the channel's name, matching
 * members to field names; EvvolinStatusInit stores one per channel in the shared map. Members
 * missing from the JSON leave strings and lists null, booleans false and ints 0. Only
 * disableMidrollAdtags has a setter; every other field only changes through parsing.
 */
package com.evvolin.model;

import java.util.List;

/**
 * One channel of the config: the JSON object under the channel's name, read with Gson, one field per member.
 */
public class ChannelModel {
    private String appId;
    /**
     * EvvolinAnalytics creates its tracker from this ID; when it is null, no tracker is made and
     * no hits are sent.
     */
    private String gaTrackingId;
    /**
     * The live stream URL that EvvolinAudioPlayerManager plays.
     */
    private String livetvUrl;
    private String pollingUrl;
    private String blankUrl;
    private String prerollAdtag;
    /**
     * A JSON array of ad tags. It is null when the member is absent, so check it before calling
     * size(); ConfigTest's channel carries two tags.
     */
    private List<String> midrollAdtag;
    private String vmapAdtag;
    /**
     * Gson matches the JSON member "isVmap" to this field name, and its getter is getIsVmap rather
     * than isVmap.
     */
    private boolean isVmap;
    private int maxMidrollAds;
    /**
     * The one field changed after parsing, through setDisableMidrollAdtags; ConfigTest expects it
     * to be true after a live screen closes on a 3G network.
     */
    private boolean disableMidrollAdtags;
    private String midrollLoadingMessage;
    private String networkErrorMessage;
    private String playerErrorMessage;
    private boolean enableWebView;
    private String webViewUrl;
    private boolean enableCastPlayer;
    private boolean audioOnPlayer;
    /**
     * The livetv ad settings come in pairs: a boolean that turns a placement on, and a string with
     * that placement's ad unit ID.
     */
    private boolean livetvTopBannerDisplay;
    private String livetvTopBannerIdAdmob;
    private boolean livetvBottomBannerDisplay;
    private String livetvBottomBannerIdAdmob;
    private boolean livetvBottomLandscapeBannerDisplay;
    private String livetvBottomLandscapeBannerIdAdmob;
    private boolean livetvInterstitialPreroll;
    private String livetvPrerollInterstitialIdAdmob;
    private boolean livetvInterstitialBack;
    private String livetvInterstitialIdAdmob;
    /**
     * A count of seconds; ConfigTest's channel has 30.
     */
    private int videoplayDurationForInterstitalInSecs;
    /**
     * The vod group mirrors the livetv banners, and has its own pre-roll ad tag and pre-roll
     * interstitial but no back interstitial.
     */
    private boolean vodTopBannerDisplay;
    private String vodTopBannerIdAdmob;
    private boolean vodBottomBannerDisplay;
    private String vodBottomBannerIdAdmob;
    private boolean vodBottomLandscapeBannerDisplay;
    private String vodBottomLandscapeBannerIdAdmob;
    private String vodPrerollAdtag;
    private boolean vodInterstitialPreroll;
    private String vodPrerollInterstitialIdAdmob;

    public String getAppId() {
        return appId;
    }

    public String getGaTrackingId() {
        return gaTrackingId;
    }

    public String getLivetvUrl() {
        return livetvUrl;
    }

    public String getPollingUrl() {
        return pollingUrl;
    }

    public String getBlankUrl() {
        return blankUrl;
    }

    public String getPrerollAdtag() {
        return prerollAdtag;
    }

    public List<String> getMidrollAdtag() {
        return midrollAdtag;
    }

    public String getVmapAdtag() {
        return vmapAdtag;
    }

    public boolean getIsVmap() {
        return isVmap;
    }

    public int getMaxMidrollAds() {
        return maxMidrollAds;
    }

    public boolean getDisableMidrollAdtags() {
        return disableMidrollAdtags;
    }

    public String getMidrollLoadingMessage() {
        return midrollLoadingMessage;
    }

    public String getNetworkErrorMessage() {
        return networkErrorMessage;
    }

    public String getPlayerErrorMessage() {
        return playerErrorMessage;
    }

    public boolean getEnableWebView() {
        return enableWebView;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public boolean getEnableCastPlayer() {
        return enableCastPlayer;
    }

    public boolean getAudioOnPlayer() {
        return audioOnPlayer;
    }

    public boolean getLivetvTopBannerDisplay() {
        return livetvTopBannerDisplay;
    }

    public String getLivetvTopBannerIdAdmob() {
        return livetvTopBannerIdAdmob;
    }

    public boolean getLivetvBottomBannerDisplay() {
        return livetvBottomBannerDisplay;
    }

    public String getLivetvBottomBannerIdAdmob() {
        return livetvBottomBannerIdAdmob;
    }

    public boolean getLivetvBottomLandscapeBannerDisplay() {
        return livetvBottomLandscapeBannerDisplay;
    }

    public String getLivetvBottomLandscapeBannerIdAdmob() {
        return livetvBottomLandscapeBannerIdAdmob;
    }

    public boolean getLivetvInterstitialPreroll() {
        return livetvInterstitialPreroll;
    }

    public String getLivetvPrerollInterstitialIdAdmob() {
        return livetvPrerollInterstitialIdAdmob;
    }

    public boolean getLivetvInterstitialBack() {
        return livetvInterstitialBack;
    }

    public String getLivetvInterstitialIdAdmob() {
        return livetvInterstitialIdAdmob;
    }

    public int getVideoplayDurationForInterstitalInSecs() {
        return videoplayDurationForInterstitalInSecs;
    }

    public boolean getVodTopBannerDisplay() {
        return vodTopBannerDisplay;
    }

    public String getVodTopBannerIdAdmob() {
        return vodTopBannerIdAdmob;
    }

    public boolean getVodBottomBannerDisplay() {
        return vodBottomBannerDisplay;
    }

    public String getVodBottomBannerIdAdmob() {
        return vodBottomBannerIdAdmob;
    }

    public boolean getVodBottomLandscapeBannerDisplay() {
        return vodBottomLandscapeBannerDisplay;
    }

    public String getVodBottomLandscapeBannerIdAdmob() {
        return vodBottomLandscapeBannerIdAdmob;
    }

    public String getVodPrerollAdtag() {
        return vodPrerollAdtag;
    }

    public boolean getVodInterstitialPreroll() {
        return vodInterstitialPreroll;
    }

    public String getVodPrerollInterstitialIdAdmob() {
        return vodPrerollInterstitialIdAdmob;
    }

    /**
     * When called on an object taken from newChannelMap, every later lookup sees the change until
     * a new config read replaces that entry.
     */
    public void setDisableMidrollAdtags(boolean disableMidrollAdtags) {
        this.disableMidrollAdtags = disableMidrollAdtags;
    }
}
