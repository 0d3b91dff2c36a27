/*
 * Runs SoundPlayer under Robolectric against a 100 ms sound, records its listener calls as short
 * strings, and checks that later plays still start after plays that were stopped, that failed or
 * that looped.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

	private static final String URL = "http://sounds.example/bell.mp3";

	/** Listener events as "start id", "end id", "error id message". */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private SoundPlayer player;

	@Before
	public void setUp() {
		// MediaInfo(100, 0) registers the URL as a 100 ms sound with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(100, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = new SoundPlayer(activity, new SoundListener() {
			public void onSoundError(String url, int id, String msg) { events.add("error " + id + " " + msg); }
			public void onSoundFinishedLoading(String url) { }
			public void onSoundFinishedPlaying(String url, int id, int slot) { events.add("end " + id); }
			public void onSoundStartsPlaying(String url, int id, int loopCount) { events.add("start " + id); }
		});
	}

	private void waitFor(String event) {
		// Runs up to 300 rounds; each moves the main looper 20 ms ahead and sleeps 5 ms so player
		// threads can post, and the loop ends early once the event or any error is logged.
		for (int n = 0; n < 300 && !events.contains(event) && !events.toString().contains("error"); n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// The message lists every event logged so far, so a failure shows what did arrive.
		assertTrue(events.toString(), events.contains(event));
	}

	@Test
	public void playsAndStopsMoreSoundsThanThePoolHolds() {
		for (int i = 0; i < 20; i++) {
			int id = player.playOnce(URL);
			waitFor("start " + id);
			// Every fourth play (i = 3, 7, 11, 15, 19) is stopped by URL, the rest by id.
			if (i % 4 == 3) {
				player.stopSoundsByUrl(URL);
			} else {
				player.stopSound(id);
			}
		}
		// After 20 started and stopped plays, one more must still play through to its end.
		int last = player.playOnce(URL);
		waitFor("end " + last);
	}

	@Test
	public void failedPlaysGiveBackTheirSlots() {
		String missing = "http://sounds.example/missing.mp3";
		// Every play of this URL fails with an IOException whose message is "missing".
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("missing"));
		for (int i = 0; i < 16; i++) {
			int id = player.playOnce(missing);
			waitFor("error " + id + " missing");
			// waitFor stops on any logged error, so the previous error must be cleared before the
			// next play.
			events.clear();
		}
		int last = player.playOnce(URL);
		waitFor("end " + last);
	}

	@Test
	public void loopedSoundGivesBackItsSlotOnEachReplay() {
		int first = player.playWithLoops(URL, 20);
		// The test expects the 20 plays to take ids first to first + 19, so it waits for the end
		// of the last one.
		waitFor("end " + (first + 19));
	}
}
