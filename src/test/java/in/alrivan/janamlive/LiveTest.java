/*
 * Drives the live-channel activity under Robolectric against the stub server and checks playback,
 * banners, ad breaks, network loss, orientation, picture-in-picture, screen-off, casting and
 * analytics. Each test first calls StubApp.start, which resets the server counters and the app's
 * static flags. It then opens a channel through play, which builds the activity, waits for the
 * config and, except for the web-page channel, waits for a ready player. Ad and poll timing runs
 * on the main looper's simulated clock through StubApp.advance, and background loads are awaited
 * with StubApp.waitFor or runUntil. tearDown clears the host listener and destroys any activity a
 * test left open.
 */
package in.alrivan.janamlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvolin.activity.LiveTVFullScreenActivity;
import com.evvolin.constants.EvvolinConstants;
import com.evvolin.livemidroll.R;
import com.evvolin.livemidroll.callbacks.VidExoPlayerAccess;
import com.evvolin.livemidroll.evvolinPlayerManager.EvvolinStatusInit;
import com.evvolin.livemidroll.evvolinPlayerManager.PlayerManager;
import com.evvolin.screen_handler.ScreenReceiver;
import com.evvolin.screen_handler.UpdateServices;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import stubserver.StubServer;

/** The live channel screen and its player. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Application of the current Robolectric environment, used here for system services, shadows
     * and the display metrics.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one stub server StubApp keeps for the JVM, so every test shares it; start resets it and
     * returns it again.
     */
    private StubServer server;
    /**
     * Null until a test opens a screen, which tearDown checks before closing it.
     */
    private ActivityController<LiveTVFullScreenActivity> controller;
    /**
     * Set by play and by the error test; player() and texts() read it, so it must point at the
     * current screen's view.
     */
    private PlayerView playerView;

    @Before
    public void setUp() {
        // Must run before any activity is built, since it clears the config-completed flag and the
        // channel map, resets the server, and restores Wi-Fi.
        server = StubApp.start();
    }

    @After
    public void tearDown() {
        // Clears the listener set by hostEvents so a later test does not record into this test's
        // list.
        VidExoPlayerAccess.getVidExoPlayerAccess().setVidExoPlayerAccessListener(null);
        // Several tests destroy the activity themselves, and the isDestroyed check keeps tearDown
        // from driving the same controller through its lifecycle twice.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private LiveTVFullScreenActivity play(String channel) {
        // StubApp.live only returns after config reading completes, so the player views exist by
        // the next line.
        controller = StubApp.live(channel);
        playerView = controller.get().findViewById(R.id.vid_player_view_fullscreen);
        // The web-page channel shows a WebView instead of a stream, so its player never reaches
        // STATE_READY and waiting would fail after waitFor's ten seconds (1000 rounds of 10 ms).
        if (!channel.equals("janamweb")) {
            StubApp.waitForReady(playerView);
        }
        return controller.get();
    }

    /** Sets a host's access listener that records each call's name, with the state for two-argument calls. */
    private List<String> hostEvents() {
        // waitFor conditions iterate this list while player callbacks keep adding to it; a
        // copy-on-write list lets those reads run without a ConcurrentModificationException.
        List<String> events = new CopyOnWriteArrayList<>();
        // One proxy handler stands in for every listener method. A no-argument call such as
        // onPlayerPause is recorded as "onPlayerPause", and a two-argument call whose second
        // argument prints as STATE_READY is recorded as "onPlayerStateChanged:STATE_READY".
        VidExoPlayerAccess.getVidExoPlayerAccess().setVidExoPlayerAccessListener((VidExoPlayerAccess.VidExoPlayerAccessListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VidExoPlayerAccess.VidExoPlayerAccessListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args != null && args.length == 2 ? ":" + args[1] : ""))));
        return events;
    }

    private SimpleExoPlayer player() {
        // Null while the view holds no SimpleExoPlayer, which waitForReady treats as not ready.
        return StubApp.player(playerView);
    }

    private List<String> texts() {
        // Only shown views count, so an overlay that is hidden again drops out of the list.
        return StubApp.texts(playerView);
    }

    @Test
    public void liveScreenAttachesBannersAndForwardsPlayerEvents() {
        // Installed before play so the activity's creation call is the first recorded event.
        List<String> events = hostEvents();
        LiveTVFullScreenActivity activity = play("janamtv");
        assertEquals("onCreateLiveTVFullScreenActivity", events.get(0));
        assertTrue(events.contains("onPlayerStateChanged:STATE_READY"));
        // In portrait the top and bottom containers each hold one banner view, and the landscape
        // container stays hidden until a rotation.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adViewTop)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adViewBottom)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewLandscape).getVisibility());

        // Goes through the method the activity exposes to a host app, which must both stop
        // playback and report onPlayerPause.
        activity.pausePlayerFromLiveTVFullScreenActivity();
        assertFalse(player().getPlayWhenReady());
        assertTrue(events.contains("onPlayerPause"));
        activity.showMessageInPipFromLiveTVFullScreenActivity("Back soon");
        assertTrue(texts().contains("Back soon"));
        // Switching to the same channel still builds a new player, so the wait compares instances
        // and not only the state.
        SimpleExoPlayer before = player();
        activity.changeChannelFromLiveTVFullScreenActivity("janamtv");
        StubApp.waitFor("the new channel", () -> player() != before && player().getPlaybackState() == Player.STATE_READY);
        // Releasing finishes the activity, leaves the player idle and gives back the audio focus
        // it took, using the same listener it requested with.
        activity.releasePlayerFromLiveTVFullScreenActivity();
        assertTrue(activity.isFinishing());
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        // The activity is finishing but not destroyed, so a rotation still swaps the banners.
        rotate("land");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewLandscape).getVisibility());
    }

    @Test
    public void unfilledInterstitialPrerollResumesLiveOnceAndAPauseStopsItsPolling() throws Exception {
        List<String> events = hostEvents();
        LiveTVFullScreenActivity activity = play("janamtv");
        // Drops the events recorded during start-up, so only the resume after the preroll is
        // counted.
        events.clear();
        // One simulated second lets the unfilled preroll's reply arrive and hand playback back to
        // live.
        StubApp.advance(1000);
        StubApp.waitFor("live resumed", () -> events.contains("onPlayerStateChanged:STATE_READY"));
        // A second resume would add a second STATE_READY entry, so exactly one is required.
        assertEquals(1, events.stream().filter("onPlayerStateChanged:STATE_READY"::equals).count());

        activity.pausePlayerFromLiveTVFullScreenActivity();
        // Snapshot of poll requests taken once playback is paused; the midroll tests see a poll
        // within 15 simulated seconds, so 20 seconds would show a new one if polling continued.
        int polls = server.requests("/poll/janamtv.txt");
        StubApp.advance(20000);
        // Real time, not simulated, so any request a poll had started has reached the server
        // before the count is compared.
        Thread.sleep(300);
        assertEquals(polls, server.requests("/poll/janamtv.txt"));
    }

    @Test
    public void interstitialReplyAfterTheScreenClosedPlaysNothing() {
        play("janamtv");
        SimpleExoPlayer closed = player();
        // The screen closes before the preroll reply is delivered.
        controller.pause().stop().destroy();
        // Delivers the late reply; the player in the view must still be the same instance, so
        // nothing was rebuilt for the closed screen.
        StubApp.advance(1000);
        assertSame(closed, player());
    }

    @Test
    public void configArrivingAfterTheScreenClosedBuildsNoPlayer() {
        // A missing config file keeps config reading from completing while the activity is set up.
        System.setProperty("config.url", server.base() + "/missing.json");
        try {
            controller = Robolectric.buildActivity(LiveTVFullScreenActivity.class, new Intent(app, LiveTVFullScreenActivity.class)
                    .putExtra("channelName", "janamtv").putExtra("packageName", app.getPackageName())).setup();
        } finally {
            // Restored in finally because StubApp.start sets config.url only when it first creates
            // the server, so a failed setup would leave later tests on the missing file.
            System.setProperty("config.url", server.base() + "/config/channels.json");
        }
        controller.pause().stop().destroy();
        // Config reading now completes with the restored URL, but only after the screen is gone.
        EvvolinStatusInit.readConfig(app);
        StubApp.waitFor("the config", () -> EvvolinConstants.isConfigReadingCompleted);
        // A playing live screen starts UpdateServices (see screenOffPausesThePlayer), so no
        // started service means no player was built.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void livePlaysAfterTheUnfilledPrerollAndListsTheStreamHeights() {
        play("janamtv");
        // Exactly one preroll request is logged, and live plays afterwards even though the preroll
        // brought no ad.
        assertEquals(1, StubApp.hits().stream().filter(hit -> hit.contains("ea=preroll ad request")).count());
        assertTrue(player().getPlayWhenReady());

        // The quality icon opens a dialog with one row per stream height from the master playlist.
        controller.get().findViewById(R.id.stream_quality_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup rows = (ViewGroup) shadowOf(dialog).getView();
        assertEquals(List.of("720p", "360p"), StubApp.texts(rows));
        // Row 1 is 360p, given the order checked just above.
        rows.getChildAt(1).performClick();
        // The 360p playlist must be requested exactly once after the choice, and that variant must
        // reach ready.
        StubApp.waitFor("the 360p variant", () -> server.requests("/live/360.m3u8") == 1 && player().getPlaybackState() == Player.STATE_READY);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unreadableStreamShowsTheErrorAndATapRetries() {
        // An HTML page served as the master playlist makes the stream unreadable. play cannot be
        // used here because it waits for a ready player.
        server.replace("/live/master.m3u8", "<html>gone</html>");
        controller = StubApp.live("janamtv");
        playerView = controller.get().findViewById(R.id.vid_player_view_fullscreen);
        StubApp.waitFor("the error", () -> texts().contains("Stream unavailable. Tap to retry."));
        // Serves the real playlist again before the tap, so the retry can succeed.
        server.reset();
        // The error view is added as the player view's last child, on top of the video.
        View error = playerView.getChildAt(playerView.getChildCount() - 1);
        error.performClick();
        StubApp.waitForReady(playerView);
        // A successful retry hides the error view rather than removing it, so the same reference
        // can be checked.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void goingOfflineReleasesThePlayerAndComingBackRebuildsIt() {
        play("janamtv");
        SimpleExoPlayer before = player();
        // A negative type gives no active network; changeNetwork also sends the connectivity
        // broadcast and runs the looper so the activity handles it at once.
        StubApp.changeNetwork(-1);
        assertEquals("Check Internet Connection!!", ShadowToast.getTextOfLatestToast());
        // The old player is released, not just paused.
        assertEquals(Player.STATE_IDLE, before.getPlaybackState());
        assertTrue(texts().contains("No network. Check your connection."));

        StubApp.changeNetwork(ConnectivityManager.TYPE_WIFI);
        StubApp.waitForReady(playerView);
        // Coming back builds a new player instead of restarting the released one.
        assertNotSame(before, player());
        assertFalse(texts().contains("No network. Check your connection."));
        // The rebuilt player requests a preroll again, bringing the logged total to two.
        StubApp.waitFor("the rebuilt preroll", () -> StubApp.hits().stream().filter(hit -> hit.contains("ea=preroll ad request")).count() == 2);
    }

    @Test
    public void midrollBreakPlaysUpToMaxAdsThenResumesLive() {
        play("janamtv");
        // The next poll reply announces an ad break.
        server.replace("/poll/janamtv.txt", "s=ad_s");
        // Fifteen simulated seconds bring the next poll, which opens the break.
        StubApp.advance(15000);
        StubApp.waitFor("the break", () -> texts().contains("Loading ads..."));
        // Live loads counted at the start of the break, so its end can be seen as a new load.
        int liveLoads = server.requests("/live/master.m3u8");
        StubApp.advance(1000);
        StubApp.waitFor("live again", () -> server.requests("/live/master.m3u8") > liveLoads && player().getPlaybackState() == Player.STATE_READY);
        // The stub config's maxMidrollAds is 2, so the break makes two requests before returning
        // to live.
        assertEquals(2, StubApp.hits().stream().filter(hit -> hit.contains("ea=midroll ad request")).count());
        // Unfilled slots play the blank filler clip, so it must be requested at least once.
        assertTrue(server.requests("/midroll/blank.mp4") >= 1);
        // Neither the break's loading text nor the resuming text may stay on screen.
        assertFalse(texts().contains("Loading ads...") || texts().contains("Resuming Live"));
    }

    @Test
    public void midrollPlaysTheLoadedSlotBeforeAnEmptyOne() throws Exception {
        // The stub config as stored, with {{base}} placeholders still in it.
        String config = new String(Files.readAllBytes(Paths.get("stubs/server/data/config/channels.json")));
        // The second midroll tag is emptied before {{base}} is replaced, since after replacement
        // the quoted placeholder URL no longer exists to match; the maximum drops to one ad.
        server.replace("/config/channels.json", config.replace("\"{{base}}/ads/midroll2.xml\"", "\"\"").replace("{{base}}", server.base())
                .replace("\"maxMidrollAds\": 2", "\"maxMidrollAds\": 1"));
        play("janamtv");
        server.replace("/poll/janamtv.txt", "s=ad_s");
        StubApp.advance(15000);
        StubApp.waitFor("the break", () -> texts().contains("Loading ads..."));
        StubApp.advance(1000);
        // The filler clip is requested once the break moves past the loaded slot.
        StubApp.waitFor("the filler", () -> server.requests("/midroll/blank.mp4") >= 1);
    }

    @Test
    public void vmapBreakHoldsUntilThePollSaysItEnded() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("stubs/server/data/config/channels.json")));
        // Turns on VMAP mode; the break then ends only when the poll says so.
        server.replace("/config/channels.json", config.replace("{{base}}", server.base()).replace("\"isVmap\": false", "\"isVmap\": true"));
        play("janamtv");
        server.replace("/poll/janamtv.txt", "s=ad_s");
        StubApp.advance(15000);
        // runUntil moves simulated time a quarter second between checks, which the filler needs to
        // load and become ready.
        StubApp.runUntil("the filler", () -> server.requests("/midroll/blank.mp4") > 0 && player().getPlaybackState() == Player.STATE_READY);
        int liveLoads = server.requests("/live/master.m3u8");
        // Six more seconds with the poll still saying the break is on must not reload live.
        StubApp.advance(6000);
        assertEquals(liveLoads, server.requests("/live/master.m3u8"));

        // The next poll reply ends the break, and only then must live reload.
        server.replace("/poll/janamtv.txt", "s=ad_e");
        StubApp.runUntil("live again", () -> server.requests("/live/master.m3u8") > liveLoads && player().getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void audioOnlyModeAndBackToVideoWithoutPreroll() throws Exception {
        play("janamtv");
        // Switches to audio-only; runUntil lets simulated time pass until the mode's label
        // appears.
        controller.get().findViewById(R.id.audio_player_icon).performClick();
        StubApp.runUntil("the audio mode", () -> texts().contains("Audio Only LiveTV Mode"));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.video_player_icon).getVisibility());
        // The static flag reports audio mode, and the video icon becomes the way back.
        assertFalse(PlayerManager.isVideoPlaying);

        controller.get().findViewById(R.id.video_player_icon).performClick();
        StubApp.waitForReady(playerView);
        assertTrue(PlayerManager.isVideoPlaying);
        // The activity's player manager is a static field, hence get(null) below.
        Field manager = LiveTVFullScreenActivity.class.getDeclaredField("player");
        manager.setAccessible(true);
        Field audio = PlayerManager.class.getDeclaredField("audioPlayerManager");
        audio.setAccessible(true);
        // Going back to video must drop the audio player manager.
        assertNull(audio.get(manager.get(null)));
        assertFalse(texts().contains("Audio Only LiveTV Mode"));
        // Returning from audio does not request another preroll.
        assertEquals(1, StubApp.hits().stream().filter(hit -> hit.contains("ea=preroll ad request")).count());
    }

    @Test
    public void webViewChannelShowsItsPageSizedByOrientation() {
        play("janamweb");
        // The WebView sits inside the player view's last child.
        WebView webView = (WebView) ((ViewGroup) playerView.getChildAt(playerView.getChildCount() - 1)).getChildAt(0);
        assertEquals(server.base() + "/web/index.html", shadowOf(webView).getLastLoadedUrl());
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        // In portrait the page is 28% of the screen height, truncated: an 800-pixel screen gives
        // 224.
        assertEquals((int) (screenHeight * 0.28), webView.getLayoutParams().height);
        rotate("land");
        // Landscape uses 86% of the height after rotation.
        assertEquals((int) (app.getResources().getDisplayMetrics().heightPixels * 0.86), webView.getLayoutParams().height);
    }

    private void rotate(String orientation) {
        // The plus sign adds the orientation to the current qualifiers instead of replacing them
        // all.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // Hands the new configuration to the activity; setting qualifiers alone would not reach
        // it.
        controller.configurationChange(app.getResources().getConfiguration());
    }

    @Test
    public void fullScreenTurnsToLandscapeAndSwapsBanners() {
        LiveTVFullScreenActivity activity = play("janamtv");
        // The full-screen button only requests landscape; Robolectric does not rotate by itself,
        // so the test rotates next.
        activity.findViewById(R.id.exo_fullscreen_frameLayout).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate("land");
        // In landscape the player fills 86% of the display height and the landscape banner
        // replaces the top one.
        assertEquals((int) (com.evvolin.livemidroll.Util.getDisplayMetrics(activity).heightPixels * 0.86), playerView.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewLandscape).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewTop).getVisibility());

        // Back while full screen returns to portrait instead of closing the screen.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Portrait height is 16:9 from the width, multiplied before dividing: 480 wide gives 480 *
        // 9 / 16 = 270.
        assertEquals(width * 9 / 16, playerView.getLayoutParams().height);
    }

    @Test
    public void homeEntersPictureInPictureAndAStopThereReleases() {
        // Without this feature the activity cannot enter picture-in-picture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        LiveTVFullScreenActivity activity = play("janamtv");
        // Stands in for the user pressing Home.
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        // Called directly so the activity applies its picture-in-picture layout: controls and
        // banners hidden.
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        assertEquals(View.GONE, activity.findViewById(R.id.exo_controller).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewTop).getVisibility());
        assertTrue(StubApp.hits().stream().anyMatch(hit -> hit.contains("ea=pip mode")));

        // Pausing in picture-in-picture keeps playback going.
        controller.pause();
        assertTrue(player().getPlayWhenReady());
        controller.stop();
        // After stop, 1.5 simulated seconds are enough for the player to be released and the
        // screen to finish.
        StubApp.advance(1500);
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backEntersPictureInPictureOnlyWhileItIsAllowed() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        LiveTVFullScreenActivity activity = play("janamtv");
        // Back enters picture-in-picture while it is allowed, instead of finishing.
        activity.onBackPressed();
        assertTrue(activity.isInPictureInPictureMode());
        assertFalse(activity.isFinishing());

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Marks picture-in-picture as refused for this app, so the next Back must finish the
        // screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOffPausesThePlayer() {
        play("janamtv");
        // Playing starts UpdateServices, which is then run by hand as Android would run it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateServices.class.getName(), started.getComponent().getClassName());
        UpdateServices service = Robolectric.buildService(UpdateServices.class, started).create().startCommand(0, 1).get();
        // The screen-off broadcast makes the app start the service again with the new screen
        // state.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StubApp.waitFor("the screen state", () -> shadowOf(app).peekNextStartedService() != null);
        // Delivers that second start so the service records the screen as off.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertFalse(ScreenReceiver.wasScreenOn);

        // Stopped while the screen is off, with playback forced back on; after 1.5 seconds it must
        // be paused and the screen must stay open.
        controller.pause().stop();
        player().setPlayWhenReady(true);
        StubApp.advance(1500);
        assertFalse(player().getPlayWhenReady());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void castingPlaysTheLiveUrlOnTheReceiverAndItsEndRebuildsTheLocalPlayer() throws Exception {
        // Reads the cast context's registered listeners so the test can check which ones the
        // player manager leaves behind.
        Field listeners = CastContext.class.getDeclaredField("castStateListeners");
        listeners.setAccessible(true);
        List<?> castStateListeners = (List<?>) listeners.get(CastContext.getSharedInstance(app));
        // Counts listeners whose class is nested inside PlayerManager, as the $ in the name marks.
        Supplier<Long> live = () -> castStateListeners.stream().filter(l -> l.getClass().getName().startsWith(PlayerManager.class.getName() + "$")).count();
        // Baseline taken before the screen opens, since the shared cast context may already hold
        // listeners.
        long before = live.get();
        play("janamtv");
        SimpleExoPlayer local = player();
        // Starts casting: the receiver gets the live playlist as HLS, and the local player is
        // released.
        controller.get().findViewById(R.id.exo_cast_icon).performClick();
        assertTrue(texts().contains("Playing on Stand-in receiver"));
        MediaInfo media = PlayerManager.castPlayer.getItem(0).getMedia();
        assertEquals(server.base() + "/live/master.m3u8", media.getContentId());
        assertEquals("application/x-mpegURL", media.getContentType());
        assertEquals(Player.STATE_IDLE, local.getPlaybackState());
        // A second click is logged as a cast event.
        controller.get().findViewById(R.id.exo_cast_icon).performClick();
        assertTrue(StubApp.hits().stream().anyMatch(hit -> hit.contains("ea=cast clicked")));

        // Ending the session makes the screen rebuild a local player.
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        StubApp.waitForReady(playerView);
        assertNotSame(local, player());
        assertFalse(texts().contains("Playing on Stand-in receiver"));
        controller.pause().stop().destroy();
        // Destroying the screen must remove every listener it added, bringing the count back to
        // the baseline.
        assertEquals(before, (long) live.get());
    }

    @Test
    public void analyticsSendsTheChannelsEventsToItsTracker() {
        play("janamtv");
        // The exact logged hit, giving the tracker, the play action and the channel's live
        // category.
        assertTrue(StubApp.hits().contains("UA-0000-1 {ea=play, ec=janamtv - LIVE, el=, ev=1, t=event}"));
    }
}
