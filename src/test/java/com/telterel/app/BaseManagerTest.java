/*
 * Tests BaseManager's task handling with a stub host that supplies only the application context.
 * Load returns its params from the background step and, after super.onPostExecute, appends them to
 * ran as text. waitForTasks idles the main looper and sleeps 20 ms per round while the manager
 * still reports a running task, for at most 100 rounds.
 */
package com.telterel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseManagerTest {

	private final List<String> ran = new ArrayList<>();

	private final BaseManagerHostInterface host = new BaseManagerHostInterface() {
		public Context getContext() { return RuntimeEnvironment.getApplication(); }
		public View getRootView() { return null; }
		public <T extends BaseManager> T getManager() { return null; }
		public BaseManager onCreateManager() { return null; }
	};

	private final BaseManager manager = new BaseManager(host);

	class Load extends BaseAsyncTask<Object, Void, Object[], BaseManager> {
		Load() {
			super(manager);
		}

		@Override
		protected Object[] doInBackground(Object... params) {
			return params;
		}

		@Override
		protected void onPostExecute(Object[] params) {
			// The super call comes first, so the manager sees the task end before the result is
			// recorded.
			super.onPostExecute(params);
			ran.add(Arrays.toString(params));
		}
	}

	private void waitForTasks() throws InterruptedException {
		for (int n = 0; n < 100 && manager.hasRunningTask(); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void oneShotTaskRunsWithoutParamsAndNotTwiceInARow() throws Exception {
		manager.startAsyncTaskOneShot(new Load());
		// Started while the first Load still runs, so it is dropped; the first Load's params are
		// recorded as "null", which is what Arrays.toString returns for a null array.
		manager.startAsyncTaskOneShot(new Load());
		waitForTasks();
		// An anonymous subclass of Load, started with "x" after the first task has finished; it
		// runs and records "[x]".
		manager.startAsyncTaskOneShot(new Load() { }, "x");
		waitForTasks();

		assertEquals(Arrays.asList("null", "[x]"), ran);
	}

	@Test
	public void aTaskThatEndsWhileDetachedEndsWhenAttachedAgain() throws Exception {
		manager.addAsyncTask(new Load(), "y");
		// Detached while the task runs; the loop waits up to 100 rounds of 20 ms, and ran stays
		// empty until onCreate attaches the manager again and the result is delivered.
		manager.onDetach();
		for (int n = 0; n < 100 && ran.isEmpty(); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		manager.onCreate(host);
		assertFalse(manager.hasRunningTask());
		assertEquals(Arrays.asList("[y]"), ran);
	}
}
