/*
 * Runs the startup sync screen. On resume it shows the progress view and asks RESTClientManager
 * for a SYNC_ALL request, unless SyncService is already running. mBR updates the progress text and
 * bar, and brConfig passes the final response to parseSyncResponseIntent. A usable response, or
 * any response once the first sync is done, opens MainActivity; otherwise the error panel slides
 * in and its retry button starts the request again. A tutorial fragment covers the screen until
 * PrefManager records the first sync, and showError and lastProgressText survive recreation
 * through the saved state bundle.
 */
package com.lansavex.library.sync;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.Log;
import com.lansavex.library.MainApplication;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.network.RESTClientInterface;
import com.lansavex.library.model.network.RESTClientManager;
import com.lansavex.library.model.network.SyncBroadcastMessage;
import com.lansavex.library.model.network.SyncBroadcastReceiver;
import com.lansavex.library.model.network.SyncService;
import com.lansavex.library.model.network.base.RESTServiceUtils;
import com.lansavex.library.model.network.response.SyncResponse;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.tutorial.TutorialFragment;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.LocaleLoadingManager;
import com.lansavex.library.utils.LocaleManager;
import com.lansavex.library.utils.PrefManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import it.fvg.turismo.fvglive.R;

import java.util.Locale;

public class SyncActivity extends BaseFragmentActivity implements TutorialFragment.TutorialActionListener {
	
	/**
	 * Called when a slide of the error panel finishes, so the next step can wait for the
	 * animation.
	 */
	public static interface CustomAnimationListener {
		public void onAnimationEnd();
	}
	
	/**
	 * The same id is given to registerReceiver for brConfig and to performRequest, which pairs the
	 * SYNC_ALL request with that receiver.
	 */
	private static final String BROADCAST_RECEIVER_CONFIG_ID = "brid1";
	private static final String TAG_TUTORIAL_FRAGMENT = "TAG_TUTORIAL_FRAGMENT";
	
	BroadcastReceiver brConfig;
	SyncBroadcastReceiver mBR;
	
	TextView progressText;
	/**
	 * Last text shown in progressText; it is saved with the instance state and put back in
	 * onResume.
	 */
	String lastProgressText;
	ProgressBar progressBar;
	
	/**
	 * True while the error panel is meant to be shown. onResume uses it to choose between retrying
	 * and showing the error, and the announce loop stops rescheduling once it is true.
	 */
	volatile boolean showError = false;
    boolean isSyncStarted = false;
	/**
	 * The default is always replaced at the end of onCreate by the first-sync preference.
	 */
	boolean isTutorialVisible = true;
	
	long timestamp;
	/**
	 * Milliseconds counted by the accessibility announce loop; each run adds 2000, and multiples
	 * of 10000 force an announcement.
	 */
	long progressTick;
	String lastAnnouncedText;
	final Handler announceHandler = new Handler();
	/**
	 * Full screen height in pixels, so the error panel slides in from, and out to, fully above the
	 * screen.
	 */
	int animationSlideUpDeltaY;
	
	@Override
	public BaseManager onCreateManager() {
		return new SyncActivityPresenter(this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both policies only log violations and never crash the app.
		if (getResources().getBoolean(R.bool.strict_mode_enabled)) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
	        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
		//solo su smartphone, fixando in verticale
		if (BaseUIUtils.isSmartphone(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_sync);
		// Must run before the two registerReceiver calls, because it creates brConfig and mBR and
		// looks up the progress views.
		setupBroadcastReceivers();
		setupListeners();
		setupAnimations();
		RESTClientManager.getInstance().registerReceiver(this, brConfig, BROADCAST_RECEIVER_CONFIG_ID);
		RESTClientManager.getInstance().registerReceiver(this, mBR, "brsyncprog");
		// Restores state by hand so the fields are set before onResume; the values are the same if
		// the framework restores them again.
		if (savedInstanceState!=null) {
			onRestoreInstanceState(savedInstanceState);
		}
		PrefManager.getInstance().load(this);
		// Runs after the restore, so the preference overrides any saved tutorial flag.
		this.isTutorialVisible = !PrefManager.getInstance().isFirstSyncDone(); //il tutorial si apre finché la prima sync non è completata
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState.
		outState.putBoolean("isTutorialVisible", isTutorialVisible);
		outState.putBoolean("showError", showError);
		outState.putString("lastProgressText", lastProgressText);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState!=null) {
			// Missing keys fall back to false or null.
			isTutorialVisible = savedInstanceState.getBoolean("isTutorialVisible", false);
			showError = savedInstanceState.getBoolean("showError", false);
			lastProgressText = savedInstanceState.getString("lastProgressText");
		}
	}
	
	private void setupListeners() {
		View view = findViewById(R.id.sync_error_retry_button); 
		if (view!=null) {
			// Retry hides the error with an animation, and only when it ends shows the progress
			// view and sends the request again.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideSyncError(true, new CustomAnimationListener() {
						
						@Override
						public void onAnimationEnd() {
							showProgressDialog(true);
							performSyncRequest();
						}
					});
				}
			});
		}
	}
	
	private void setupAnimations() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Read once at creation; a later change in screen size does not update it.
		animationSlideUpDeltaY = dm.heightPixels;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (progressText!=null) {
			progressText.setText(lastProgressText);
		}
		Log.d(this, "onResume: showError: " + showError);
		// Every resume without an error calls performSyncRequest, which skips the network call
		// while SyncService runs, so coming back during a sync does not start a second one.
		if (!showError) {
			showProgressDialog(true);
			hideSyncError(false, null);
			performSyncRequest();
		}
		else {
			showSyncError(false, null);
		}
		// Checked after performSyncRequest, because getSupportedLocale sets isTutorialVisible to
		// true when the locale changed.
		if (isTutorialVisible) {
			showTutorial(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the announce loop and any queued runnables; the next onResume starts it again
		// through performSyncRequest.
		announceHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes the activity; stopping SyncService afterwards keeps
		// the sync from going on without the screen.
		super.onBackPressed();
		RESTClientManager.getInstance().unregisterReceiver(this, brConfig);
		stopService(new Intent(this, SyncService.class));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered before unsetupBroadcastReceivers drops the references.
		RESTClientManager.getInstance().unregisterReceiver(this, brConfig);
		RESTClientManager.getInstance().unregisterReceiver(this, mBR);
		unsetupBroadcastReceivers();
	}
	
	public SyncActivityPresenter getPresenter() {
		// The cast holds because onCreateManager returns a SyncActivityPresenter.
		return (SyncActivityPresenter) getManager();
	}
	
	private void setupBroadcastReceivers() {
		// Receivers are created only once.
		if (brConfig==null) {
			brConfig = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d(this, "risposta ricevuta");
					parseSyncResponseIntent(intent);
				}
			};
		}
		
		progressText = (TextView) findViewById(R.id.textViewSync);
		// The text from the layout is the starting value, which a restored value later replaces.
		lastProgressText = progressText.getText().toString();
		progressBar = (ProgressBar) findViewById(R.id.progressBarHorizontal);
		// The maximum is 100, so getProgressPercent fills the bar as a percentage.
		progressBar.setMax(100);
		if (mBR==null) {
			mBR = new SyncBroadcastReceiver() {
				
				@Override
				public void onServiceProgress(Context context, Intent intent, SyncBroadcastMessage message) {
					Log.d(this, "ricevuto update progress: " + message.getProgress());
					SyncActivity.this.lastProgressText = message.getProgress();
					SyncActivity.this.progressText.setText(SyncActivity.this.lastProgressText);
					SyncActivity.this.progressBar.setProgress(message.getProgressPercent());
				}

				@Override
				public void onServiceError(Context context, Intent intent, SyncBroadcastMessage message) {
					// An error only replaces the text: the bar keeps its last value and showError
					// is not set.
					SyncActivity.this.lastProgressText = message.getErrorMessage();
					SyncActivity.this.progressText.setText(SyncActivity.this.lastProgressText);
				}
			};
		}
	}
	
	private void unsetupBroadcastReceivers() {
		if (brConfig!=null) {
			// Only clears the fields; unregistering happens in onDestroy before this call.
			brConfig = null;
		}
		if (mBR!=null) {
			mBR = null;
		}
	}
	
	/**
	 * Starts the SYNC_ALL request unless SyncService is already running. With accessibility on, it
	 * also starts a 2-second announce loop. Each call replaces any running loop and resets the shared
	 * progressTick.
	 */
	private void performSyncRequest() {
		//announce accessibility
		if (DeviceManager.isAccessibilityEnabled(getContext())) {
			// Example: the first run comes at 2 s with tick 2000, then ticks 4000, 6000 and 8000.
			// At 10000 (about 10 s) the text is announced even if unchanged, and again at 20000.
			final Handler h = announceHandler;
			h.removeCallbacksAndMessages(null);
			progressTick = 2000L;
			lastAnnouncedText = progressText.getText().toString();
			h.postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					// annuncia il testo se è cambiato, e comunque ogni 10 secondi
					if (!progressText.getText().toString().equals(lastAnnouncedText) || progressTick % 10000L == 0L) {
						DeviceManager.announceForAccessibility(progressBar, progressText.getText());
					}
					lastAnnouncedText = progressText.getText().toString();
					progressTick = progressTick + 2000L;
					// The loop goes on while the activity is alive and no error is shown; onPause
					// also clears it.
					if (!isFinishing() && !showError) {
						h.postDelayed(this, 2000L);
					}
				}
			}, 2000L);
		}
		
		if (!RESTServiceUtils.isServiceRunning(this, SyncService.class.getName())) {
			Bundle parameters = new Bundle();
			parameters.putString(RESTClientInterface.RESTParams.GET_ORG.name(), getString(R.string.base_url_param_organization));
			// getSupportedLocale may clear the database and reset the first-sync flag before the
			// request is built.
			parameters.putString(RESTClientInterface.RESTParams.GET_LOCALE.name(), getSupportedLocale());
			parameters.putString(RESTClientInterface.RESTParams.GET_DEVICE.name(), (DeviceManager.isTablet(getContext())) ? 
					getString(R.string.base_url_param_tablet) : getString(R.string.base_url_param_smartphone));
			String extraVersion = getString(R.string.base_url_param_version);
			// The version parameter is sent only when the string resource is not blank.
			if (extraVersion!=null && !extraVersion.trim().isEmpty()) {
				parameters.putString(RESTClientInterface.RESTParams.GET_VERSION.name(), extraVersion);
			}
			// The response comes back through brConfig to parseSyncResponseIntent.
			RESTClientManager.getInstance().performRequest(this, BROADCAST_RECEIVER_CONFIG_ID, RESTClientInterface.RESTAction.SYNC_ALL, parameters);
		}
		else {
			Log.d(SyncActivity.class.toString(), "Service is still running...");
		}
	}

	/**
	 * Uses the app locale, or the standard locale if LocaleLoadingManager does not support it, and
	 * compares it with the stored locale string. On a change it stores the new locale, clears the
	 * database, resets the first-sync flag and config date, and marks the tutorial to show. It
	 * returns the lowercase language code, such as "it".
	 */
	private String getSupportedLocale() {
		LocaleManager.getInstance().load(this);
		Locale localLocal = LocaleManager.getInstance().getAppLocale(this);
		if (!LocaleLoadingManager.getInstance(this).isLocaleSupported(localLocal)) {
			localLocal = LocaleManager.getInstance().getStdLocale(this);
		}
		String sLocaleCurrent = LocaleManager.localeToString(localLocal);
		String sLocaleAppPrev = LocaleManager.getInstance().getAppLocale();
		// A null on either side counts as a change.
		boolean isLocaleChanged = sLocaleCurrent==null || sLocaleAppPrev==null;
		if (!isLocaleChanged) {
			isLocaleChanged = !sLocaleCurrent.equals(sLocaleAppPrev);
		}
		if (isLocaleChanged) {
			//locale cambiato: si azzera il db e si rifà la prima sync
			LocaleManager.getInstance().setPreferenceLocale(this, localLocal);
			// Failures are only printed. The locale preference is already stored by then, so a
			// later call sees no change and does not clear the database again.
			try {
				DBManager.getInstance().clearDatabase();
				PrefManager.getInstance().load(this);
				PrefManager.getInstance().setFirstSyncDone(false);
				PrefManager.getInstance().setConfigFileDate(null);
				PrefManager.getInstance().save(this);
				isTutorialVisible = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localLocal.getLanguage().toLowerCase();
	}
	
	private void parseSyncResponseIntent(Intent intent) {
		showProgressDialog(false);
		
		// The response may be missing; a null response is treated as failed.
		SyncResponse res = intent.getParcelableExtra("EXTRA_RESPONSE_RESULT");
		PrefManager.getInstance().load(this);
		// Read before this response can set the flag, so it reflects the state before this sync.
		boolean firstTimeSync = !PrefManager.getInstance().isFirstSyncDone();
		boolean enterInApp = false;
		if (res!=null) {
			// Only a fully valid response marks the first sync as done; a POI-valid response
			// enters the app without marking it.
			if (res.isValidResponse()) {
				enterInApp = true;
				PrefManager.getInstance().setFirstSyncDone(true);
				PrefManager.getInstance().save(this);
			}
			else if (res.isPoisValid()) {
				enterInApp = true;
			}
			else {
				if (res.getMessageLocalized()!=null) {
					Log.d(MainApplication.class.toString(), res.getMessageLocalized());
				}
			}
		}
		// Once a first sync has succeeded, even a failed or missing response opens the home
		// screen. For example, res null with the first sync done leads to launchHomeActivity.
		if (!enterInApp && firstTimeSync) {
			showProgressDialog(false);
			Log.d(this, "show sync error chiamata");
			showSyncError(true, null);
		}
		else {
			launchHomeActivity();
		}
	}
	
	private void launchHomeActivity() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		// Finishing means back from MainActivity does not return to this screen.
		finish();
		// Swaps the default transition for a fade, and must be called right after startActivity or
		// finish.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void showProgressDialog(boolean show) {
		View view = findViewById(R.id.sync_progress);
		if (view!=null) {
			if (show) {
				view.setVisibility(View.VISIBLE);
				// The content description is announced each time the view is shown.
				DeviceManager.announceForAccessibility(view, view.getContentDescription());
			}
			else {
				// INVISIBLE keeps the view's layout space, unlike GONE.
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Animated: slides the panel from 0 to minus the screen height over 400 ms, then shows
	 * syncContent, sets the panel GONE and calls listener. Not animated: only sets the panel GONE,
	 * leaves syncContent unchanged and never calls listener.
	 */
	private void hideSyncError(boolean animation, final CustomAnimationListener listener) {
		final View errorView = findViewById(R.id.sync_error_container);
		final View syncContent = findViewById(R.id.sync_content);
		if (errorView!=null) {
			Log.d(this, "hydesync showView!=null");
			// Cleared at once, before the animation ends.
			showError = false;
			if (animation) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(errorView, "translationY", 0, -animationSlideUpDeltaY);
				anim.setInterpolator(new AccelerateInterpolator());
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						if (syncContent!=null) {
							syncContent.setVisibility(View.VISIBLE);
						}
						errorView.setVisibility(View.GONE);
						if (listener!=null) {
							listener.onAnimationEnd();
						}
					}
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				anim.setDuration(400);
				anim.start();
			}
			else {
				errorView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Animated: the panel bounces in from above over 1 s; at the end it calls listener, hides
	 * syncContent only with accessibility on, and announces the error 1 s later. Not animated: it
	 * only makes the panel visible, with no announcement and no listener call.
	 */
	private void showSyncError(boolean animation, final CustomAnimationListener listener) {
		final View errorView = findViewById(R.id.sync_error_container);
		final View syncContent = findViewById(R.id.sync_content);
		Log.d(this, "show error: true");
		// Set even when the panel view is missing, so onResume keeps showing the error state.
		showError = true;
		if (errorView!=null) {
			Log.d(this, "errorView!=null");
			if (animation) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(errorView, "translationY", -animationSlideUpDeltaY, 0);
				anim.setInterpolator(new BounceInterpolator());
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						errorView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						if (listener!=null) {
							listener.onAnimationEnd();
						}
						if (syncContent!=null && DeviceManager.isAccessibilityEnabled(getContext())) {
							syncContent.setVisibility(View.INVISIBLE);
						}
						errorView.postDelayed(new Runnable() {
							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								DeviceManager.announceForAccessibility(errorView, getText(R.string.content_description_firstsync_error));
							}
						}, 1000L);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				anim.setDuration(1000L);
				anim.start();
			}
			else {
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void showTutorial(boolean animation) {
		hideViewsForAccessibility();
		// The fragment manager restores a tagged fragment after recreation, so a new one is added
		// only when none exists.
		TutorialFragment tutorial = (TutorialFragment) getSupportFragmentManager().findFragmentByTag(TAG_TUTORIAL_FRAGMENT);
		if (tutorial==null) {
			Log.d(null, "load Fragment " + TAG_TUTORIAL_FRAGMENT);
			tutorial = new TutorialFragment();
			tutorial.setTutorialActionListener(this); //prima del commit
			getSupportFragmentManager().beginTransaction().add(R.id.tutorial_container, tutorial, TAG_TUTORIAL_FRAGMENT).commit();
		}
		// Bound again on each call, because a restored fragment instance has lost the listener.
		tutorial.setTutorialActionListener(this);
		findViewById(R.id.tutorial_container).setVisibility(View.VISIBLE);
		isTutorialVisible = true;
	}
	
	private void hideTutorial(boolean animation) {
		restoreViewsForAccessibility();
		Fragment tutorial = getSupportFragmentManager().findFragmentByTag(TAG_TUTORIAL_FRAGMENT);
		// Commit errors are only printed; the container is hidden and the flag cleared anyway.
		if (tutorial!=null) {
			try {
				getSupportFragmentManager().beginTransaction().remove(tutorial).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isTutorialVisible = false;
		findViewById(R.id.tutorial_container).setVisibility(View.GONE);
	}
	
	@SuppressLint("NewApi")
	private void hideViewsForAccessibility() {
		// With accessibility on, hides the sync views and takes the error views out of
		// accessibility, so the screen reader stays on the tutorial.
		if (DeviceManager.isAccessibilityEnabled(this)) {
			DeviceManager.announceForAccessibility(getRootView(), getString(R.string.accessibility_tutorial_open));
			findViewById(R.id.sync_image_actionbar).setVisibility(View.INVISIBLE);
			findViewById(R.id.textViewSync).setVisibility(View.INVISIBLE);
			findViewById(R.id.sync_progress).setVisibility(View.INVISIBLE);
			findViewById(R.id.sync_error_message).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			findViewById(R.id.sync_error_retry_button).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}
	
	@SuppressLint("NewApi")
	private void restoreViewsForAccessibility() {
		// Sets all three views back to VISIBLE, whatever their state was before
		// hideViewsForAccessibility.
		if (DeviceManager.isAccessibilityEnabled(this)) {
			findViewById(R.id.sync_image_actionbar).setVisibility(View.VISIBLE);
			findViewById(R.id.textViewSync).setVisibility(View.VISIBLE);
			findViewById(R.id.sync_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.sync_error_message).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			findViewById(R.id.sync_error_retry_button).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
	}
	
	@Override
	public void onCloseTutorialButtonClicked(View view) {
		hideTutorial(true);
	}
}
