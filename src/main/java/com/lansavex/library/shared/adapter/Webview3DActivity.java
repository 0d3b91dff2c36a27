/*
 * Shows the page whose URL arrives in the EXTRA_3D_URL intent extra in a WebView with JavaScript
 * on; the close button finishes the activity. A missing URL shows a short toast and closes the
 * activity at once.
 */
package com.lansavex.library.shared.adapter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;

import it.fvg.turismo.fvglive.R;

public class Webview3DActivity extends BaseFragmentActivity {

	// ------------------------------------------------------------
	// ============================= CONST =============================
	// ------------------------------------------------------------

	/**
	 * Parametro contenente l'URL
	 **/
	public static final String EXTRA_3D_URL = "ex_3d_url";
	
	// ------------------------------------------------------------
	// ============================= INHERIT =============================
	// ------------------------------------------------------------
	
	@Override
	public BaseManager onCreateManager() {
		// This screen creates no manager.
		return null;
	}

	
	// ------------------------------------------------------------
	// ============================= BASE =============================
	// ------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview3d);
		
		// close
		View clos = findViewById(R.id.aw_button_close);
		clos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// webview
		if(getIntent() != null) {
			String url = getIntent().getStringExtra(EXTRA_3D_URL);
			
			// A missing extra gives null, which leads to the toast and finish below.
			if(url != null) {
				WebView webview = (WebView)findViewById(R.id.aw_webview);
				
				// With a WebViewClient set, link taps load inside this WebView instead of being
				// handed to another app.
				webview.setWebViewClient(new WebViewClient());
				webview.setWebChromeClient(new WebChromeClient());
				
				// Enabled before loadUrl so the page's scripts run from the first load.
				webview.getSettings().setJavaScriptEnabled(true);
				webview.loadUrl(url);
			} else {
				Toast.makeText(this, R.string.webview_tred_url_invalid, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}


	
}
