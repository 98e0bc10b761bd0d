/*
 * Plays a list of video-on-demand items full screen in an ExoPlayer PlayerView, with up to three
 * AdMob banners chosen by the current channel's config entry. onCreate reads the channel name,
 * package name and VOD list from the intent. Once config reading is complete, setAdsAfterApiHits
 * builds the VODPlayerManager and loads the banners. Orientation changes swap the top and bottom
 * banners for the landscape banner. Lifecycle and picture-in-picture callbacks pause, resume or
 * release the player. The player manager and the PiP flag are static, so the public methods that
 * swap or advance videos reach whichever manager is current.
 */
package com.evvolin.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.evvolin.constants.EvvolinConstants;
import com.evvolin.livemidroll.R;
import com.evvolin.livemidroll.floatingPlayer.FloatingEvvolinPlayer;
import com.evvolin.livemidroll.evvolinPlayerManager.VODPlayerManager;
import com.evvolin.livemidroll.evvolinPlayerManager.EvvolinStatusInit;
import com.evvolin.model.ChannelModel;
import com.evvolin.model.VODModel;
import com.evvolin.networkcheck.EvvolinNetworkManager;
import com.evvolin.screen_handler.ScreenReceiver;

import java.util.ArrayList;

public class VODFullScreenActivity extends FragmentActivity {
    private static final String TAG = VODFullScreenActivity.class.getSimpleName() + "PD--";
    /**
     * Static, so it outlives a single activity instance. It stays null until setAdsAfterApiHits
     * runs with a non-null list, and is set back to null after release in onStop or onDestroy.
     */
    private static VODPlayerManager vodPlayerManager = null;
    /**
     * Set true on entering PiP. While it is set, onResume clears it instead of resuming,
     * onConfigurationChanged ignores rotation, and the delayed onStop check may release the player
     * and end the task.
     */
    private static boolean isInPIPMode = false;
    private String channelName;
    private String packageName;
    private ArrayList<VODModel> listOfVOD;
    private PlayerView playerView;

    private AdView adViewTop;
    private AdView adViewBottom;
    private AdView adViewBottomLandscape;
    private AdRequest adRequest;
    /**
     * Set only by onConfigurationChanged and cleared by onBackPressed. It makes back leave
     * full-screen mode first instead of leaving the activity.
     */
    private boolean isInLandscape = false;
    /**
     * These RelativeLayouts are the layout containers that get shown or hidden. The AdView fields
     * are the banners placed inside them.
     */
    private RelativeLayout mAdViewTop;
    private RelativeLayout mAdViewBottom;
    private RelativeLayout mAdViewBottomLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vodfull_screen);
        Intent intent = getIntent();
        channelName = intent.getStringExtra("channelName");
        packageName = intent.getStringExtra("packageName");
        // May be null if the extra is absent. In that case setAdsAfterApiHits creates no player
        // manager.
        listOfVOD = intent.getParcelableArrayListExtra("vodList");
        playerView = findViewById(R.id.vod_player_view_fullscreen);

        // All three AdViews are created up front, whether or not the channel enables them, and
        // onDestroy destroys all three.
        adViewTop = new AdView(this);
        adViewBottom = new AdView(this);
        adViewBottomLandscape = new AdView(this);
        mAdViewBottom = findViewById(R.id.vod_adViewBottom);
        mAdViewTop = findViewById(R.id.vod_adViewTop);
        mAdViewBottomLandscape = findViewById(R.id.vod_adViewLandscape);


        // A single request object is reused for every banner load.
        adRequest = new AdRequest.Builder().build();

        // Ads depend on the channel config, so wait for it to load first
        if (!EvvolinConstants.isConfigReadingCompleted) {
            // Starts loading the config; the listener registered next runs setAdsAfterApiHits once
            // loading reports completion.
            EvvolinStatusInit.callingConfig(VODFullScreenActivity.this);
            EvvolinStatusInit.setEvvolinLoadListener(new EvvolinStatusInit.EvvolinLoadListener() {
                @Override
                public void onEvvolinLoaded() {
                    setAdsAfterApiHits();
                }
            });
        } else {
            setAdsAfterApiHits();
        }

    }

    /**
     * Each banner is added only when its display flag is true and its ad unit id is non-null and
     * non-empty. Each check re-reads the channel entry from the shared map by the current
     * channelName.
     */
    private void setAdsAfterApiHits() {

        if (listOfVOD != null) {
            vodPlayerManager = new VODPlayerManager(VODFullScreenActivity.this, channelName, playerView, listOfVOD);
        }

        // The SDK is initialized with the channel's app id before any banner below calls loadAd.
        MobileAds.initialize(VODFullScreenActivity.this, getAllStreamParameters(channelName).getAppId());
        if (getAllStreamParameters(channelName).getVodTopBannerDisplay() && getAllStreamParameters(channelName).getVodTopBannerIdAdmob() != null && !getAllStreamParameters(channelName).getVodTopBannerIdAdmob().isEmpty()) {
            adViewTop.setAdUnitId(getAllStreamParameters(channelName).getVodTopBannerIdAdmob());
            adViewTop.setAdSize(AdSize.BANNER);
            mAdViewTop.addView(adViewTop);
            adViewTop.loadAd(adRequest);
            // Hands the filled container to the player manager after the banner starts loading.
            vodPlayerManager.getTopAdView(mAdViewTop);
        }
        if (getAllStreamParameters(channelName).getVodBottomBannerDisplay() && getAllStreamParameters(channelName).getVodBottomBannerIdAdmob() != null && !getAllStreamParameters(channelName).getVodBottomBannerIdAdmob().isEmpty()) {
            adViewBottom.setAdUnitId(getAllStreamParameters(channelName).getVodBottomBannerIdAdmob());
            adViewBottom.setAdSize(AdSize.BANNER);
            mAdViewBottom.addView(adViewBottom);
            adViewBottom.loadAd(adRequest);
            vodPlayerManager.getBottomAdView(mAdViewBottom);
        }
        if (getAllStreamParameters(channelName).getVodBottomLandscapeBannerDisplay() && getAllStreamParameters(channelName).getVodBottomLandscapeBannerIdAdmob() != null && !getAllStreamParameters(channelName).getVodBottomLandscapeBannerIdAdmob().isEmpty()) {
            adViewBottomLandscape.setAdUnitId(getAllStreamParameters(channelName).getVodBottomLandscapeBannerIdAdmob());
            adViewBottomLandscape.setAdSize(AdSize.BANNER);
            mAdViewBottomLandscape.addView(adViewBottomLandscape);
            adViewBottomLandscape.loadAd(adRequest);
            // The landscape banner is loaded but starts hidden. onConfigurationChanged shows it
            // only when the device turns to landscape.
            mAdViewBottomLandscape.setVisibility(View.GONE);
            vodPlayerManager.getLandscapeAdView(mAdViewBottomLandscape);
        }
        Log.d(TAG, "getAd ID" + adViewTop.getAdUnitId());
    }

    /**
     * Stores the new list and channel name first, so later banner checks on rotation use the new
     * channel's config. With no manager, only these fields change and nothing plays.
     */
    public void changeVideoFromVODFullScreenActivity(String channelNameSchdeuleVido, ArrayList<VODModel> currentList) {
        listOfVOD = currentList;
        channelName = channelNameSchdeuleVido;
        Log.d(TAG, "changeVideoFromVODFullScreenActivity " + vodPlayerManager);
        if (vodPlayerManager != null) {
            // The third argument is false on this path.
            vodPlayerManager.changeWithNewVOD(channelNameSchdeuleVido, currentList, false);
            Log.d(TAG, "changeVideoFromVODFullScreenActivity inside");
        }
    }

    /**
     * Returns false when no manager exists; otherwise it returns whatever resetPlayer reports.
     */
    public boolean isPlayerReadyForNewVideo() {
        Log.d(TAG, "isPlayerReadyForNewVideo " + vodPlayerManager);
        if (vodPlayerManager != null) {
            Log.d(TAG, "isPlayerReadyForNewVideo inside");
            return vodPlayerManager.resetPlayer();
        }
        return false;
    }

    /**
     * Does nothing when no player manager exists yet.
     */
    public void playNextVideoFromVODFullScreenActivity() {
        Log.d(TAG, "playNextVideoFromVODFullScreenActivity " + vodPlayerManager);
      if (vodPlayerManager != null) {
           Log.d(TAG, "playNextVideoFromVODFullScreenActivity inside");
           vodPlayerManager.playNextFromOutside();
        }
    }

    /**
     * Looks up the channel's parameters in the shared newChannelMap by name. Every banner decision
     * in this class goes through this method.
     */
    private ChannelModel getAllStreamParameters(String channelNameOfRequest) {
        return EvvolinConstants.newChannelMap.get(channelNameOfRequest);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is ignored while in PiP, so the banners keep the state
        // onPictureInPictureModeChanged set.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isInPIPMode) {
            isInLandscape = true;
            hideSystemUI();
            // Uses the same four-part rule as setAdsAfterApiHits, plus null guards. A banner
            // hidden because its config disables it stays hidden after rotating.
            if (mAdViewBottomLandscape != null && getAllStreamParameters(channelName) != null && getAllStreamParameters(channelName).getVodBottomLandscapeBannerDisplay() && getAllStreamParameters(channelName).getVodBottomLandscapeBannerIdAdmob() != null && !getAllStreamParameters(channelName).getVodBottomLandscapeBannerIdAdmob().isEmpty()) {
                mAdViewBottomLandscape.setVisibility(View.VISIBLE);
            } else {
                if (mAdViewBottomLandscape != null) {
                    mAdViewBottomLandscape.setVisibility(View.GONE);
                }
            }
            if (mAdViewBottom != null) {
                mAdViewBottom.setVisibility(View.GONE);
            }
            if (mAdViewTop != null) {
                mAdViewTop.setVisibility(View.GONE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !isInPIPMode) {
            // showSystemUI keeps only LAYOUT_STABLE, which clears the fullscreen and
            // hide-navigation flags set in landscape.
            showSystemUI();
            isInLandscape = false;

            if (mAdViewBottomLandscape != null) {
                mAdViewBottomLandscape.setVisibility(View.GONE);
            }
            // The top and bottom banners reappear only if the current channel still enables them
            // with a valid unit id.
            if (mAdViewBottom != null && getAllStreamParameters(channelName) != null && getAllStreamParameters(channelName).getVodBottomBannerDisplay() && getAllStreamParameters(channelName).getVodBottomBannerIdAdmob() != null && !getAllStreamParameters(channelName).getVodBottomBannerIdAdmob().isEmpty()) {
                mAdViewBottom.setVisibility(View.VISIBLE);

            }
            if (mAdViewTop != null && getAllStreamParameters(channelName) != null && getAllStreamParameters(channelName).getVodTopBannerDisplay() && getAllStreamParameters(channelName).getVodTopBannerIdAdmob() != null && !getAllStreamParameters(channelName).getVodTopBannerIdAdmob().isEmpty()) {
                mAdViewTop.setVisibility(View.VISIBLE);
            }
        }
    }
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();

        // Hides both the status bar and the navigation bar and lays content out beneath them. The
        // sticky immersive flag lets a swipe show the bars briefly without leaving this mode.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void showSystemUI() {
        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vodPlayerManager != null) {
            // The PiP path needs three things: the manager's permission check, the system feature,
            // and API 24 or above. Otherwise the player simply resumes.
            if (vodPlayerManager.hasPIPModePermission(VODFullScreenActivity.this, getPackageName()) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.d(TAG, "onResume+ PIP mode");
                // On return from PiP the player is already playing, because entering PiP called
                // resumePlayer, so here only the flag is cleared.
                if (!isInPIPMode)
                    vodPlayerManager.resumePlayer();
                else
                    isInPIPMode = false;
            } else {
                if (vodPlayerManager != null) {
                    vodPlayerManager.resumePlayer();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vodPlayerManager != null) {
            if (vodPlayerManager.hasPIPModePermission(VODFullScreenActivity.this, getPackageName()) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.d(TAG, "onPause+ PIP mode");
                // In PiP the activity is paused but the video must keep playing in the small
                // window, so the player is paused only outside PiP.
                if (!isInPictureInPictureMode())
                    vodPlayerManager.pausePlayer();
            } else {
                Log.d(TAG, "onPause+ PIP mode else");

                if (vodPlayerManager != null) {
                    vodPlayerManager.pausePlayer();
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // The check waits 1500 ms before reading ScreenReceiver.wasScreenOn. If the screen is on
        // and the PiP flag is still set, the player is released and the task finishes. If the
        // screen went off, playback is only paused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "wasScreenOn " + ScreenReceiver.wasScreenOn);
                if (ScreenReceiver.wasScreenOn) {
                    if (vodPlayerManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPIPMode) {
                            Log.d(TAG, "onStop isInPIPMode");
                            vodPlayerManager.release();
                            vodPlayerManager = null;
                            isInPIPMode = false;
                            finishAndRemoveTask();
                        }
                    }
                } else {
                    if (vodPlayerManager != null) {
                        vodPlayerManager.pausePlayer();
                    }
                }
            }
        }, 1500);


    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Sets the shared flag that records that the player has been released.
        EvvolinConstants.isPlayerReleased = true;
        if (vodPlayerManager != null) {
            vodPlayerManager.release();
            vodPlayerManager = null;
        }
        // Removes the task on API 21 and above as well as finishing the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }
        // Stops the network manager created for this context.
        EvvolinNetworkManager.from(VODFullScreenActivity.this).stop();
        // Each AdView is destroyed, including any never attached to a container.
        adViewTop.destroy();
        adViewBottom.destroy();
        adViewBottomLandscape.destroy();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // In landscape, the first back press only leaves full-screen mode through the manager. A
        // later press then takes the PiP or finish path.
        if (isInLandscape && vodPlayerManager != null) {
            vodPlayerManager.closeFullScreenMode(VODFullScreenActivity.this, playerView, playerView.getOverlayFrameLayout());
            isInLandscape = false;
        } else {
            // When PiP is permitted and supported, back builds a FloatingEvvolinPlayer and does
            // not call super, so the activity is not finished.
            if (vodPlayerManager != null && vodPlayerManager.hasPIPModePermission(VODFullScreenActivity.this, getPackageName()) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                new FloatingEvvolinPlayer(VODFullScreenActivity.this);
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by the home button follows the same permission and feature check as back,
        // without an API level check. Full-screen mode is closed before the FloatingEvvolinPlayer
        // is created.
        if (vodPlayerManager != null && vodPlayerManager.hasPIPModePermission(VODFullScreenActivity.this, getPackageName()) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            vodPlayerManager.closeFullScreenMode(VODFullScreenActivity.this, playerView, playerView.getOverlayFrameLayout());
            new FloatingEvvolinPlayer(VODFullScreenActivity.this);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPicture, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPicture, newConfig);
        if (vodPlayerManager != null) {
            if (isInPictureInPicture) {
                isInPIPMode = true;
                // In the PiP window the controller and all three banner containers are hidden.
                playerView.setUseController(false);
                mAdViewBottom.setVisibility(View.GONE);
                mAdViewTop.setVisibility(View.GONE);
                mAdViewBottomLandscape.setVisibility(View.GONE);
                // After switching the manager into PiP, playback resumes so the video keeps
                // running in the small window.
                vodPlayerManager.PlayerInPipMode(true);
                if (vodPlayerManager != null)
                    vodPlayerManager.resumePlayer();
            }
            else {
                vodPlayerManager.PlayerInPipMode(false);
                // Leaving PiP restores the controller, and outside landscape the top and bottom
                // banners. The landscape banner keeps its current visibility.
                playerView.setUseController(true);
                if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    mAdViewBottom.setVisibility(View.VISIBLE);
                    mAdViewTop.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
