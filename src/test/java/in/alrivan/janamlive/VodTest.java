/*
 * Robolectric tests that drive VODFullScreenActivity through an ActivityController. Each test
 * opens the screen with an intent carrying a channel name, the app's package name and a list of
 * VODModel items whose stream and image URLs point at the StubServer started in setUp. Playback is
 * judged from the server's request count for a stream together with the state of the
 * SimpleExoPlayer that StubApp finds in the cached PlayerView. Tests wait on such conditions
 * through StubApp.runUntil or waitFor, then check the player, request counts, on-screen texts,
 * banner visibility or audio focus. open sets the shared controller, and tearDown closes only a
 * screen the test left alive.
 */
package in.alrivan.janamlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.evvolin.activity.VODFullScreenActivity;
import com.evvolin.livemidroll.R;
import com.evvolin.livemidroll.evvolinPlayerManager.PlayerManager;
import com.evvolin.model.VODModel;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import stubserver.StubServer;

/** The VOD screen a host app starts with a list of videos. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by setUp before every test; its base() prefixes every stream and image URL that
     * list builds.
     */
    private StubServer server;
    /**
     * Holds only the last screen opened, so a test that opens twice must destroy the first screen
     * itself, as the casting test does.
     */
    private ActivityController<VODFullScreenActivity> controller;
    /**
     * Looked up again by each open, so player() and showsReplay always refer to the latest screen.
     */
    private PlayerView playerView;

    @Before
    public void setUp() {
        server = StubApp.start();
    }

    @After
    public void tearDown() {
        // A screen the test already destroyed is skipped, so its lifecycle is not driven a second
        // time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private ArrayList<VODModel> list(String... names) {
        ArrayList<VODModel> list = new ArrayList<>();
        for (String name : names) {
            // Each name N becomes title "Video N", stream base/vod/N.m3u8 and image
            // base/vod/N.png; list("one") gives "Video one" and ".../vod/one.m3u8", the path that
            // playing("one") counts.
            list.add(new VODModel(name, "Video " + name, server.base() + "/vod/" + name + ".m3u8", server.base() + "/vod/" + name + ".png"));
        }
        return list;
    }

    private VODFullScreenActivity open(String... names) {
        Intent intent = new Intent(app, VODFullScreenActivity.class).putExtra("channelName", "janamvod")
                .putExtra("packageName", app.getPackageName()).putParcelableArrayListExtra("vodList", list(names));
        // setup() moves the screen through create, start and resume, so the player view exists by
        // the time it is looked up.
        controller = Robolectric.buildActivity(VODFullScreenActivity.class, intent).setup();
        playerView = controller.get().findViewById(R.id.vod_player_view_fullscreen);
        return controller.get();
    }

    private SimpleExoPlayer player() {
        return StubApp.player(playerView);
    }

    private boolean playing(String name) {
        // All four must hold: the stream was fetched at least once, a player exists, it is READY
        // and it has play-when-ready set; the null check comes first so the later calls cannot hit
        // a null player.
        return server.requests("/vod/" + name + ".m3u8") > 0 && player() != null
                && player().getPlaybackState() == Player.STATE_READY && player().getPlayWhenReady();
    }

    private boolean showsReplay() {
        for (int i = 0; i < playerView.getChildCount(); i++) {
            // Only direct children of the player view are checked, and isShown also needs every
            // ancestor to be visible.
            if (playerView.getChildAt(i) instanceof ImageView && playerView.getChildAt(i).isShown()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listPlaysInOrderThenOffersReplay() {
        open("one", "two");
        StubApp.runUntil("the first video", () -> playing("one"));
        // The hit must match this whole string, field order included.
        assertTrue(StubApp.hits().contains("UA-0000-2 {ea=video play, ec=janamvod - VOD, el=Video one, ev=1, t=event}"));
        StubApp.runUntil("the second video", () -> playing("two"));
        StubApp.runUntil("the replay icon", this::showsReplay);
        // The replay icon shows only after the last item in the list has ended.
        assertEquals(Player.STATE_ENDED, player().getPlaybackState());

        // The replay icon is taken to be the player view's last child.
        View replay = playerView.getChildAt(playerView.getChildCount() - 1);
        // The count is taken before the click, so the wait below needs a fresh fetch of two.m3u8
        // and not the one from the first playback.
        int loads = server.requests("/vod/two.m3u8");
        replay.performClick();
        StubApp.runUntil("the replay", () -> server.requests("/vod/two.m3u8") > loads && playing("two"));
        assertFalse(showsReplay());

        controller.pause().stop().destroy();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // After destroy, the listener last used to abandon audio focus must be the very object
        // that requested it.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void replayOfTheOnlyVideoPlaysItAgain() {
        open("one");
        StubApp.runUntil("the replay icon", this::showsReplay);
        int loads = server.requests("/vod/one.m3u8");
        playerView.getChildAt(playerView.getChildCount() - 1).performClick();
        StubApp.runUntil("the replay", () -> server.requests("/vod/one.m3u8") > loads && playing("one"));
    }

    @Test
    public void rotationBackOrHomeBeforeTheConfigLoadsLeaveWithoutACrash() {
        // The config URL is changed only around open, and the finally puts the normal one back
        // even if open throws.
        System.setProperty("config.url", server.base() + "/missing.json");
        try {
            open("one");
        } finally {
            System.setProperty("config.url", server.base() + "/config/channels.json");
        }
        RuntimeEnvironment.setQualifiers("+land");
        // Rotation arrives before any config is loaded, and the landscape banner must stay hidden.
        controller.configurationChange(app.getResources().getConfiguration());
        assertEquals(View.GONE, controller.get().findViewById(R.id.vod_adViewLandscape).getVisibility());
        // userLeaving stands in for Home and onBackPressed for Back; the screen must end up
        // finishing.
        controller.userLeaving();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void failingVideoSkipsToTheNextAndTheLastShowsTheError() {
        open("one", "missing", "gone");
        StubApp.runUntil("the error", () -> StubApp.texts(playerView).contains("Video unavailable."));
        // Each failing stream is fetched exactly once, so a failure moves on to the next item and
        // is not retried.
        assertEquals(1, server.requests("/vod/missing.m3u8"));
        assertEquals(1, server.requests("/vod/gone.m3u8"));
    }

    @Test
    public void networkReturnResumesAtTheSavedPosition() {
        open("one", "two");
        // Waiting for at least 1000 ms of play gives a position that is not zero to check the
        // resume against.
        StubApp.runUntil("the first video", () -> playing("one") && player().getCurrentPosition() >= 1000);
        SimpleExoPlayer before = player();
        // Passing -1 here must bring up the no-network message asserted below.
        StubApp.changeNetwork(-1);
        // Read from the old player after the network drop, as the floor the new player must resume
        // at or past.
        long saved = before.getCurrentPosition();
        assertTrue(StubApp.texts(playerView).contains("No network. Check your connection."));

        StubApp.changeNetwork(ConnectivityManager.TYPE_WIFI);
        StubApp.waitForReady(playerView);
        // A new player instance is expected once the network returns.
        assertNotSame(before, player());
        assertTrue(player().getCurrentPosition() >= saved);
        assertFalse(StubApp.texts(playerView).contains("No network. Check your connection."));
    }

    @Test
    public void hostCallsChangeTheListResetAndSkip() {
        VODFullScreenActivity activity = open("one");
        StubApp.runUntil("the first video", () -> playing("one"));
        ArrayList<VODModel> next = list("two", "one");
        // The new list starts at its first item, "two".
        activity.changeVideoFromVODFullScreenActivity("janamvod", next);
        StubApp.runUntil("the new list", () -> playing("two"));
        // The host's list is left as it was, so it can hand it in again.
        activity.changeVideoFromVODFullScreenActivity("janamvod", next);
        assertEquals(2, next.size());
        StubApp.runUntil("the same list again", () -> playing("two"));

        int loads = server.requests("/vod/one.m3u8");
        // "one" follows "two" in the list, so skipping must fetch one.m3u8 again, after which the
        // player is expected IDLE and ready for a new video.
        activity.playNextVideoFromVODFullScreenActivity();
        StubApp.waitFor("the next video", () -> server.requests("/vod/one.m3u8") > loads);
        assertTrue(activity.isPlayerReadyForNewVideo());
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
    }

    @Test
    public void rotationSwapsTheChannelsBanners() {
        VODFullScreenActivity activity = open("one");
        StubApp.runUntil("the first video", () -> playing("one"));
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        // Landscape shows the landscape banner and hides the top one; portrait below swaps them
        // back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vod_adViewLandscape).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vod_adViewTop).getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(app.getResources().getConfiguration());
        assertEquals(View.GONE, activity.findViewById(R.id.vod_adViewLandscape).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vod_adViewTop).getVisibility());
    }

    @Test
    public void castingEndedOnTheFirstVideoResumesWhereTheReceiverGot() {
        VODFullScreenActivity activity = open("one", "two");
        // At least 500 ms are played before casting, so 500 ms plus the 2000 ms advanced while
        // casting gives the 2500 ms floor for the local resume.
        StubApp.runUntil("the first video", () -> playing("one") && player().getCurrentPosition() >= 500);
        activity.findViewById(R.id.exo_cast_icon).performClick();
        StubApp.advance(2000);
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        StubApp.waitForReady(playerView);
        assertTrue(player().getCurrentPosition() >= 2500);
        // Ending the cast on the first item must not move on to the second.
        assertEquals(0, server.requests("/vod/two.m3u8"));
    }

    @Test
    public void castingLoadsTheListAtTheCurrentItemAndItsEndResumesLocally() throws Exception {
        // Screens closed before take no part in the session.
        StubApp.live("janamtv").pause().stop().destroy();
        // A VOD screen is also opened and destroyed before the one under test; the single cast hit
        // asserted below shows it added none.
        open("two");
        controller.pause().stop().destroy();
        StubApp.advance(1000);
        server.reset();
        VODFullScreenActivity activity = open("one", "two");
        StubApp.runUntil("the second video", () -> playing("two"));
        SimpleExoPlayer local = player();
        activity.findViewById(R.id.exo_cast_icon).performClick();
        assertTrue(StubApp.texts(playerView).contains("Playing on Stand-in receiver"));
        // Once casting starts, the local player is expected stopped in IDLE.
        assertEquals(Player.STATE_IDLE, local.getPlaybackState());

        Field manager = VODFullScreenActivity.class.getDeclaredField("vodPlayerManager");
        manager.setAccessible(true);
        Field cast = manager.getType().getDeclaredField("castPlayer");
        cast.setAccessible(true);
        // get(null) works only because vodPlayerManager is a static field; the castPlayer inside
        // it is then read.
        CastPlayer castPlayer = (CastPlayer) cast.get(manager.get(null));
        // The whole list is queued with the current item, "two" at index 1, as the start.
        assertEquals(1, castPlayer.getCurrentWindowIndex());
        assertEquals(server.base() + "/vod/one.m3u8", castPlayer.getItem(0).getMedia().getContentId());
        assertEquals("Video two", castPlayer.getItem(1).getMedia().getMetadata().getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE));
        assertEquals(1, StubApp.hits().stream().filter(hit -> hit.contains("ea=cast play,")).count());
        assertFalse(PlayerManager.castPlayer.getPlayWhenReady());

        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession(true);
        // When the session ends, a new local player takes over and the receiver message
        // disappears.
        StubApp.waitForReady(playerView);
        assertNotNull(player());
        assertNotSame(local, player());
        assertFalse(StubApp.texts(playerView).contains("Playing on Stand-in receiver"));
    }
}
