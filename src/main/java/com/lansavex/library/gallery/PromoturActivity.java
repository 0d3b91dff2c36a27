/*
 * Shows a grid of ski area figures for the content passed in the launching intent. onCreate takes
 * that content from the intent extra or from saved state, then sizes the grid cells once the
 * grid's parent has been laid out. It also locks the orientation and, when content is present,
 * builds a request URL and starts an AQuery call. The JSON reply arrives in jsonCallback, which
 * maps it with Jackson into a PromoturResponse and hands its data and the computed cell size to
 * PromoturAdapter. The cell size field is shared between the layout listener and that callback.
 */
package com.lansavex.library.gallery;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.network.response.PromoturResponse;
import com.lansavex.library.utils.AnayticsManager;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.LocaleManager;

import it.fvg.turismo.fvglive.R;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class PromoturActivity extends BaseFragmentActivity {

	/**
	 * Intent extra key under which the caller puts the Parcelable BaseContent whose id is sent as
	 * the cmsId request parameter.
	 */
	public static final String EXTRA_PARAM_BASE_CONTENT = "ex_bc";
	BaseContent baseContent;
	private GridView mGrid;
	private View mProgress;
	/**
	 * Cell height in pixels, written once by the layout listener in onCreate and passed to the
	 * adapter; it stays 0 until that listener has run with a positive height.
	 */
	int mImageThumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotur);

		mGrid = (GridView) findViewById(R.id.gridview);
		mProgress = findViewById(R.id.progress);

		if (getIntent().getExtras() != null) {
			baseContent = getIntent().getExtras().getParcelable(EXTRA_PARAM_BASE_CONTENT);

		}
		View close = findViewById(R.id.ag_close);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		// Read after the intent extra, so when the activity is recreated a saved content replaces
		// the intent's one; the key matches the one written in onSaveInstanceState.
		if (savedInstanceState != null) {
			baseContent = savedInstanceState.getParcelable("baseContent");
		}

		// Size the grid items from the container height once it has been laid out
		final View rootView = (View) mGrid.getParent();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// With the listener removal below, this makes the size be computed only on the first
			// layout pass where the parent has a positive height; passes with height 0 are skipped
			// and the listener stays attached.
			boolean firstTime=true;
			@Override
			public void onGlobalLayout() {
				final int height = rootView.getHeight();
				if (height > 0 && firstTime) {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					firstTime=false;
					// Phones fit three rows with two gaps, tablets two rows with one gap, and the
					// spacing dimension is cast to int before it is doubled. Example: height 900
					// and spacing 10 give (900-20)/3 = 293 on a phone and (900-10)/2 = 445 on a
					// tablet.
					if(DeviceManager.isSmartphone(PromoturActivity.this)){
						mImageThumbSize = (height-(int) getResources().getDimension(R.dimen.promotur_grid_spacing)*2)/3;
					}
					else{
						mImageThumbSize =(height-(int) getResources().getDimension(R.dimen.promotur_grid_spacing))/2;
					}
				}
			}
		});
		if(DeviceManager.isSmartphone(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		// Without content no request is made.
		if(baseContent != null) {
			startAsyncPromoturRequest(baseContent.getBaseContentId());
		}
		// Tracking errors are caught so they cannot stop the screen from opening.
		try {
			AnayticsManager.trackPageView(getApplicationContext(), "gallery");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);


	}

	/**
	 * Hides the grid and shows the progress, then builds the query; each optional parameter is
	 * appended only when it has a value. Example: with content id 42 the URL ends in
	 * /getSkiarea?org=<org>&device=<device>&lang=it&version=<version>&cmsId=42, and &version is
	 * dropped when that string is blank.
	 */
	private void startAsyncPromoturRequest(String cmsID) {
		mGrid.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
        
        StringBuilder url = new StringBuilder(getString(R.string.base_promotur_url));
        url.append("/getSkiarea?org=");
        url.append(getString(R.string.base_url_param_organization));
        
        String device = null;
        if(DeviceManager.isTablet(getContext())) {
        	device = getString(R.string.base_url_param_tablet);
        } else {
        	device = getString(R.string.base_url_param_smartphone);
        }
        if(device != null) {
        	url.append("&device=");
        	url.append(device);
        }
        
        // The locale is loaded before it is read; any exception while lowercasing its language
        // leaves lang null, so the lang parameter is left out.
        LocaleManager.getInstance().load(this);
        final Locale localLocal = LocaleManager.getInstance().getAppLocale(this);
        String lang = null;
    	try {
			lang = localLocal.getLanguage().toLowerCase();
		} catch (Exception e) {}
    	if(lang != null) {
    		url.append("&lang=");
        	url.append(lang);
    	}
        String version = getString(R.string.base_url_param_version);
    	if(version != null && !version.trim().isEmpty()) {
    		url.append("&version=");
        	url.append(version);
    	}
    	
    	if(cmsID != null) {
    		url.append("&cmsId=");
        	url.append(cmsID);
    	}
    	
		// The request is sent only when an active network is connected or connecting; otherwise a
		// long toast is shown instead.
		ConnectivityManager cm 	= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    	boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    	
    	if (isConnected) {
    		// AQuery calls back the method named "jsonCallback" on this activity with the URL, the
    		// parsed JSONObject and the status, so that method must keep this name and its public
    		// signature.
    		new AQuery(this).ajax(url.toString(), JSONObject.class, this, "jsonCallback");
    	} else {
    		Toast.makeText(this, R.string.connection_error_missing_connectivity, Toast.LENGTH_LONG).show();
    	}
	}

	/**
	 * A null json, for example after a network failure, shows a toast. A mapping failure prints
	 * the stack trace, hides the progress and shows a toast.
	 */
	public void jsonCallback(String url, JSONObject json, AjaxStatus status) {
		// The JSON object is turned back into a string and read by Jackson into a
		// PromoturResponse; each of the three Jackson exception types is handled in the same way.
		if (json != null) {
			final ObjectMapper mapper = new ObjectMapper();
			try {
				final PromoturResponse promoturResp = mapper.readValue(json.toString(), PromoturResponse.class);

				// The grid is shown and the progress hidden as soon as mapping succeeds, even when
				// the data turns out to be missing and only the toast follows.
				mGrid.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.INVISIBLE);

				if (promoturResp != null && promoturResp.getData() != null) {
					// mImageThumbSize is passed as it stands and becomes the height of every cell
					// in the adapter.
					mGrid.setAdapter(new PromoturAdapter(getContext(), promoturResp.getData(), mImageThumbSize));
				} else {
					Toast.makeText(this, R.string.promotur_error_message, Toast.LENGTH_SHORT).show();
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
				mProgress.setVisibility(View.INVISIBLE);
				Toast.makeText(this, R.string.promotur_error_message, Toast.LENGTH_SHORT).show();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				mProgress.setVisibility(View.INVISIBLE);
				Toast.makeText(this, R.string.promotur_error_message, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				mProgress.setVisibility(View.INVISIBLE);
				Toast.makeText(this, R.string.promotur_error_message, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.promotur_error_message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public BaseManager onCreateManager() {
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (baseContent != null) {
			// Written under the same key that onCreate reads back.
			outState.putParcelable("baseContent", baseContent);
		}
	}

	@Override
	public void onBackPressed() {
		// The close button also ends up here, so both close the screen with finish.
		finish();
	}

	
}
