/*
 * Tests the hotspot page (DradalorFragment) inside the settings screen, which opens when
 * DradalorProxyActivity is started after the app has launched. Before each test a HotspotServer
 * starts, the JVM's http proxy properties point at it, and the ABEngine singleton is reset. After
 * each test the properties are cleared and the server stopped. setTelephony makes the device
 * report a SIM subscriber id. The tests cover starting the service and its notification, scanning
 * a QR code, registering after the terms, and showing the account code as a QR image.
 */
package com.lansavex.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.dradalor.airbi.ABEngine;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lansavex.library.dradalor.DradalorProxyActivity;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.navigation.MainActivity;

import it.fvg.turismo.fvglive.R;

import host.AppHost;
import host.ContentServerRule;
import host.HotspotServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DradalorFragmentTest {

	@Rule
	public ContentServerRule content = new ContentServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private HotspotServer hotspot;
	private AppHost host;

	@Before
	public void startHotspot() throws Exception {
		// Port 0 lets the system pick a free port; getPort() returns the port actually used.
		hotspot = HotspotServer.start(0);
		// Clearing the static instance makes the next getInstance call build a new engine, so
		// saved credentials and running state do not carry over from an earlier test.
		ReflectionHelpers.setStaticField(ABEngine.class, "instance", null);
		// With these properties, plain HTTP through java.net goes to the hotspot server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(hotspot.getPort()));
	}

	@After
	public void stopHotspot() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		hotspot.stop();
	}

	/**
	 * Turns on the telephony feature and sets the subscriber id the hotspot page reads, which
	 * these tests also use as the account code.
	 */
	private void setTelephony(String subscriberId) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(subscriberId);
	}

	/** Starts the app, then taps the service notification (DradalorProxyActivity) as the app's notification does. */
	private DradalorFragment openHotspotPage(Intent proxyIntent) {
		// JUnit makes a new test instance for each test, so the app is launched once per test and
		// a second call only starts the proxy activity again.
		if (host == null) {
			host = new AppHost(null);
			host.launch(SplashPageActivity.class, MainActivity.class, 60000);
		}
		// A null intent stands for a plain start; the notification test passes the intent saved in
		// the notification.
		Robolectric.buildActivity(DradalorProxyActivity.class, proxyIntent).setup();
		host.settle(1500);
		// The page is found in two steps: the settings fragment tagged "settings_frag" in the
		// activity shown now, then its child fragment under the Dradalor tag.
		return (DradalorFragment) ((FragmentActivity) host.current).getSupportFragmentManager().findFragmentByTag("settings_frag")
				.getChildFragmentManager().findFragmentByTag(SettingsFragment.SettingsFragmentChild.TAG_FRAGMENT_DRADALOR);
	}

	private void tap(DradalorFragment page, int id) {
		page.getView().findViewById(id).performClick();
		host.settle(1500);
	}

	@Test
	public void startRunsTheServiceWhoseNotificationReopensThePage() {
		// A saved credential before the page opens makes the start button usable.
		ABEngine.getInstance(app).saveUserCredential("user1", "pw", "22201123");
		tap(openHotspotPage(null), R.id.fg_button_startservice);

		assertTrue(ABEngine.getInstance(app).isEngineRunning());
		// The service notification has id 1111, and its content intent targets
		// DradalorProxyActivity.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DradalorProxyActivity.class.getName(), tap.getComponent().getClassName());

		// Reopening through that intent shows the stop label, so the service is still running.
		assertTrue(AppHost.texts(openHotspotPage(tap).getView()).contains(app.getString(R.string.dradalor_stop_service)));
	}

	@Test
	public void scanAddsThisDeviceToTheScannedAccount() {
		// Registers a package under the zxing scanner's name, so the app sees it as installed.
		PackageInfo zxing = new PackageInfo();
		zxing.packageName = "com.google.zxing.client.android";
		shadowOf(app.getPackageManager()).installPackage(zxing);
		DradalorFragment page = openHotspotPage(null);
		// With no credential saved, the start button is disabled.
		assertFalse(page.getView().findViewById(R.id.fg_button_startservice).isEnabled());

		tap(page, R.id.fg_button_scanqrcode);
		Intent scan = shadowOf(host.current).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The scan is answered with RESULT_OK and the code in SCAN_RESULT, which the page saves as
		// the credential and then enables the start button.
		shadowOf(host.current).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "22201123"));
		host.settle(1500);

		assertEquals("22201123", ABEngine.getInstance(app).retrieveSavedUserCredential().getUnique_code());
		assertTrue(page.getView().findViewById(R.id.fg_button_startservice).isEnabled());
	}

	@Test
	public void registersAnAccountForTheSimAfterTheTerms() {
		setTelephony("22201123");
		DradalorFragment page = openHotspotPage(null);
		// With a SIM and no saved credential, the page offers registration.
		assertTrue(AppHost.texts(page.getView()).contains(app.getString(R.string.settings_dradalor_register_button)));

		tap(page, R.id.fg_button_startservice);
		// Tapping the button first shows the terms dialog; the account is registered only after
		// its OK button.
		DialogFragment terms = (DialogFragment) page.getFragmentManager().findFragmentByTag("dialog_dradalor_disclaimer");
		assertTrue(AppHost.texts(terms.getView()).contains(app.getString(R.string.settings_dradalor_terms_and_conditions_title)));
		// The OK button id comes from the com.telterel.app.ui resource class.
		terms.getView().findViewById(com.telterel.app.ui.R.id.confirmDialogButtonOk).performClick();
		host.settle(1500);

		assertEquals("22201123", ABEngine.getInstance(app).retrieveSavedUserCredential().getUnique_code());
		assertEquals(app.getString(R.string.settings_dradalor_registration_success_message), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.texts(page.getView()).contains(app.getString(R.string.dradalor_start_service)));
	}

	@Test
	public void findsTheSimAccountAndShowsItsCodeForAnotherDevice() throws Exception {
		setTelephony("22201123");
		// The account for the SIM already exists before the page opens, so the page saves its code
		// without any tap.
		ABEngine.getInstance(app).createNewUserAccount("22201123", null, null);
		DradalorFragment page = openHotspotPage(null);
		assertEquals("22201123", ABEngine.getInstance(app).retrieveSavedUserCredential().getUnique_code());

		tap(page, R.id.fg_button_generateqrcode);
		DialogFragment qr = (DialogFragment) page.getFragmentManager().findFragmentByTag("qrcode_dialog");
		// The QR bitmap is read from the dialog's ImageView and decoded back with zxing.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.getView().findViewById(R.id.qrCodeImageView)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// Pixels are copied row by row with a stride equal to the width, giving the ARGB array
		// RGBLuminanceSource expects. HybridBinarizer turns it to black and white before
		// QRCodeReader decodes it.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
		assertEquals("22201123", new QRCodeReader().decode(bits).getText());
	}
}
