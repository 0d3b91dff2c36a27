/*
 * Runs the sync screen through a failed first sync and then a recovery. A local HTTP server on the
 * content port answers 503 while the app starts from the splash page, and the test checks that the
 * error panel and the tutorial are both shown. It then stops that server, starts a ContentServer
 * on the same port and taps retry, expecting MainActivity. The 503 server must stop before
 * ContentServer.start so that the port is free again.
 */
package com.lansavex.library.sync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.navigation.MainActivity;
import com.sun.net.httpserver.HttpServer;

import host.AppHost;
import host.ContentServer;

import it.fvg.turismo.fvglive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

	@Test
	public void aFailedFirstSyncShowsRetryWhichEntersOnceTheServerIsUp() throws Exception {
		// Bound before the launch so that the first sync request reaches the 503 handler.
		HttpServer down = serverDown();
		AppHost host = new AppHost(null);
		SyncActivity sync;
		try {
			sync = (SyncActivity) host.launch(SplashPageActivity.class, SyncActivity.class, 10000);
			assertNotNull(sync.getPresenter());
			// Gives the failing sync up to 3000 ms to report before the error panel is checked.
			host.settle(3000);
			assertTrue(sync.findViewById(R.id.sync_error_container).isShown());
			// the tutorial stays over the sync until a first sync succeeds
			assertTrue(sync.findViewById(R.id.tutorial_container).isShown());
		} finally {
			// Stopped in finally so the port is released even when an assertion fails, because the
			// content server below binds the same port.
			down.stop(0);
		}

		ContentServer server = ContentServer.start(AppHost.CONTENT_PORT);
		try {
			// The retry starts a second sync, which now reaches the content server and should lead
			// on to the main screen.
			sync.findViewById(R.id.sync_error_retry_button).performClick();
			host.settle(5000);
			assertTrue(host.current instanceof MainActivity);
		} finally {
			server.stop();
		}
	}

	/** Holds the content server's port and answers every request with 503. */
	private static HttpServer serverDown() throws Exception {
		// Retries every 200 ms while another server still holds the port; there is no retry limit,
		// so a port that stays taken keeps the test waiting.
		while (true) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", AppHost.CONTENT_PORT), 0);
				// A length of -1 sends headers with no body, and closing the exchange ends each
				// response.
				s.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
				s.start();
				return s;
			} catch (BindException e) {
				Thread.sleep(200);
			}
		}
	}
}
