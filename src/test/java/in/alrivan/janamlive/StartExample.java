package in.alrivan.janamlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvolin.activity.LiveTVFullScreenActivity;
import com.evvolin.activity.VODFullScreenActivity;
import com.evvolin.model.VODModel;
import com.evvolin.screen_handler.UpdateServices;
import com.google.android.exoplayer2.Player;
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
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws IOException {
        StubServer server = StubApp.start();
        if ("vod".equals(System.getProperty("start.mode"))) {
            ArrayList<VODModel> vodList = new ArrayList<>();
            vodList.add(new VODModel("1", "Morning News", server.base() + "/vod/one.m3u8", server.base() + "/vod/one.png"));
            vodList.add(new VODModel("2", "Evening Show", server.base() + "/vod/two.m3u8", server.base() + "/vod/two.png"));
            Intent intent = new Intent(app, VODFullScreenActivity.class).putExtra("channelName", "janamvod")
                    .putExtra("packageName", app.getPackageName()).putParcelableArrayListExtra("vodList", vodList);
            show(playing(Robolectric.buildActivity(VODFullScreenActivity.class, intent).setup().get(),
                    com.evvolin.livemidroll.R.id.vod_player_view_fullscreen));
            return;
        }
        show(Robolectric.buildActivity(Act_Launch.class).setup().get());
        StubApp.waitFor("the update check", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(Act_Update.class.getName())) {
            show(Robolectric.buildActivity(Act_Update.class, next).setup().get());
            StubApp.advance(1000);
            next = shadowOf(app).getNextStartedActivity();
        }
        LiveTVFullScreenActivity live = Robolectric.buildActivity(LiveTVFullScreenActivity.class, next).setup().get();
        StubApp.waitFor("the player service", () -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(UpdateServices.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        show(playing(live, com.evvolin.livemidroll.R.id.vid_player_view_fullscreen));
    }

    private static Activity playing(Activity activity, int playerViewId) {
        PlayerView playerView = activity.findViewById(playerViewId);
        for (int i = 0; i < 2; i++) {
            StubApp.waitFor("playback", () -> playerView.getPlayer() instanceof SimpleExoPlayer
                    && ((SimpleExoPlayer) playerView.getPlayer()).getPlaybackState() == Player.STATE_READY);
            StubApp.advance(1500);
        }
        return activity;
    }

    private static void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof PlayerView && ((PlayerView) view).getPlayer() instanceof SimpleExoPlayer) {
            SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) view).getPlayer();
            System.out.println("  [player " + (player.getPlaybackState() == Player.STATE_READY ? "ready" : "state " + player.getPlaybackState())
                    + (player.getPlayWhenReady() ? ", playing" : ", paused") + " at " + player.getCurrentPosition() / 1000 + " s]");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
