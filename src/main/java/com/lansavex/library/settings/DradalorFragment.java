/*
 * Drives the Dradalor settings page: refreshContent picks a DradalorState, setDradalorState wires
 * the service button and then applies a default QR state through setQrCodeState, and
 * refreshContent may override that default afterwards, so the order of these calls matters.
 * Account data arrives later through the AccountManagementListener callbacks, from a lookup, a
 * confirmed terms dialog or a scanned code passed in through onActivityResult. Each success saves
 * the credentials and calls refreshContent again. A receiver registered in onCreateView and
 * unregistered in onDestroy rebuilds the page when the engine broadcasts a stop or a new state.
 */
package com.lansavex.library.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.ui.SDDialogConfirmFragment;
import com.lansavex.library.dradalor.DradalorProxyActivity;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.PrefManager;
import com.dradalor.airbi.ABConnectivityService;
import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.AccountManagementListener;
import com.dradalor.airbi.NotificationDescriptor;
import com.dradalor.airbi.descriptors.UserAccount;

import it.fvg.turismo.fvglive.R;

import java.util.HashMap;

/**
 * Settings page for the Dradalor service. It chooses the service button state (create, start,
 * stop) and the QR button state (scan, generate, disabled) from three inputs: telephony
 * availability, whether an account is saved, and whether the engine is running.
 */
public class DradalorFragment extends BaseFragment implements AccountManagementListener {
	
    /**
     * Registered at most once per instance; the null check in onCreateView keeps a recreated view
     * from registering a second receiver.
     */
    private GeneralReceiver bcrec=null;
	/**
	 * Built in onViewCreated; every state setter writes to its views, so they must not run before
	 * the view exists.
	 */
	ViewHolder holder;
	/**
	 * Set in onAttach from the host activity; the SCAN button's click forwards to it.
	 */
	ScanBarcodeInterfaceListener myActivityListener;

	public static DradalorFragment newInstance(){
		return new DradalorFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ABConnectivityService.SERVICE_STOPPED);
        filter.addAction("com.dradalor.airbi.NEW_STATE");
        // The receiver is registered on the activity, so it keeps listening for as long as the
        // fragment exists, not just while the view is shown, and must be unregistered in
        // onDestroy.
        if (bcrec == null) getActivity().registerReceiver(bcrec=new GeneralReceiver(), filter);

		
		return inflater.inflate(R.layout.fragment_dradalor, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The holder must exist before refreshContent, because every state it applies writes
		// through the holder.
		holder = new ViewHolder(view);
        refreshContent();
    }
	
	
	
	/**
	 * Recomputes both button groups. With telephony and no saved account the page shows CREATE and
	 * starts a lookup. With telephony and an account it shows STOP if the engine runs, else START.
	 * Without telephony and no account it shows START with SCAN and a disabled start button.
	 * Without telephony but with an account it shows START or STOP, with the QR buttons disabled.
	 */
	public void refreshContent() 
	{
		if(ABEngine.getInstance(getContext()).isTelephonyFeatureAvailable(getContext()))
		{
        	//Se esiste il numero, controllo se esiste account PREFS
			UserAccount userAccount = ABEngine.getInstance(getActivity()).retrieveSavedUserCredential();
			if(userAccount == null)
			{
	            //Devo esser guidato nella creazione di un account
	            setDradalorState(DradalorState.CREATE);
	            
				//recupera l'account associato al numero
	            String uniqueCode = ABEngine.getInstance(getActivity()).getSimSubscriberId(getActivity());
	            // This fragment is the listener. If the lookup finds an account,
	            // onAccountRetrieved saves it and calls refreshContent again, which then takes the
	            // saved-account branch.
	            ABEngine.getInstance(getActivity()).retrieveUserAccountWithAdditionalInfo(uniqueCode, this);
			}
			else
			{
				//se esiste account il servizio ? in RUNNING OPPURE STOPPED?
				if(ABEngine.getInstance(getActivity()).isEngineRunning())
				{
					//servizio in running
					setDradalorState(DradalorState.STOP);
				}
				else
				{
					//servizio in stopped
					setDradalorState(DradalorState.START);
				}
			}
		}
		else
		{
			holder.stopService.setVisibility(View.GONE);
			holder.startService.setVisibility(View.VISIBLE);
			
			//Se non esiste il numero , guida alla scansione del qr associato all'account
			UserAccount userAccount = ABEngine.getInstance(getActivity()).retrieveSavedUserCredential();
			if( userAccount == null)
			{
				//Devo scansionare per salvare un account
				setDradalorState(DradalorState.START);
				// These lines must come after setDradalorState. START sets QR to GENERATOR and
				// enables the start button, and both are overridden here. Without a saved account
				// the start listener would get a null account.
				setQrCodeState(QrState.SCAN);
				holder.startService.setEnabled(false);
			}
			else
			{
				if(ABEngine.getInstance(getActivity()).isEngineRunning())
				{
					//servizio in running
					setDradalorState(DradalorState.STOP);
				}
				else
				{
					//servizio in stopped
					setDradalorState(DradalorState.START);
				}
				// Overrides the GENERATOR state that setDradalorState just applied.
				setQrCodeState(QrState.DISABLED);
			}
		}
		
	}

	/**
	 * Throws ClassCastException if the host does not implement ScanBarcodeInterfaceListener, so
	 * the SCAN click handler always has a target once attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
        	myActivityListener = (ScanBarcodeInterfaceListener) activity;
        	Log.d("", "AccountFragment onAttach() success!");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MainActivityInterfaceListener");
        }
	}
	
	@Override
	public BaseManager onCreateManager() {
		return null;
	}
	
	/**
	 * Each state leaves exactly one of the two QR buttons visible and sets the description text.
	 * The hidden button's listener is cleared so a stale handler cannot fire.
	 */
	private void setQrCodeState(QrState qrState) 
	{
		if(qrState == QrState.GENERATOR)
		{
			holder.scanQrCode.setVisibility(View.GONE);
			holder.scanQrCode.setOnClickListener(null);
			
			holder.generateQrCode.setVisibility(View.VISIBLE);
			holder.generateQrCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// A new dialog is created on each tap; it reads the saved account itself when
					// its view is built.
					DradalorAdditionalDeviceFragment qrcodeFrag = new DradalorAdditionalDeviceFragment();
					qrcodeFrag.show(getFragmentManager(), "qrcode_dialog");
				}
			});
			// Re-enabled here because DISABLED leaves this button disabled, and it would otherwise
			// stay so after a later switch to GENERATOR.
			holder.generateQrCode.setEnabled(true);
			holder.qrCodeDesc.setText(R.string.settings_dradalor_generate_qrcode_message);
		}
		else if(qrState == QrState.SCAN)
		{
			holder.generateQrCode.setVisibility(View.GONE);
			holder.generateQrCode.setOnClickListener(null);
			
			holder.scanQrCode.setVisibility(View.VISIBLE);
			holder.scanQrCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myActivityListener.onScanButtonTapped();
				}
			});
			// Re-enabled for the same reason: the no-telephony DISABLED case disables the scan
			// button.
			holder.scanQrCode.setEnabled(true);
			holder.qrCodeDesc.setText(R.string.settings_dradalor_scan_qrcode_message);
		}
		else if(qrState == QrState.DISABLED)
		{
			// DISABLED shows the button that matches the device: with telephony the generate
			// button, otherwise the scan button, greyed out and with no listener. The telephony
			// check is repeated here rather than passed in.
			if(ABEngine.getInstance(getContext()).isTelephonyFeatureAvailable(getContext()))
			{
				holder.scanQrCode.setVisibility(View.GONE);
				holder.scanQrCode.setOnClickListener(null);
				
				holder.generateQrCode.setVisibility(View.VISIBLE);
				holder.generateQrCode.setOnClickListener(null);
				holder.generateQrCode.setEnabled(false);
				holder.qrCodeDesc.setText(R.string.settings_dradalor_generate_qrcode_message);
			}
			else
			{
				holder.scanQrCode.setVisibility(View.VISIBLE);
				holder.scanQrCode.setOnClickListener(null);
				
				holder.generateQrCode.setVisibility(View.GONE);
				holder.generateQrCode.setOnClickListener(null);
				holder.scanQrCode.setEnabled(false);
				holder.qrCodeDesc.setText(R.string.settings_dradalor_scan_qrcode_message);
			}
		}
		else
		{
			Log.e("", "setQrCodeState: caso non possibile");
		}
		
	}
	
	/**
	 * After setting the service button, this applies a default QR state: GENERATOR for START and
	 * STOP, DISABLED for CREATE. A caller that wants a different QR state must call setQrCodeState
	 * after this method.
	 */
	private void setDradalorState(DradalorState dradalorState) 
	{
		Log.d("", "setDradalorState="+dradalorState.name());
        // Captured for the CREATE branch, where the terms dialog's OK listener uses it as the code
        // for the new account.
        final String uniqueCode = ABEngine.getInstance(getActivity()).getSimSubscriberId(getActivity());
		if(dradalorState == DradalorState.STOP)
		{
			holder.startService.setVisibility(View.GONE);
			holder.startService.setOnClickListener(null);
			
			holder.stopService.setVisibility(View.VISIBLE);
			holder.stopService.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The click does not change the page itself; the page updates when the
					// receiver gets SERVICE_STOPPED and calls refreshContent.
					ABEngine.getInstance(getActivity()).stopABConnectivityService();
				}
			});
			
			holder.stopService.setText(R.string.dradalor_stop_service);
			holder.serviceDescription.setText(R.string.dradalor_stop_service_description);
			
			setQrCodeState(QrState.GENERATOR);
		}
		else if(dradalorState == DradalorState.START)
		{
			// Read once when the state is applied, so a click starts the service with the account
			// saved at that moment. When this is null, refreshContent disables the button
			// afterwards.
			final UserAccount userAccount = ABEngine.getInstance(getActivity()).retrieveSavedUserCredential();
			
			holder.stopService.setVisibility(View.GONE);
			holder.stopService.setOnClickListener(null);
			
			holder.startService.setVisibility(View.VISIBLE);
			holder.startService.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The page switches to STOP only after the receiver gets the NEW_STATE
					// broadcast and calls refreshContent.
					ABEngine.getInstance(getActivity()).startABWiFiService(userAccount, 
							new NotificationDescriptor(new Intent(getActivity(), DradalorProxyActivity.class), "Dradalor service", "Running", R.drawable.ic_notification_icon));
				}
			});
			// Needed because the no-telephony, no-account path disables this button after this
			// method returns, and a later START must undo that.
			holder.startService.setEnabled(true);
			
			holder.startService.setText(R.string.dradalor_start_service);
			holder.serviceDescription.setText(R.string.dradalor_start_service_description);
			
			setQrCodeState(QrState.GENERATOR);
		}
		else if(dradalorState == DradalorState.CREATE)
		{
			holder.stopService.setVisibility(View.GONE);
			holder.stopService.setOnClickListener(null);
			
			holder.startService.setVisibility(View.VISIBLE);
			
			String disclaimer = null;
			// The disclaimer comes from the config file's Dradalor disclaimer value when both the
			// file and the value exist. Otherwise it falls back to a fixed prompt, which becomes
			// the dialog's message.
			if (PrefManager.getInstance().getConfigFile() != null)
			{
				disclaimer = PrefManager.getInstance().getConfigFile().getDradalorDisclaimerUrl();
			}
			if (disclaimer == null)
			{
				disclaimer = "Create account?";
			}
			
			// Copied to a final local so the anonymous click listener can capture it.
			final String disclaimerFinal = disclaimer;
			holder.startService.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SDDialogConfirmFragment dialogFrag =new SDDialogConfirmFragment(null,
							getString(R.string.settings_dradalor_terms_and_conditions_title), 
							disclaimerFinal,
							getString(R.string.settings_dradalor_register_error_accept_terms), 
							getString(com.telterel.app.ui.R.string.confirm_dialog_button_cancel));
					// OK creates the account from uniqueCode. Cancel only shows a toast and leaves
					// the page in CREATE, so the button can be tapped again.
					dialogFrag.setOnConfirmDialogOkListener(new MyOkListener(uniqueCode));
					dialogFrag.setOnConfirmDialogCancelListener(new MyCancellistener());
					dialogFrag.show(getFragmentManager(), "dialog_dradalor_disclaimer");
				}
			});
			holder.startService.setText(R.string.settings_dradalor_register_button);
			
			holder.serviceDescription.setText(R.string.dradalor_create_description);
			
			// With no account yet, no QR action is offered, so DISABLED replaces the usual
			// GENERATOR.
			setQrCodeState(QrState.DISABLED);
		}
		else
		{
			Log.e("", "setDradalorState: caso non possibile");
		}
	}

	/* AccountManagementListener interface */
	@Override
	public void onAccountCreated(UserAccount userAccount) {
        // Called after createNewUserAccount, from either the terms dialog or a scan. A null
        // activity means the fragment is detached, so only a toast is tried. On success the
        // credentials are saved, and the page refreshes only while its view exists. A failed save
        // shows a validation error.
        if(getActivity() != null)
        {
            if(userAccount != null)
            {
                boolean saveUserCredentialBool = ABEngine.getInstance(getActivity()).saveUserCredential(userAccount.getUsername(), userAccount.getPassword(), userAccount.getUnique_code());
                if(getView()!=null)
                {
                    if(saveUserCredentialBool)
                    {
                        refreshContent();
                        Toast.makeText(getActivity(), R.string.settings_dradalor_registration_success_message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.settings_dradalor_validation_error_message, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                Toast.makeText(getActivity(), R.string.settings_dradalor_registration_qrcode_error_message, Toast.LENGTH_LONG).show();
                Log.d("", "onAccountRetrieved: account = null");
                // Going back to CREATE lets the user try registering again.
                setDradalorState(DradalorState.CREATE);
            }
        }
        else
        {
            if (getContext() != null) Toast.makeText(getContext(), "Error: close and try again.", Toast.LENGTH_LONG).show();
        }
	}
	
	
	@Override
	public void onAccountRetrieved(UserAccount userAccount) {
		Log.d("", "onAccountRetrieved");
        // Result of the lookup started in refreshContent. It follows the same save-and-refresh
        // flow as onAccountCreated, but shows no success toast. A null account means none was
        // found, so the page stays in CREATE.
        if(getActivity() != null)
        {
            if(userAccount != null)
            {
                Log.d("", "onAccountRetrieved: Account retrieved successfully");
                boolean saveUserCredentialBool = ABEngine.getInstance(getActivity()).saveUserCredential(userAccount.getUsername(), userAccount.getPassword(), userAccount.getUnique_code());
                if(getView()!=null)
                {
                    if(saveUserCredentialBool)
                    {
                        refreshContent();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.settings_dradalor_validation_error_message, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                Log.d("", "onAccountRetrieved: account = null");
                setDradalorState(DradalorState.CREATE);
            }
        }
	}

	@Override
	public void onAccountUpdated(UserAccount userAccount) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the scan request code with a result intent is handled. The text under SCAN_RESULT
		// becomes the code for a new account, and the answer arrives in onAccountCreated. With no
		// data or no such extra, nothing happens.
		if(requestCode == MainActivity.SCAN_ACTIVITY_REQUEST_CODE && data != null)
		{
			String authenticationCode = data.getStringExtra("SCAN_RESULT");
			if(authenticationCode != null)
			{
				ABEngine.getInstance(getActivity()).createNewUserAccount(authenticationCode, new HashMap<String, String>(), this);
			}
		}
	}
	
	/**
	 * Handles the two actions registered in onCreateView and rebuilds the page for each.
	 */
	private class GeneralReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
            com.telterel.app.utils.Log.d("", "MainActivity ABConnectivityService General Receiver Received: "+intent.getAction());
            if(intent != null)
            {
                if(intent.getAction().equals(ABConnectivityService.SERVICE_STOPPED))
                {
                    com.telterel.app.utils.Log.i("", "MainActivity ABConnectivityService General Receiver ---> SERVICE_STOPPED");
                    // The engine is released only for the stop broadcast; NEW_STATE just
                    // refreshes.
                    ABEngine.getInstance(context).release();
                    refreshContent();
                }
                else if(intent.getAction().equals("com.dradalor.airbi.NEW_STATE"))
                {
                    com.telterel.app.utils.Log.i("", "MainActivity ABConnectivityService General Receiver ---> SERVICE STARTED");
                    refreshContent();
                }
            }
			
		}
		
	}
	
	@Override
	public void onDestroy() {
		// Paired with the once-per-instance registration in onCreateView, so it is undone in
		// onDestroy rather than when the view goes away.
		if (bcrec!=null)
		{
			getActivity().unregisterReceiver(bcrec);
		}
		super.onDestroy();
	}
	
	static class MyCancellistener implements SDDialogConfirmFragment.ConfirmDialogCancelListener{

		@Override
		public void onDialogFragmentDismiss(Activity activity) {
			Toast.makeText(activity, R.string.settings_dradalor_register_error_accept_terms_message, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	/**
	 * Static, so it holds no reference to the fragment. When OK is pressed, it finds the live
	 * DradalorFragment through the fragment managers instead.
	 */
	static class MyOkListener implements SDDialogConfirmFragment.ConfirmDialogOkListener
	{
		/**
		 * The value from getSimSubscriberId, captured when CREATE was applied.
		 */
		private final String uniqueCode;

		public MyOkListener(String uniqueCode) {
			this.uniqueCode = uniqueCode;
		}

		@Override
		public void onDialogFragmentDismiss(Activity activity) {
			try {
				// Lookup path: the activity's fragment tagged "settings_frag", then its child
				// tagged TAG_FRAGMENT_DRADALOR. If either is missing, fragGugl stays null and is
				// passed as the listener.
				Fragment settingsFragment = ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("settings_frag");

				DradalorFragment fragGugl = null;
				if (settingsFragment!=null)
					fragGugl = (DradalorFragment)settingsFragment.getChildFragmentManager().findFragmentByTag(SettingsFragment.SettingsFragmentChild.TAG_FRAGMENT_DRADALOR);


                // The result reaches onAccountCreated on the fragment found above. Any exception
                // in this block is caught and dropped, so the user sees no message.
                ABEngine.getInstance(activity).createNewUserAccount(uniqueCode, null, fragGugl);

			}catch(Exception e){}
			
		}
		
	}
	
	/**
	 * Service button modes applied by setDradalorState.
	 */
	enum DradalorState {
		START, STOP, CREATE;
	}
	
	/**
	 * QR button modes applied by setQrCodeState.
	 */
	enum QrState {
		SCAN, GENERATOR, DISABLED;
	}
	
	/**
	 * Finds the views once for each created view; a new holder is built in every onViewCreated.
	 */
	static class ViewHolder {
		public final Button generateQrCode;
		public final Button scanQrCode;
		public final TextView qrCodeDesc;
		public final View qrCodeDivider;
		public final Button startService;
		public final Button stopService;
		public final TextView serviceDescription;
		
		public ViewHolder(View view) {
			this.generateQrCode = (Button)view.findViewById(R.id.fg_button_generateqrcode);
			this.scanQrCode = (Button)view.findViewById(R.id.fg_button_scanqrcode);
			
			this.startService = (Button)view.findViewById(R.id.fg_button_startservice);
			this.stopService = (Button)view.findViewById(R.id.fg_button_stopservice);
			
			this.qrCodeDesc = (TextView)view.findViewById(R.id.fg_textview_qrcodedesc);
			this.qrCodeDivider = view.findViewById(R.id.fg_view_qrcodedivider);
			
			this.serviceDescription = (TextView) view.findViewById(R.id.fg_textview_service_description);
		}
	}
	
	/** 
	 * Delegate interface used to notify the activity that the scan button was tapped
	 */
	public interface ScanBarcodeInterfaceListener
	{
		public void onScanButtonTapped();
	}

	
	
}
