/*
 * Brings the app from the splash screen to MainActivity, then starts CreditsActivity and
 * TouristOfficesActivity on their own. For each one it checks the HTML loaded into the WebView and
 * that the back button finishes the activity. page() reads the last loadDataWithBaseURL call that
 * the shadow WebView recorded.
 */
package com.lansavex.library.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lansavex.library.login.SplashPageActivity;

import host.AppHost;
import host.ContentServerRule;

import it.fvg.turismo.fvglive.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CreditsActivityTest {

	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void creditsAndTouristOfficesShowTheConfigPagesAndGoBack() throws Exception {
		// The full start runs before either page opens, so the HTML asserted below is built from
		// what the app loaded at launch.
		new AppHost(null).launch(SplashPageActivity.class, MainActivity.class, 60000);

		Activity credits = Robolectric.setupActivity(CreditsActivity.class);
		ShadowWebView.LoadDataWithBaseURL page = page(credits);
		// The base URL is the credits asset folder, so the relative logo src in the page resolves
		// against it.
		assertEquals("file:///android_asset/credits/", page.baseUrl);
		assertTrue(page.data.contains("<p>Sample texts and pictures.</p>"));
		assertTrue(page.data.contains("<img src=\"" + CreditsActivity.LOGO_EU + "\""));
		// Opening the asset throws if the logo named in the page is missing from the credits
		// folder.
		credits.getAssets().open("credits/" + CreditsActivity.LOGO_EU).close();
		credits.findViewById(R.id.ac_creditsBackButton).performClick();
		assertTrue(credits.isFinishing());

		Activity offices = Robolectric.setupActivity(TouristOfficesActivity.class);
		// TouristOfficesActivity uses the same WebView and back-button ids as the credits page.
		assertTrue(page(offices).data.contains("<p><b>Udine</b><br/>Main square 1, phone 0432 000000</p>"));
		offices.findViewById(R.id.ac_creditsBackButton).performClick();
		assertTrue(offices.isFinishing());
	}

	/**
	 * Returns the most recent HTML load, which is null if the WebView has loaded no data yet.
	 */
	private static ShadowWebView.LoadDataWithBaseURL page(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.ac_credits_webView)).getLastLoadDataWithBaseURL();
	}
}
