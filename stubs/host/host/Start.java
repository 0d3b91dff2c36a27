/* The start of the app under Robolectric (the host): the stand-in servers on 127.0.0.1, the launcher activity,
 * then what the app starts; a PNG of each screen goes to target/screens and its texts to standard output.
 * -Dstart.taps=id1,id2,... taps those views in turn on the last screen reached. */
package host;

import com.lansavex.library.login.SplashPageActivity;
import com.lansavex.library.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-normal-port-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		ContentServer content = ContentServer.start(AppHost.CONTENT_PORT);
		try {
			AppHost host = new AppHost(new File("target/screens"));
			host.launch(SplashPageActivity.class, MainActivity.class, 120000);
			String taps = System.getProperty("start.taps", "");
			for (String id : taps.split(",")) {
				if (!id.trim().isEmpty()) {
					host.tap(id.trim());
				}
			}
		} finally {
			content.stop();
		}
	}
}
