/*
 * Shows one channel's live stream full screen, with up to three AdMob banner slots. The channel
 * comes from the launching intent, and each slot's display flag and unit id come from that
 * channel's entry in the shared config map. Banner and player setup waits until config reading is
 * done: it runs at once in onCreate, or later from the config load listener. The PlayerManager
 * sits in a static field, so the public methods, lifecycle callbacks, back handling and
 * picture-in-picture changes all act on that one shared instance, pausing, resuming, switching,
 * floating or releasing it. Player events pass through a callback to an optional access listener
 * fetched once in onCreate.
 */
package com.evvolin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.evvolin.constants.EvvolinConstants;
import com.evvolin.livemidroll.R;
import com.evvolin.livemidroll.callbacks.VidExoPlayerAccess;
import com.evvolin.livemidroll.callbacks.VidExoPlayerCallBack;
import com.evvolin.livemidroll.floatingPlayer.FloatingEvvolinPlayer;
import com.evvolin.livemidroll.evvolinPlayerManager.PlayerManager;
import com.evvolin.livemidroll.evvolinPlayerManager.EvvolinStatusInit;
import com.evvolin.model.ChannelModel;
import com.evvolin.networkcheck.EvvolinNetworkManager;
import com.evvolin.screen_handler.ScreenReceiver;

public class LiveTVFullScreenActivity extends AppCompatActivity {

    private static final String TAG = LiveTVFullScreenActivity.class.getSimpleName() + "PD--";
    /**
     * Key into EvvolinConstants.newChannelMap for every config lookup; read from the "channelName"
     * intent extra and never updated, even when the player switches channel.
     */
    private String channelName = null;
    /**
     * Read from the "packageName" extra and used only by onUserLeaveHint's PIP permission check;
     * the other checks pass getPackageName() instead.
     */
    private String packageName;
    /**
     * Set by onConfigurationChanged on a non-PIP landscape change; onBackPressed reads it to leave
     * full screen before anything else.
     */
    private boolean isInLandscape = false;
    private PlayerView playerView;
    @SuppressLint("StaticFieldLeak")
    private static PlayerManager player = null;
    private RelativeLayout mAdViewTop, mAdViewBottom, mAdViewBottomLandscape;
    private AdView adViewTop, adViewBottom, adViewBottomLandscape;
    private AdRequest adRequest;
    /**
     * Static flag set when picture-in-picture starts; onConfigurationChanged skips orientation
     * handling while it is true, and onResume clears it on the PIP-capable path.
     */
    private static boolean isInPIPMode = false;
    /**
     * May be null; every forward and notification checks it first.
     */
    private VidExoPlayerAccess.VidExoPlayerAccessListener vidExoPlayerAccessListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Both flags start false so nothing from a previous instance carries over.
        isInPIPMode = false;
        isInLandscape = false;

        // Fetched before super.onCreate, so the listener hears about creation before the layout
        // exists.
        vidExoPlayerAccessListener = VidExoPlayerAccess.getVidExoPlayerAccess().getVidExoPlayerAccessListener();
        if(vidExoPlayerAccessListener != null) {
            vidExoPlayerAccessListener.onCreateLiveTVFullScreenActivity();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tvfull_screen);

        playerView = findViewById(R.id.vid_player_view_fullscreen);
        Intent intent = getIntent();
        // A missing extra leaves channelName null, and every later config lookup is keyed by that
        // null.
        channelName = intent.getStringExtra("channelName");
        packageName = intent.getStringExtra("packageName");

        Log.d(TAG, "channelName: " + channelName);

        // All three AdViews are created whether or not any banner is configured, so onDestroy can
        // destroy them without null checks.
        adViewTop = new AdView(this);
        adViewBottom = new AdView(this);
        adViewBottomLandscape = new AdView(this);

        mAdViewBottom = findViewById(R.id.adViewBottom);
        mAdViewTop = findViewById(R.id.adViewTop);
        mAdViewBottomLandscape = findViewById(R.id.adViewLandscape);
        // One AdRequest is shared by all three banner loads.
        adRequest = new AdRequest.Builder().build();

        // If config is already read, ads and player are set up now; otherwise config reading is
        // started and setup waits for the loaded callback.
        if(EvvolinConstants.isConfigReadingCompleted) {
            setAdsAfterApiHits();
        } else {
            EvvolinStatusInit.callingConfig(this);
            EvvolinStatusInit.setEvvolinLoadListener(new EvvolinStatusInit.EvvolinLoadListener() {
                @Override
                public void onEvvolinLoaded() {
                    // A config that arrives after this activity was destroyed builds nothing on it.
                    if(!isDestroyed()) {
                        setAdsAfterApiHits();
                    }
                }
            });
        }
    }

    /**
     * Builds the player if none is held, initialises MobileAds with the channel's app id, then
     * fills each banner slot whose display flag is true and whose unit id is non-null and
     * non-empty. Each filled container is handed to the player. The player callback is installed
     * last. Each getAllStreamParameters call reads the map again, and none of these results is
     * null-checked.
     */
    private void setAdsAfterApiHits() {
        if (player == null) {
            player = new PlayerManager(this, playerView, channelName);
        }
        //initialize the sdk
        MobileAds.initialize(this, getAllStreamParameters(channelName).getAppId());

        //set the id to adview
        if(getAllStreamParameters(channelName).getLivetvTopBannerDisplay() &&
                getAllStreamParameters(channelName).getLivetvTopBannerIdAdmob() != null &&
                !getAllStreamParameters(channelName).getLivetvTopBannerIdAdmob().isEmpty()) {
            // Unit id and size are set before loadAd, as AdView requires both before a load.
            adViewTop.setAdUnitId(getAllStreamParameters(channelName).getLivetvTopBannerIdAdmob());
            adViewTop.setAdSize(AdSize.BANNER);
            mAdViewTop.addView(adViewTop);
            adViewTop.loadAd(adRequest);
            // The player gets the container only when the top banner was filled; an unconfigured
            // slot is never passed to it.
            player.getTopAdView(mAdViewTop);
        }

        if(getAllStreamParameters(channelName).getLivetvBottomBannerDisplay() &&
                getAllStreamParameters(channelName).getLivetvBottomBannerIdAdmob() != null &&
                !getAllStreamParameters(channelName).getLivetvBottomBannerIdAdmob().isEmpty()) {
            adViewBottom.setAdUnitId(getAllStreamParameters(channelName).getLivetvBottomBannerIdAdmob());
            adViewBottom.setAdSize(AdSize.BANNER);
            mAdViewBottom.addView(adViewBottom);
            adViewBottom.loadAd(adRequest);
            player.getBottomAdView(mAdViewBottom);
        }

        if(getAllStreamParameters(channelName).getLivetvBottomLandscapeBannerDisplay() &&
                getAllStreamParameters(channelName).getLivetvBottomLandscapeBannerIdAdmob() != null &&
                !getAllStreamParameters(channelName).getLivetvBottomLandscapeBannerIdAdmob().isEmpty()) {
            adViewBottomLandscape.setAdUnitId(getAllStreamParameters(channelName).getLivetvBottomLandscapeBannerIdAdmob());
            adViewBottomLandscape.setAdSize(AdSize.BANNER);
            // Like the other two slots, the container gets the AdView only here, so an
            // unconfigured slot stays empty.
            mAdViewBottomLandscape.addView(adViewBottomLandscape);
            adViewBottomLandscape.loadAd(adRequest);

            // default set this for portrait mode
            mAdViewBottomLandscape.setVisibility(View.GONE);
            // Unlike the other two slots, this one starts hidden; onConfigurationChanged shows it
            // on a landscape change.
            player.getLandscapeAdView(mAdViewBottomLandscape);
        }

        // Forwards orientation, play/pause, state, loading, error, pre-roll start/complete and
        // casting events to the access listener. Stream start/end, pre-roll skip and all mid-roll
        // events are ignored here.
        player.setExoPlayerCallBack(new VidExoPlayerCallBack() {
            @Override
            public void onStartStream() {

            }

            @Override
            public void onEndStream() {

            }

            @Override
            public void onLandScape() {
                Log.d(TAG, "onLandScape");
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onLandScape();
                }
            }

            @Override
            public void onPortrait() {
                Log.d(TAG, "onPortrait");
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onPortrait();
                }
            }

            @Override
            public void onPlayerPause() {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onPlayerPause();
                }
            }

            @Override
            public void onPlayerPlay() {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onPlayerPlay();
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, String playbackState) {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onLoadingChanged(isLoading);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onPlayerError(error);
                }
            }

            @Override
            public void onError(Exception e) {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onError(e);
                }
            }

            @Override
            public void onPreRollAdStarted() {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onPreRollAdStarted();
                }
            }

            @Override
            public void onPreRollAdSkipped() {

            }

            @Override
            public void onPreRollAdCompleted() {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onPreRollAdCompleted();
                }
            }

            @Override
            public void onMidRollAdStarted() {

            }

            @Override
            public void onMidRollAdSkipped() {

            }

            @Override
            public void onMidRollAdCompleted() {

            }

            @Override
            public void onCastingStarted() {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onCastingStarted();
                }
            }

            @Override
            public void onCastingEnded() {
                if(vidExoPlayerAccessListener != null) {
                    vidExoPlayerAccessListener.onCastingEnded();
                }
            }

        });
    }

    // method to release the player from the live TV full screen activity
    public void releasePlayerFromLiveTVFullScreenActivity() {
        // A null player makes this a no-op, so a second call does nothing.
        Log.d(TAG, "releasePlayerFromLiveTVFullScreenActivity " + player);

        if(player != null) {
            Log.d(TAG, "releasePlayerFromLiveTVFullScreenActivity release");
            // The player is released before the task is removed, and the static field is cleared
            // last, so a later onDestroy finds null and does not release twice.
            player.release();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // finishAndRemoveTask exists only from Lollipop on; on older versions the activity
                // is not finished here.
                finishAndRemoveTask();
            }
            EvvolinNetworkManager.from(this).stop();
            player = null;
        }
    }

    // method to switch the player in the live TV full screen activity to another channel
    public void changeChannelFromLiveTVFullScreenActivity(String channelName) {
        Log.d(TAG, "changeChannelFromLiveTVFullScreenActivity " + player);

        if(player != null) {
            Log.d(TAG, "changeChannelFromLiveTVFullScreenActivity inside");
            // Only the player switches; channelName keeps the launch channel, so later banner
            // checks in onConfigurationChanged still read the old channel's config.
            player.startWithNewChannel(channelName);
        }
    }

    public void showMessageInPipFromLiveTVFullScreenActivity(String message) {
        Log.d(TAG, "showMessageInPipFromLiveTVFullScreenActivity " + player);

        if(player != null) {
            // Delegates to the player with the given message; does nothing when no player is held.
            player.showErrorAndReleaseInPIP(message);
            Log.d(TAG, "showMessageInPipFromLiveTVFullScreenActivity inside");
        }
    }

    public void pausePlayerFromLiveTVFullScreenActivity() {
        Log.d(TAG, "pausePlayerFromLiveTVFullScreenActivity");

        if(player != null) {
            player.pausePlayer();
        }
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Immersive sticky mode hides status and navigation bars for landscape playback; bars
        // swiped in hide again on their own.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        // Setting only LAYOUT_STABLE clears the hiding flags above, bringing the system bars back.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        // Orientation handling is skipped while the static PIP flag is set; any other orientation
        // value is also ignored.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isInPIPMode) {
            // isInPictureInPictureMode needs API 24, hence the version guard; entering PIP can
            // report a landscape configuration, and that case only logs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    isInPictureInPictureMode()) {
                Log.d(TAG, "PIP Mode");
            } else {
                hideSystemUI();
                if(player != null) {
                    player.isInLandscape(true, true);
                }
                isInLandscape = true;
                if(mAdViewBottomLandscape != null) {
                    // The landscape banner is shown only when the config still enables it with a
                    // non-empty unit id; the container is passed to the player again before it
                    // becomes visible.
                    if(getAllStreamParameters(channelName) != null &&
                            getAllStreamParameters(channelName).getLivetvBottomLandscapeBannerDisplay() &&
                            getAllStreamParameters(channelName).getLivetvBottomLandscapeBannerIdAdmob() != null &&
                            !getAllStreamParameters(channelName).getLivetvBottomLandscapeBannerIdAdmob().isEmpty()) {
                        if(player != null) {
                            player.getLandscapeAdView(mAdViewBottomLandscape);
                        }
                        mAdViewBottomLandscape.setVisibility(View.VISIBLE);
                    } else {
                        mAdViewBottomLandscape.setVisibility(View.GONE);
                    }
                }
                // Both portrait banners are hidden in landscape whatever their config says.
                if(mAdViewBottom != null) {
                    mAdViewBottom.setVisibility(View.GONE);
                }
                if(mAdViewTop != null) {
                    mAdViewTop.setVisibility(View.GONE);
                }
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && !isInPIPMode) {
            // The portrait path mirrors landscape: bars restored, landscape banner hidden, and
            // each portrait banner made visible only if its config allows; an unallowed banner
            // keeps its current visibility.
            showSystemUI();
            if(player != null) {
                player.isInLandscape(false, true);
            }
            isInLandscape = false;
            if(mAdViewBottomLandscape != null) {
                mAdViewBottomLandscape.setVisibility(View.GONE);
            }
            if(mAdViewBottom != null && getAllStreamParameters(channelName) != null &&
                    getAllStreamParameters(channelName).getLivetvBottomBannerDisplay() &&
                    getAllStreamParameters(channelName).getLivetvBottomBannerIdAdmob() != null &&
                    !getAllStreamParameters(channelName).getLivetvBottomBannerIdAdmob().isEmpty()) {
                mAdViewBottom.setVisibility(View.VISIBLE);
            }
            if(mAdViewTop != null && getAllStreamParameters(channelName) != null &&
                    getAllStreamParameters(channelName).getLivetvTopBannerDisplay() &&
                    getAllStreamParameters(channelName).getLivetvTopBannerIdAdmob() != null &&
                    !getAllStreamParameters(channelName).getLivetvTopBannerIdAdmob().isEmpty()) {
                mAdViewTop.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // When picture-in-picture is possible (permission, system feature, API 24+), a resume
        // right after PIP only clears the flag and leaves playback alone. For example, the user
        // taps the PIP window back to full screen: isInPIPMode is true, so it becomes false and
        // resumePlayer is not called. Otherwise the player is resumed.
        if (player != null && player.hasPIPModePermission(this, getPackageName()) &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, "onResume+ PIP mode");
            if(!isInPIPMode)
                player.resumePlayer();
            else
                isInPIPMode = false;
        } else {
            if(player != null) {
                player.resumePlayer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With PIP possible, playback keeps going when the pause comes from entering PIP and
        // pauses otherwise; without PIP support the player always pauses.
        if (player != null && player.hasPIPModePermission(this, getPackageName()) &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, "onPause+ PIP mode");
            if(!isInPictureInPictureMode())
                player.pausePlayer();
        } else {
            Log.d(TAG, "onPause+ PIP mode else");
            if(player != null) {
                player.pausePlayer();
            }
        }

        // The access listener is told about the pause after the player has been handled.
        if(vidExoPlayerAccessListener != null) {
            vidExoPlayerAccessListener.onPauseLiveTVFullScreenActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The check runs 1500 ms after onStop on this thread's looper, reading the screen state
        // and player state at that later time, not at stop time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "wasScreenOn " + ScreenReceiver.wasScreenOn);
                // Screen on and in PIP: the player is released, the static field cleared and the
                // task removed. Screen off: the player is paused only if PlayerManager reports
                // video playing.
                if (ScreenReceiver.wasScreenOn) {
                    if(player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                            isInPIPMode) {
                        Log.d(TAG, "onStop isInPIPMode");
                        player.release();
                        player = null;
                        finishAndRemoveTask();
                    }
                } else {
                    if (player != null && PlayerManager.isVideoPlaying) {
                        player.pausePlayer();
                    }
                }
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Sets the global released flag before anything else; the player is released only if no
        // earlier path already did so.
        EvvolinConstants.isPlayerReleased = true;
        if (player != null) {
            player.release();
            player = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
        EvvolinNetworkManager.from(this).stop();
        // Safe to call unconditionally because onCreate always creates all three AdViews.
        adViewTop.destroy();
        adViewBottom.destroy();
        adViewBottomLandscape.destroy();

        if(vidExoPlayerAccessListener != null) {
            // The access listener is notified last, after player, network manager and ads are torn
            // down.
            vidExoPlayerAccessListener.onDestroyLiveTVFullScreenActivity();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Back first leaves landscape full screen. Only when not in landscape does it move
        // playback into a FloatingEvvolinPlayer if PIP is allowed, or fall back to the default
        // back behaviour.
        if (isInLandscape && player != null) {
            player.closeFullScreenMode(this, playerView, playerView.getOverlayFrameLayout());
            isInLandscape = false;
        } else if (player != null && player.hasPIPModePermission(this, getPackageName()) &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            new FloatingEvvolinPlayer(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user leaves by choice, such as pressing Home. Full screen is closed before
        // the floating player is created. The permission check uses the intent's packageName,
        // which is null if that extra was missing.
        if (player != null && player.hasPIPModePermission(this, packageName) &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            player.closeFullScreenMode(this, playerView, playerView.getOverlayFrameLayout());
            new FloatingEvvolinPlayer(this);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // With no player there is nothing to hide or restore, so ad visibility is left unchanged.
        if(player == null) {
            return;
        }
        if (isInPictureInPictureMode) {
            // Hide the full-screen UI (controls, etc.) while in picture-in-picture mode.
            Log.d(TAG, "isInPIPMode " + isInPictureInPictureMode);
            // This flag makes onConfigurationChanged ignore the orientation reports that come with
            // the PIP window, and makes onResume skip one resumePlayer call.
            isInPIPMode = true;
            playerView.setUseController(false);
            mAdViewBottom.setVisibility(View.GONE);
            mAdViewTop.setVisibility(View.GONE);
            // All three banners are hidden for the PIP window, whatever their config.
            mAdViewBottomLandscape.setVisibility(View.GONE);
            player.isPlayerInPipMode(true);
            if(vidExoPlayerAccessListener != null) {
                vidExoPlayerAccessListener.inPIPModeLiveTVFullScreenActivity();
            }
        } else {
            // Restore the full-screen UI.

            playerView.setUseController(true);
            Log.d(TAG, "isInPIPMode " + isInPictureInPictureMode);
            // On leaving PIP, top and bottom banners become visible whatever their config or the
            // current orientation, and the landscape banner stays hidden.
            mAdViewBottom.setVisibility(View.VISIBLE);
            mAdViewTop.setVisibility(View.VISIBLE);
            player.isPlayerInPipMode(false);
            if(vidExoPlayerAccessListener != null) {
                vidExoPlayerAccessListener.notInPIPModeLiveTVFullScreenActivity();
            }
        }
    }

    // method for get the latest values from the current map.
    private ChannelModel getAllStreamParameters(String channelName) {
        // Reads the shared map on every call, so the latest config values are used; only
        // onConfigurationChanged null-checks the result.
        return EvvolinConstants.newChannelMap.get(channelName);
    }
}
