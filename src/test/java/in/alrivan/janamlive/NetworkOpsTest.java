/*
 * Checks NetworkOps.PostData and NetworkOps.GrabUpdateJSON against the stub server. A post counts
 * as confirmed only when the reply holds each given string, and failures return Keys.EXCEPTION
 * followed by "title~message" text. The tests cover a 404, a refused connection and a connect
 * timeout.
 */
package in.alrivan.janamlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** NetworkOps posts a form and maps errors to "title~message" strings. */
@RunWith(RobolectricTestRunner.class)
public class NetworkOpsTest {
    /**
     * Shared stub server from StubApp.start; setUp fixes the form reply all three tests rely on.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubApp.start();
        server.replace("/form.php", "status=ok;id=7");
    }

    private boolean post(String url, String... confirmations) {
        // The value holds a space, so the form body must be encoded; the confirmations are passed
        // as a mutable list.
        return NetworkOps.PostData(RuntimeEnvironment.getApplication(), url, new Uri.Builder().appendQueryParameter("name", "a b"),
                new ArrayList<>(Arrays.asList(confirmations)));
    }

    @Test
    public void postIsConfirmedOnlyWhenTheReplyHoldsEveryString() {
        assertTrue(post(server.base() + "/form.php", "status=ok", "id=7"));
        // "id=8" is not in the reply "status=ok;id=7", so the post is not confirmed.
        assertFalse(post(server.base() + "/form.php", "status=ok", "id=8"));
        // With no strings to find, the post is never confirmed.
        assertFalse(post(server.base() + "/form.php"));
        // A reply that fails the check is not a network error, so no toast appears.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void postErrorShowsAToast() {
        // A missing path is reported as an error toast in the same title~message form.
        assertFalse(post(server.base() + "/missing.php", "status=ok"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error~Can't reach server"));
    }

    @Test
    public void errorsMapToTitleAndMessage() throws Exception {
        // A missing path on a live server gives the unreachable-server message.
        System.setProperty("app.server", server.base() + "/missing");
        assertEquals(Keys.EXCEPTION + "Network Error~Can't reach server or the server not responding.\n\nEither the server is down, "
                + "or your network connection has problems.", NetworkOps.GrabUpdateJSON());

        int closedPort;
        // The port is closed again as the try ends, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("app.server", "http://127.0.0.1:" + closedPort);
        assertTrue(NetworkOps.GrabUpdateJSON().startsWith(Keys.EXCEPTION + "Network Error~Can't reach server"));

        // A listener whose accept queue is full drops new connections, so connecting times out.
        List<Socket> queued = new ArrayList<>();
        // A backlog of one on loopback lets the accept queue fill after a few connections.
        try (ServerSocket full = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            try {
                // Up to eight connects, each with a 300 ms limit, until one times out because the
                // queue is full.
                for (int i = 0; i < 8; i++) {
                    Socket socket = new Socket();
                    queued.add(socket);
                    socket.connect(new InetSocketAddress("127.0.0.1", full.getLocalPort()), 300);
                }
            } catch (java.net.SocketTimeoutException expected) {
                // the queue is full
            }
            System.setProperty("app.server", "http://127.0.0.1:" + full.getLocalPort());
            // With the queue full, GrabUpdateJSON's connect times out, giving the timeout message
            // instead of the unreachable one.
            assertEquals(Keys.EXCEPTION + "Network Error~Connection timed out.", NetworkOps.GrabUpdateJSON());
        } finally {
            for (Socket socket : queued) {
                socket.close();
            }
            // Restored because StubApp.start sets app.server only when it first creates the
            // server.
            System.setProperty("app.server", server.base());
        }
    }
}
