/*
 * Robolectric tests for the config read and for network classification. Each test starts the local
 * server and counts load-listener calls, then calls EvvolinStatusInit and checks the shared map
 * and flag in EvvolinConstants. The last test runs a live screen on a 3G network and checks its
 * channel's mid-roll flag.
 */
package in.alrivan.janamlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.evvolin.constants.EvvolinConstants;
import com.evvolin.livemidroll.evvolinPlayerManager.EvvolinStatusInit;
import com.evvolin.model.ChannelModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** The channel config the players start from, and the network type that turns ads off. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private StubServer server;
    /**
     * Incremented once per onEvvolinLoaded call, so a second delivery would show as 2.
     */
    private final AtomicInteger loads = new AtomicInteger();

    @Before
    public void setUp() {
        server = StubApp.start();
        EvvolinStatusInit.setEvvolinLoadListener(loads::incrementAndGet);
    }

    @Test
    public void configIsParsedThenTheListenerIsCalled() {
        EvvolinStatusInit.callingConfig(RuntimeEnvironment.getApplication());
        // Waits for exactly one call, because the reply arrives asynchronously.
        StubApp.waitFor("the listener", () -> loads.get() == 1);
        assertTrue(EvvolinConstants.isConfigReadingCompleted);
        ChannelModel live = EvvolinConstants.newChannelMap.get("janamtv");
        assertEquals(server.base() + "/live/master.m3u8", live.getLivetvUrl());
        assertEquals(2, live.getMidrollAdtag().size());
        assertEquals(2, live.getMaxMidrollAds());
        assertEquals(30, live.getVideoplayDurationForInterstitalInSecs());
        assertTrue(live.getLivetvTopBannerDisplay());
        assertFalse(live.getIsVmap());
        assertTrue(EvvolinConstants.newChannelMap.get("janamweb").getEnableWebView());
    }

    @Test
    public void failedReadLeavesTheFlagUnset() {
        // Truncated JSON makes Gson throw, so the first read logs the error and returns.
        server.replace("/config/channels.json", "{\"janamtv\": [");
        EvvolinStatusInit.readConfig(RuntimeEnvironment.getApplication());
        // The second read targets a path the server doesn't serve, so it fails through Volley's
        // error handler.
        System.setProperty("config.url", server.base() + "/config/missing.json");
        try {
            EvvolinStatusInit.readConfig(RuntimeEnvironment.getApplication());
            StubApp.waitFor("both replies", () -> {
                // Each check advances 100 ms so that queued replies get delivered.
                StubApp.advance(100);
                // Two failure lines under EvvolinStatusInit's tag mean that both reads have ended.
                return org.robolectric.shadows.ShadowLog.getLogsForTag("EvvolinStatusInitPD--").size() == 2;
            });
        } finally {
            // Restores the config URL for the tests that follow.
            System.setProperty("config.url", server.base() + "/config/channels.json");
        }
        assertFalse(EvvolinConstants.isConfigReadingCompleted);
        // Neither failure reached the listener.
        assertEquals(0, loads.get());
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        // readConfig stores the application context that getNetworkType reads.
        EvvolinStatusInit.readConfig(RuntimeEnvironment.getApplication());
        assertEquals("WIFI", EvvolinStatusInit.getNetworkType());
        StubApp.setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", EvvolinStatusInit.getNetworkType());
        StubApp.setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals("3G", EvvolinStatusInit.getNetworkType());
        StubApp.setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", EvvolinStatusInit.getNetworkType());
        // Type -1 leaves no active network, which EvvolinNetworkManager reports as "WIFI".
        StubApp.setNetwork(-1, 0);
        assertEquals("WIFI", EvvolinStatusInit.getNetworkType());
    }

    @Test
    public void slowNetworkTurnsMidrollsOff() {
        // HSPA classifies as "3G", which doesn't count as fast.
        StubApp.setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        StubApp.live("janamtv").pause().stop().destroy();
        assertTrue(EvvolinConstants.newChannelMap.get("janamtv").getDisableMidrollAdtags());
    }
}
