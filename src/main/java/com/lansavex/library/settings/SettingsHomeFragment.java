/*
 * Builds the settings home screen and rewires it on every resume. Preferences are reloaded, click
 * listeners are bound for the navigation entries, the flexibility counter, social login and
 * logout, and the AR radius segment, and then the counter label is drawn. Moves between settings
 * pages go through the parent SettingsFragment, found by tag, while other entries start activities
 * or call MainActivity. The ABEngine entry is set up only when the engine initialises; later,
 * account callbacks (on this fragment or on the static MyAccountManagementListener) switch its
 * label and click action through setDradalorState.
 */
package com.lansavex.library.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.utils.Log;
import com.lansavex.library.dynamicview.SDWidgetFactoryFVG;
import com.lansavex.library.dradalor.DradalorProxyActivity;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.navigation.CreditsActivity;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.navigation.TouristOfficesActivity;
import com.lansavex.library.utils.AnayticsManager;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.PrefManager;
import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.AccountManagementListener;
import com.dradalor.airbi.NotificationDescriptor;
import com.dradalor.airbi.descriptors.UserAccount;

import it.fvg.turismo.fvglive.R;

public class SettingsHomeFragment extends BaseFragment implements SettingsFragment.SettingsFragmentChild, AccountManagementListener {

	/**
	 * The radius choices are both the segment labels and, once parsed, the stored radius values;
	 * the segment selects an entry by its index in this array, not by the value.
	 */
	public static final String[] ARGEO_RADIUS = new String[]{"500","750","1000","2500", "5000"};

	/**
	 * Assigned in refreshContent and read by setDradalorState; the START, STOP and CREATE branches
	 * there need dradalorTextView to be set.
	 */
	View dradalorButton;
	TextView dradalorTextView;
	
	@Override
	public BaseManager onCreateManager() {
		// This fragment has no BaseManager; its state comes from the PrefManager singleton and
		// from MainActivity.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View contentView = inflater.inflate(R.layout.fragment_settings_home, container, false);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// refreshContent loads PrefManager first, so the counter read here reflects what is
		// stored.
		refreshContent();
		refreshFlexibilityCounter();
	}

	@Override
	public SettingsFragment getMainFragment() {
		// The host must be a MainActivity, or the cast throws; the result is null when no fragment
		// is registered under the tag "settings_frag".
		return (SettingsFragment)(((MainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("settings_frag"));
	}

	public void refreshContent() {
		// Reloading on each refresh picks up values saved elsewhere before the counter and radius
		// are read below.
		PrefManager.getInstance().load(getActivity());
		View view = getView();
		// There is no view before onCreateView or after the view is destroyed; in that case
		// nothing is wired.
		if (view != null) {
			View settingsButton = view.findViewById(R.id.settings_offline);
			// setOnClickListener replaces any earlier listener, so rebinding on every resume does
			// not stack handlers.
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMainFragment().loadFragment("settings_offline_contents");
				}
			});

			View creditsButton = view.findViewById(R.id.settings_credits);
			creditsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent credintsintent = new Intent(getActivity(), CreditsActivity.class);
					getActivity().startActivity(credintsintent);
				}
			});

			View officesButton = view.findViewById(R.id.settings_tourist_offices);
			officesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent credintsintent = new Intent(getActivity(), TouristOfficesActivity.class);
					getActivity().startActivity(credintsintent);
				}
			});

			View tutorialButton = view.findViewById(R.id.settings_tutorial);
			tutorialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMainFragment().loadFragment("settings_tutorial");
				}
			});

			// A return value of 0 means the engine initialised. dradalorTextView is assigned only
			// in this branch; otherwise the entry is hidden.
			if (ABEngine.getInstance(getContext().getApplicationContext()).init() == 0) {
				Log.d("MainApplication", "MainActivity ABEgine init successfully!");
				dradalorButton = view.findViewById(R.id.settings_dradalor);
				dradalorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						getMainFragment().loadFragment("dradalor_contents");
					}
				});
				dradalorTextView = (TextView)view.findViewById(R.id.settings_dradalor_textview);
			} else {
				dradalorButton = view.findViewById(R.id.settings_dradalor);
				// When init fails, the entry is hidden and dradalorTextView keeps its previous
				// value, which is null on a first run.
				dradalorButton.setVisibility(View.GONE);
			}

			View addFlexibilityButton = view.findViewById(R.id.settings_flexibility_add_button);
			addFlexibilityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The counter has no upper bound. It is saved right away, so the label refresh
					// and the accessibility announcement both show the new value.
					PrefManager.getInstance().setFlexibilityCounter(PrefManager.getInstance().getFlexibilityCounter() + 1);
					PrefManager.getInstance().save(getActivity());
					refreshFlexibilityCounter();
					DeviceManager.announceForAccessibility(v, String.valueOf(PrefManager.getInstance().getFlexibilityCounter()));
				}
			});
			View removeFlexibilityButton = view.findViewById(R.id.settings_flexibility_remove_button);
			removeFlexibilityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keeps the counter at zero or above; at 0 the click does nothing: no save, no
					// label update, no announcement.
					if (PrefManager.getInstance().getFlexibilityCounter() > 0) {
						PrefManager.getInstance().setFlexibilityCounter(PrefManager.getInstance().getFlexibilityCounter() - 1);
						PrefManager.getInstance().save(getActivity());
						refreshFlexibilityCounter();
						DeviceManager.announceForAccessibility(v, String.valueOf(PrefManager.getInstance().getFlexibilityCounter()));
					}
				}
			});

			View zoomInButton = view.findViewById(R.id.common_facebook_login);
			View zoomOutButton = view.findViewById(R.id.common_twitter_login);
			View logoutButton = view.findViewById(R.id.common_logout);
			// All three buttons are enabled again on every refresh, whatever state they were left
			// in.
			zoomInButton.setEnabled(true);
			zoomOutButton.setEnabled(true);
			logoutButton.setEnabled(true);

			zoomInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).performFacebookLogin(R.id.common_facebook_progress);

					// A failure in analytics tracking is caught and printed, so it does not escape
					// the click handler after the login has started.
					try {
						AnayticsManager.trackPageView(getContext().getApplicationContext(),
								"loginSocial");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			zoomOutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).performTwitterLogin(R.id.common_twitter_progress);

					try {
						AnayticsManager.trackPageView(getContext().getApplicationContext(),
								"loginSocial");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			logoutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).performLogout(R.id.common_logout_progress);

					try {
						AnayticsManager.trackPageView(getContext().getApplicationContext(),
								"logoutSocial");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Called inside the non-null view branch because refreshSocialProfileView uses
			// getView() without checking it.
			refreshSocialProfileView();

			ViewGroup containerARSetting = (ViewGroup)view.findViewById(R.id.settings_ar_radius_container);
			// Clearing the container first stops repeated resumes from adding a second segment
			// widget.
			containerARSetting.removeAllViews();
			Subelement elem = new Subelement();
			elem.setLabel(ARGEO_RADIUS);
			int value = PrefManager.getInstance().getArgeoRadius();
			// Example: a stored radius of 1000 matches index 2, so the selected value becomes
			// {"2"}. A stored 600 matches nothing and falls through to the default below.
			for (int i = 0; i < ARGEO_RADIUS.length; i++) {
				if (Integer.valueOf(ARGEO_RADIUS[i]) == value) {
					elem.setSettedValue(new String[]{String.valueOf(i)});
					break;
				}
			}
			// With no match, index 0 is selected, which shows "500".
			if( elem.getSettedValue() == null || elem.getSettedValue().length == 0) {
				elem.setSettedValue(new String[]{String.valueOf(0)});
			}

			elem.setRenderingcode("segment_setting");
			SDWidgetFactoryFVG widgetFact = new SDWidgetFactoryFVG();
			// The factory builds the segment widget into the cleared container, using the
			// rendering code set above.
			widgetFact.createView(getActivity(), containerARSetting, elem);
		}
	}

	/**
	 * Shows either the login buttons or the profile with the logout button, depending on
	 * MainActivity.isSocialAuthenticated. The view must exist.
	 */
	public void refreshSocialProfileView() {
		View loginContainer = getView().findViewById(R.id.settings_profile_login_button_container);
		View profileContainer = getView().findViewById(R.id.settings_profile);
		View logoutContainer = getView().findViewById(R.id.settings_profile_logout_button_container);

		if (((MainActivity) getActivity()).isSocialAuthenticated() == false){
			loginContainer.setVisibility(View.VISIBLE);
			profileContainer.setVisibility(View.GONE);
			logoutContainer.setVisibility(View.GONE);
		}else{

			loginContainer.setVisibility(View.GONE);
			profileContainer.setVisibility(View.VISIBLE);
			logoutContainer.setVisibility(View.VISIBLE);

			SocialProfile profile = ((MainActivity)getActivity()).getLastSocialProfile();
			// When authenticated with no stored profile, the containers still switch, but the name
			// and image keep what they showed before.
			if (profile != null) {
				TextView profileName = (TextView) profileContainer.findViewById(R.id.settings_profile_name);

				profileName.setText(profile.getName());
				AQuery aQuery = new AQuery(getActivity());
				// AQuery loads the profile picture into the image view with both memory and file
				// caching turned on.
				aQuery.id(R.id.settings_profile_image).image(profile.getImageUrl(), true, true, 0, -1);
			}

		}
	}

	public void refreshFlexibilityCounter () {
		TextView flexibilityCounterLabel = (TextView) getView().findViewById(R.id.settings_flexibility_counter_label);
		// The label update is skipped when the layout has no counter label.
		if (flexibilityCounterLabel != null) {
			flexibilityCounterLabel.setText(String.valueOf(PrefManager.getInstance().getFlexibilityCounter()));
		}
	}

	/**
	 * START, STOP and CREATE each set the entry's label and click action; GONE only hides the
	 * entry.
	 */
	enum DradalorState {
		START, STOP, CREATE, GONE
	}

	/**
	 * Without the telephony feature, any state hides the entry. With it, STOP, START and CREATE
	 * rebind the button, and GONE reaches the error log before being hidden by the final check.
	 */
	private void setDradalorState(DradalorState state){
		android.util.Log.d("","setDradalorState="+state.name());
		if (ABEngine.getInstance(getContext() ).isTelephonyFeatureAvailable(getContext())) {
			// The account and subscriber id are read when the state is set and captured by the
			// listeners, so a later click uses these values, not fresh ones.
			final UserAccount userAccount = ABEngine.getInstance(getActivity()).retrieveSavedUserCredential();
			final String uniqueCode = ABEngine.getInstance(getActivity()).getSimSubscriberId(getActivity());
			if (state == DradalorState.STOP) {
				dradalorTextView.setText("STOP SERVICE");
				dradalorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ABEngine.getInstance(getActivity()).stopABConnectivityService();

					}
				});
			} else if (state == DradalorState.START) {
				dradalorTextView.setText("START SERVICE");
				dradalorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ABEngine.getInstance(getActivity()).startABWiFiService(userAccount,
								new NotificationDescriptor(new Intent(getActivity(), DradalorProxyActivity.class),
										"Dradalor service", "Running", R.drawable.ic_notification_icon));
					}
				});
			} else if (state == DradalorState.CREATE) {
				// The listener keeps a reference to this fragment; its callbacks return early once
				// the fragment is detached from its activity.
				final AccountManagementListener listener = new MyAccountManagementListener(SettingsHomeFragment.this);
				dradalorTextView.setText("DISABLED ACCOUNT");
				dradalorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ABEngine.getInstance(getActivity()).createNewUserAccount(uniqueCode, null, listener);
					}
				});
			} else
				android.util.Log.e("", "setDradalorState: caso non possibile");
		}else{
			if(dradalorButton!=null)
					dradalorButton.setVisibility(View.GONE);
			else
				android.util.Log.w("Settings","dradalorButton = null");
		}
		// Runs after the branch above, so GONE hides the entry even when telephony is available.
		if(state==DradalorState.GONE){
			if(dradalorButton!=null)
				dradalorButton.setVisibility(View.GONE);
			else
				android.util.Log.w("Settings","dradalorButton = null");
		}
	}

	@Override
	public void onAccountCreated(UserAccount userAccount) {
		// Returns early when detached, because ABEngine and Toast both need an Activity context
		// here.
		if(getActivity()==null)return;
		boolean saved;
		if (userAccount != null) {
			// Credentials are saved even without a view, but the state switch and the failure
			// toast only happen while the view exists.
			saved = ABEngine.getInstance(getActivity()).saveUserCredential(userAccount.getUsername(), userAccount.getPassword(), userAccount.getUnique_code());
			if(getView()!=null){
				if(saved){
					setDradalorState(DradalorState.START);
				}
				else{
					Toast toast = Toast.makeText(getActivity(), "Account retrieved successfully but there was an error during saving it ! ", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
		else {
			// A null account means creation failed; the button is not rebound, so it keeps its
			// previous action.
			Toast toast = Toast.makeText(getActivity(), "Error during create account ! ", Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	public void onAccountUpdated(UserAccount userAccount) {

	}

	/**
	 * Static, so it reaches the fragment only through the settings field; its callbacks repeat the
	 * fragment's own handling of created and retrieved accounts.
	 */
	static class MyAccountManagementListener implements AccountManagementListener {

		SettingsHomeFragment settings;

		public MyAccountManagementListener(SettingsHomeFragment settings) {
			this.settings = settings;
		}

		@Override
		public void onAccountCreated(UserAccount userAccount) {
			if(settings==null || settings.getActivity()==null)return;
			boolean saved;
			if (userAccount != null) {
				saved = ABEngine.getInstance(settings.getActivity()).saveUserCredential(userAccount.getUsername(), userAccount.getPassword(), userAccount.getUnique_code());
				if (settings.getView() != null) {
					if(saved){
						settings.setDradalorState(DradalorState.START);
					}
					else{
						Toast toast = Toast.makeText(settings.getActivity(), "Account retrieved successfully but there was an error during saving it ! ", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else {
				Toast toast = Toast.makeText(settings.getActivity(), "Error during create account ! ", Toast.LENGTH_LONG);
				toast.show();
			}
		}

		@Override
		public void onAccountRetrieved(UserAccount userAccount) {
			android.util.Log.d("","onAccountRetrieved");
			if(settings==null || settings.getActivity()==null)return;

			boolean saved;
			if (userAccount != null) {
				android.util.Log.d("","onAccountRetrieved: Account retrieved successfully");
				saved = ABEngine.getInstance(settings.getActivity()).saveUserCredential(userAccount.getUsername(), userAccount.getPassword(), userAccount.getUnique_code());
				if (settings.getView() != null) {
					if(saved){
						settings.setDradalorState(DradalorState.START);
					}
					else{
						Toast toast = Toast.makeText(settings.getActivity(), "Account retrieved successfully but there was an error during saving it ! ", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else {
				android.util.Log.d("","onAccountRetrieved: account = null");
				// With no saved account, the entry switches to CREATE so the next click asks
				// ABEngine to create one for the SIM subscriber id.
				settings.setDradalorState(DradalorState.CREATE);
			}
		}

		@Override
		public void onAccountUpdated(UserAccount userAccount) {
		}

	}
	/**
	 * Same handling as MyAccountManagementListener.onAccountRetrieved, but run on this fragment
	 * directly.
	 */
	@Override
	public void onAccountRetrieved(UserAccount userAccount) {
		android.util.Log.d("","onAccountRetrieved");
		if(getActivity()==null)return;
		boolean saved;
		if (userAccount != null) {
			android.util.Log.d("","onAccountRetrieved: Account retrieved successfully");
			saved = ABEngine.getInstance(getActivity()).saveUserCredential(userAccount.getUsername(), userAccount.getPassword(), userAccount.getUnique_code());
			// This if has no braces and covers the whole if/else below it: without a view, nothing
			// is shown, not even the failure toast.
			if(getView()!=null)
				if(saved){
					setDradalorState(DradalorState.START);
				}
				else{
					Toast toast = Toast.makeText(getActivity(), "Account retrieved successfully but there was an error during saving it ! ", Toast.LENGTH_LONG);
					toast.show();
				}
		}
		else {
			android.util.Log.d("","onAccountRetrieved: account = null");
			setDradalorState(DradalorState.CREATE);
		}
	}
}
