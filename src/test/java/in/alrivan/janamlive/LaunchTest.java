/*
 * Robolectric tests for Act_Launch and Act_Update. Each test starts the local server and clears
 * shared preferences, then runs the launch screen against different update replies or network
 * states. It checks what the screen stores, which activity it starts and which dialog it shows.
 * The last two tests build the update screen directly from stored preferences.
 */
package in.alrivan.janamlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.evvolin.activity.LiveTVFullScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The launch screen's update check and the update screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = StubApp.start();
        // Clearing preferences keeps a version stored by one test from affecting the next.
        Utils.GetSharedPrefs(app).edit().clear().commit();
    }

    /**
     * Builds and starts Act_Launch, then waits until it starts an activity, finishes or shows a
     * dialog, whichever the reply leads to.
     */
    private ActivityController<Act_Launch> launch() {
        ActivityController<Act_Launch> launch = Robolectric.buildActivity(Act_Launch.class).setup();
        StubApp.waitFor("the update check", () -> shadowOf(app).peekNextStartedActivity() != null
                || launch.get().isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return launch;
    }

    @Test
    public void newerVersionIsStoredShowsUpdateThenOpensLiveChannel() {
        ActivityController<Act_Launch> launch = launch();
        // The default reply's version, 13, is newer than the app's, so it is stored.
        assertEquals(13, Utils.GetSharedPrefs(app).getInt(Keys.APP_VERSION, 0));
        // getNextStartedActivity removes the intent, so the next call sees the following start.
        assertEquals(Act_Update.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(launch.get().isFinishing());

        // After 1000 ms the launch screen moves on to the live channel and finishes.
        StubApp.advance(1000);
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveTVFullScreenActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("janamtv", live.getStringExtra("channelName"));
        assertTrue(launch.get().isFinishing());
    }

    @Test
    public void requiredUpdateFinishesWithoutPlayback() {
        // Level 5 makes the update required, so the screen opens the update screen and finishes at
        // once.
        server.replace("/liveapps/update.php", "{\"v\":14,\"v_n\":\"3.0\",\"ut_l\":5,\"ut_dt\":\"Core changes.\"}");
        ActivityController<Act_Launch> launch = launch();
        assertEquals(Act_Update.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.get().isFinishing());
        StubApp.advance(1000);
        // Nothing else starts, even after the delay.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sameVersionStoresNothingAndPlays() {
        // Version 12 matches the app, so no update is stored.
        server.replace("/liveapps/update.php", "{\"v\":12,\"v_n\":\"2.0\",\"ut_l\":2,\"ut_dt\":\"\"}");
        Robolectric.buildActivity(Act_Launch.class).setup();
        // Waits until the live channel screen is started.
        StubApp.runUntil("the live channel", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(Utils.GetSharedPrefs(app).contains(Keys.APP_VERSION));
        assertEquals(LiveTVFullScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorIsTitledByThePartBeforeTheTilde() {
        // Pointing the server property at a missing path makes the check fail with a network
        // error.
        System.setProperty("app.server", server.base() + "/missing");
        try {
            launch();
        } finally {
            // Restored in finally so that later tests reach the server.
            System.setProperty("app.server", server.base());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network Error", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Can't reach server"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void replyMissingAKeyShowsAnErrorInsteadOfHanging() {
        // A reply with only "v" lacks the other keys, so the screen is expected to show an error
        // dialog and start nothing.
        server.replace("/liveapps/update.php", "{\"v\":14}");
        launch();
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheNoNetworkDialog() {
        // -1 leaves no active network.
        StubApp.setNetwork(-1, 0);
        launch();
        // Searches every shown dialog, because the no-network dialog need not be the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> "No Network".equals(shadowOf((AlertDialog) d).getTitle().toString())));
    }

    @Test
    public void updateScreenShowsStoredUpdateAndOpensTheStore() {
        // Stores a level-4 update as if a launch had found it.
        Utils.GetSharedPrefs(app).edit().putInt(Keys.APP_VERSION, 13).putString(Keys.VERSON_NAME, "2.1")
                .putInt(Keys.UPDATE_LEVEL, 4).putString(Keys.UPDATE_DETAILS, "Fixes.").commit();
        Act_Update update = Robolectric.buildActivity(Act_Update.class).setup().get();
        assertEquals("2.1", ((TextView) update.findViewById(R.id.tvVersion)).getText().toString());
        // Level 4 shows as CRITICAL, with the matching critical notice as the hint.
        assertEquals("CRITICAL", ((TextView) update.findViewById(R.id.tvUpdateLevel)).getText().toString());
        assertTrue(((TextView) update.findViewById(R.id.tvUpdateStatus)).getHint().toString().startsWith("THIS UPDATE HAS SOME CRITICAL"));
        assertEquals("Fixes.", ((TextView) update.findViewById(R.id.tvUpdateDetails)).getText().toString());

        update.findViewById(R.id.btnUpdate).performClick();
        // The first click opens the store app's market URI.
        assertEquals(Uri.parse("market://details?id=in.alrivan.janamlive"), shadowOf(update).getNextStartedActivity().getData());

        // Without a store app, the web listing opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.alrivan.janamlive"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // checkActivities(true) makes Robolectric throw for intents that nothing resolves. Only
        // the web intent now resolves, so the market intent fails and the screen falls back to the
        // web listing.
        shadowOf(app).checkActivities(true);
        update.findViewById(R.id.btnUpdate).performClick();
        assertEquals(web.getData(), shadowOf(update).getNextStartedActivity().getData());
    }

    @Test
    public void updateScreenClosesWhenNoUpdateIsStored() {
        // With nothing stored, the update screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(Act_Update.class).setup().get().isFinishing());
    }
}
