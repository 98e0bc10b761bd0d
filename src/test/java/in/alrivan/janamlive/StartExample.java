/*
 * Walks the app's own start path against the stub server, printing each screen's texts and saving
 * a PNG of it. Each step takes the intent the app itself started and builds the next activity from
 * it: the launcher, the update screen when the check asks for it, then the live screen. The player
 * service is started by hand as Android would start it. show waits for playback when the screen
 * has a player, prints its state, lays the window out at 480 by 800 and draws it into a bitmap.
 */
package in.alrivan.janamlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvolin.activity.LiveTVFullScreenActivity;
import com.evvolin.activity.VODFullScreenActivity;
import com.evvolin.model.VODModel;
import com.evvolin.screen_handler.UpdateServices;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import stubserver.StubServer;

/**
 * The start (stubs/start): runs the app from Act_Launch as Android would, printing each screen's texts and saving a
 * PNG of it under target/screens. With -Dstart.mode=vod it opens the VOD screen as a host app would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * Application of the Robolectric environment, whose shadow records started activities and
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws IOException {
        StubServer server = StubApp.start();
        // VOD mode builds the VOD screen directly with a two-item list, as a host app's intent
        // would.
        if ("vod".equals(System.getProperty("start.mode"))) {
            ArrayList<VODModel> vodList = new ArrayList<>();
            vodList.add(new VODModel("1", "Morning News", server.base() + "/vod/one.m3u8", server.base() + "/vod/one.png"));
            vodList.add(new VODModel("2", "Evening Show", server.base() + "/vod/two.m3u8", server.base() + "/vod/two.png"));
            Intent intent = new Intent(app, VODFullScreenActivity.class).putExtra("channelName", "janamvod")
                    .putExtra("packageName", app.getPackageName()).putParcelableArrayListExtra("vodList", vodList);
            // Returns early so the launcher path does not run as well.
            show(Robolectric.buildActivity(VODFullScreenActivity.class, intent).setup().get(), com.evvolin.livemidroll.R.id.vod_player_view_fullscreen);
            return;
        }
        // Zero tells show the screen has no player to wait for.
        show(Robolectric.buildActivity(Act_Launch.class).setup().get(), 0);
        // The launcher's update check ends by starting the next activity.
        StubApp.waitFor("the update check", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The update screen comes first only when the check asks for it; one simulated second
        // later it starts the live screen.
        if (next.getComponent().getClassName().equals(Act_Update.class.getName())) {
            show(Robolectric.buildActivity(Act_Update.class, next).setup().get(), 0);
            StubApp.advance(1000);
            next = shadowOf(app).getNextStartedActivity();
        }
        // Built from the app's own intent, so the channel extras are the ones the app sets.
        LiveTVFullScreenActivity live = Robolectric.buildActivity(LiveTVFullScreenActivity.class, next).setup().get();
        StubApp.waitFor("the player service", () -> shadowOf(app).peekNextStartedService() != null);
        // Android would run the service the screen requested; here it is created and started once
        // by hand.
        Robolectric.buildService(UpdateServices.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        show(live, com.evvolin.livemidroll.R.id.vid_player_view_fullscreen);
    }

    /** Prints the screen (with its player's state once the player has played a while) and saves its picture. */
    private static void show(Activity activity, int playerViewId) throws IOException {
        // The class name heads the printout and names the PNG file.
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        if (playerViewId != 0) {
            PlayerView playerView = activity.findViewById(playerViewId);
            // Two rounds of waiting for ready and letting 1.5 simulated seconds pass, so the
            // printed state comes from a player that has run for about three seconds.
            for (int i = 0; i < 2; i++) {
                StubApp.waitForReady(playerView);
                StubApp.advance(1500);
            }
            SimpleExoPlayer player = StubApp.player(playerView);
            // ExoPlayer's states run from 1 (idle) to 4 (ended), so index 0 is never used; the
            // position is truncated to seconds, for example 2750 ms prints as 2 s.
            System.out.println("  [player " + new String[] {"", "idle", "buffering", "ready", "ended"}[player.getPlaybackState()] + (player.getPlayWhenReady() ? ", playing" : ", paused")
                    + " at " + player.getCurrentPosition() / 1000 + " s]");
        }
        View root = activity.getWindow().getDecorView();
        StubApp.texts(root).forEach(text -> System.out.println("  " + text));
        // No real window lays out the decor view, so it is measured and laid out at a fixed 480 by
        // 800 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs does nothing when the folder already exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
