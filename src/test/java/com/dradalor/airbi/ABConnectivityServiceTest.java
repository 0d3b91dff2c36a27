/*
 * Runs the connectivity service under Robolectric against a local HotspotServer, which HTTP
 * requests that follow the JVM proxy properties reach as their proxy. setUp builds a fresh engine
 * and account and records each state broadcast into states. startService saves credentials, fakes
 * a Wi-Fi scan and drives the service through create and start. idle and waitFor pump the main
 * looper in real time so the service's threads can post to it. The tests then check the logged-in
 * state, the home network being disabled and re-enabled, the number of login requests and that the
 * service's threads end.
 */
package com.dradalor.airbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dradalor.airbi.descriptors.UserAccount;
import com.dradalor.airbi.rest.util.DradalorConnectitivyChecker;
import com.lansavex.library.dradalor.DradalorProxyActivity;

import host.HotspotServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ABConnectivityServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * An empty configuration added only to get a network id; the tests expect it disabled while
	 * logged in and enabled again after the service stops.
	 */
	private final int home = wm.addNetwork(new WifiConfiguration());
	/** wifi_status:ssid of each NEW_STATE, and "stopped" for SERVICE_STOPPED. */
	private final List<String> states = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Started on port 0, so the system picks a free port, which getPort then reports; its logins
	 * counter counts the login requests it receives.
	 */
	private HotspotServer hotspot;
	private UserAccount account;

	/**
	 * Order matters: the proxy properties are set and the engine singleton is dropped before
	 * getInstance, so the new engine is built on this test's application with its requests going
	 * to the hotspot. account stays null until onAccountCreated runs during idle(1000), and
	 * startService reads it.
	 */
	@Before
	public void setUp() throws Exception {
		hotspot = HotspotServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(hotspot.getPort()));
		ReflectionHelpers.setStaticField(ABEngine.class, "instance", null);
		IntentFilter filter = new IntentFilter(ABConnectivityService.NEW_STATE);
		filter.addAction(ABConnectivityService.SERVICE_STOPPED);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An intent without a wifi_status extra is recorded as "stopped", even if it is a
				// NEW_STATE; with the extra, an entry looks like
				// "wifi_enabled_authenticated:sirac".
				states.add(intent.hasExtra("wifi_status") ? intent.getStringExtra("wifi_status") + ":" + intent.getStringExtra("ssid") : "stopped");
			}
		}, filter);
		ABEngine.getInstance(app).createNewUserAccount("22201123", null, new AccountManagementListener() {
			public void onAccountCreated(UserAccount a) { account = a; }
			public void onAccountRetrieved(UserAccount a) { }
			public void onAccountUpdated(UserAccount a) { }
		});
		idle(1000);
	}

	@After
	public void tearDown() {
		// Cleared so later tests in the same JVM do not send requests to a stopped proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		hotspot.stop();
	}

	/** Runs the main looper for a while, letting the service's threads post to it. */
	private void idle(long ms) {
		// Each round moves the looper clock 50 ms and sleeps 10 ms of real time, so idle(1000)
		// runs at most about 100 rounds and can advance the looper clock by several seconds.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Rethrown unchecked because idle declares no exception.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Up to 100 rounds of idle(100), about 10 s of wall time. It checks whether the state was
	 * recorded at any point, not whether it is the latest, so old entries must be cleared before
	 * waiting for a repeat.
	 */
	private boolean waitFor(String state) {
		for (int n = 0; n < 100 && !states.contains(state); n++) {
			idle(100);
		}
		return states.contains(state);
	}

	/**
	 * Only SSID and level are set; at -40 the home network is the stronger of the two networks
	 * used below.
	 */
	private static ScanResult scan(String ssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.level = level;
		return r;
	}

	/** Starts the service as the hotspot page does, with Wi-Fi on and the provider's network in range. */
	private ServiceController<ABConnectivityService> startService(String password, boolean restartedBySystem) {
		// The password is passed in, so a test can save a wrong one and make logins fail.
		ABEngine engine = ABEngine.getInstance(app);
		engine.saveUserCredential(account.getUsername(), password, account.getUnique_code());
		shadowOf(wm).setScanResults(Arrays.asList(scan("home", -40), scan("sirac", -50)));
		engine.startABWiFiService(engine.retrieveSavedUserCredential(),
				new NotificationDescriptor(new Intent(app, DradalorProxyActivity.class), "t", "x", android.R.drawable.ic_dialog_info));
		// Released after the start request is recorded but before the service is built, so the
		// service can only use what the engine saved.
		if (restartedBySystem) {
			// a new process: only what the engine persisted is left
			engine.release();
		}
		// The engine's start request is only recorded by Robolectric; the recorded intent is
		// handed to buildService, and startCommand(0, 1) delivers it with no flags and start id 1.
		ServiceController<ABConnectivityService> service = Robolectric.buildService(ABConnectivityService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Sent only after the service has been created and started.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		return service;
	}

	@Test
	public void logsInOnProviderNetworkAndLogsOutOnStop() throws Exception {
		// Threads alive before the service starts; any thread not in this set was started during
		// the test.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ServiceController<ABConnectivityService> service = startService(account.getPassword(), false);

		assertTrue(states.toString(), waitFor("wifi_enabled_authenticated:sirac"));
		assertTrue(DradalorConnectitivyChecker.isConnectivityAvailable().isConnectivityAvailable());
		assertFalse(shadowOf(wm).isNetworkEnabled(home));
		// Cleared so the next waitFor passes only on a state broadcast sent in answer to
		// update_status.
		states.clear();
		app.sendBroadcast(new Intent(ABConnectivityService.CONN_SERVICE_COMMAND_ACTION).putExtra("command", "update_status"));
		assertTrue(waitFor("wifi_enabled_authenticated:sirac"));

		ABEngine.getInstance(app).stopABConnectivityService();
		// Drives onDestroy, which the stop request alone does not run under Robolectric's service
		// controller.
		service.destroy();
		assertTrue(states.toString(), waitFor("stopped"));
		assertFalse(DradalorConnectitivyChecker.isConnectivityAvailable().isConnectivityAvailable());
		assertTrue(shadowOf(wm).isNetworkEnabled(home));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// "Timer-" is the default name of a java.util.Timer thread; each one started during
			// the test gets up to 1 s to end.
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				t.join(1000);
				assertFalse("scan timer still running", t.isAlive());
			}
		}
	}

	@Test
	public void serviceRestartedBySystemUsesTheSavedAccountAndNotification() {
		ServiceController<ABConnectivityService> service = startService(account.getPassword(), true);

		assertTrue(states.toString(), waitFor("wifi_enabled_authenticated:sirac"));
		// The service goes to the foreground with notification id 1111 even though the engine that
		// asked for it was released.
		assertEquals(1111, shadowOf(service.get()).getLastForegroundNotificationId());
	}

	/** Waits for this many login requests, then checks that no more come for a second. */
	private void assertLogins(int expected) {
		// Waits up to 100 rounds of idle(100) for the count to reach expected, then idles 1 s more
		// so that any extra login would show up in the exact comparison.
		for (int n = 0; n < 100 && hotspot.logins.get() < expected; n++) {
			idle(100);
		}
		idle(1000);
		assertEquals(expected, hotspot.logins.get());
	}

	@Test
	public void refusedLoginWaitsForTheNextScanAndStopReenablesNetworks() {
		ServiceController<ABConnectivityService> service = startService("wrong", false);
		// With the wrong password the service sends three login requests and then stops trying,
		// while the home network stays disabled.
		assertLogins(3);
		assertFalse(shadowOf(wm).isNetworkEnabled(home));

		// A new scan result starts another round of three attempts, for six in all.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertLogins(6);

		service.destroy();
		assertTrue(waitFor("stopped"));
		assertTrue(shadowOf(wm).isNetworkEnabled(home));
	}
}
