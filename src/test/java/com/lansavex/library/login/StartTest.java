/*
 * Launches the app from its splash screen against the test content server and checks two outcomes:
 * a launch that reaches MainActivity and shows the server's theme names, and a splash closed early
 * that starts nothing.
 */
package com.lansavex.library.login;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lansavex.library.navigation.MainActivity;

import host.AppHost;
import host.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void launcherSyncsAndOpensHomeWithTheServersThemes() {
		Activity main = new AppHost(null).launch(SplashPageActivity.class, MainActivity.class, 60000);

		Set<String> texts = AppHost.texts(main.getWindow().getDecorView());
		// The failure message prints every text found on screen.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("SEA", "MOUNTAINS", "EVENTS")));
	}

	@Test
	public void aSplashLeftBeforeItsTwoSecondsOpensNothing() {
		Robolectric.buildActivity(SplashPageActivity.class).setup().pause().stop().destroy();
		// Moves the main looper clock three seconds on, past the splash's two-second delay, so any
		// start it had posted would have run by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
