package in.alrivan.janamlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvolin.activity.LiveTVFullScreenActivity;
import com.evvolin.constants.EvvolinConstants;
import com.evvolin.livemidroll.evvolinPlayerManager.PlayerManager;
import com.evvolin.screen_handler.ScreenReceiver;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;

/**
 * Plays Android's part for the tests and the start: one stub server for the JVM, the app pointed at it, a fresh
 * process's static state, and the main looper run while background loads finish.
 */
final class StubApp {
    static StubServer server;

    static StubServer start() {
        if (server == null) {
            try {
                server = StubServer.start(Paths.get("stubs/server/data"), 0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("app.server", server.base());
            System.setProperty("config.url", server.base() + "/config/channels.json");
        }
        server.reset();
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        EvvolinConstants.isConfigReadingCompleted = false;
        EvvolinConstants.newChannelMap.clear();
        ScreenReceiver.wasScreenOn = true;
        PlayerManager.isVideoPlaying = true;
        try {
            Field fromAudioToVideo = PlayerManager.class.getDeclaredField("fromAudioToVideo");
            fromAudioToVideo.setAccessible(true);
            fromAudioToVideo.setBoolean(null, false);
            // androidx's media router outlives the test that made it, but Robolectric clears the platform's.
            Field mediaRouter = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
            mediaRouter.setAccessible(true);
            mediaRouter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().endCurrentSession(true);
        return server;
    }

    /** The active network: a ConnectivityManager type and subtype, or none for a negative type. */
    static void setNetwork(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Changes the network and sends the broadcast Android sends. */
    static void changeNetwork(int type) {
        setNetwork(type, 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<LiveTVFullScreenActivity> live(String channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveTVFullScreenActivity.class)
                .putExtra("channelName", channel).putExtra("packageName", RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<LiveTVFullScreenActivity> controller = Robolectric.buildActivity(LiveTVFullScreenActivity.class, intent).setup();
        waitFor("the config", () -> EvvolinConstants.isConfigReadingCompleted);
        return controller;
    }

    static PlayerView playerView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static SimpleExoPlayer player(PlayerView playerView) {
        return playerView.getPlayer() instanceof SimpleExoPlayer ? (SimpleExoPlayer) playerView.getPlayer() : null;
    }

    static void waitForReady(PlayerView playerView) {
        waitFor("playback", () -> player(playerView) != null && player(playerView).getPlaybackState() == Player.STATE_READY);
    }

    /** Runs the main looper, letting background loads finish, until the condition holds or ten seconds pass. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Lets simulated time run, a quarter second a step, until the condition holds. */
    static void runUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            advance(250);
            return condition.getAsBoolean();
        });
    }

    /** Lets simulated time pass on the main looper. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts (or hints, where a view has no text) of the shown text views under a view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The Google Analytics hits logged so far in this test. */
    static List<String> hits() {
        return ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
