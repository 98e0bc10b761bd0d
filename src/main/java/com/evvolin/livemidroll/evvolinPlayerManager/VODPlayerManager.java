/*
 * Plays a list of on-demand videos in one PlayerView and moves playback between the device and a
 * cast receiver. A static ExoPlayer plays the item at videoPosition, with an IMA preroll before a
 * fresh start. It moves to the next item when one ends or fails, and shows a replay icon after the
 * last. Each build also creates a CastPlayer: a cast session queues the whole list from the saved
 * index and position and releases the local player, and ending the session rebuilds it from the
 * cast position. A network monitor saves the position on loss and rebuilds after reconnecting,
 * while overlay views are added to and removed from the PlayerView as the state changes.
 */
package com.evvolin.livemidroll.evvolinPlayerManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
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
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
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
import com.evvolin.livemidroll.callbacks.VodExoPlayerCallBack;
import com.evvolin.livemidroll.evvolinExoCast.DefaultMediaItemConverter;
import com.evvolin.livemidroll.evvolinExoCast.MediaItem;
import com.evvolin.model.ChannelModel;
import com.evvolin.model.VODModel;
import com.evvolin.networkcheck.Monitor;
import com.evvolin.networkcheck.EvvolinNetworkManager;
import com.evvolin.screen_handler.UpdateServices;

import java.util.ArrayList;

/**
 * Each build registers this object on its CastPlayer as both session listener and event listener.
 * It also serves as an AdsMediaSource.MediaSourceFactory through createMediaSource.
 */
public class VODPlayerManager implements CastPlayer.SessionAvailabilityListener, AdsMediaSource.MediaSourceFactory, Player.EventListener {

    private static final String TAG = VODPlayerManager.class.getSimpleName() + "PD--";
    /**
     * A new CastPlayer is made on every initializeExoPlayer call. It holds the remote queue while
     * casting, and its index and position are read when the session ends.
     */
    private CastPlayer castPlayer;
    /**
     * Switched to the cast player when a session starts while the cast icon exists.
     */
    private Player currentPlayer;

    private PlayerView playerView;
    /**
     * Static like the player and created together with it, so the quality dialog always works on
     * the selector of the current shared player.
     */
    private static DefaultTrackSelector trackSelector;

    private Context context;
    /**
     * When true, an IMA preroll error or LOG event falls back to the AdMob interstitial.
     * changeWithNewVOD replaces it with the caller's choice.
     */
    private boolean playInterstitial = true;
    /**
     * Static, so every instance shares one player. initializeExoPlayer creates it only when it is
     * null, and release and resetOnCasting release it and set it back to null.
     */
    private static SimpleExoPlayer exoPlayer;
    /**
     * Cached item count. Every advance check compares sizeOfList - 1 with videoPosition, so it
     * must match listOfVOD.
     */
    private int sizeOfList = 0;
    /**
     * Index into listOfVOD of the current item. It is carried into the cast queue as the start
     * index and read back from the cast player when the session ends.
     */
    private int videoPosition = 0;
    /**
     * Position in milliseconds saved before the local player is released, and used by the next
     * build to seek. A nonzero value also makes that build skip the preroll.
     */
    private long currPos = 0;
    private boolean showBuffering = false;
    /**
     * Cleared when the connection drops. The connected callback rebuilds only when it is false,
     * and showError picks its message from it.
     */
    private boolean isInternetAvailable = true;
    /**
     * These three banner containers come from the get*AdView setters. Opening and closing
     * fullscreen swap which of them are visible, and the landscape one also shrinks the fullscreen
     * height.
     */
    private RelativeLayout mAdViewTop = null;
    private RelativeLayout mAdViewBottom = null;
    private RelativeLayout mAdViewLandscape = null;

    /**
     * The controller found inside playerView by initFullScreenButton. The duration, position,
     * progress and button fields below are all looked up within it.
     */
    private PlayerControlView controlView;
    private PlayerControlView castControlView;
    private ImageView mFullScreenIcon;
    private FrameLayout mFullScreenButton;
    private TextView exo_duration;
    private TextView exo_position;
    private DefaultTimeBar exo_progress;
    /**
     * Tells the fullscreen button whether a click should open or close fullscreen.
     */
    private Boolean mExoPlayerFullscreen = false;

    /**
     * Set by pausePlayer and cleared by resumePlayer. After casting ends, the rebuilt player is
     * paused again if this is set.
     */
    private boolean playerIsPaused = false;
    /**
     * Each cast handler sets its own flag and clears the other's, so the two handlers can only run
     * in alternation.
     */
    private boolean onCastSessionAvailableCalled = false;
    private boolean onCastSessionUnAvailableCalled = false;

    private VodExoPlayerCallBack vodExoPlayerCallBack;
    /**
     * Turns each MediaItem into the MediaQueueItem form that castPlayer.loadItems takes.
     */
    private DefaultMediaItemConverter mediaItemConverter;
    /**
     * The constructor keeps the caller's list as given, while changeWithNewVOD stores a copy.
     */
    private ArrayList<VODModel> listOfVOD;
    private CastContext mCastContext;
    private CastSession mCastSession;
    /**
     * Kept so the previous listener can be removed before a new one is added, and so that release
     * can remove the last one.
     */
    private CastStateListener castStateListener;

    //VOD
    private static final String MIME_TYPE_HLS = "application/x-mpegURL";
    /**
     * Cast MIME type for every item whose URL is not inferred as HLS, which includes DASH and
     * SmoothStreaming URLs.
     */
    private static final String MIME_TYPE_MP4 = "video/mp4";

    /**
     * Stores the inputs and starts UpdateServices, then builds playback now if config has been
     * read, or from the load listener once it has. Both paths build only when the channel's
     * getLivetvUrl value is non-null and non-empty. getStreamParameters(channelName) is used
     * without a null check, so the channel must be present in the config map.
     */
    public VODPlayerManager(Context context, String channelName, PlayerView playerView,
                            ArrayList<VODModel> listOfVOD) {

        if (this.listOfVOD != null && !this.listOfVOD.isEmpty()) {
            this.listOfVOD.clear();
        }
        this.context = context;
        this.playerView = playerView;
        this.listOfVOD = listOfVOD;
        this.channelName = channelName;
        this.sizeOfList = listOfVOD.size();

        Log.e(TAG, "sizeOfList " + sizeOfList);
        context.startService(new Intent(context, UpdateServices.class));
        // When config has not been read yet, nothing plays until EvvolinStatusInit reports that it
        // has loaded.
        if (!EvvolinConstants.isConfigReadingCompleted) {
            EvvolinStatusInit.readConfig(context);
            EvvolinStatusInit.setEvvolinLoadListener(new EvvolinStatusInit.EvvolinLoadListener() {
                @Override
                public void onEvvolinLoaded() {
                    Log.d(TAG, "call initializeExoPlayer");
                    if (getStreamParameters(channelName).getLivetvUrl() != null && !getStreamParameters(channelName).getLivetvUrl().isEmpty()) {
                        initializeExoPlayer();
                    }
                }
            });
        } else {
            Log.d(TAG, "call initPlayerManager from else.");
            if (getStreamParameters(channelName).getLivetvUrl() != null && !getStreamParameters(channelName).getLivetvUrl().isEmpty()) {
                initializeExoPlayer();
            }
        }


        // The connectivity listener lives as long as the manager. On connect it hides the error
        // text and rebuilds, but only after a loss has been recorded. On loss it saves the
        // position, releases the local player and shows the error view.
        EvvolinNetworkManager
                .from(context)
                .monitor(new Monitor.ConnectivityListener() {
                    @Override
                    public void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast) {
                        if (isConnected) {
                            if (errorTextView != null) {
                                errorTextView.setVisibility(View.GONE);
                            }
                            // The rebuild happens only after a recorded loss, because
                            // isInternetAvailable starts as true and a connected report while
                            // playback is running must not build a second time.
                            if (!isInternetAvailable) {
                                //Initialize again.....
                                isInternetAvailable = true;
                                if (!EvvolinConstants.isConfigReadingCompleted) {
                                    EvvolinStatusInit.readConfig(context);
                                    EvvolinStatusInit.setEvvolinLoadListener(new EvvolinStatusInit.EvvolinLoadListener() {
                                        @Override
                                        public void onEvvolinLoaded() {
                                            Log.d(TAG, "call initPlayerManager after setEvvolinLoadListener.");
                                            removeExtraView();
                                            initializeExoPlayer();
                                        }
                                    });
                                } else {
                                    Log.d(TAG, "call initPlayerManager from else.");
                                    try {
                                        removeExtraView();
                                        initializeExoPlayer();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(context, "Check Internet Connection!!", Toast.LENGTH_SHORT).show();
                            isInternetAvailable = false;
                            // Read before resetOnCasting releases and nulls the player. If it is
                            // at 42000 ms, the rebuild after reconnecting prepares only the
                            // content, with no preroll, and seeks back to 42000.
                            if (exoPlayer != null) {
                                currPos = exoPlayer.getCurrentPosition();
                            }
                            resetOnCasting();
                            // An existing error view is only made visible again. showError builds
                            // a new one only when none exists yet.
                            if (errorTextView != null) {
                                errorTextView.setVisibility(View.VISIBLE);
                            } else {
                                showError(context, playerView);
                            }
                        }
                    }
                });


    }

    /**
     * A new IMA loader is made on each build and for each next item. prerollAdsListener wires the
     * loader that exists when it runs.
     */
    private ImaAdsLoader adsLoader;
    /**
     * Built in initializeExoPlayer. buildMediaSource reads it, so no source can be built before
     * the first build.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * The plain content source of the current item. The interstitial fallback prepares it
     * directly, without the preroll wrapper.
     */
    private MediaSource contentMediaSource;

    /**
     * Recreated on each build. Its ad is loaded there only when the channel enables the VOD
     * preroll interstitial.
     */
    private InterstitialAd mInterstitialAd;

    private MediaSessionCompat mediaSession;

    private boolean isPlaying;

    private TextView errorTextView;
    private ImageView loadImageView;
    private ProgressBar progressBar;
    private ImageView replayImageView;
    private ImageView thumbnailImageView;
    /**
     * The "Playing on" label added while casting. removeExtraView removes it and nulls it, so each
     * cast session builds a fresh label.
     */
    private TextView dynamicCastingTextView;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioRequestFocus;
    /**
     * Drives the 3-second audio focus loop. It is replaced on every build after the earlier loop's
     * callbacks are removed.
     */
    private Handler audioPostHandler;
    private String channelName;
    /**
     * Null when the channel disables the cast player, and every piece of cast UI code checks it
     * before use.
     */
    private MediaRouteButton mExoCastIcon;
    private ImageView mStreamQualityIcon;

    /**
     * Moves playback to the cast device. The whole list is queued from videoPosition at the local
     * position, then the seek and fullscreen controls are hidden and the local player is released.
     * Any exception is printed and swallowed, so a failure partway through leaves the earlier
     * steps done.
     */
    @Override
    public void onCastSessionAvailable() {
        try {
            // Cast callbacks can repeat, and this flag makes the handover run once per session.
            // onCastSessionUnavailable resets it. Like that method, this does nothing once
            // release() has set context to null.
            if (context != null && !onCastSessionAvailableCalled) {
                playerView.setUseController(true);
                playerView.showController();

                if (mExoCastIcon != null) {
                    CastButtonFactory.setUpMediaRouteButton(context, mExoCastIcon);
                    // The icon is shown only when a cast device is reachable. The listener below
                    // shows it later if a device appears.
                    if (mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
                        mExoCastIcon.setVisibility(View.VISIBLE);
                    }
                    currentPlayer = castPlayer;

                    // The old listener is removed first, so only one cast state listener stays
                    // registered no matter how many times this runs.
                    if (castStateListener != null)
                        mCastContext.removeCastStateListener(castStateListener);
                    mCastContext.addCastStateListener(castStateListener = new CastStateListener() {
                        @Override
                        public void onCastStateChanged(int state) {
                            if (state != CastState.NO_DEVICES_AVAILABLE) {
                                if (mExoCastIcon != null)
                                    mExoCastIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    mExoCastIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "cast clicked", "", 1);
                        }
                    });
                }

                // The queue is built from the whole list in order, so queue indexes line up with
                // videoPosition.
                ArrayList<MediaItem> mediaItems = AllMediaItems(listOfVOD);
                onCastSessionUnAvailableCalled = false;
                onCastSessionAvailableCalled = true;

                MediaQueueItem[] mediaQueueItems = new MediaQueueItem[mediaItems.size()];

                Log.d(TAG, "" + mediaQueueItems.length);
                for (int i = 0; i < mediaQueueItems.length; i++) {
                    mediaQueueItems[i] = mediaItemConverter.toMediaQueueItem(mediaItems.get(i));
                    Log.d(TAG, "" + mediaItems.get(i));
                }

                // If the local player was already released, for example after a network loss, the
                // currPos saved at that time is used.
                if (exoPlayer != null) {
                    currPos = exoPlayer.getCurrentPosition();
                }
                Log.e(TAG, "onCastSession" + currPos + ", " + videoPosition + ", " + mediaQueueItems.length);
                // With videoPosition 2 and currPos 30000, the receiver starts the third item at 30
                // s. Repeat is off, so playback stops after the last item.
                castPlayer.loadItems(mediaQueueItems, videoPosition, currPos, Player.REPEAT_MODE_OFF);
                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "cast play", "", 1);

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // The label is built only when none exists. It reads the device's friendly name
                // from the current cast session, and any exception here lands in the outer catch.
                if (dynamicCastingTextView == null) {
                    dynamicCastingTextView = new TextView(context);
                    LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 72);
                    dynamicCastingTextView.setLayoutParams(errorParams);
                    dynamicCastingTextView.setPadding(4, 4, 4, 4);
                    dynamicCastingTextView.setBackgroundColor(Color.BLACK);
                    dynamicCastingTextView.setTextColor(Color.WHITE);
                    dynamicCastingTextView.setGravity(Gravity.CENTER);
                    mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                    dynamicCastingTextView.setText("Playing on " + mCastSession.getCastDevice().getFriendlyName());
                    playerView.addView(dynamicCastingTextView);
                }
                if (playerView.isControllerVisible()) {
                    playerView.showController();
                }
                // Tapping the label brings the controller back, because the label covers the
                // player surface.
                dynamicCastingTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playerView.showController();
                    }
                });

                // These fields come from initFullScreenButton, which runs at the end of each
                // build. This handler therefore relies on at least one build having happened.
                mFullScreenButton.setVisibility(View.GONE);
                mStreamQualityIcon.setVisibility(View.GONE);
                exo_duration.setVisibility(View.INVISIBLE);
                exo_progress.setVisibility(View.INVISIBLE);
                exo_position.setVisibility(View.INVISIBLE);

                // This must come after currPos is read above, because it releases the local player
                // and sets it to null. Reading the position afterwards would find no player.
                resetOnCasting();

                if (getExoPlayerCallBack() != null) {
                    getExoPlayerCallBack().onCastingStarted();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns playback to the device. It restores the seek and fullscreen controls, takes over the
     * cast index and position, rebuilds the local player, and re-applies a pause made before
     * casting. Unlike the available handler, it has no try/catch.
     */
    @Override
    public void onCastSessionUnavailable() {
        if (context != null && !onCastSessionUnAvailableCalled) {

            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "cast play end", "", 1);
            mFullScreenButton.setVisibility(View.VISIBLE);
            mStreamQualityIcon.setVisibility(View.VISIBLE);
            exo_duration.setVisibility(View.VISIBLE);
            exo_progress.setVisibility(View.VISIBLE);
            exo_position.setVisibility(View.VISIBLE);
            // The cast index and position are taken over only when the position is nonzero.
            // Otherwise the videoPosition and currPos saved when casting started are kept.
            if (castPlayer.getCurrentPosition() != 0) {
                // If casting is at item 1 and 12500 ms, videoPosition becomes 1 and currPos
                // becomes 12500. initializeExoPlayer then prepares the content without the preroll
                // and seeks to 12500.
                videoPosition = castPlayer.getCurrentWindowIndex();
                currPos = castPlayer.getCurrentPosition();
            }
            Log.e(TAG, "onCastSessionUnavailable " + currPos + ", " + videoPosition);
            removeExtraView();
            // The rebuild also creates a fresh CastPlayer and registers this object on it again.
            initializeExoPlayer();
            // pausePlayer only sets playWhenReady to false after the build has started playback,
            // so the item stays prepared but paused.
            if (playerIsPaused) {
                pausePlayer();
            }
            onCastSessionUnAvailableCalled = true;
            onCastSessionAvailableCalled = false;

            if (getExoPlayerCallBack() != null) {
                getExoPlayerCallBack().onCastingEnded();
            }
        }
    }

    /**
     * Builds playback for listOfVOD[videoPosition] starting at currPos. It creates a CastPlayer,
     * loads the interstitial if enabled, makes the shared player if missing, and adds the preroll
     * only for a fresh start. It then seeks, starts playback, and wires the media session,
     * listeners, controls and audio focus loop. It needs a non-null context and a videoPosition
     * inside the list, because ArrayList.get throws otherwise.
     */
    private void initializeExoPlayer() {
        showLoading();

        // getSharedInstance returns the one CastContext of the app, so cast state listeners stay
        // registered on it across rebuilds unless they are removed.
        mCastContext = CastContext.getSharedInstance(context);
        castPlayer = new CastPlayer(mCastContext);
        castPlayer.addListener(this);
        castPlayer.setSessionAvailabilityListener(this);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();

        /*analytics*/
        EvvolinAnalytics.getEvvolinAnalytics().initAnalytics(context, channelName);
        mediaItemConverter = new DefaultMediaItemConverter();

        Log.e(TAG, "initializeExoPlayer");
        MobileAds.initialize(context, getStreamParameters(channelName).getAppId());
        mInterstitialAd = new InterstitialAd(context);
        // When the channel turns the preroll interstitial off, no ad unit is set and nothing is
        // loaded.
        if (getStreamParameters(channelName).getVodInterstitialPreroll()) {
            mInterstitialAd.setAdUnitId(getStreamParameters(channelName).getVodPrerollInterstitialIdAdmob());
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // For a non-empty URL, showThumbnail replaces the spinner from showLoading with the
        // thumbnail and a new spinner. Otherwise the showLoading spinner stays.
        showThumbnail(listOfVOD.get(videoPosition).getThumnailUrl());

        // The player and its selector are created only when no player exists, so the selector
        // stays the shared player's own.
        if (exoPlayer == null) {
            trackSelector = new DefaultTrackSelector();
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        }

        // The player is attached again on each build because the static player may have been
        // recreated after a release.
        playerView.setPlayer(exoPlayer);
        playerView.requestLayout();
        playerView.setUseController(true);
        playerView.showController();

        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "ExoPlayer VOD"));

        Log.e(TAG, "onCastSession" + currPos + ", " + videoPosition);
        contentMediaSource = buildMediaSource(Uri.parse(listOfVOD.get(videoPosition).getVideoUrl()));
        // The ads source draws the preroll from the channel's VOD ad tag into the PlayerView
        // overlay frame.
        adsLoader = new ImaAdsLoader(context, Uri.parse(getStreamParameters(channelName).getVodPrerollAdtag()));
        AdsMediaSource mediaSource = new AdsMediaSource(contentMediaSource, dataSourceFactory, adsLoader, playerView.getOverlayFrameLayout());

        // currPos 0 is a fresh start, so the ad-wrapped source plays the preroll first. A value
        // such as 45000 means playback is resuming after a reconnect or after casting, so only the
        // content is prepared.
        if (currPos == 0) {
            exoPlayer.prepare(mediaSource);
        } else {
            exoPlayer.prepare(contentMediaSource);
        }
        exoPlayer.seekTo(currPos);
        exoPlayer.setPlayWhenReady(true);
        EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play", "" + listOfVOD.get(videoPosition).getTitle(), 1);
        EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play id", "" + listOfVOD.get(videoPosition).getVidId(), 1);

        AudioFocusManagerForPip();

        // The media session lets system media controls drive the shared player. It replaces the
        // session of an earlier call.
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = new MediaSessionCompat(context, "com.evvolin.livemidroll");

        MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSession);
        mediaSessionConnector.setPlayer(exoPlayer, null);
        mediaSession.setActive(true);

        Log.e(TAG, "setPlayWhenReady");
        if (exoPlayer.getPlayWhenReady()) {
            isPlaying = true;
        }

        // Adds the listener that forwards loading, state and error changes to the callback and
        // drives the overlays and list advance.
        handlePlayerEventListener(context, playerView);

        // Wires preroll handling onto the adsLoader created above. The plain content source is
        // passed for the interstitial fallback.
        prerollAdsListener(exoPlayer, contentMediaSource, channelName);

        // Looks up the control views that the cast handlers and fullscreen code use. The overlay
        // frame is the second frame resized in fullscreen.
        initFullScreenButton(context, playerView, playerView.getOverlayFrameLayout(), exoPlayer, channelName);
        initFullScreenDialog(context);
        // Periodically re-request audio focus while playback is active. A rebuild replaces the
        // earlier loop.
        if (audioPostHandler != null) {
            audioPostHandler.removeCallbacksAndMessages(null);
        }
        audioPostHandler = new Handler();
        // Every 3000 ms, focus is requested again while the player exists and is set to play. The
        // runnable reposts itself only while the player is non-null, so it stops on the first run
        // after a release.
        audioPostHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null && exoPlayer.getPlayWhenReady() && audioManager != null) {
                    AudioFocusManagerForPip();
                    Log.d(TAG, "audioPostHandler");
                }
                if (exoPlayer != null) {
                    audioPostHandler.postDelayed(this, 3000);
                }
            }
        }, 3000);
    }

    /**
     * Chooses the source from the URI. An HLS URI, such as one ending in .m3u8, gets an
     * HlsMediaSource, and TYPE_OTHER, such as an .mp4 file, gets an ExtractorMediaSource. DASH or
     * SmoothStreaming URIs throw IllegalStateException to the caller. dataSourceFactory must
     * already be set.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);

        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Registers on the current shared player the listener that reports to the callback, shows or
     * clears overlays, and moves through the list.
     */
    private void handlePlayerEventListener(final Context context, final PlayerView playerView) {
        exoPlayer.addListener(new Player.EventListener() {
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
                Log.d(TAG, "onPlayerStateChanged: :: " + playbackState);
                // The state is turned into a name for the callback. STATE_IDLE and STATE_READY
                // change nothing in this chain besides the name.
                String playbackStateString = "";
                if (playbackState == Player.STATE_IDLE) {
                    playbackStateString = "STATE_IDLE";
                } else if (playbackState == Player.STATE_BUFFERING) {
                    playbackStateString = "STATE_BUFFERING";
                    // Buffering shows a spinner, which the READY branch below clears again.
                    showLoading();
                } else if (playbackState == Player.STATE_READY) {
                    playbackStateString = "STATE_READY";
                    Log.d(TAG, "playing: :: " + playbackState);
                } else if (playbackState == Player.STATE_ENDED) {
                    playbackStateString = "STATE_ENDED";
                    // With 5 items, an end at videoPosition 3 plays index 4. An end at index 4
                    // clears the overlays and shows the replay icon instead.
                    if (sizeOfList - 1 > videoPosition) {
                        playNextVideo();
                    } else {
                        removeExtraView();
                        showReplayIcon();
                    }

                }

                if (getExoPlayerCallBack() != null) {
                    getExoPlayerCallBack().onPlayerStateChanged(playWhenReady, playbackStateString);
                }


                // READY clears the overlays and binds the cast button again. It replaces the
                // previous cast state listener so only one stays registered.
                if (playbackState == Player.STATE_READY) {
                    removeExtraView();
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
                                if (state != CastState.NO_DEVICES_AVAILABLE) {
                                    if (mExoCastIcon != null)
                                        mExoCastIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }


                // Only ready-and-playing also clears the overlays. Other states with playWhenReady
                // still report play, and playWhenReady false reports pause and clears isPlaying.
                if (playWhenReady && (playbackState == Player.STATE_READY)) {
                    Log.d(TAG, "removeExtraView: :: " + playbackState);
                    removeExtraView();
                    if (getExoPlayerCallBack() != null) {
                        getExoPlayerCallBack().onPlayerPlay();
                    }
                } else if (playWhenReady) {
                    // might be idle (plays after prepare()),
                    // buffering (plays when data available)
                    // or ended (plays when seek away from end)
                    if (getExoPlayerCallBack() != null) {
                        getExoPlayerCallBack().onPlayerPlay();
                    }
                } else {
                    // player paused in any state
                    if (getExoPlayerCallBack() != null) {
                        getExoPlayerCallBack().onPlayerPause();
                    }
                    isPlaying = false;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // A playback error is reported to the callback and analytics and shown as a toast. The
            // overlays are cleared and playback skips to the next item. On the last item, the
            // error view is shown instead.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "error.type: " + error.type + " with message: " + error.getMessage());
                if (getExoPlayerCallBack() != null) {
                    getExoPlayerCallBack().onPlayerError(error);
                }
                /*analytics*/
                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "vod error", "" + listOfVOD.get(videoPosition).getTitle(), 1);
                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "vod error id", "" + listOfVOD.get(videoPosition).getVidId(), 1);
                Toast.makeText(context, "error " + error, Toast.LENGTH_SHORT).show();
                removeExtraView();
                // The advance rule is the same as for an ended item. With 2 items, an error at
                // index 0 plays index 1, and an error at index 1 shows the error view.
                if (sizeOfList - 1 > videoPosition) {
                    playNextVideo();
                } else {
                    showError(context, playerView);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d(TAG, "inside onPositionDiscontinuity and isLivePlaying: ");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Applies the same advance-or-replay rule as the ended state, for callers outside the class.
     */
    public void playNextFromOutside() {
        if (sizeOfList - 1 > videoPosition) {
            playNextVideo();
        } else {
            removeExtraView();
            showReplayIcon();
        }
    }

    /**
     * Reports the finished item's duration, increases videoPosition by one, and prepares the new
     * item from 0 with a fresh IMA preroll while its thumbnail shows. It needs a non-null shared
     * player and an item after the current one.
     */
    private void playNextVideo() {
        /*analytics*/
        // A replay of the only item steps back to -1, where there is no item to report.
        if (videoPosition >= 0) {
            // The title event sends whole seconds, so 95400 ms becomes 95. The id event below
            // sends the raw millisecond value.
            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play duration", "" + listOfVOD.get(videoPosition).getTitle(), (int)(exoPlayer.getDuration()/1000));
            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play duration id", "" + listOfVOD.get(videoPosition).getVidId(), exoPlayer.getDuration());
        }
        Log.e(TAG, "playNextVideo " + (int)(exoPlayer.getDuration()/1000));
        videoPosition += 1;
        contentMediaSource = buildMediaSource(Uri.parse(listOfVOD.get(videoPosition).getVideoUrl()));
        Log.d(TAG, "Player.STATE_ENDED: 4");
        showThumbnail(listOfVOD.get(videoPosition).getThumnailUrl());
        adsLoader = new ImaAdsLoader(context, Uri.parse(getStreamParameters(channelName).getVodPrerollAdtag()));
        AdsMediaSource mediaSource = new AdsMediaSource(contentMediaSource, dataSourceFactory, adsLoader, playerView.getOverlayFrameLayout());
        // The position is reset before preparing, so the new item starts at its beginning. currPos
        // is not read on this path.
        exoPlayer.seekTo(0);
        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(true);
        EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play", "" + listOfVOD.get(videoPosition).getTitle(), 1);
        EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play id", "" + listOfVOD.get(videoPosition).getVidId(), 1);
    }

    /**
     * The progress bar is hidden and its RelativeLayout wrapper from showLoading or
     * showThumbnail is removed from playerView.
     */
    private void removeExtraView() {
        Log.d(TAG, "removeExtraView");
        // The fields keep their references after removal, so a later call may try to remove views
        // that are no longer children of playerView.
        if (thumbnailImageView != null) {
            playerView.removeView(thumbnailImageView);
        }
        if (loadImageView != null) {
            playerView.removeView(loadImageView);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            playerView.removeView((View) progressBar.getParent());
        }

        // Nulling the label lets onCastSessionAvailable build a fresh one for the next session.
        if (dynamicCastingTextView != null) {
            playerView.removeView(dynamicCastingTextView);
            dynamicCastingTextView = null;
        }
    }

    /**
     * Releases the shared player, audio focus, media session and cast listener, then drops
     * context. With context null, both cast handlers return early and AudioFocusManagerForPip does
     * nothing.
     */
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            /*analytics*/
            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play duration", "" + listOfVOD.get(videoPosition).getTitle(), exoPlayer.getDuration());
            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play duration id", "" + listOfVOD.get(videoPosition).getVidId(), exoPlayer.getDuration());
            Log.e(TAG, "release " + (int)(exoPlayer.getDuration()/1000));
            // Because the player is static, the next build in any instance creates a new player.
            // The audio loop also stops at its next run.
            exoPlayer = null;
            isPlaying = false;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioRequestFocus);
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        if (castStateListener != null) {
            mCastContext.removeCastStateListener(castStateListener);
        }
        if (context != null) {
            context = null;
        }
    }

    /**
     * Stops and resets the shared player without releasing it, and removes the replay icon and
     * overlays. It returns false when no player exists. The player object stays, so a later build
     * reuses it along with its track selector.
     */
    public boolean resetPlayer() {
        if (exoPlayer == null)
            return false;

        /*analytics*/
        EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play duration", "" + listOfVOD.get(videoPosition).getTitle(), exoPlayer.getDuration());
        EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play duration id", "" + listOfVOD.get(videoPosition).getVidId(), exoPlayer.getDuration());
        Log.e(TAG, "reset " + (int)(exoPlayer.getDuration()/1000));
        // stop(true) also drops the prepared source, so playback cannot resume until something
        // prepares the player again.
        exoPlayer.stop(true);
        if (replayImageView != null) {
            playerView.removeView(replayImageView);
        }
        removeExtraView();
        return true;
    }

    /**
     * Does nothing while the player is null, for example while casting. playerIsPaused is cleared
     * only when the call reaches a player.
     */
    public void resumePlayer() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            playerIsPaused = false;
        }
    }

    /**
     * The pause flag set here is what onCastSessionUnavailable reads to keep a paused item paused
     * after casting.
     */
    public void pausePlayer() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            playerIsPaused = true;
        }
    }

    /**
     * Reports the current item's duration, then releases and nulls the shared player. Callers that
     * need the position must read it first. It is called when casting starts, when the network
     * drops and before a new list.
     */
    private void resetOnCasting() {
        Log.d(TAG, "inside reset");

        if (exoPlayer != null) {
            /*analytics*/
            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play duration", "" + listOfVOD.get(videoPosition).getTitle(), exoPlayer.getDuration());
            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "video play duration id", "" + listOfVOD.get(videoPosition).getVidId(), exoPlayer.getDuration());
            Log.e(TAG, "resetOnCasting " + (int)(exoPlayer.getDuration()/1000));
            exoPlayer.release();
            exoPlayer = null;
        }


    }

    /**
     * The previously stored list is cleared in place before a copy of the new one is taken, so
     * the caller's list is left as it is.
     */
    public void changeWithNewVOD(String channelName, ArrayList<VODModel> listOfVOD, boolean playInterstitial) {
        // The player is released first, so the build below creates a new player and track selector
        // for the new list.
        resetOnCasting();
        this.playInterstitial = playInterstitial;
        this.channelName = channelName;
        if (this.listOfVOD != null && !this.listOfVOD.isEmpty()) {
            this.listOfVOD.clear();
        }
        this.listOfVOD = new ArrayList<>(listOfVOD);
        this.sizeOfList = listOfVOD.size();
        // Index and position are reset, so the new list starts at item 0 with currPos 0 and
        // therefore with the preroll.
        this.videoPosition = 0;
        this.currPos = 0;

        Log.d(TAG, "startWithNewChannel " + playerView);
        if (replayImageView != null) {
            playerView.removeView(replayImageView);
        }
        if (errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
        }
        removeExtraView();
        initializeExoPlayer();

    }

    /**
     * For a non-empty URL, clears the overlays and adds a full-size thumbnail loaded by Glide,
     * with a centered spinner above it. A null or empty URL leaves the current overlays untouched.
     */
    private void showThumbnail(String thumb) {
        Log.d(TAG, "showThumbnail");
        if (thumb != null && !thumb.isEmpty()) {
            removeExtraView();
            thumbnailImageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            thumbnailImageView.setLayoutParams(params);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.weight = 1.0f;
            thumbnailImageView.setPadding(0, 0, 0, 0);
            thumbnailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            playerView.addView(thumbnailImageView);
            if (context != null) {
                Glide.with(context).load(thumb).into(thumbnailImageView);
            }

            RelativeLayout progressRelativeLayout = new RelativeLayout(context);

            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            // These sizes are raw pixels, so the spinner box is 144 by 144 pixels on every screen
            // density.
            int parentWidth = 144;
            int parentHeight = 144;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressBar.setElevation(48);

            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            progressBar.setPadding(4, 4, 4, 4);

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            progressRelativeLayout.addView(progressBar, relativeParams);
            playerView.addView(progressRelativeLayout);

        }
    }

    /**
     * The same centered spinner as in showThumbnail, without the image. removeExtraView runs
     * first, so only one spinner wrapper is ever inside playerView.
     */
    private void showLoading() {
        Log.d(TAG, "showThumbnail");
        removeExtraView();

        RelativeLayout progressRelativeLayout = new RelativeLayout(context);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        int parentWidth = 144;
        int parentHeight = 144;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressBar.setElevation(48);

        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        progressBar.setPadding(4, 4, 4, 4);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressRelativeLayout.addView(progressBar, relativeParams);
        playerView.addView(progressRelativeLayout);

    }

    /**
     * Replaces any earlier replay icon with a full-size one. A tap replays the item at
     * videoPosition.
     */
    private void showReplayIcon() {
        if (replayImageView != null) {
            playerView.removeView(replayImageView);
        }
        replayImageView = new ImageView(context);
        LinearLayout.LayoutParams replayParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        replayImageView.setLayoutParams(replayParams);
        replayParams.gravity = Gravity.CENTER;
        replayParams.setMargins(36, 36, 36, 36);
        replayImageView.setScaleType(ImageView.ScaleType.CENTER);
        playerView.addView(replayImageView);
        // The drawable is looked up by the name ic_replay in the app's own package.
        Glide.with(context).load(context.getResources().getIdentifier("ic_replay", "drawable", context.getPackageName())).into(replayImageView);
        replayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerView.removeView(replayImageView);
                // step back so playNextVideo replays the current item
                --videoPosition;
                // With 3 items and videoPosition 2, a tap sets it to 1, the check 2 > 1 passes,
                // and playNextVideo moves back to 2 and plays it from the start.
                if (sizeOfList - 1 > videoPosition) {
                    playNextVideo();
                }
            }
        });
    }

    /**
     * Adds a new full-size black error text on every call and points errorTextView at it. It also
     * hides any spinner that is still visible.
     */
    private void showError(Context context, PlayerView playerView) {
        Log.d(TAG, "inside showError");
        errorTextView = new TextView(context);
        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        errorTextView.setLayoutParams(errorParams);
        errorTextView.setPadding(4, 4, 4, 4);
        errorTextView.setBackgroundColor(Color.BLACK);
        errorTextView.setTextColor(Color.WHITE);
        errorTextView.setGravity(Gravity.CENTER);
        // Offline with config read, the channel's network message is shown. Offline before config,
        // the fixed text is shown. Online, the channel's player error message is shown.
        if (!isInternetAvailable && EvvolinConstants.isConfigReadingCompleted) {
            errorTextView.setText(getStreamParameters(channelName).getNetworkErrorMessage());
        } else if (!isInternetAvailable) {
            errorTextView.setText("Check Internet Connection!!");
        } else {
            errorTextView.setText(getStreamParameters(channelName).getPlayerErrorMessage());
        }
        playerView.addView(errorTextView);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only entering picture-in-picture is reported. Leaving it does nothing.
     */
    public void PlayerInPipMode(boolean isInPip) {
        if (isInPip) {
            /*analytics*/
            EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "pip mode", "" + listOfVOD.get(videoPosition).getTitle(), 1);
        }
    }

    /**
     * Finds the custom controls inside playerView's exo_controller and wires the quality and
     * fullscreen clicks. The cast icon is kept only when the channel enables casting. Any
     * exception, such as a missing view id, is logged and passed to onError.
     */
    private void initFullScreenButton(final Context context, final PlayerView player_view, final FrameLayout main_media_frame
            , final SimpleExoPlayer exoPlayer, final String channel) {

        try {
            Log.d(TAG, "inside initFullScreenButton: " + playerView);
            controlView = playerView.findViewById(R.id.exo_controller);
            Log.d(TAG, "inside initFullScreenButton - 1 controlView: " + controlView);
            mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
            mStreamQualityIcon = controlView.findViewById(R.id.stream_quality_icon);
            mStreamQualityIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVideoQualitySelector();
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                controlView.setElevation(48);

            // When casting is off, mExoCastIcon becomes null, and all cast UI code skips its work.
            if (getStreamParameters(channel).getEnableCastPlayer()) {
                mExoCastIcon = controlView.findViewById(R.id.exo_cast_icon);
                mExoCastIcon.setVisibility(View.VISIBLE);
            } else {
                mExoCastIcon = null;
            }

            Log.d(TAG, "inside initFullScreenButton - 2");
            exo_duration = controlView.findViewById(R.id.exo_duration);
            Log.d(TAG, "inside initFullScreenButton - 3");
            exo_progress = controlView.findViewById(R.id.exo_progress);
            Log.d(TAG, "inside initFullScreenButton - 4");
            exo_position = controlView.findViewById(R.id.exo_position);
            Log.d(TAG, "inside initFullScreenButton - 5");
            mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_frameLayout);
            Log.d(TAG, "inside initFullScreenButton - 6");
            exo_duration.setVisibility(View.VISIBLE);
            exo_progress.setVisibility(View.VISIBLE);
            exo_position.setVisibility(View.VISIBLE);

            mFullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "********* onClick ***********");
                    // Fullscreen opens only while the player is set to play. Closing is allowed at
                    // any time.
                    if (!mExoPlayerFullscreen) {
                        if (isPlay(exoPlayer)) {
                            openFullscreenDialog(context, main_media_frame);
                        }
                    } else {
                        closeFullScreenMode(context, player_view, main_media_frame);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception in initFullScreenButton with message: " + e.getMessage());
            setErrorCallBack(e);
            e.printStackTrace();
        }
    }

    //Forward errors to the player callback
    private void setErrorCallBack(Exception e) {
        if (getExoPlayerCallBack() != null) {
            getExoPlayerCallBack().onError(e);
        } else {
            e.printStackTrace();
        }
    }

    /**
     * True when the player exists and playWhenReady is set, even if it is still buffering.
     */
    private boolean isPlay(SimpleExoPlayer exoPlayerVod) {
        return exoPlayerVod != null && exoPlayerVod.getPlayWhenReady();
    }

    private void initFullScreenDialog(Context context) {
        Log.d(TAG, "inside initFullScreenDialog");
        FrameLayout initLayout = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);
        initLayout.setLayoutParams(frameLayoutParams);
    }

    /**
     * Requests landscape when in portrait and, only when a callback is set, swaps the banners. It
     * then sizes the player and frame to full width and screen height, hides the action bar, and
     * sets the fullscreen window flag. The context must be an Activity, and exceptions go to
     * onError.
     */
    private void openFullscreenDialog(Context context, FrameLayout main_media_frame) {
        try {
            Log.d(TAG, "inside openFullscreenDialog");
            Activity activity = ((Activity) context);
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
            if (playerView != null) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();
                frameParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (mAdViewLandscape != null) {
                    // With a landscape banner present, a 1080-pixel screen height gives (int)(1080
                    // * 0.86) = 928 pixels, which leaves room for the banner.
                    frameParams.height = (int) (getDeviceHeight(activity) * 0.86);
                } else {
                    frameParams.height = getDeviceHeight(activity);
                }
                playerView.setLayoutParams(frameParams);
            }
            if (main_media_frame != null) {
                FrameLayout.LayoutParams mainFrameParams = (FrameLayout.LayoutParams) main_media_frame.getLayoutParams();
                mainFrameParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                if (mAdViewLandscape != null) {
                    mainFrameParams.height = (int) (getDeviceHeight(activity) * 0.86);
                } else {
                    mainFrameParams.height = getDeviceHeight(activity);
                }
                main_media_frame.setLayoutParams(mainFrameParams);
                main_media_frame.setVisibility(View.VISIBLE);
            }
            if (activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }

            Log.d(TAG, "mFullScreenIcon: " + mFullScreenIcon);
            if (mFullScreenIcon != null) {
                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_exit));
            }
            mExoPlayerFullscreen = true;
            setFullscreen(true, activity);
        } catch (Exception e) {
            Log.e(TAG, "Exception in openFullscreenDialog with message: " + e.getMessage());
            setErrorCallBack(e);
            e.printStackTrace();
        }
    }

    /**
     * Reverses openFullscreenDialog: it returns to portrait, restores the banners when a callback
     * is set, resizes to full-width 16:9, shows the action bar and clears the fullscreen flag.
     * player_view is used only when the playerView field is null.
     */
    public void closeFullScreenMode(Context context, PlayerView player_view, FrameLayout main_media_frame) {

        try {
            Log.d(TAG, "inside closeFullscreenDialog");
            Activity activity = ((Activity) context);
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (getExoPlayerCallBack() != null) {
                    getExoPlayerCallBack().onPortrait();
                    if (playerView == null) {
                        playerView = player_view;
                    }
                    if (mAdViewLandscape != null) {
                        playerView.setPadding(0, 0, 0, 0);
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

            // The field may be null only if it was never set, so the passed view fills the gap
            // before the 16:9 resizing.
            if (playerView == null) {
                playerView = player_view;
            }
            // Both the player and the media frame are given full width with a 16:9 height by the
            // Util helper.
            com.evvolin.livemidroll.Util.setPlayerHeightWidth169RatioFullWidth(playerView);
            com.evvolin.livemidroll.Util.setPlayerHeightWidth169RatioFullWidth(main_media_frame);
            if (activity.getActionBar() != null) {
                activity.getActionBar().show();
            }

            mExoPlayerFullscreen = false;
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen));
            setFullscreen(false, activity);
        } catch (Exception e) {
            Log.e(TAG, "Exception in closeFullscreenDialog with message: " + e.getMessage());
            setErrorCallBack(e);
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears only FLAG_FULLSCREEN, using OR and AND-NOT, so all other window flags are
     * kept.
     */
    private void setFullscreen(boolean fullscreen, Activity activity) {
        Log.d(TAG, "inside setFullscreen");
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        activity.getWindow().setAttributes(attrs);
    }

    /**
     * Hooks into the IMA loader from the current build. An ad error or a LOG event arms the AdMob
     * interstitial fallback when playInterstitial is set. Other ad events toggle the spinner,
     * pause on click, resume on tap, and report start and completion to the callback.
     */
    private void prerollAdsListener(final SimpleExoPlayer exoPlayer, final MediaSource contentMediaSource,
                                    final String channelName) {
        Log.d(TAG, "inside prerollAdsListener");

        AdsLoader adsLoader = this.adsLoader.getAdsLoader();
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "preroll ad request", "", 1);
                Log.d(TAG, "Preroll Ad Error Event: " + adErrorEvent.getError().getErrorCode());
                // The fallback only installs the interstitial's listener. The ad itself was loaded
                // in initializeExoPlayer when the channel enables it.
                if (playInterstitial) {
                    pausePlayer();
                    preRollInterstitialAdsListener(exoPlayer, contentMediaSource);
                }
            }
        });

        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                adsManagerLoadedEvent.getAdsManager().addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        Log.d(TAG, "Preroll AdEvent: " + adEvent.getType().toString());
                        switch (adEvent.getType()) {
                            case LOG:
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "preroll ad request", "", 1);
                                Log.d(TAG, "Preroll log error msg:" + adEvent.getAdData().toString());
                                // A LOG event pauses the content whatever playInterstitial is set
                                // to. Only the fallback depends on that flag.
                                pausePlayer();
                                if (playInterstitial) {
                                    pausePlayer();
                                    preRollInterstitialAdsListener(exoPlayer, contentMediaSource);
                                }
                                break;
                            case ALL_ADS_COMPLETED:
                                // The spinner covers the gap until the content reaches READY,
                                // which clears it.
                                showLoading();
                                break;
                            case CLICKED:
                                Log.d(TAG, "CLICKED");
                                // Clicking the ad stops the content from starting.
                                if (exoPlayer != null) {
                                    exoPlayer.setPlayWhenReady(false);
                                }
                                break;
                            case CONTENT_RESUME_REQUESTED:
                                showLoading();
                                break;
                            case TAPPED:
                                // A tap restarts playback only if it is currently paused.
                                if (exoPlayer != null && !exoPlayer.getPlayWhenReady()) {
                                    exoPlayer.setPlayWhenReady(true);
                                }
                                break;
                            case COMPLETED:
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onPreRollAdCompleted();
                                }
                                showLoading();
                                break;
                            case STARTED:
                                if (getExoPlayerCallBack() != null) {
                                    getExoPlayerCallBack().onPreRollAdStarted();
                                }
                                // The overlays are cleared so the started ad is not hidden under
                                // the thumbnail or spinner.
                                removeExtraView();
                                Log.d(TAG, "PREROLL ADSTARTED");
                                /*analytics*/
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "preroll ad request", "", 1);
                                EvvolinAnalytics.getEvvolinAnalytics().sendGAEvent(channelName + " - VOD", "preroll ad impression", "", 1);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the interstitial listener so the content resumes from the plain source with no preroll.
     * This happens when the ad fails to load, when it closes, and when it loads while the channel
     * has the interstitial disabled. A click prepares the content but leaves it paused.
     */
    private void preRollInterstitialAdsListener(final SimpleExoPlayer exoPlayer, final MediaSource contentMediaSource) {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (getStreamParameters(channelName).getVodInterstitialPreroll()) {
                    mInterstitialAd.show();
                } else {
                    // prepare without a seek starts the content from its beginning.
                    exoPlayer.prepare(contentMediaSource);
                    exoPlayer.setPlayWhenReady(true);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                exoPlayer.prepare(contentMediaSource);
                exoPlayer.setPlayWhenReady(true);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                exoPlayer.prepare(contentMediaSource);
                // The content is prepared here but left paused after the ad click.
                exoPlayer.setPlayWhenReady(false);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                exoPlayer.prepare(contentMediaSource);
                exoPlayer.setPlayWhenReady(true);
            }
        });
    }

    /**
     * Reads the channel's config from the static map filled during config reading. Callers use the
     * result without a null check.
     */
    private ChannelModel getStreamParameters(String channelName) {
        return EvvolinConstants.newChannelMap.get(channelName);
    }

    /**
     * Below Android N it returns false, and on N through the last release before O it returns true
     * without checking. From O on, it returns whether AppOpsManager allows the picture-in-picture
     * operation for this process's uid and the given package.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public Boolean hasPIPModePermission(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Process.myUid(), packageName);
                return mode == AppOpsManager.MODE_ALLOWED;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Height in pixels of the display metrics that Util returns for the activity.
     */
    private int getDeviceHeight(Activity activity) {
        return com.evvolin.livemidroll.Util.getDisplayMetrics(activity).heightPixels;
    }

    //Banner in top and bottom ........
    public void getTopAdView(RelativeLayout adView) {
        // Stores the container. Opening fullscreen hides it, and closing fullscreen shows it,
        // provided a callback is set.
        this.mAdViewTop = adView;
    }

    public void getBottomAdView(RelativeLayout adView) {
        this.mAdViewBottom = adView;
    }

    public void getLandscapeAdView(RelativeLayout adView) {
        // When set, this banner is shown in fullscreen, and its presence makes the fullscreen
        // height 86% of the screen.
        this.mAdViewLandscape = adView;
    }

    //---------------- AdsMediaSource.MediaSourceFactory implementation --------------------------------------------

    @Override
    public MediaSource createMediaSource(Uri uri) {
        // Delegates to buildMediaSource, so the same HLS or extractor choice and the same
        // exception apply.
        return buildMediaSource(uri);
    }

    @Override
    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

//---------------- MediaItem For Cast implementation --------------------------------------------

    private ArrayList<MediaItem> AllMediaItems(ArrayList<VODModel> listOfVOD) {
        // Converts every VOD entry into a cast MediaItem with its URI, title and MIME type, in
        // list order, so queue indexes match videoPosition.
        ArrayList<MediaItem> mediaItemList = new ArrayList<>();
        Log.d(TAG, "AllMediaItems sizeOfList " + sizeOfList);
        for (int i = 0; i < listOfVOD.size(); i++) {
            int type = Util.inferContentType(Uri.parse(listOfVOD.get(i).getVideoUrl()));
            String mimeType = MIME_TYPE_MP4;
            // Only HLS changes the default. A .m3u8 URL gets the HLS type, while .mpd, .ism and
            // plain files all keep video/mp4.
            switch (type) {
                case C.TYPE_DASH:
                    break;
                case C.TYPE_HLS:
                    mimeType = MIME_TYPE_HLS;
                    break;
                case C.TYPE_SS:
                    break;
                case C.TYPE_OTHER:
                    break;
            }

            mediaItemList.add(new MediaItem.Builder()
                    .setUri(Uri.parse(listOfVOD.get(i).getVideoUrl()))
                    .setTitle(listOfVOD.get(i).getTitle())
                    .setMimeType(mimeType)
                    .build());
            Log.d(TAG, "AllMediaItems inside " + listOfVOD.get(i).getVideoUrl());
        }
        return mediaItemList;
    }

    /**
     * Every use of the callback checks this for null, so the manager runs without a callback set.
     */
    private synchronized VodExoPlayerCallBack getExoPlayerCallBack() {
        return this.vodExoPlayerCallBack;
    }

    public void setExoPlayerCallBack(VodExoPlayerCallBack exoPlayerCallBack) {
        this.vodExoPlayerCallBack = exoPlayerCallBack;
    }

    /**
     * Each call requests transient exclusive focus with the same listener. Gaining focus resumes, a
     * full loss abandons focus and pauses, ducking pauses, and a transient loss only records the
     * listener.
     */
    private void AudioFocusManagerForPip() {
        if (context != null) {
            // The system service is taken from the application context.
            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            /*Audio focus  request*/
            // One listener serves every request, so release() abandons the focus it holds.
            audioRequestFocus = audioRequestFocus != null ? audioRequestFocus : new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Log.d(TAG, "AUDIOFOCUS_GAIN");
                            if (exoPlayer != null) {
                                // resumePlayer also clears playerIsPaused, so regaining focus
                                // undoes an earlier pause.
                                resumePlayer();
                            }
                            audioRequestFocus = this;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Log.d(TAG, "AUDIOFOCUS_LOSS");
                            // After a full loss, focus is abandoned and playback paused. Because
                            // playWhenReady is now false, the 3-second loop does not ask for focus
                            // again until playback resumes.
                            audioManager.abandonAudioFocus(this);
                            audioRequestFocus = this;
                            if (exoPlayer != null) {
                                pausePlayer();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                            audioRequestFocus = this;
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            audioRequestFocus = this;
                            // A duck request pauses rather than lowering the volume. pausePlayer
                            // also sets playerIsPaused.
                            if (exoPlayer != null) {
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
            // Requests exclusive transient focus on the music stream. The 3-second loop repeats
            // this while playback is set to play.
            audioManager.requestAudioFocus(audioRequestFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        }
    }

    /**
     * Opens ExoPlayer's track selection dialog for renderer index 0 of the shared track selector,
     * with the disable and adaptive options hidden. It does nothing until the selector has mapped
     * tracks. The context must be an Activity.
     */
    private void setVideoQualitySelector() {

        Log.e(TAG, "inside setVideoQualitySelector");
        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            Pair<AlertDialog, TrackSelectionView> dialogPair =
                    TrackSelectionView.getDialog((Activity) context, "Select Video Resolution", trackSelector, 0);

            dialogPair.second.setShowDisableOption(false);
            dialogPair.second.setAllowAdaptiveSelections(false);
            dialogPair.second.setTrackNameProvider(new TrackNameProvider() {
                @Override
                public String getTrackName(Format format) {
                    Log.e(TAG, format.height + "p");
                    // Each track is labeled only by its height, so a 720-pixel-high format shows
                    // as 720p.
                    return format.height + "p";
                }
            });

            dialogPair.first.show();

        }
    }

}
