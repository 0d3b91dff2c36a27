/*
 * Shows a credits page whose HTML is built in code: a heading, then a partner section with four
 * logo images, then markup taken from the cached config file. The page is loaded into the layout's
 * WebView with the app's credits asset folder as base URL, so the bare image file names resolve to
 * files there. The back button behaves like the system back key.
 */
package com.lansavex.library.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.BaseUtils;
import com.lansavex.library.model.network.response.ConfigFileResponse;
import com.lansavex.library.utils.PrefManager;

import it.fvg.turismo.fvglive.R;

public class CreditsActivity extends Activity {
	
	WebView webView;
	FrameLayout backButton;
	
	/**
	 * These are bare file names, resolved against the credits asset folder that is given as base
	 * URL when the page loads.
	 */
	public static final String LOGO_EU = "sync_logo_unione_europea.png";
	public static final String LOGO_MINISTERO = "sync_logo_ministero.png";
	public static final String LOGO_REGIONE = "sync_logo_regione.png";
	public static final String LOGO_PROGETTO = "sync_logo_progetto.png";
	
	/**
	 * Font family names written into the page's CSS; the markup built here uses only FONT_REGULAR
	 * and FONT_LIGHT.
	 */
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
		
		String sLogoPartners;
		// Phones get fixed pixel sizes for each logo; other devices get each logo at 20% of the
		// container width, with wider padding.
		if(BaseUIUtils.isSmartphone(this)) {
			sLogoPartners = "<img src=\"" + LOGO_EU + "\" alt=\"Unione Europea\" width=\"100\" height=\"29\" style=\"padding-right:15px; padding-top:10px;\">"
				+ "<img src=\"" + LOGO_MINISTERO 
				+ "\" alt=\"Ministero Sviluppo Economico\" width=\"101\" height=\"38\" style=\"padding-right:15px; padding-top:10px;\">"
				+ "<img src=\"" + LOGO_REGIONE 
				+ "\" alt=\"Regione Autonoma FVG\" width=\"140\" height=\"31\" style=\"padding-right:15px; padding-top:10px;\">"
				+ "<img src=\"" + LOGO_PROGETTO 
				+ "\" alt=\"POR FESR 2007-2013\" width=\"122\" height=\"41\" style=\"padding-right:15px; padding-top:10px;\">";
		} else {
			sLogoPartners = "<img src=\"" + LOGO_EU + "\" alt=\"Unione Europea\" width=\"20%\" " 
					+ " style=\"padding-right:45px; padding-top:20px;\">"
					+ "<img src=\"" + LOGO_MINISTERO 
					+ "\" alt=\"Ministero Sviluppo Economico\" width=\"20%\""
					+ " style=\"padding-right:45px; padding-top:20px;\">" 
					+ "<img src=\"" + LOGO_REGIONE
					+ "\" alt=\"Regione Autonoma FVG\" width=\"20%\" "
					+ " style=\"padding-right:45px; padding-top:20px;\">" 
					+ "<img src=\"" + LOGO_PROGETTO 
					+ "\" alt=\"POR FESR 2007-2013\" width=\"20%\" "
					+ " style=\"padding-right:45px; padding-top:20px;\">";
		}
		
		// Stays empty when the config or its credits value is missing, which leaves only the
		// heading and logos. A present value is inserted into the body as raw markup and is not
		// fetched.
		String credits_description = "";
		ConfigFileResponse configFile = PrefManager.getInstance().load(this).getConfigFile();
		if (configFile != null && configFile.getCreditsHtmlUrl() != null) {
			credits_description = configFile.getCreditsHtmlUrl();
		}
		
		String data = "<html>" +
			    "<head>" +
			    "<style type=\"text/css\"> p#intestazione1 {font-family: \"" + FONT_REGULAR + "\"; font-size: 35px;}" +
			    		" p#intestazione2 {font-family: \"" + FONT_REGULAR + "\"; font-size: 22px;}" + 
			    		" p {font-family: \"" + FONT_LIGHT + "\"; font-size: 20px;}" +
			    "</style>" +
			    "</head>" +
			    "<body>" +
			    "<p id=\"intestazione1\">Credits</p>" +
			    "<p id=\"intestazione2\">Partner<br/>" +
			     sLogoPartners + "</p><br/><br/>" +
			    		credits_description +
			   "</body></html>";
		// The base URL lets the relative src attributes load from assets; the content is read as
		// utf-8 and no history URL is given.
		webView.loadDataWithBaseURL("file:///android_asset/credits/", data, "text/html", "utf-8", null);
		
		this.backButton = (FrameLayout)findViewById(R.id.ac_creditsBackButton);
		
		// Delegates to onBackPressed so the button acts like the device back key.
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreditsActivity.this.onBackPressed();
			}
		});
	}
}
