/*
 * Shows a tourist offices page inside the credits layout, reusing its WebView and back button ids.
 * The HTML is built in code as a heading followed by markup read from the cached config file, and
 * it is loaded with the credits asset folder as base URL.
 */
package com.lansavex.library.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telterel.app.utils.BaseUtils;
import com.lansavex.library.model.network.response.ConfigFileResponse;
import com.lansavex.library.utils.PrefManager;

import it.fvg.turismo.fvglive.R;

public class TouristOfficesActivity extends Activity {
	
	WebView webView;
	FrameLayout backButton;

	public static final String LOGO_EU = "sync_logo_unione_europea.png";
	public static final String LOGO_MINISTERO = "sync_logo_ministero.png";
	public static final String LOGO_REGIONE = "sync_logo_regione.png";
	public static final String LOGO_PROGETTO = "sync_logo_progetto.png";

	public static final String FONT_REGULAR = "Lato-Regular";
	public static final String FONT_LIGHT = "Lato-Light";
	public static final String FONT_BOLD = "Lato-Bold";
	public static final String FONT_BLACK = "Lato-Black";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits);

		webView = (WebView) findViewById(R.id.ac_credits_webView);
		
		BaseUtils.setListener(getWindow().getDecorView().findViewById(R.id.ac_container), null, R.string.message_cry, true);
		
		// Stays empty when the config or its tourist offices value is missing, which leaves a page
		// with only the heading. A present value is inserted into the body as raw markup.
		String credits_description = "";
		ConfigFileResponse configFile = PrefManager.getInstance().load(this).getConfigFile();
		if (configFile != null && configFile.getTouristOfficesHtmlUrl() != null) {
			credits_description = configFile.getTouristOfficesHtmlUrl();
		}

		String data = "<html>" +
				"<head>" +
				"<style type=\"text/css\"> p#intestazione1 {font-family: \"" + FONT_REGULAR + "\"; font-size: 35px;}" +
				" p#intestazione2 {font-family: \"" + FONT_REGULAR + "\"; font-size: 22px;}" +
				" p {font-family: \"" + FONT_LIGHT + "\"; font-size: 20px;}" +
				"</style>" +
				"</head>" +
				"<body>" +
				"<p id=\"intestazione1\">Uffici Turistici</p>" +
				"<br/>" +
				credits_description +
				"</body></html>";
		// The page exists only as a string, so loadDataWithBaseURL supplies the credits asset
		// folder to resolve any relative references in the config markup.
		webView.loadDataWithBaseURL("file:///android_asset/credits/", data, "text/html", "utf-8", null);
		
		this.backButton = (FrameLayout)findViewById(R.id.ac_creditsBackButton);
		
		// Delegates to onBackPressed, matching the system back key.
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TouristOfficesActivity.this.onBackPressed();
			}
		});
	}
}
