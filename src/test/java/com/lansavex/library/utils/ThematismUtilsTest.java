/*
 * Checks that a colour name with no specific mapping, here "red", still returns a drawable id that
 * resolves, since getDrawable throws for an unknown id.
 */
package com.lansavex.library.utils;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThematismUtilsTest {

	@Test
	public void anUnknownThemeColourStillGetsAWishlistIcon() {
		Context context = RuntimeEnvironment.getApplication();
		assertNotNull(context.getResources().getDrawable(ThematismUtils.getDrawableMyFVG("red", context)));
	}
}
