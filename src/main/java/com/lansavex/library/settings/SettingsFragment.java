/*
 * Hosts the settings pages as child fragments in one container and keeps the header title and back
 * icon matched to the page shown. loadFragment(String) maps a tag to a new page and header, and
 * loadFragment(BaseFragment, ...) then replaces the container and records the page in
 * activeChildFragment. onBackPressed, refreshContent and removeFragment read activeChildFragment.
 * On first resume the page is chosen from the EXTRA_OPEN_DRADALOR argument, and later resumes look
 * the active page up again by its tag. Activity results are forwarded to the Dradalor page so scan
 * results reach it.
 */
package com.lansavex.library.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.lansavex.library.navigation.MainActivity;

import it.fvg.turismo.fvglive.R;

public class SettingsFragment extends BaseFragment{
	
	/**
	 * Boolean argument. When true, the first resume opens the Dradalor page instead of home.
	 */
	public static final String EXTRA_OPEN_DRADALOR = "ex_ogf";
	
	/**
	 * These tags both select the page in loadFragment(String) and name it in the child fragment
	 * manager; TAG_FRAGMENT_DRADALOR is also how other code finds the Dradalor page.
	 */
	public interface SettingsFragmentChild {
		public static final String TAG_FRAGMENT_SETTINGS_HOME = "settings_home";
		public static final String TAG_FRAGMENT_TUTORIAL= "settings_tutorial";
		public static final String TAG_FRAGMENT_SETTINGS_OFFLINE= "settings_offline_contents";
		public static final String TAG_FRAGMENT_DRADALOR = "dradalor_contents";
		
		public SettingsFragment getMainFragment();
	}
	
	private static final int CONTENT_FRAGMENT_ID = R.id.settings_main_content;
	private static final int ANIMATION_ENTER_FRAGMENT = android.R.anim.fade_in;
	/**
	 * Zero means the replaced page leaves with no animation.
	 */
	private static final int ANIMATION_EXIT_FRAGMENT = 0;
	
	/**
	 * The page last put in the container, or null before the first load and after removeFragment;
	 * back navigation and refreshing depend on it.
	 */
	Fragment activeChildFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_settings, container, false);
		
		View iconClose = layout.findViewById(R.id.ifh_close_icon);
		iconClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity)getActivity()).closeFragmentPanelOrMain();
			}
		});
		
		View iconBack = layout.findViewById(R.id.ifh_back_icon);
		// Hidden at first; showBackButton shows it for every page except home.
		iconBack.setVisibility(View.GONE);
		iconBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Null only on first resume or after removeFragment, so the initial page is loaded once
		// instead of on every resume.
		if(activeChildFragment == null)
		{
			if(getArguments()!=null && getArguments().getBoolean(EXTRA_OPEN_DRADALOR))
			{
				loadFragment(SettingsFragmentChild.TAG_FRAGMENT_DRADALOR);
			}
			else
			{
				loadFragment(SettingsFragmentChild.TAG_FRAGMENT_SETTINGS_HOME);
			}
			
		}
		else
		{
			// Re-fetched by tag so the field points to the instance the fragment manager holds
			// now, for example after the child was recreated. It becomes null if no child has that
			// tag.
			activeChildFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(activeChildFragment.getTag());
		}
	}
	
	/**
	 * Offline and Dradalor go back to home, home closes the panel, and with no page nothing
	 * happens.
	 */
	public void onBackPressed() {
		if(activeChildFragment!=null)
		{
			if(activeChildFragment instanceof SettingsOfflineFragment )
			{
				loadFragment(SettingsFragmentChild.TAG_FRAGMENT_SETTINGS_HOME);
			}
			else if(activeChildFragment instanceof DradalorFragment )
			{
				loadFragment(SettingsFragmentChild.TAG_FRAGMENT_SETTINGS_HOME);
			}
			else if(activeChildFragment instanceof SettingsHomeFragment)
			{
				((MainActivity)getActivity()).closeFragmentPanelOrMain();
			}
		}
	}
	
	/**
	 * Cambia il testo dell'header
	 * */
	public void changeHeaderTitle(String title) {
		// Needs getView() to be non-null, so this works only after onCreateView; calls made from
		// onResume meet that.
		TextView headerDescription = (TextView)getView().findViewById(R.id.ifh_title);
		if(headerDescription!=null){
			headerDescription.setText(title);
		}
	}
	
	/** 
	 * Carica un fragment figlio nel contenitore delle impostazioni
	 * */
	public void loadFragment(BaseFragment fragmentTo, String fragTag, Bundle argsBundle) {
		if(argsBundle != null)
		{
			fragmentTo.setArguments(argsBundle);
		}
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations( ANIMATION_ENTER_FRAGMENT, ANIMATION_EXIT_FRAGMENT);
		fragmentTransaction.replace(CONTENT_FRAGMENT_ID, fragmentTo, fragTag);
		// commit() is asynchronous, so the new page is not attached yet when the field below is
		// set, and a lookup by tag right after may not find it.
		fragmentTransaction.commit();
		
		activeChildFragment = fragmentTo;
		
	}
	
	/**
	 * Carica una diversa opzione
	 * */
	public void loadFragment(String fragTag) {
		
		BaseFragment fragmentTo = null;
		Bundle param = new Bundle();
		///// SETTINGS HOME
		if(fragTag.equals(SettingsFragmentChild.TAG_FRAGMENT_SETTINGS_HOME)) {
			fragmentTo = new SettingsHomeFragment();
			// Home gets no arguments; the other pages get an empty bundle.
			param = null;
			
			showBackButton(false);
			
			changeHeaderTitle(getString(R.string.settings_title));
		}
		///// OFFLINE
		else if(fragTag.equals(SettingsFragmentChild.TAG_FRAGMENT_SETTINGS_OFFLINE)){
			fragmentTo = new SettingsOfflineFragment();
			
			showBackButton(true);
			
			changeHeaderTitle(getString(R.string.settings_offline));
		} 
		///// TUTORIAL
		else if(fragTag.equals(SettingsFragmentChild.TAG_FRAGMENT_TUTORIAL)){
			((MainActivity)getActivity()).showTutorial(true);
			((MainActivity)getActivity()).closeFragmentPanelOrMain();
			// The tutorial opens no page: returning here skips the replacement and leaves
			// activeChildFragment unchanged.
			return;
		}
		///// DRADALOR CONTENTS
		else if(fragTag.equals(SettingsFragmentChild.TAG_FRAGMENT_DRADALOR)){
			fragmentTo = DradalorFragment.newInstance();
			
			showBackButton(true);
			
			changeHeaderTitle(getString(R.string.settings_dradalor_title));
		} 
		
		loadFragment(fragmentTo, fragTag, param);
		
	}

	
	/**
	 * Aggiorna il fragment laterale
	 * */
	public void refreshContent() {
		// The Dradalor page is not refreshed here; it refreshes through its own receiver.
		if(activeChildFragment instanceof SettingsHomeFragment){
			((SettingsHomeFragment)activeChildFragment).refreshContent();
		} 
		else if(activeChildFragment instanceof SettingsOfflineFragment){
			((SettingsOfflineFragment)activeChildFragment).refreshOfflineContentPanel();
		}
	}
	
	/**
	 * Per chiudere il fragment nel panellino laterale
	 * */
	public void removeFragment(String tag) {
		if(activeChildFragment != null)
		{
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations( ANIMATION_ENTER_FRAGMENT, ANIMATION_EXIT_FRAGMENT);
			fragmentTransaction.remove(activeChildFragment).commit();
			
			// Clearing the field makes the next onResume load the initial page again.
			activeChildFragment = null;
		}
	}
	
	private void showBackButton(boolean show) {
		// Like changeHeaderTitle, this needs the fragment's view to exist.
		View iconBack = getView().findViewById(R.id.ifh_back_icon);
		if(iconBack != null)
		{
            if(show)
            {
                iconBack.setVisibility(View.VISIBLE);
            }
            else
            {
                iconBack.setVisibility(View.GONE);
            }
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Dradalor page gets results, found by tag. It ignores request codes other than
		// the scan one.
		Fragment fragGugl = getChildFragmentManager().findFragmentByTag(SettingsFragmentChild.TAG_FRAGMENT_DRADALOR);
		// Null when another page is showing, in which case the result is not passed on.
		if(fragGugl != null)
			fragGugl.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public BaseManager onCreateManager() {
		return null;
	}

}
