/*
 * Plays one channel's live stream on a PlayerView with ExoPlayer. Around the stream it runs an IMA
 * preroll, midroll ad breaks started and ended by a polled HTTP signal, AdMob interstitials, a
 * Cast handoff, an audio-only mode and a WebView mode. The constructor waits for the channel
 * config, then either builds a WebView or runs initPlayerManager and then init. init prepares the
 * shared static player and attaches the listener that starts 3 s polling once live is READY. A
 * break swaps the player's source for an ad-wrapped filler video, and resumeContent prepares live
 * again. State lives in the static player and castPlayer and in many flags, and release,
 * resetOnCasting and releaseInternally tear it down to different depths.
 */
package com.evvolin.livemidroll.evvolinPlayerManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.evvolin.constants.EvvolinConstants;
import com.evvolin.livemidroll.R;
import com.evvolin.livemidroll.analytics.EvvolinAnalytics;
import com.evvolin.livemidroll.callbacks.VidExoPlayerCallBack;
import com.evvolin.livemidroll.evvolinExoCast.DefaultMediaItemConverter;
import com.evvolin.livemidroll.evvolinExoCast.MediaItem;
import com.evvolin.model.ChannelModel;
import com.evvolin.networkcheck.EvvolinNetworkManager;
import com.evvolin.screen_handler.UpdateServices;

/**
 * AdsMediaSource calls back into this class through MediaSourceFactory to build ad media with
 * buildMediaSource. The constructor registers this instance on castPlayer as both a
 * Player.EventListener and the session availability listener.
 */
public class PlayerManager implements AdsMediaSource.MediaSourceFactory, Player.EventListener, CastPlayer.SessionAvailabilityListener {
    private static final String TAG = PlayerManager.class.getSimpleName() + "PD--";
    /**
     * Static, so every PlayerManager shares one player. Each init releases whatever player is here
     * and replaces it, and release, resetOnCasting and releaseInternally release it and set it to
     * null, which also affects any other instance still pointing at it.
     */
    private static SimpleExoPlayer player = null;

    private CastContext mCastContext;
    private DefaultMediaItemConverter mediaItemConverter;
    /**
     * Static and public. Each new instance first releases the one left by an earlier instance,
     * then creates its own on the shared CastContext.
     */
    public static CastPlayer castPlayer;

    /**
     * pollhandler drives the 3000 ms midroll poll started by startPollingForMidroll.
     * audioPostHandler drives the 3000 ms housekeeping loop that init starts.
     */
    private Handler pollhandler, audioPostHandler;
    private RequestQueue queue;
    private DataSource.Factory dataSourceFactory;
    private MediaSessionCompat mediaSession;
    private DefaultTrackSelector trackSelector;

    /**
     * adsLoader is the preroll loader, rebuilt on every init. midrollImaAdsLoader is always the
     * newest loader built by preFetchMidroll, released either when the next one replaces it or
     * when a break ends.
     */
    private ImaAdsLoader adsLoader, midrollImaAdsLoader;
    /**
     * mediaSourceWithAds holds whichever ad-wrapped source was built last: the preroll-wrapped
     * live source from init, or the ad-wrapped filler from preFetchMidroll. playMidroll prepares
     * whatever it holds at that moment. cacheMediaSource is filled only by preCacheVideo.
     */
    private MediaSource mediaSourceWithAds, cacheMediaSource;
    private AudioManager audioManager;
    /**
     * Overlay views are created on first use, added to the player view, and after that only have
     * their visibility or text changed.
     */
    private TextView midrollLoadingTextView = null, dynamicTextView = null, pipErrorTextView = null, dynamicCastingTextView = null, dynamicAudioTextView;
    private ProgressBar progressBar;

    private String channelName;
    private long contentPosition;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon, mStreamQualityIcon, mAudioPlayerIcon, mVideoPlayerIcon, gifImageView;
    private MediaRouteButton mExoCastIcon;

    private VidExoPlayerCallBack vidExoPlayerCallBack;
    private Context pmContext;
    private PlayerView playerViewMK;
    /**
     * pollingStarted is true while a poll loop is scheduled. isLivePlaying is false during a
     * midroll break. midrollStarted spans from the start signal to the end signal. cachePromo
     * picks the cached promo as the break filler. isInWebView turns closeFullScreenMode into a
     * no-op.
     */
    private Boolean pollingStarted = false, isLivePlaying = true, midrollStarted = false, cachePromo = false, disableAds = false, disablePreroll = false, allAdsCompleted = false, isInWebView = false;
    /**
     * Cleared on every prepare of live content, so the first READY (or discontinuity) after it
     * runs the first-play steps again.
     */
    private Boolean isLivePlayEventPassed = false;
    /**
     * Static. It is false while in audio-only mode, and the config listener, the network monitor
     * and the cast callbacks read it to decide whether to start or show video.
     */
    public static boolean isVideoPlaying = true;
    /**
     * noOfAds counts the ads started or failed in the current break, and playNext compares it with
     * getMaxMidrollAds. midAdIndex is the next slot in the midroll tag list and wraps modulo the
     * list size.
     */
    private int noOfAds = 0, midAdIndex = 0;
    /**
     * initCalled guards init, and every teardown clears it so init can run again.
     * isPlayedFirstTime marks that the "play" analytics event was sent. isPlayedOnlyOneTime lets
     * onStartStream fire once per instance.
     */
    private boolean initPlayerManagerCalled = false, initCalled = false, isInternetAvailable = true, playerInView = false, isPlayedFirstTime = false, isPlayedOnlyOneTime = true, isCastPlayed = false;
    /**
     * Milliseconds fed into getPlayerPlayedDuration. preRollDuration is subtracted, and
     * beforeMidRollDuration accumulates the live time played before each break.
     */
    private long preRollDuration = 0, beforeMidRollDuration = 0;
    private WebView webView;
    private RelativeLayout mAdViewTop = null, mAdViewBottom = null, mAdViewLandscape = null;
    private RelativeLayout.LayoutParams webViewParams;

    private Boolean mExoPlayerFullscreen = false;
    private PlayerManager playerManagerBackFromAudio = null;
    private EvvolinAudioPlayerManager audioPlayerManager = null;
    private AudioManager.OnAudioFocusChangeListener audioRequestFocus;
    private Player.EventListener playerEventListener, midrollEventListener;
    private CastStateListener castStateListener;
    /**
     * Static, so the new PlayerManager built by playVideoFromAudio sees the value set on the old
     * one and skips its preroll.
     */
    private static boolean fromAudioToVideo = false;

    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialPreRollAd;

    /**
     * playerPositionFirstTime is the live position taken as zero by getPlayerPlayedDuration.
     * castPlayerPositionFirstTime is subtracted in getCastingPlayerPlayedDuration.
     */
    private long playerPositionFirstTime = 0, castPlayerPositionFirstTime = 0;
    /**
     * playerIsPaused is set by pausePlayer and read on resume and after casting ends.
     * showBufferring is set on BUFFERING and stops the 3 s loop from hiding the spinner until live
     * is ready again.
     */
    private boolean playerIsPaused = false, isInPIPMode = false, showBufferring = false;

    /**
     * Starts the service, replaces the cast player, shows the spinner, and starts playback at once
     * or when config loading finishes. It then registers a network monitor that tears playback
     * down on disconnect and rebuilds it on reconnect. Exceptions are reported, not thrown.
     */
    public PlayerManager(Context context, final PlayerView playerView, final String channelName) {
        try {
            // UpdateServices is started again each time a manager is constructed.
            context.startService(new Intent(context, UpdateServices.class));
            // mCastContext is still null on this new instance, so this only releases and clears
            // the static castPlayer an earlier instance left. The session end and listener removal
            // inside are skipped.
            releaseCastingPlayer();
            isVideoPlaying = true;
            // Shared flag that release sets back to true.
            EvvolinConstants.isPlayerReleased = false;

            mCastContext = CastContext.getSharedInstance(context);
            castPlayer = new CastPlayer(mCastContext);
            castPlayer.addListener(this);
            castPlayer.setSessionAvailabilityListener(this);
            mediaItemConverter = new DefaultMediaItemConverter();

            // In a freshly constructed instance progressBar has not been assigned yet, so
            // showLoading builds and adds the spinner here.
            if (progressBar == null) {
                showLoading(playerView, context);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }

            Log.d(TAG, "isConfigReadingCompleted: " + EvvolinConstants.isConfigReadingCompleted);
            this.channelName = channelName;
            pmContext = context;
            playerViewMK = playerView;
            isInternetAvailable = true;

            // Config not read yet: start the read and register a listener that starts playback
            // once it is loaded. isVideoPlaying is checked again inside, so a switch to audio mode
            // during the read skips the video start.
            if (!EvvolinConstants.isConfigReadingCompleted) {
                EvvolinStatusInit.readConfig(context);
                EvvolinStatusInit.setEvvolinLoadListener(new EvvolinStatusInit.EvvolinLoadListener() {
                    @Override
                    public void onEvvolinLoaded() {
                        if (isVideoPlaying) {
                            Log.d(TAG + "PD", "call initPlayerManager after setEvvolinLoadListener.");
                            // The channel config picks WebView mode or native player mode.
                            if (getAllStreamParameters(channelName).getEnableWebView()) {
                                setupWebView(playerView, context);
                            } else {
                                initPlayerManager(playerView, context, channelName);
                            }
                        }
                    }
                });
            } else if (isVideoPlaying) {
                Log.d(TAG + "PD", "call initPlayerManager from else.");
                if (getAllStreamParameters(channelName).getEnableWebView()) {
                    setupWebView(playerView, context);
                } else {
                    initPlayerManager(playerView, context, channelName);
                }
            }

            //Check For Internet Connectivity
            EvvolinNetworkManager.from(context).monitor((networkType, isConnected, hasChanged) -> {

                if (isConnected) {

                    if (dynamicTextView != null) {
                        dynamicTextView.setVisibility(View.GONE);
                    }

                    if (!isInternetAvailable) {
                        isInternetAvailable = true;
                        // If the config read had not finished before the outage, it is restarted
                        // and the rebuild waits for it.
                        if (!EvvolinConstants.isConfigReadingCompleted) {
                            EvvolinStatusInit.readConfig(context);
                            EvvolinStatusInit.setEvvolinLoadListener(new EvvolinStatusInit.EvvolinLoadListener() {
                                @Override
                                public void onEvvolinLoaded() {
                                    Log.d(TAG + "PD", "call initPlayerManager -> EvvolinNetworkManager");
                                    if (isVideoPlaying && !getAllStreamParameters(channelName).getEnableWebView()) {
                                        if (progressBar != null) {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                        // Teardown first, so init makes a new player instead of
                                        // returning on the initCalled guard. init is called
                                        // directly, so the one-time ad setup in initPlayerManager
                                        // is not repeated.
                                        releaseInternally();
                                        initCalled = false;
                                        init(context, playerViewMK, channelName);
                                        hideMidrollLoading();
                                    }

                                    // In audio-only mode the cast button stays hidden after
                                    // reconnecting.
                                    if (!isVideoPlaying && mExoCastIcon != null) {
                                        mExoCastIcon.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            try {
                                // Same rebuild as the listener path, for when config is already
                                // loaded. Errors here are only printed.
                                if (isVideoPlaying && !getAllStreamParameters(channelName).getEnableWebView()) {
                                    Log.d(TAG + "PD", "call initPlayerManager from else.");
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                    releaseInternally();
                                    initCalled = false;
                                    init(context, playerViewMK, channelName);
                                    hideMidrollLoading();
                                }

                                if (!isVideoPlaying && mExoCastIcon != null) {
                                    mExoCastIcon.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "Check Internet Connection!!", Toast.LENGTH_SHORT).show();
                    // Marks offline, which makes showError pick the network error text and keeps
                    // the 3 s loop from hiding the spinner.
                    isInternetAvailable = false;
                    if (player != null) {
                        // A played session was counted, so the played-time inputs are zeroed and
                        // the next live READY counts a new "play". The same reset appears before
                        // every teardown that ends a counted session.
                        if (getPlayerPlayedDuration(player) >= 0 && isPlayedFirstTime) {
                            beforeMidRollDuration = 0;
                            preRollDuration = 0;
                            isPlayedFirstTime = false;
                        }
                    }
                    // Releases the static player, media session, audio manager and preroll loader,
                    // and stops polling.
                    releaseInternally();
                    if (dynamicTextView != null) {
                        dynamicTextView.setVisibility(View.VISIBLE);
                    } else {
                        // The error overlay is built only the first time. On later disconnects the
                        // existing view is shown again with whatever text it last held.
                        showError(context, playerView, channelName);
                    }
                }
            });
        } catch (Exception e) {
            // Constructor failures are sent as an analytics exception event and logged, so the
            // caller receives a manager that may not be playing.
            EvvolinAnalytics.getEvvolinAnalytics().sendExceptionGAEvent(channelName, "PlayerManager", e.getLocalizedMessage(), 1);
            Log.e(TAG, "" + e);
        }
    }

    //InitPlayerManager
    private void initPlayerManager(PlayerView playerView, Context context, String channelName) {

        Log.d(TAG + "PD", "inside initPlayerManager");
        this.channelName = channelName;

        //Initialise Ads
        MobileAds.initialize(context, getAllStreamParameters(channelName).getAppId());
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialPreRollAd = new InterstitialAd(context);

        if (initPlayerManagerCalled) {
            Log.d(TAG + "PD", "returning from initPlayerManager since initPlayerManagerCalled is " + initPlayerManagerCalled);
            return;
        }

        // Config missing: request it and return without setting initPlayerManagerCalled, so a
        // later call can still complete the setup.
        if (!EvvolinConstants.isConfigReadingCompleted) {
            EvvolinStatusInit.readConfig(context);
            return;
        }

        initPlayerManagerCalled = true;
        // Must run before init builds the preroll loader, so a 2G result already disables the
        // preroll tag there.
        stopAdsWhenSlowNetwork(channelName);
        EvvolinAnalytics.getEvvolinAnalytics().initAnalytics(context, channelName);

        // Must exist before init, because buildMediaSource, the ads sources and the promo cache
        // all read from this factory.
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "Midroll Lib"));

        //Load Interstitial Prerollads
        if (getAllStreamParameters(channelName).getLivetvInterstitialPreroll() && getAllStreamParameters(channelName).getLivetvPrerollInterstitialIdAdmob() != null && !getAllStreamParameters(channelName).getLivetvPrerollInterstitialIdAdmob().isEmpty()) {
            mInterstitialPreRollAd.setAdUnitId(getAllStreamParameters(channelName).getLivetvPrerollInterstitialIdAdmob());
            mInterstitialPreRollAd.loadAd(new AdRequest.Builder().build());
        }

        //Load Interstitial Ads
        if (getAllStreamParameters(channelName).getLivetvInterstitialBack() && getAllStreamParameters(channelName).getLivetvInterstitialIdAdmob() != null && !getAllStreamParameters(channelName).getLivetvInterstitialIdAdmob().isEmpty()) {
            mInterstitialAd.setAdUnitId(getAllStreamParameters(channelName).getLivetvInterstitialIdAdmob());
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        init(context, playerView, channelName);
    }

    //init Player
    private void init(Context context, PlayerView playerViewMK, String channelName) {
        try {
            this.channelName = channelName;
            // Audio focus is requested on every call, even when the guard below returns early.
            AudioFocusManagerForPip(context);

            if (initCalled) {
                Log.d(TAG + "PD", "returning from initCalled since initCalled is " + initCalled);
                return;
            }
            initCalled = true;

            // Cleared so the first READY of this new player sends a new "play" event and reopens
            // the quality selector.
            isPlayedFirstTime = false;
            Log.d(TAG + "PD", "inside init");

            playerInView = true;

            // This check comes after initCalled is set, so returning here blocks further init
            // calls until a teardown clears the flag.
            if (!EvvolinConstants.isConfigReadingCompleted) {
                Log.d(TAG + "PD", "returning from init since player is not ready.");
                return;
            }

            // A new selector per player. setVideoQualitySelector reads this field, so the dialog
            // always acts on the current player.
            trackSelector = new DefaultTrackSelector();

            // Releasing the old player also drops the listeners attached to it, which is why both
            // listener helpers are attached again below.
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            } else {
                player.release();
                player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            }
            playerViewMK.setPlayer(player);
            this.playerViewMK = playerViewMK;

            //Load main preroll ad, for this channel, in place of the loader a rebuild released
            if (disableAds || disablePreroll) {
                // The loader is still created, with an empty tag, because the live source is
                // wrapped with it below and prerollAdsListener dereferences it.
                adsLoader = new ImaAdsLoader(context, Uri.parse(""));
            } else {
                adsLoader = new ImaAdsLoader(context, Uri.parse(getAllStreamParameters(channelName).getPrerollAdtag()));
            }

            // buildMediaSource throws for a URL whose inferred type is neither HLS nor TYPE_OTHER.
            // The catch at the end then reports it through the callback.
            MediaSource liveMediaSource = buildMediaSource(Uri.parse(getAllStreamParameters(channelName).getLivetvUrl()));
            // The ad UI is drawn into the player view's overlay frame.
            mediaSourceWithAds = new AdsMediaSource(liveMediaSource, dataSourceFactory, adsLoader, playerViewMK.getOverlayFrameLayout());

            // The seek is set before prepare, so playback of the new source starts from
            // contentPosition.
            player.seekTo(contentPosition);
            // The preroll is skipped when no preroll tag is set or after switching back from
            // audio. fromAudioToVideo is cleared here, so only the init after the switch skips it.
            if (getAllStreamParameters(channelName).getPrerollAdtag().isEmpty() || fromAudioToVideo) {
                player.prepare(liveMediaSource);
            } else {
                player.prepare(mediaSourceWithAds);
            }
            fromAudioToVideo = false;
            player.setPlayWhenReady(true);
            Log.e(TAG, "liveTv url " + getAllStreamParameters(channelName).getLivetvUrl());

            isLivePlayEventPassed = false;
            isLivePlaying = true;

            // A new media session each init. The teardown methods release the previous one.
            mediaSession = new MediaSessionCompat(context, "com.evvolin.livemidroll");
            MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSession);
            mediaSessionConnector.setPlayer(player, null);
            mediaSession.setActive(true);

            // prerollAdsListener reads this.adsLoader, so it has to follow the loader's creation
            // above.
            handlePlayerEventListener(context, playerViewMK, player, channelName);
            prerollAdsListener(player, context, channelName);

            Log.d(TAG, "playerViewMK: " + this.playerViewMK);
            // The control buttons are looked up and their click handlers set again for every new
            // player.
            initFullScreenButton(context, playerViewMK, playerViewMK.getOverlayFrameLayout(), player);
            initFullScreenDialog(context);

            // Every 3000 ms this loop hides the spinner once playing without buffering,
            // re-requests audio focus while playing, and keeps the audio-mode animation in step.
            // It reschedules while either a video or an audio player exists, so it stops only when
            // both are gone. Each init replaces the loop an earlier init started.
            if (audioPostHandler != null) {
                audioPostHandler.removeCallbacksAndMessages(null);
            }
            audioPostHandler = new Handler();
            audioPostHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The spinner is hidden only when live content plays while online and not
                    // buffering. During a midroll isLivePlaying is false, so the spinner is left
                    // alone.
                    if (progressBar != null && player != null && player.getPlayWhenReady() && isLivePlaying && isInternetAvailable && !showBufferring) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (player != null && player.getPlayWhenReady()) {
                        if (audioManager != null) {
                            // Focus is requested again while playback is wanted, which brings the
                            // player back after another app took focus.
                            AudioFocusManagerForPip(context);
                        }
                    }

                    // In audio mode the wave animation follows whether the audio player is
                    // currently playing.
                    if (audioPlayerManager != null) {
                        if (audioPlayerManager.isAudioPlaying()) {
                            showGif(context, true);
                        } else {
                            showGif(context, false);
                        }
                    }

                    if (player != null || audioPlayerManager != null) {
                        audioPostHandler.postDelayed(this, 3000);
                    }
                }
            }, 3000);

        } catch (Exception e) {
            // Any failure in init is logged and passed to the callback's onError. It is not
            // thrown.
            Log.e(TAG, "exception from init with message: " + e.getMessage());
            setErrorCallBack(e);
            e.printStackTrace();
        }
    }

    @Override
    public MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri);
    }

    @Override
    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    /**
     * MIME type declared for the live stream when it is sent to the cast receiver.
     */
    private static final String MIME_TYPE_HLS = "application/x-mpegURL";

    //BuildMediaSource
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        MediaSource mediaSource;

        switch (type) {
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }


    //FullScreen support for player
    private void initFullScreenButton(final Context context, final PlayerView playerView, final FrameLayout mainMediaFrame, final SimpleExoPlayer exoPlayer) {

        try {
            Log.d(TAG, "inside initFullScreenButton: " + playerViewMK);

            PlayerControlView controlView = playerViewMK.findViewById(R.id.exo_controller);
            Log.d(TAG, "inside initFullScreenButton - 1 controlView: " + controlView);
            mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                controlView.setElevation(48);
            }

            // With casting disabled, the icon is hidden and the field set to null, so every later
            // cast step that checks mExoCastIcon for null skips the button.
            if (getAllStreamParameters(channelName).getEnableCastPlayer()) {
                mExoCastIcon = controlView.findViewById(R.id.exo_cast_icon);
                mExoCastIcon.setVisibility(View.VISIBLE);
            } else {
                mExoCastIcon = controlView.findViewById(R.id.exo_cast_icon);
                mExoCastIcon.setVisibility(View.GONE);
                mExoCastIcon = null;
            }

            mStreamQualityIcon = controlView.findViewById(R.id.stream_quality_icon);
            mStreamQualityIcon.setVisibility(View.VISIBLE);
            mAudioPlayerIcon = controlView.findViewById(R.id.audio_player_icon);
            mVideoPlayerIcon = controlView.findViewById(R.id.video_player_icon);
            TextView textView = controlView.findViewById(R.id.exo_duration);
            DefaultTimeBar defaultTimeBar = controlView.findViewById(R.id.exo_progress);
            TextView startPostitionTextView = controlView.findViewById(R.id.exo_position);

            mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_frameLayout);
            // Duration, time bar and position are hidden because the content is a live stream.
            textView.setVisibility(View.INVISIBLE);
            defaultTimeBar.setVisibility(View.INVISIBLE);
            startPostitionTextView.setVisibility(View.INVISIBLE);

            mStreamQualityIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quality dialog opens only after the first live READY has been handled,
                    // when tracks are known.
                    if (isPlayedFirstTime) {
                        setVideoQualitySelector();
                    }
                }
            });

            // The audio-only button appears only when the channel config allows audio on the
            // player.
            if (!getAllStreamParameters(channelName).getAudioOnPlayer()) {
                mAudioPlayerIcon.setVisibility(View.GONE);
            } else {
                mAudioPlayerIcon.setVisibility(View.VISIBLE);
            }

            mAudioPlayerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "video to audio play", "", 1);
                    playAudioFromVideo(context);
                }
            });

            mVideoPlayerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "audio to video play", "", 1);
                    playVideoFromAudio(context);
                }
            });

            mFullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d(TAG, "********* onClick ***********");
                    if (!mExoPlayerFullscreen) {
                        // Fullscreen opens only while playback is wanted. Closing works in any
                        // state.
                        if (isPlay(exoPlayer)) {
                            openFullscreenDialog(context, mainMediaFrame);
                        }
                    } else {
                        closeFullScreenMode(context, playerView, mainMediaFrame);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception in initFullScreenButton with message: " + e.getMessage());
            setErrorCallBack(e);
            e.printStackTrace();
        }
    }

    /**
     * Leaves audio-only mode by tearing down and building a new PlayerManager on the same view.
     * gifImageView and dynamicAudioTextView are dereferenced without checks, so this must follow
     * playAudioFromVideo on the same instance, because that call builds them.
     */
    private void playVideoFromAudio(Context context) {
        Log.d(TAG, "inside playVideoFromAudio");
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        gifImageView.setVisibility(View.GONE);
        dynamicAudioTextView.setVisibility(View.GONE);

        // Also releases the audio player manager. The 3 s loop then stops at its next tick, since
        // both players are null.
        releaseInternally();
        // Set before the new manager's init reads it, so that init prepares live without the
        // preroll and then clears the flag.
        fromAudioToVideo = true;

        mAudioPlayerIcon.setVisibility(View.VISIBLE);
        mFullScreenIcon.setVisibility(View.VISIBLE);
        mVideoPlayerIcon.setVisibility(View.GONE);

        isVideoPlaying = true;
        // The new instance brings its own ads, listeners, cast player and flags. This instance
        // only keeps a reference to it.
        playerManagerBackFromAudio = new PlayerManager(context, playerViewMK, channelName);
        isPlayedFirstTime = false;
        if (mStreamQualityIcon != null) {
            mStreamQualityIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enters audio-only mode: resets the played-time counters, stops and releases video, ends any
     * cast session, and hands the view to EvvolinAudioPlayerManager.
     */
    private void playAudioFromVideo(Context context) {
        Log.d(TAG, "inside playAudioFromVideo");
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        hideMidrollLoading();

        if (dynamicTextView != null) {
            dynamicTextView.setVisibility(View.GONE);
        }

        if (player != null) {
            if (getPlayerPlayedDuration(player) >= 0 && isPlayedFirstTime) {
                beforeMidRollDuration = 0;
                preRollDuration = 0;
                isPlayedFirstTime = false;
            }
        }

        if (player != null) {
            // stop(true) resets the player before releaseInternally releases it.
            player.stop(true);
        }
        // Builds the hidden wave overlay and its caption now. The 3 s loop shows the wave once the
        // audio manager reports playing.
        showGif(context, false);

        releaseInternally();
        playerManagerBackFromAudio = null;
        mVideoPlayerIcon.setVisibility(View.VISIBLE);
        mAudioPlayerIcon.setVisibility(View.GONE);

        if (mExoCastIcon != null) {
            mExoCastIcon.setVisibility(View.GONE);
        }

        // Ends the cast session and sets the static castPlayer and this instance's mCastContext to
        // null.
        releaseCastingPlayer();

        if (mStreamQualityIcon != null) {
            mStreamQualityIcon.setVisibility(View.GONE);
        }

        // Set before the audio manager is created, so the config, network and cast callbacks treat
        // this instance as audio-only.
        isVideoPlaying = false;
        audioPlayerManager = new EvvolinAudioPlayerManager(context, playerViewMK, channelName, false);

    }

    private boolean isPlay(SimpleExoPlayer player) {
        // A null player counts as not playing.
        return player != null && player.getPlayWhenReady();
    }

    private void initFullScreenDialog(Context context) {
        Log.d(TAG, "inside initFullScreenDialog");
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP));
    }

    //Open FullScreenMode
    private void openFullscreenDialog(Context context, FrameLayout mainMediaFrame) {

        try {
            Log.d(TAG, "inside openFullscreenDialog");
            Activity activity = ((Activity) context);

            // Banner visibility changes only when a callback is set, because they sit inside that
            // check.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (getExoPlayerCallBack() != null) {
                    getExoPlayerCallBack().onLandScape();

                    if (mAdViewLandscape != null) {
                        mAdViewLandscape.setVisibility(View.VISIBLE);
                    }

                    if (mAdViewBottom != null) {
                        mAdViewBottom.setVisibility(View.GONE);
                    }

                    if (mAdViewTop != null) {
                        mAdViewTop.setVisibility(View.GONE);
                    }
                }
            }

            if (playerViewMK != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerViewMK.getLayoutParams();
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (mAdViewLandscape != null) {
                    // With a landscape banner, 86 % of the screen height is kept for video. For
                    // example, 1920 px gives (int) 1651.2 = 1651 px.
                    params.height = (int) (getDeviceHeight(activity) * 0.86);
                } else {
                    params.height = getDeviceHeight(activity);
                }
                Log.e(TAG, "params.height: " + params.height + ", getDeviceHeight(activity): " + getDeviceHeight(activity));
                playerViewMK.setLayoutParams(params);
            }

            // The overlay frame is sized to match, so ad UI covers the same area as the video.
            if (mainMediaFrame != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainMediaFrame.getLayoutParams();
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (mAdViewLandscape != null) {
                    params.height = (int) (getDeviceHeight(activity) * 0.86);
                } else {
                    params.height = getDeviceHeight(activity);
                }
                mainMediaFrame.setLayoutParams(params);
                mainMediaFrame.setVisibility(View.VISIBLE);
            }
            if (activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }
            Log.d(TAG, "mFullScreenIcon: " + mFullScreenIcon);
            if (mFullScreenIcon != null)
                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_exit));

            // From here the fullscreen button closes instead of opening.
            mExoPlayerFullscreen = true;
            setFullscreen(true, activity);

        } catch (Exception e) {
            Log.e(TAG, "Exception in openFullscreenDialog with message: " + e.getMessage());
            setErrorCallBack(e);
            e.printStackTrace();
        }
    }

    //Close FullscreenMode
    public void closeFullScreenMode(Context context, PlayerView playerView, FrameLayout mainMediaFrame) {

        try {
            if (!isInWebView) {
                Log.d(TAG, "inside closeFullscreenDialog");
                Activity activity = (Activity) context;

                // The orientation request and banner swap only happen when the screen is currently
                // landscape.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (getExoPlayerCallBack() != null) {
                        getExoPlayerCallBack().onPortrait();

                        // Falls back to the view passed in when this instance never set
                        // playerViewMK.
                        if (this.playerViewMK == null) {
                            this.playerViewMK = playerView;
                        }

                        if (mAdViewLandscape != null) {
                            // Padding is cleared together with hiding the landscape banner.
                            this.playerViewMK.setPadding(0, 0, 0, 0);
                            mAdViewLandscape.setVisibility(View.GONE);
                        }

                        if (mAdViewBottom != null) {
                            mAdViewBottom.setVisibility(View.VISIBLE);
                        }

                        if (mAdViewTop != null) {
                            mAdViewTop.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (this.playerViewMK == null) {
                    this.playerViewMK = playerView;
                }

                // Both the player view and the overlay frame are resized through the shared Util
                // helper, so they keep matching sizes.
                com.evvolin.livemidroll.Util.setPlayerHeightWidth169RatioFullWidth(this.playerViewMK);
                com.evvolin.livemidroll.Util.setPlayerHeightWidth169RatioFullWidth(mainMediaFrame);
                ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                if (activity.getActionBar() != null) {
                    activity.getActionBar().show();
                }
                mExoPlayerFullscreen = false;

                // mFullScreenIcon is used without a null check here, unlike in
                // openFullscreenDialog.
                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen));
                setFullscreen(false, activity);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in closeFullscreenDialog with message: " + e.getMessage());
            setErrorCallBack(e);
            e.printStackTrace();
        }
    }

    //Set Fullscreen
    private void setFullscreen(boolean fullscreen, Activity activity) {
        Log.d(TAG, "inside setFullscreen");
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (fullscreen)
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        else
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
    }

    //Start polling for Midroll
    private void startPollingForMidroll(final SimpleExoPlayer player, final String channelName, long time) {
        Log.d(TAG, "Inside startPollingForMidroll");
        // Set before the first request, so the !pollingStarted checks at the call sites prevent a
        // second loop.
        pollingStarted = true;
        if (queue == null) {
            // One Volley queue per instance, created on first use and reused for every poll.
            queue = Volley.newRequestQueue(pmContext);
        }
        // Each start uses a new Handler. stopPolling clears only the handler currently stored
        // here.
        pollhandler = new Handler();
        pollhandler.postDelayed(new Runnable() {
            public void run() {
                doHttpCallToPollingUrl(player, channelName, queue);
                // The next poll is scheduled whatever the response, so a slow or failed request
                // does not stop the loop.
                pollhandler.postDelayed(this, 3000);
            }
        }, time);
    }

    //Do poll call for midroll
    private void doHttpCallToPollingUrl(final SimpleExoPlayer player, final String channelName, RequestQueue queue) {

        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, getAllStreamParameters(channelName).getPollingUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            processResponse(response, player, channelName);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            queue.add(stringRequest);
        } catch (Exception e) {
            Log.d(TAG, "doHttpCallToPollingUrl: " + e);
        }
    }

    //Process polling response
    private void processResponse(String response, SimpleExoPlayer player, String channelName) {

        // A start signal while a break is already running is ignored, so repeated polls during a
        // break don't restart it.
        if (!midrollStarted && response.trim().equals("s=ad_s")) {
            Log.d(TAG, "Start midroll ads");
            midrollStarted = true;
            isLivePlaying = false;
            // Each break starts from the first tag slot with no ads counted.
            midAdIndex = 0;
            noOfAds = 0;
            startMidroll(player, channelName);
        } else if (response.trim().equals("s=ad_e")) {
            // The end signal always clears midrollStarted. Live is resumed only if the break has
            // not already returned to live, for example after reaching the ad limit.
            midrollStarted = false;
            if (!isLivePlaying) {
                // Forces the count to the maximum, so a playNext triggered later by a pending ad
                // event resumes live instead of asking for another ad.
                noOfAds = getAllStreamParameters(channelName).getMaxMidrollAds();
                if (midrollImaAdsLoader != null) {
                    // The break's loader is released before live is prepared again, and
                    // preFetchMidroll then builds the next loader.
                    midrollImaAdsLoader.release();
                }
                Log.d(TAG, "Resuming content");
                resumeContent(player, channelName);

                // Loads the next break's ads in advance, so the following start signal has a ready
                // source.
                preFetchMidroll(player, channelName);
                playerViewMK.setControllerAutoShow(true);
            }
        }
    }

    //Start midroll
    private void startMidroll(final SimpleExoPlayer player, final String channelName) {
        allAdsCompleted = false;
        Log.d(TAG, "inside startMidroll");
        beforeMidRollDuration += getPlayerPlayedDuration(player);
        showMidrollLoadingMessage(playerViewMK, pmContext, getAllStreamParameters(channelName).getMidrollLoadingMessage());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener of an earlier break is replaced, not kept beside this one.
                player.removeListener(midrollEventListener);
                player.addListener(midrollEventListener = new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        Log.d(TAG, "onPlayerStateChanged playbackState: " + playbackState);

                        // The loading overlay stays until the ad source becomes READY.
                        if (playbackState == Player.STATE_READY) {
                            hideMidrollLoading();
                        }
                        if (playbackState == Player.STATE_ENDED) {
                            // In VMAP mode with the cached promo as filler, the end of the filler
                            // resumes live, but only after ALL_ADS_COMPLETED has been seen.
                            if (getAllStreamParameters(channelName).getIsVmap()) {
                                if (allAdsCompleted && cachePromo) {
                                    resumeContent(player, channelName);
                                }
                            }
                        }
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        Log.d(TAG, "inside startMidroll onPlayerError error.type: " + error.type + " with message: " + error.getMessage());
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    }

                    @Override
                    public void onSeekProcessed() {
                    }
                });
                // Runs on the main thread 1000 ms after the loading message is shown.
                playMidroll(player, channelName);
            }
        }, 1000);
    }

    //Play or resume midrollad
    private void playMidroll(SimpleExoPlayer player, String channelName) {
        Log.d(TAG, "inside playMidroll");
        // Outside VMAP the ad source is built here, so this must run before
        // prepare(mediaSourceWithAds) below. In VMAP mode it was built when live first became
        // ready. The slot is taken before the prefetch moves midAdIndex on to the next one.
        int adIndex = midAdIndex;
        if (!getAllStreamParameters(channelName).getIsVmap()) {
            preFetchMidroll(player, channelName);
        }

        // Uses the slot saved before the prefetch. For example, with tags ["x", "", "y"] and slot
        // 1, live resumes instead of playing an ad. The tag list must not be empty.
        if (getAllStreamParameters(channelName).getMidrollAdtag().get(adIndex).isEmpty()) {
            resumeContent(player, channelName);
        } else {
            playerViewMK.setShutterBackgroundColor(Color.TRANSPARENT);
            // Replaces the live source. Live comes back only through resumeContent.
            player.prepare(mediaSourceWithAds);
            player.setPlayWhenReady(true);
        }
    }

    //Pre cache promo video
    private void preCacheVideo() {
        //define your cache folder
        SimpleCache cache = new SimpleCache(pmContext.getCacheDir(), new NoOpCacheEvictor());
        Uri promoUri = Uri.parse("https://media.example/dai/video/rocks_3.mp4");

        //get Cache DatasourceFactory
        CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(cache, dataSourceFactory);
        cacheMediaSource = new ExtractorMediaSource.Factory(cacheDataSourceFactory).createMediaSource(promoUri);
    }

    //Pre fetch next midroll
    private void preFetchMidroll(final SimpleExoPlayer player, final String channelName) {
        Log.d(TAG, "inside preFetchMidroll");

        String adTagToLoad;
        // VMAP uses the single schedule tag. Otherwise the tag at the current slot is used.
        if (getAllStreamParameters(channelName).getIsVmap()) {
            adTagToLoad = getAllStreamParameters(channelName).getVmapAdtag();
        } else {
            adTagToLoad = getAllStreamParameters(channelName).getMidrollAdtag().get(midAdIndex);
        }

        // Each call builds a fresh loader and requests ads at once, so the ad is loaded before the
        // break plays it. The field always holds the newest loader, which the end-of-break handler
        // releases; the loader it replaces is released here.
        if (midrollImaAdsLoader != null) {
            midrollImaAdsLoader.release();
        }
        midrollImaAdsLoader = new ImaAdsLoader(pmContext, Uri.parse(adTagToLoad));
        midrollImaAdsLoader.requestAds(playerViewMK.getOverlayFrameLayout());
        // Wraps the slot: with 3 tags, slot 2 becomes 3 % 3 = 0. The list size is the divisor even
        // in VMAP mode, so the list must not be empty.
        midAdIndex++;
        midAdIndex = midAdIndex % getAllStreamParameters(channelName).getMidrollAdtag().size();

        MediaSource blankMidrollVideoMediaSource;

        // The filler the ads play over: the configured blank video, or the cached promo when
        // cachePromo is set.
        if (!cachePromo) {
            blankMidrollVideoMediaSource = buildMediaSource(Uri.parse(getAllStreamParameters(channelName).getBlankUrl()));
        } else {
            blankMidrollVideoMediaSource = cacheMediaSource;
        }
        // playMidroll later prepares exactly this source.
        mediaSourceWithAds = new AdsMediaSource(blankMidrollVideoMediaSource, dataSourceFactory, midrollImaAdsLoader, playerViewMK.getOverlayFrameLayout());

        // Listeners are attached to each new loader's underlying IMA AdsLoader, so each loader
        // reports only its own ads.
        AdsLoader adsLoader = midrollImaAdsLoader.getAdsLoader();
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "midroll ad request", "", 1);
                Log.d(TAG, "Midroll Ad Error Event: " + adErrorEvent.getError().getErrorCode());
                // A failed request counts as an ad, so the limit is reached even when every
                // request fails. For example, with a maximum of 3, three errors return to live.
                noOfAds++;
                playNext(player, channelName);
            }
        });

        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
                final AdsManager imaAdsManager = event.getAdsManager();
                imaAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        Log.d(TAG, "Midroll AdEvent: " + adEvent.getType().toString());
                        switch (adEvent.getType()) {
                            // IMA LOG events are treated as a failed ad: the ad is stopped and
                            // live resumes.
                            case LOG:
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "midroll ad request", "", 1);
                                Log.d(TAG, "Midroll log error msg:" + adEvent.getAdData().toString());
                                midrollImaAdsLoader.stopAd();
                                resumeContent(player, channelName);
                                break;
                            case CONTENT_RESUME_REQUESTED:
                                Log.d(TAG, "After midroll CONTENT_RESUME_REQUESTED");
                                // Outside VMAP, each finished ad chains the next one through
                                // playNext. That happens only while the view is in use;
                                // releaseInternally and resetOnCasting clear playerInView.
                                if (playerInView) {
                                    if (!getAllStreamParameters(channelName).getIsVmap()) {
                                        playNext(player, channelName);
                                    }
                                }
                                break;
                            case CLICKED:
                                Log.d(TAG, "CLICKED");
                                // A click-through pauses the ad, and a later tap resumes it.
                                player.setPlayWhenReady(false);
                                break;
                            case TAPPED:
                                if (!player.getPlayWhenReady()) {
                                    player.setPlayWhenReady(true);
                                }
                                break;
                            case AD_PROGRESS:
                                if (player.isPlayingAd()) {

                                    if (adEvent.getAd() != null) {
                                        // In the last second of an ad on the blank filler, the
                                        // player seeks to the ad's current second and pauses. The
                                        // (long) cast applies before the multiply, so 14.3 s gives
                                        // 14 × 1000 = 14000 ms. Outside VMAP this happens for
                                        // every ad; in VMAP only for the last ad of the pod.
                                        if ((imaAdsManager.getAdProgress().getDuration() - imaAdsManager.getAdProgress().getCurrentTime()) < 1) {
                                            if (!cachePromo) {
                                                Log.d(TAG, "Midroll Ad pausing");
                                                if (!getAllStreamParameters(channelName).getIsVmap()) {
                                                    player.seekTo((long) imaAdsManager.getAdProgress().getCurrentTime() * 1000);
                                                    player.setPlayWhenReady(false);
                                                } else {
                                                    if (adEvent.getAd().getAdPodInfo().getAdPosition() == adEvent.getAd().getAdPodInfo().getTotalAds()) {
                                                        player.seekTo((long) imaAdsManager.getAdProgress().getCurrentTime() * 1000);
                                                        player.setPlayWhenReady(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                                break;
                            case COMPLETED:
                                Log.d(TAG, "Midroll Complete");
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onMidRollAdCompleted();
                                }
                                // Shows the loading overlay again between ads, until the next ad
                                // starts or live is ready.
                                showMidrollLoadingMessage(playerViewMK, pmContext, getAllStreamParameters(channelName).getMidrollLoadingMessage());
                                break;
                            case ALL_ADS_COMPLETED:
                                Log.d(TAG, "Midroll All ads completed");
                                allAdsCompleted = true;
                                // In VMAP mode live resumes once the whole schedule finishes.
                                // Outside VMAP, CONTENT_RESUME_REQUESTED chains or ends the break
                                // instead.
                                if (getAllStreamParameters(channelName).getIsVmap()) {
                                    resumeContent(player, channelName);
                                }
                                break;
                            case SKIPPED:
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onMidRollAdSkipped();
                                }
                                break;
                            case STARTED:
                                Log.d(TAG, "MIDROLL ADSTARTED");
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                if (adEvent.getAd() != null) {
                                    Log.d(TAG, "Midroll AdEvent: " + adEvent.getType().toString() + ", getAdId " + adEvent.getAd().getAdId() + ", getDuration " + adEvent.getAd().getDuration() + ", getContentType " + adEvent.getAd().getContentType() + ", getTitle " + adEvent.getAd().getTitle() + ", getUniversalAdIdValue " + adEvent.getAd().getUniversalAdIdValue());
                                }
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onMidRollAdStarted();
                                }

                                hideMidrollLoading();
                                // Each started ad counts toward the break limit and sends request
                                // and impression events.
                                noOfAds++;
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "midroll ad request", "", 1);
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "midroll ad impression", "", 1);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    //If midrollAd success play next or resume live
    private void playNext(SimpleExoPlayer player, String channelName) {
        if (!getAllStreamParameters(channelName).getIsVmap()) {
            if (noOfAds < getAllStreamParameters(channelName).getMaxMidrollAds()) {
                playMidroll(player, channelName);
            } else {
                resumeContent(player, channelName);
            }
        }
    }

    //Get all parameters
    private ChannelModel getAllStreamParameters(String channelName) {
        // channelName must be a key of EvvolinConstants.newChannelMap. Every caller dereferences
        // the result without a null check.
        return EvvolinConstants.newChannelMap.get(channelName);
    }

    //Stop the ads if 2g or 3g internet or slow network
    private void stopAdsWhenSlowNetwork(String channelName) {
        String networkType = EvvolinStatusInit.getNetworkType();
        Log.d(TAG, "networkType: " + networkType);

        if (networkType.equalsIgnoreCase("2G")) {
            disablePreroll = true;
            getAllStreamParameters(channelName).setDisableMidrollAdtags(true);
        } else if (networkType.equalsIgnoreCase("3G")) {
            getAllStreamParameters(channelName).setDisableMidrollAdtags(true);
        }
    }

    /**
     * Setting a callback is optional. Each call site checks this getter for null before using it.
     */
    private synchronized VidExoPlayerCallBack getExoPlayerCallBack() {
        return vidExoPlayerCallBack;
    }

    //Player Callbacks
    public void setExoPlayerCallBack(VidExoPlayerCallBack vidExoPlayerCallBack) {
        this.vidExoPlayerCallBack = vidExoPlayerCallBack;
    }

    //Handle player events
    private void handlePlayerEventListener(final Context context, final PlayerView playerView, final SimpleExoPlayer exoPlayer, final String channelName) {
        exoPlayer.removeListener(playerEventListener);
        exoPlayer.addListener(playerEventListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d(TAG, "onLoadingChanged: isLoading :: " + isLoading);
                if (getExoPlayerCallBack() != null) {
                    getExoPlayerCallBack().onLoadingChanged(isLoading);
                }

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // The state-to-string mapping, the BUFFERING spinner and the READY quality icon
                // all run only when a callback is set.
                if (getExoPlayerCallBack() != null) {
                    try {
                        String playbackStateString = "";
                        if (playbackState == Player.STATE_IDLE) {
                            playbackStateString = "STATE_IDLE";
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            playbackStateString = "STATE_BUFFERING";
                            showBufferring = true;
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } else if (playbackState == Player.STATE_READY) {
                            mStreamQualityIcon.setVisibility(View.VISIBLE);

                            playbackStateString = "STATE_READY";
                        } else if (playbackState == Player.STATE_ENDED) {
                            playbackStateString = "STATE_ENDED";
                        }
                        getExoPlayerCallBack().onPlayerStateChanged(playWhenReady, playbackStateString);

                        // Playing and ready reports play. Wanting to play but not ready asks for
                        // audio focus again. Not wanting to play reports pause.
                        if (playWhenReady && playbackState == Player.STATE_READY) {
                            showBufferring = false;
                            if (getExoPlayerCallBack() != null) {
                                getExoPlayerCallBack().onPlayerPlay();
                            }
                        } else if (playWhenReady) {
                            AudioFocusManagerForPip(context);
                        } else {
                            if (getExoPlayerCallBack() != null) {
                                getExoPlayerCallBack().onPlayerPause();
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "onPlayerStateChanged: " + e);
                    }
                }

                if (exoPlayer != null) {
                    // The first-play steps only apply to live content, never while an ad is
                    // playing.
                    if (!exoPlayer.isPlayingAd()) {
                        try {
                            // Runs once per prepare of live: a single onStartStream per instance,
                            // a single "play" event per counted session, and the controller and
                            // cast button set up.
                            if (!isLivePlayEventPassed && playbackState == Player.STATE_READY) {
                                if (isPlayedOnlyOneTime) {
                                    if (getExoPlayerCallBack() != null) {
                                        getExoPlayerCallBack().onStartStream();
                                    }
                                    isPlayedOnlyOneTime = false;
                                }
                                if (!isPlayedFirstTime) {
                                    EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "play", "", 1);
                                    isPlayedFirstTime = true;
                                }

                                Log.d(TAG, "LiveTV Play");
                                isLivePlayEventPassed = true;
                                showBufferring = false;
                                playerView.setUseController(true);
                                // The live position at first READY becomes the zero point for
                                // played-time, because live positions do not start at zero.
                                playerPositionFirstTime = exoPlayer.getCurrentPosition();
                                AudioFocusManagerForPip(context);

                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                playerView.showController();

                                if (mExoCastIcon != null) {
                                    Log.d(TAG, "LiveTV Play mExoCastIcon");
                                    CastButtonFactory.setUpMediaRouteButton(context, mExoCastIcon);

                                    // The cast button is shown unless no devices are available.
                                    // The state listener is replaced rather than stacked, so later
                                    // device discovery shows it.
                                    if (mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
                                        mExoCastIcon.setVisibility(View.VISIBLE);
                                        Log.d(TAG, "LiveTV Play mExoCastIcon" + mCastContext.getCastState());

                                    }
                                    if (castStateListener != null)
                                        mCastContext.removeCastStateListener(castStateListener);
                                    mCastContext.addCastStateListener(castStateListener = new CastStateListener() {
                                        @Override
                                        public void onCastStateChanged(int state) {
                                            if (state != CastState.NO_DEVICES_AVAILABLE && mExoCastIcon != null) {
                                                mExoCastIcon.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            }

                            // On every live READY while ads are allowed and no break is running,
                            // this prepares the promo cache (when cachePromo is set), rebuilds the
                            // VMAP loader in VMAP mode, and starts polling once, unless midroll
                            // tags are disabled.
                            if (playbackState == Player.STATE_READY && !disablePreroll && !disableAds && !midrollStarted) {
                                if (cachePromo) {
                                    preCacheVideo();
                                }
                                if (getAllStreamParameters(channelName).getIsVmap()) {
                                    preFetchMidroll(exoPlayer, channelName);
                                }
                                if (!getAllStreamParameters(channelName).getDisableMidrollAdtags()) {
                                    if (!pollingStarted) {
                                        startPollingForMidroll(exoPlayer, channelName, 15000);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onPlayerStateChanged: " + e);
                        }
                    }
                } else {
                    resumeAfterPreRollFail(context, channelName);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "error.type: " + error.type + " with message: " + error.getMessage());
                if (getExoPlayerCallBack() != null) {
                    getExoPlayerCallBack().onPlayerError(error);
                }

                // Every playback error is reported with the error type as the event value.
                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "error", error.getMessage(), error.type);
                switch (error.type) {
                    // Each ExoPlaybackException getter applies to one type, so the switch only
                    // calls the one that matches.
                    case ExoPlaybackException.TYPE_SOURCE:
                        Log.d(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        Log.d(TAG, "TYPE_RENDERER: " + error.getRendererException().getMessage());
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        Log.d(TAG, "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                        break;
                }

                if (player != null) {
                    // Ends the counted session before the error overlay, so a retry counts a new
                    // "play".
                    if (getPlayerPlayedDuration(player) >= 0 && isPlayedFirstTime) {
                        beforeMidRollDuration = 0;
                        preRollDuration = 0;
                        isPlayedFirstTime = false;
                    }
                }
                // showError's overlay stops polling, and tapping it retries live without ads.
                showError(context, playerView, channelName);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d(TAG, "inside onPositionDiscontinuity and isLivePlaying: " + isLivePlaying);
                if (exoPlayer != null) {
                    if (!exoPlayer.isPlayingAd()) {
                        if (!isLivePlayEventPassed) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            if (isPlayedOnlyOneTime) {
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onStartStream();
                                }
                                isPlayedOnlyOneTime = false;
                            }

                            if (!isPlayedFirstTime) {
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "play", "", 1);
                                isPlayedFirstTime = true;
                            }
                            Log.d(TAG, "LiveTV Play");
                            isLivePlayEventPassed = true;

                            playerView.setUseController(true);
                            AudioFocusManagerForPip(context);
                            playerView.showController();


                            if (mExoCastIcon != null) {
                                CastButtonFactory.setUpMediaRouteButton(context, mExoCastIcon);
                                if (mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
                                    mExoCastIcon.setVisibility(View.VISIBLE);
                                }
                                if (castStateListener != null)
                                    mCastContext.removeCastStateListener(castStateListener);
                                mCastContext.addCastStateListener(castStateListener = new CastStateListener() {
                                    @Override
                                    public void onCastStateChanged(int state) {
                                        if (state != CastState.NO_DEVICES_AVAILABLE && mExoCastIcon != null) {
                                            mExoCastIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }

                        if (!midrollStarted && !disableAds) {
                            if (cachePromo) {
                                preCacheVideo();
                            }
                            if (getAllStreamParameters(channelName).getIsVmap()) {
                                preFetchMidroll(exoPlayer, channelName);
                            }
                            if (!getAllStreamParameters(channelName).getDisableMidrollAdtags()) {
                                if (!pollingStarted) {
                                    startPollingForMidroll(exoPlayer, channelName, 15000);
                                }
                            }
                        }
                    }
                } else {
                    resumeAfterPreRollFail(context, channelName);
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }
        });
    }

    //Forward errors to the player callback
    private void setErrorCallBack(Exception e) {
        if (getExoPlayerCallBack() != null) {
            getExoPlayerCallBack().onError(e);
        } else {
            e.printStackTrace();
        }
    }

    //Listen to Preroll events
    private void prerollAdsListener(final SimpleExoPlayer exoPlayer, final Context context, final String channelName) {
        Log.d(TAG, "inside prerollAdsListener");
        AdsLoader adsLoader = this.adsLoader.getAdsLoader();
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "preroll ad request", "", 1);
                Log.d(TAG, "Preroll Ad Error Event: " + adErrorEvent.getError().getErrorCode());
                // Arms the interstitial listener. Its load result decides whether the interstitial
                // shows or live starts without ads.
                preRollInterstitialAdsListener(context, channelName);
            }
        });

        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
                AdsManager imaAdsManager = event.getAdsManager();
                imaAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        Log.d(TAG, "Preroll AdEvent: " + adEvent.getType().toString());
                        switch (adEvent.getType()) {
                            case LOG:
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "preroll ad request", "", 1);
                                Log.d(TAG, "Preroll log error msg:" + adEvent.getAdData().toString());
                                preRollInterstitialAdsListener(context, channelName);
                                break;
                            case CONTENT_RESUME_REQUESTED:
                                // The preroll has handed back to live. The next READY runs the
                                // first-play steps again, the position reached during the preroll
                                // is saved for subtraction from played time, and the spinner shows
                                // until live is ready.
                                isLivePlayEventPassed = false;
                                if (exoPlayer != null) {
                                    preRollDuration = getPlayerPlayedDuration(exoPlayer);
                                }
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                break;
                            case CLICKED:
                                if (exoPlayer != null) {
                                    exoPlayer.setPlayWhenReady(false);
                                }
                                break;
                            case TAPPED:
                                if (exoPlayer != null && !exoPlayer.getPlayWhenReady()) {
                                    exoPlayer.setPlayWhenReady(true);
                                }
                                break;
                            case COMPLETED:
                            case ALL_ADS_COMPLETED:
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onPreRollAdCompleted();
                                }
                                break;
                            case SKIPPED:
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onPreRollAdSkipped();
                                }
                                break;
                            case STARTED:
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onPreRollAdStarted();
                                }
                                // A started preroll resets the subtraction.
                                // CONTENT_RESUME_REQUESTED sets it again when the ad ends.
                                preRollDuration = 0;
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                Log.d(TAG, "PREROLL ADSTARTED");
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "preroll ad request", "", 1);
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "preroll ad impression", "", 1);
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    //Listen to Preroll interstitial ads events
    private void preRollInterstitialAdsListener(final Context context, final String channelName) {
        mInterstitialPreRollAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialPreRollAd != null) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    mInterstitialPreRollAd.show();
                } else {
                    resumeAfterPreRollFail(context, channelName);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                resumeAfterPreRollFail(context, channelName);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                resumeAfterPreRollFail(context, channelName);
                // After a click, live is prepared and then paused, so the app comes back to a
                // paused stream.
                pausePlayer();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                resumeAfterPreRollFail(context, channelName);
            }
        });
    }

    @Override
    public void onCastSessionAvailable() {

        try {
            // A released instance (pmContext null) hands nothing over, as in onCastSessionUnavailable.
            if (isVideoPlaying && pmContext != null) {
                playerViewMK.setUseController(true);
                playerViewMK.showController();

                // A one-element array, so the click listener can change a value the code below
                // reads.
                final boolean[] isClickedOnExoPlayer = {false};
                if (mExoCastIcon != null) {
                    mExoCastIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "cast clicked", "", 1);
                            isClickedOnExoPlayer[0] = true;
                        }
                    });
                    CastButtonFactory.setUpMediaRouteButton(pmContext, mExoCastIcon);

                    if (mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
                        mExoCastIcon.setVisibility(View.VISIBLE);
                    }
                    if (castStateListener != null)
                        mCastContext.removeCastStateListener(castStateListener);
                    mCastContext.addCastStateListener(castStateListener = new CastStateListener() {
                        @Override
                        public void onCastStateChanged(int state) {
                            if (state != CastState.NO_DEVICES_AVAILABLE && mExoCastIcon != null) {
                                mExoCastIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                MediaItem.Builder builder = new MediaItem.Builder();
                // The receiver gets the live URL as HLS, titled with the channel name.
                builder.setUri(Uri.parse(getAllStreamParameters(channelName).getLivetvUrl()))
                        .setTitle(channelName)
                        .setMimeType(MIME_TYPE_HLS);

                MediaItem mediaItem = builder.build();

                MediaQueueItem[] mediaQueueItems = {
                        new MediaQueueItem.Builder(mediaItemConverter.toMediaQueueItem(mediaItem)).build()
                };

                // Queue of one item starting at index 0 and contentPosition, with repeat off.
                castPlayer.loadItems(mediaQueueItems, 0, contentPosition, Player.REPEAT_MODE_OFF);

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                dynamicCastingTextView = new TextView(pmContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 72);
                dynamicCastingTextView.setLayoutParams(params);
                dynamicCastingTextView.setPadding(4, 4, 4, 4);
                dynamicCastingTextView.setBackgroundColor(Color.BLACK);
                dynamicCastingTextView.setTextColor(Color.WHITE);
                dynamicCastingTextView.setGravity(Gravity.CENTER);
                // The current session is dereferenced directly to read the device's friendly name.
                CastSession castSession = mCastContext.getSessionManager().getCurrentCastSession();
                dynamicCastingTextView.setText("Playing on " + castSession.getCastDevice().getFriendlyName());
                hideMidrollLoading();
                // Releases the local player, media session, loaders, audio manager and polling,
                // and reports onEndStream, so only the receiver is playing.
                resetOnCasting();
                playerViewMK.addView(dynamicCastingTextView);
                if (playerViewMK.isControllerVisible()) {
                    playerViewMK.showController();
                }

                dynamicCastingTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playerViewMK.showController();
                    }
                });

                mFullScreenButton.setVisibility(View.GONE);
                mAudioPlayerIcon.setVisibility(View.GONE);
                mStreamQualityIcon.setVisibility(View.GONE);

                if (getExoPlayerCallBack() != null) {
                    getExoPlayerCallBack().onCastingStarted();
                }

                if (isClickedOnExoPlayer[0]) {
                    EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "cast play", "", 1);
                    isClickedOnExoPlayer[0] = false;
                    isCastPlayed = true;
                }
            } else {
                // In audio mode, or after release, the cast button is hidden instead.
                if (mExoCastIcon != null) {
                    mExoCastIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCastSessionUnavailable() {
        if (pmContext != null) {
            if (isCastPlayed) {
                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "cast play end", "", 1);
                isCastPlayed = false;
            }

            Log.e(TAG, "onCastSessionUnavailable " + getCastingPlayerPlayedDuration(castPlayer));
            Log.e(TAG, "onCastSessionUnavailable Pos " + castPlayer.getCurrentPosition() + ", " + castPlayer.getDuration());

            mFullScreenButton.setVisibility(View.VISIBLE);
            mAudioPlayerIcon.setVisibility(View.VISIBLE);
            mStreamQualityIcon.setVisibility(View.VISIBLE);

            showBufferring = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // resetOnCasting already cleared it; clearing it here as well makes sure init runs.
            initCalled = false;
            init(pmContext, playerViewMK, channelName);

            if (playerIsPaused) {
                pausePlayer();
            }

            if (getExoPlayerCallBack() != null) {
                getExoPlayerCallBack().onCastingEnded();
            }

            if (dynamicCastingTextView != null) {
                dynamicCastingTextView.setVisibility(View.GONE);
            }
        }
    }

    //Resume live after midroll
    private void resumeContent(SimpleExoPlayer player, String channelName) {
        showMidrollLoadingMessage(playerViewMK, pmContext, "Resuming Live");

        if (player == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newSimpleInstance(pmContext, trackSelector);
            playerViewMK.setPlayer(player);
        }
        Log.d(TAG, "inside resumeContent");

        MediaSource liveMediaSource = buildMediaSource(Uri.parse(getAllStreamParameters(channelName).getLivetvUrl()));
        player.prepare(liveMediaSource);
        player.setPlayWhenReady(true);
        // Marks the break as over, so a later end signal does not resume again.
        isLivePlaying = true;
    }

    //Resume after preroll failure
    private void resumeAfterPreRollFail(Context context, String channelName) {
        Log.d(TAG, "inside resumeAfterPreRollFail");
        // An interstitial reply that comes after release() (pmContext null) starts no playback.
        if (pmContext == null) {
            return;
        }

        if (progressBar != null) {
            Log.d(TAG, "inside resumeAfterPreRollFail progressBar");
            progressBar.setVisibility(View.VISIBLE);
        }

        // Plays the live stream without any ad wrapper, reusing the static player if it still
        // exists. The event listener is attached in both branches, replacing this manager's
        // earlier one on the same player.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
            MediaSource liveMediaSource = buildMediaSource(Uri.parse(getAllStreamParameters(channelName).getLivetvUrl()));
            player.prepare(liveMediaSource);
            playerViewMK.setPlayer(player);
            player.setPlayWhenReady(true);

            // The new-player branch honours disabled midroll tags. The reuse branch below starts
            // polling without checking them.
            if (!getAllStreamParameters(channelName).getDisableMidrollAdtags()) {
                if (!pollingStarted) {
                    startPollingForMidroll(player, channelName, 15000);
                }
            }
            isLivePlaying = true;
            isLivePlayEventPassed = false;
            handlePlayerEventListener(context, playerViewMK, player, channelName);
        } else {
            MediaSource liveMediaSource = buildMediaSource(Uri.parse(getAllStreamParameters(channelName).getLivetvUrl()));
            player.prepare(liveMediaSource);
            player.setPlayWhenReady(true);
            if (!pollingStarted) {
                startPollingForMidroll(player, channelName, 15000);
            }
            isLivePlaying = true;
            isLivePlayEventPassed = false;
            handlePlayerEventListener(context, playerViewMK, player, channelName);
        }
    }

    /**
     * Switches the channel in whichever mode is active. Video or casting is torn down and init
     * runs for the new channel unless it is a WebView channel. Audio mode gets a new audio
     * manager, and a WebView channel gets a new WebView.
     */
    public void startWithNewChannel(String channelName) {
        Log.d(TAG, "startWithNewChannel " + playerViewMK);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        hideMidrollLoading();

        if (dynamicCastingTextView != null) {
            dynamicCastingTextView.setVisibility(View.GONE);
        }

        if (dynamicTextView != null) {
            dynamicTextView.setVisibility(View.GONE);
        }

        // Taken when a local player exists or the cast player wants to play.
        if (player != null || (castPlayer != null && castPlayer.getPlayWhenReady())) {

            Log.d(TAG, "startWithNewChannel player != null");
            if (mCastContext != null) {
                // Ends any cast session and stops the receiver before local playback is rebuilt.
                mCastContext.getSessionManager().endCurrentSession(true);
            }
            resetOnCasting();

            this.channelName = channelName;
            if (!getAllStreamParameters(channelName).getEnableWebView()) {
                // resetOnCasting has cleared initCalled, so init builds a new player for the new
                // channel.
                init(pmContext, playerViewMK, channelName);
            }
            Log.d(TAG, "inside startWithNewChannel " + getAllStreamParameters(channelName).getLivetvUrl());
        } else {
            if (audioPlayerManager != null) {
                this.channelName = channelName;
                releaseInternally();
                // In audio mode the old audio manager is released and a new one is built for the
                // new channel.
                audioPlayerManager = new EvvolinAudioPlayerManager(pmContext, playerViewMK, channelName, false);
            } else {
                this.channelName = channelName;
                if (getAllStreamParameters(channelName).getEnableWebView()) {
                    if (webView != null) {
                        // The old WebView is destroyed before a new one is built. The new one is
                        // added to the player view in its own container.
                        webView.destroy();
                    }
                    setupWebView(playerViewMK, pmContext);
                }
            }
        }
    }

    //Show error in pip player
    public void showErrorAndReleaseInPIP(String message) {
        Log.d(TAG, "inside releaseInternally");
        initCalled = false;
        if (player != null) {
            player.stop(true);
            stopPolling();
        }
        showErrorInPip(pmContext, playerViewMK, message);
        stopPolling();
    }

    //Release the player
    public void release() {
        Log.d(TAG, "inside release");

        if (getExoPlayerCallBack() != null) {
            getExoPlayerCallBack().onEndStream();
        }

        EvvolinConstants.isPlayerReleased = true;
        initCalled = false;
        // Focus is abandoned through the same listener it was requested with.
        if (audioManager != null)
            audioManager.abandonAudioFocus(audioRequestFocus);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (player != null) {
            // Logged in whole seconds. For example, 95400 ms is logged as 95.
            Log.e(TAG, "getTimePlayerPlayed " + channelName + " -- " + (int) (getPlayerPlayedDuration(player) / 1000));

            if (getPlayerPlayedDuration(player) >= 0 && isPlayedFirstTime) {
                isPlayedFirstTime = false;
            }

            if (mInterstitialAd != null && !isInPIPMode) {
                if (mInterstitialAd.isLoaded()) {
                    // The interstitial shows only outside PiP, once loaded, and after enough play.
                    // For example, a 30 s setting needs at least 30000 ms.
                    if (getPlayerPlayedDuration(player) >= getAllStreamParameters(channelName).getVideoplayDurationForInterstitalInSecs() * 1000) {
                        Log.d(TAG, "inside release getTimePlayerPlayed" + getPlayerPlayedDuration(player));
                        mInterstitialAd.show();
                    }
                }
            }

            beforeMidRollDuration = 0;
            preRollDuration = 0;

            // The static player is stopped, released and set to null. With the audio manager also
            // null, the 3 s loop from init stops at its next tick.
            player.stop(true);
            player.release();
            player = null;

        }

        if (mediaSession != null) {
            mediaSession.release();
        }

        if (audioPlayerManager != null) {
            audioPlayerManager.release();
            audioPlayerManager = null;
        }

        if (adsLoader != null) {
            adsLoader.release();
        }

        if (mCastContext != null && castStateListener != null) {
            mCastContext.removeCastStateListener(castStateListener);
        }

        // From here pmContext is null. resumeAfterPreRollFail and the cast callbacks check this to
        // know the instance was released.
        if (pmContext != null) {
            pmContext = null;
        }
        stopPolling();
    }

    //Reset on casting
    private void resetOnCasting() {
        playerInView = false;
        initCalled = false;

        if (getExoPlayerCallBack() != null) {
            getExoPlayerCallBack().onEndStream();
        }

        Log.d(TAG, "inside reset");
        if (player != null) {
            Log.e(TAG, "getTimePlayerPlayed reset " + channelName + " -- " + (int) (getPlayerPlayedDuration(player) / 1000));
            if (getPlayerPlayedDuration(player) >= 0 && isPlayedFirstTime) {
                beforeMidRollDuration = 0;
                preRollDuration = 0;
                isPlayedFirstTime = false;
            }

            player.release();
            player = null;
        }
        if (mediaSession != null) {
            mediaSession.release();
        }

        // The midroll loader is released only while a break is running, and that break is then
        // marked as ended.
        if (midrollStarted) {
            if (midrollImaAdsLoader != null) {
                midrollImaAdsLoader.release();
                midrollStarted = false;
            }
        }

        if (audioPlayerManager != null) {
            audioPlayerManager.release();
            audioPlayerManager = null;
        }

        if (adsLoader != null) {
            adsLoader.release();
        }
        stopPolling();
    }

    //Release player for inter changing channels
    private void releaseInternally() {
        Log.d(TAG, "inside releaseInternally");
        playerInView = false;
        initCalled = false;
        if (player != null) {
            player.release();
            player = null;
        }

        if (mediaSession != null) {
            mediaSession.release();
        }

        if (audioPlayerManager != null) {
            audioPlayerManager.release();
            audioPlayerManager = null;
        }

        if (adsLoader != null) {
            adsLoader.release();
        }
        stopPolling();
    }

    //Release casting player
    public void releaseCastingPlayer() {
        if (castPlayer != null) {
            castPlayer.release();
            if (mCastContext != null) {
                mCastContext.getSessionManager().endCurrentSession(true);
                if (castStateListener != null)
                    mCastContext.removeCastStateListener(castStateListener);
            }
            castPlayer = null;
            mCastContext = null;
        }
    }

    //Resume the player
    public void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            Log.d(TAG, "" + (int) (getPlayerPlayedDuration(player) / 1000));

            if (playerIsPaused) {
                if (midrollStarted) {
                    startPollingForMidroll(player, channelName, 100);
                }
            }

            playerIsPaused = false;
        }
    }

    //Pause the player
    public void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            playerIsPaused = true;
            stopPolling();
        }
    }

    //Stop polling
    private void stopPolling() {
        Log.d(TAG, "inside stopPolling");
        if (pollingStarted) {
            pollhandler.removeCallbacksAndMessages(null);
            pollingStarted = false;
        }
    }

    //Top,Bottom and LandscapeAdView
    public void getTopAdView(RelativeLayout topAd) {
        mAdViewTop = topAd;
    }

    public void getBottomAdView(RelativeLayout bottomAd) {
        mAdViewBottom = bottomAd;
    }

    public void getLandscapeAdView(RelativeLayout landscapeAd) {
        mAdViewLandscape = landscapeAd;
    }

    /**
     * Records PiP state. release skips the back interstitial while in PiP, and in audio mode the
     * cast button is hidden.
     */
    public void isPlayerInPipMode(Boolean isPipMode) {
        isInPIPMode = isPipMode;
        if (audioPlayerManager != null) {
            if (mExoCastIcon != null) {
                if (!isVideoPlaying) {
                    mExoCastIcon.setVisibility(View.GONE);
                }
            }
        }

        if (isPipMode) {
            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - LIVE", "pip mode", "", 1);
        }
    }


    //Show error in pip
    private void showErrorInPip(Context context, PlayerView playerView, String message) {
        Log.d(TAG, "inside showErrorInPip");
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        pipErrorTextView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        pipErrorTextView.setLayoutParams(params);
        pipErrorTextView.setPadding(4, 4, 4, 4);
        pipErrorTextView.setBackgroundColor(Color.BLACK);
        pipErrorTextView.setTextColor(Color.WHITE);
        pipErrorTextView.setGravity(Gravity.CENTER);
        pipErrorTextView.setText(message);
        stopPolling();
        playerView.addView(pipErrorTextView);
    }

    //Show midroll loading message
    private void showMidrollLoadingMessage(PlayerView playerView, Context context, String loadingMessage) {
        Log.d(TAG, "inside showMidrollLoading.");
        if (midrollLoadingTextView == null) {
            midrollLoadingTextView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            midrollLoadingTextView.setLayoutParams(params);
            midrollLoadingTextView.setTextColor(Color.WHITE);
            midrollLoadingTextView.setBackgroundColor(Color.BLACK);
            midrollLoadingTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

            midrollLoadingTextView.setPadding(4, 4, 16, 4);
            midrollLoadingTextView.setGravity(Gravity.BOTTOM);
            midrollLoadingTextView.setText(loadingMessage);
            playerView.addView(midrollLoadingTextView);
        } else {
            midrollLoadingTextView.setText(loadingMessage);
            midrollLoadingTextView.setVisibility(View.VISIBLE);
        }
    }

    //Hide midroll loading message
    private void hideMidrollLoading() {
        Log.d(TAG, "inside hideMidrollLoading");
        if (midrollLoadingTextView != null) {
            midrollLoadingTextView.setVisibility(View.GONE);
        }
    }

    //Show loading progressBar
    private void showLoading(PlayerView playerView, Context context) {
        Log.d(TAG, "inside showLoading");
        if (progressBar == null) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setElevation(32);
            }
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF808080, PorterDuff.Mode.MULTIPLY);
            progressBar.setPadding(4, 4, 4, 4);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(144, 144);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(progressBar, params);
            playerView.addView(relativeLayout);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    //Show error message on player
    private void showError(final Context context, final PlayerView playerView, final String channelName) {
        Log.d(TAG, "inside showError");
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (dynamicTextView == null) {
            dynamicTextView = new TextView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            dynamicTextView.setLayoutParams(params);
            dynamicTextView.setPadding(4, 4, 4, 4);
            dynamicTextView.setBackgroundColor(Color.BLACK);
            dynamicTextView.setTextColor(Color.WHITE);
            dynamicTextView.setGravity(Gravity.CENTER);
            dynamicTextView.setVisibility(View.VISIBLE);
            playerView.addView(dynamicTextView);
        } else {
            dynamicTextView.setVisibility(View.VISIBLE);
        }

        if (!isInternetAvailable) {
            dynamicTextView.setText(getAllStreamParameters(channelName).getNetworkErrorMessage());
        } else {
            dynamicTextView.setText(getAllStreamParameters(channelName).getPlayerErrorMessage());
        }
        stopPolling();


        dynamicTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dynamicTextView.setVisibility(View.GONE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                hideMidrollLoading();
                // After this teardown the player is null, so resumeAfterPreRollFail builds a new
                // player and starts polling again.
                releaseInternally();

                if (!getAllStreamParameters(channelName).getEnableWebView()) {
                    resumeAfterPreRollFail(context, channelName);
                }
            }
        });
    }

    //Show audio gif
    private void showGif(Context context, boolean show) {
        if (gifImageView == null) {
            gifImageView = new ImageView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            gifImageView.setLayoutParams(params);
            params.gravity = Gravity.CENTER;
            gifImageView.setPadding(4, 128, 4, 128);
            gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            gifImageView.setBackgroundColor(Color.BLACK);
            playerViewMK.addView(gifImageView);

            Log.e(TAG, "playerIsPaused " + show);

            // The drawable is looked up by name at runtime. A missing resource gives id 0.
            Glide.with(context).load(context.getResources().getIdentifier("audio_wave", "drawable", context.getPackageName())).into(gifImageView);

            dynamicAudioTextView = new TextView(context);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 72);
            dynamicAudioTextView.setLayoutParams(params2);
            dynamicAudioTextView.setPadding(4, 4, 4, 4);
            dynamicAudioTextView.setBackgroundColor(Color.BLACK);
            dynamicAudioTextView.setTextColor(Color.WHITE);
            dynamicAudioTextView.setGravity(Gravity.CENTER);
            dynamicAudioTextView.setText("Audio Only LiveTV Mode");
            playerViewMK.addView(dynamicAudioTextView);
        }

        if (!show) {
            gifImageView.setVisibility(View.GONE);
        } else {
            gifImageView.setVisibility(View.VISIBLE);
        }
    }

     /**
      * Inner class, so it can hide the outer spinner on navigation and when a page finishes
      * loading.
      */
     class myWebClient extends WebViewClient {
        PlayerView playerView;
        Context context;

        private myWebClient(PlayerView playerView, Context context) {
            this.context = context;
            this.playerView = playerView;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Loads every navigation in the same WebView. Returning true tells the system not
                // to handle the URL itself.
                view.loadUrl(request.getUrl().toString());
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            Log.d(TAG, "inside onPageFinished");
        }
    }


    //Get the device height
    private int getDeviceHeight(Activity activity) {
        return com.evvolin.livemidroll.Util.getDisplayMetrics(activity).heightPixels;
    }

    //Set Landscape addview
    private void addLandscapeAdBanner(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getDeviceHeight((Activity) context) * 0.145));
        layoutParams.addRule(RelativeLayout.BELOW);

        final AdView mAdView = new AdView(context);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdUnitId(getAllStreamParameters(channelName).getLivetvBottomLandscapeBannerIdAdmob());
        mAdView.setAdSize(AdSize.BANNER);
        relativeLayout.addView(mAdView);
        mAdView.loadAd(adRequest);
        getLandscapeAdView(relativeLayout);
        playerViewMK.addView(relativeLayout);
    }


    //Check Pip Mode permission
    public Boolean hasPIPModePermission(Context context, String packageName) {
        boolean hasPipModePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), packageName);
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    hasPipModePermission = true;
                }
            } else {
                hasPipModePermission = true;
            }
        }
        return hasPipModePermission;
    }


    /**
     * Played milliseconds: the position within the current period plus beforeMidRollDuration,
     * minus playerPositionFirstTime and preRollDuration. For example, 50000 + 0 − 20000 − 0 =
     * 30000.
     */
    private long getPlayerPlayedDuration(SimpleExoPlayer player) {
        long finalPlayDuration, playerDuration;
        Timeline.Period period = new Timeline.Period();
        playerDuration = player.getCurrentPosition();
        Timeline timeline = player.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            playerDuration -= timeline.getPeriod(player.getCurrentPeriodIndex(), period).getPositionInWindowMs();
        }

        // Side effect: the first call with no baseline recorded makes the current position the
        // baseline.
        if (playerPositionFirstTime == 0) {
            playerPositionFirstTime = player.getCurrentPosition();
        }

        Log.d(TAG, "finalPlayDuration separate " + playerDuration + ", " + beforeMidRollDuration + ", " + playerPositionFirstTime + ", " + preRollDuration);
        Log.d(TAG, "finalPlayDuration " + (beforeMidRollDuration + playerDuration - playerPositionFirstTime - preRollDuration));

        finalPlayDuration = playerDuration + beforeMidRollDuration - playerPositionFirstTime - preRollDuration;
        if (finalPlayDuration >= 0) {
            Log.d(TAG, "finalPlayDuration " + finalPlayDuration);
            return finalPlayDuration;
        }

        // Fallback when the baseline makes the result negative. For example, with a baseline of
        // 60000 against a position of 50000, it drops the baseline and returns 50000 −
        // preRollDuration.
        finalPlayDuration = playerDuration + beforeMidRollDuration - preRollDuration;
        Log.d(TAG, "finalPlayDuration " + finalPlayDuration);
        if (finalPlayDuration >= 0) {
            return finalPlayDuration;
        }

        Log.d(TAG, "finalPlayDuration " + playerDuration + beforeMidRollDuration);

        // Last fallback: a negative position counts as 0, and only the earlier live time is
        // returned.
        if (playerDuration < 0) {
            playerDuration = 0;
        }

        return playerDuration + beforeMidRollDuration;
    }

    /**
     * The cast player's position within its current period, minus the cast baseline.
     */
    private long getCastingPlayerPlayedDuration(CastPlayer castPlayerNew) {
        long playerDuration;
        Timeline.Period period = new Timeline.Period();
        playerDuration = castPlayerNew.getCurrentPosition();
        Timeline timeline = castPlayerNew.getCurrentTimeline();
        if (!timeline.isEmpty()) {
            playerDuration -= timeline.getPeriod(castPlayerNew.getCurrentPeriodIndex(), period).getPositionInWindowMs();
        }
        return playerDuration - castPlayerPositionFirstTime;
    }

    //Show video quality selector
    private void setVideoQualitySelector() {
        Log.e(TAG, "inside setVideoQualitySelector");

        if (trackSelector.getCurrentMappedTrackInfo() != null) {
            Pair<AlertDialog, TrackSelectionView> dialogPair = TrackSelectionView.getDialog((Activity) pmContext, "Select Video Resolution", trackSelector, 0);
            dialogPair.second.setShowDisableOption(false);
            dialogPair.second.setAllowAdaptiveSelections(false);
            dialogPair.second.setTrackNameProvider(new TrackNameProvider() {
                @Override
                public String getTrackName(Format format) {
                    Log.e(TAG, format.height + "p");
                    return format.height + "p";
                }
            });
            dialogPair.first.show();
        }
    }

    //Setup and show WebView
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final PlayerView playerView, final Context context) {
        EvvolinAnalytics.getEvvolinAnalytics().initAnalytics(context, channelName);
        Log.d(TAG, "inside setupWebView " + channelName);
        webView = showWebView(playerView, context);
        webView.loadUrl(getAllStreamParameters(channelName).getWebViewUrl());
        showLoading(playerView, context);
        webView.setWebViewClient(new myWebClient(playerView, context));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        isInWebView = true;
    }

    /**
     * Applies rotation from outside. Landscape opens fullscreen and portrait closes it. The
     * WebView height becomes 86 % for landscape in player fullscreen mode, 100 % for other
     * landscape, and 28 % for portrait.
     */
    public void isInLandscape(boolean landscape, boolean fullscreenModeExoPlayer) {
        if (fullscreenModeExoPlayer) {
            if (landscape) {
                openFullscreenDialog(pmContext, playerViewMK.getOverlayFrameLayout());
                setWViewHeight(1);
            } else {
                closeFullScreenMode(pmContext, playerViewMK, playerViewMK.getOverlayFrameLayout());
                setWViewHeight(0);
            }
        } else {
            if (landscape) {
                openFullscreenDialog(pmContext, playerViewMK.getOverlayFrameLayout());
                setWViewHeight(2);
            } else {
                closeFullScreenMode(pmContext, playerViewMK, playerViewMK.getOverlayFrameLayout());
                setWViewHeight(0);
            }
        }
    }

    /**
     * Size code 0 gives 28 % of the screen height, 1 gives 86 %, and anything else the full
     * height. For example, 1920 px gives 537, 1651 or 1920. Nothing happens before showWebView has
     * created the params.
     */
    private void setWViewHeight(int size) {
        if (webViewParams != null) {
            if (size == 0) {
                webViewParams.height = (int) (getDeviceHeight((Activity) pmContext) * 0.28);
            } else if (size == 1) {
                webViewParams.height = (int) (getDeviceHeight((Activity) pmContext) * 0.86);
            } else {
                webViewParams.height = getDeviceHeight((Activity) pmContext);
            }
        }
    }

    /**
     * Wraps the WebView in a RelativeLayout, centred, at 28 % of the screen height, and adds it to
     * the player view. The height uses pmContext, which must be an Activity.
     */
    private WebView showWebView(PlayerView playerView, Context context) {
        WebView webView;
        Log.d(TAG, "inside showWebView");
        RelativeLayout relativeLayout = new RelativeLayout(context);
        webView = new WebView(context);
        webView.setVisibility(View.VISIBLE);
        webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (getDeviceHeight((Activity) pmContext) * 0.28));
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(webView, webViewParams);
        playerView.addView(relativeLayout);
        return webView;
    }

    /**
     * Requests exclusive transient focus on every call, with the same listener each time.
     * audioRequestFocus holds that listener, and release() abandons focus through it.
     */
    private void AudioFocusManagerForPip(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioRequestFocus = audioRequestFocus != null ? audioRequestFocus : new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case (AudioManager.AUDIOFOCUS_GAIN):
                        // Regaining focus resumes the player, and with it polling if paused during
                        // a break.
                        if (player != null) {
                            resumePlayer();
                        }
                        audioRequestFocus = this;
                        break;
                    case (AudioManager.AUDIOFOCUS_LOSS):
                        // A permanent loss gives up focus and pauses. A transient loss leaves
                        // playback running, while a duckable loss pauses.
                        audioManager.abandonAudioFocus(this);
                        audioRequestFocus = this;
                        if (player != null) {
                            pausePlayer();
                        }
                        break;
                    case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                        audioRequestFocus = this;
                        break;
                    case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
                        audioRequestFocus = this;
                        if (player != null) {
                            pausePlayer();
                        }
                        break;
                    default:
                        Log.d(TAG, "default");
                        audioRequestFocus = this;
                        break;
                }
            }
        };
        audioManager.requestAudioFocus(audioRequestFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
    }

}
