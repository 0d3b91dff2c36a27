/*
 * Checks that BaseActionBarActivity gives the same BaseManager to the new instance after recreate,
 * using a minimal Host subclass.
 */
package com.telterel.app;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import it.fvg.turismo.fvglive.R;

@RunWith(RobolectricTestRunner.class)
public class BaseActionBarActivityTest {

	public static class Host extends BaseActionBarActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate, because AppCompat needs an AppCompat theme when the
			// activity is created.
			setTheme(R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
		}

		@Override
		public BaseManager onCreateManager() {
			// Builds a fresh manager each time it is called; the assertSame below shows that
			// recreate keeps the first one.
			return new BaseManager(this);
		}
	}

	@Test
	public void appCompatHostKeepsItsManagerAcrossRecreate() {
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		Host first = controller.get();
		BaseManager manager = first.getManager();

		controller.recreate();

		// The activity object must change while the manager stays the same.
		assertNotSame(first, controller.get());
		assertSame(manager, controller.get().getManager());
	}
}
