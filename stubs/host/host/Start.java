/* The start of the app under Robolectric (the host): the stand-in servers on 127.0.0.1, the launcher activity,
 * then what the app starts; a PNG of each screen goes to target/screens and its texts to standard output.
 * -Dstart.taps=id1,id2#2,... taps those views in turn on the last screen reached (id#n: the n-th view with that id);
 * -Dstart.tapWait=ms sets how long the app runs after each tap (default 1500).
 * -Dstart.sim=<subscriber id> makes the device a phone with that SIM (without it, the device has no telephony). */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lansavex.library.MainApplication;
import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-normal-port-mdpi", application = MainApplication.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String sim = System.getProperty("start.sim");
		if (sim != null) {
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(sim);
		}
		ContentServer content = ContentServer.start(AppHost.CONTENT_PORT);
		// The hotspot operator's hosts are constants of the app: its requests go through this proxy.
		HotspotServer hotspot = HotspotServer.start(AppHost.HOTSPOT_PORT);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(AppHost.HOTSPOT_PORT));
		try {
			AppHost host = new AppHost(new File("target/screens"));
			host.tapWait = Long.getLong("start.tapWait", host.tapWait);
			host.launch(SplashPageActivity.class, MainActivity.class, 120000);
			String taps = System.getProperty("start.taps", "");
			for (String id : taps.split(",")) {
				if (!id.trim().isEmpty()) {
					host.tap(id.trim());
				}
			}
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			hotspot.stop();
			content.stop();
		}
	}
}
