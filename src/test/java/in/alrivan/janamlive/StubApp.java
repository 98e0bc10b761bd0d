package in.alrivan.janamlive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evvolin.constants.EvvolinConstants;
import com.evvolin.screen_handler.ScreenReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server once, points the app at it, and runs the main looper as Android would. */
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
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EvvolinConstants.isConfigReadingCompleted = false;
        EvvolinConstants.newChannelMap.clear();
        ScreenReceiver.wasScreenOn = true;
        return server;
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

    /** Lets simulated time pass on the main looper. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
