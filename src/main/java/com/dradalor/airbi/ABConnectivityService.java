/*
 * Runs as a foreground Android service that follows WiFi and mobile connectivity broadcasts, scans
 * for WiFi networks that ABDBManager recognises, and starts a background login on the strongest
 * one it finds. While it works, it disables the device's saved WiFi networks and re-enables them
 * when no such network is found or a logout ends. The broadcast receivers and the login and logout
 * listener callbacks update the shared fields wifiState, mobileState, internalStatus and the
 * cached scan results, then call the synchronized processState. processState dispatches on those
 * fields and ends each running pass by broadcasting NEW_STATE. onCreate must register the
 * receivers before the first scan so its results are caught, and onDestroy logs out first when
 * authenticated.
 */
package com.dradalor.airbi;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dradalor.airbi.descriptors.CandidateNetworkDescriptor;
import com.dradalor.airbi.descriptors.SSIDDescriptor;
import com.dradalor.airbi.login.DradalorLoginRunnable;
import com.dradalor.airbi.login.DradalorLogoutRunnable;
import com.dradalor.airbi.login.LoginListener;
import com.dradalor.airbi.login.LogoutListener;
import com.dradalor.airbi.storage.ABDBManager;
import com.dradalor.airbi.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ABConnectivityService extends Service {

	/**
	 * Action for the command receiver; an extra named "command" equal to UPDATE_STATUS_EXTRA makes
	 * the service rebroadcast its current state without re-evaluating it.
	 */
	public static String CONN_SERVICE_COMMAND_ACTION = "main_service_command_action";
	public static String UPDATE_STATUS_EXTRA = "update_status";
	public static final String NEW_STATE = "com.dradalor.airbi.NEW_STATE";
	/**
	 * Sent by onDestroy when not authenticated, and by any processState call made after isRunning
	 * has gone false.
	 */
	public static String SERVICE_STOPPED = "main_service_stopped_action";

	/**
	 * Status Strings
	 */

	public static String CONNECTIVITY_STATUS_INIT = "conn_status_init";
	/**
	 * Values of internalStatus; they drive processState but are never placed in the broadcast.
	 */
	public static String CONNECTIVITY_NO_WIFI = "conn_status_nowifi";
	public static String CONNECTIVITY_STATUS_NETWORK_SELECTION = "conn_status_net_selection";
	public static String CONNECTIVITY_STATUS_WIFI_LOGIN = "conn_status_wifi_login";
	public static String CONNECTIVITY_STATUS_WIFI_LOGOUT = "conn_status_wifi_logout";
	public static String CONNECTIVITY_STATUS_WIFI = "conn_status_wifi";

	/**
	 * Values of wifiState, sent to listeners in CURRENT_WIFI_STATUS_EXTRA.
	 */
	public final static String WIFI_DISABLED = "wifi_disabled";
	public final static String WIFI_ENABLED_CONNECTED = "wifi_enabled_connected";
	public final static String WIFI_ENABLED_DISCONNECTED = "wifi_enabled_disconnected";
	public final static String WIFI_ENABLED_AUTHENTICATING = "wifi_enabled_authenticating";
	public final static String WIFI_ENABLED_AUTHENTICATED = "wifi_enabled_authenticated";
	public final static String WIFI_UNKNOWN = "wifi_unknown";

	public final static String MOBILE_CONNECTED = "mobile_enabled_connected";
	public final static String MOBILE_DISCONNECTED = "mobile_enabled_disconnected";
	public final static String MOBILE_UNKNOWN = "mobile_unknown";

	/**
	 * Broadcasted Data Extras
	 */
	public static String CURRENT_SSID_EXTRA = "ssid";
	public static String CURRENT_WIFI_STATUS_EXTRA = "wifi_status";
	public static String CURRENT_MOBILE_PROVIDER_EXTRA = "mobile_provider";
	public static String CURRENT_MOBILE_STATUS_EXTRA = "mobile_status";
	/**
	 * Boolean extra, added to the broadcast only while wifiState is WIFI_ENABLED_CONNECTED.
	 */
	public static String PRIVATE_NETWORK = "private_network";

	private static final long WIFI_SCAN_THRESHOLD = 60 * 1000;

	private String internalStatus = CONNECTIVITY_STATUS_INIT;
	private ConnectivityManager cm = null;
	private WifiManager wm = null;
	/**
	 * Latest scan results; null until the first SCAN_RESULTS_AVAILABLE_ACTION and again after a
	 * login error, and while null processNoWiFiConnectivityStatus does nothing.
	 */
	private List<ScanResult> availableWifiNetworkList = null;
	private WiFiNetworkChangesReceiver wifiNetworkEventsReceiver = null;
	private MainServiceCommandBroadcastReceiver commandReceiver = new MainServiceCommandBroadcastReceiver();
	private Context mContext = null;

	public String wifiState = WIFI_UNKNOWN;
	public String mobileState = MOBILE_UNKNOWN;
	/**
	 * Set only by a successful login and read by startWiFiLogout and the SSID extra; a logout
	 * cannot start while it is null.
	 */
	private CandidateNetworkDescriptor connectedNetwork = null;

	private int AB_SERVICE_ONGOING_NOTIFICATION = 1111;

	/**
	 * Cleared first in onDestroy, so a processState reached from logout callbacks afterwards only
	 * broadcasts SERVICE_STOPPED.
	 */
	private boolean isRunning = false;
	private long lastWifiScanTimestamp = 0;
	private Timer timer = new Timer();
	private TimerTask mTimerTaskWiFiNetworkScan;
	/**
	 * True only while the last evaluated scan held a candidate network; it gates the connected and
	 * disconnected branches of processState and the CONNECTED handling in the WiFi receiver.
	 */
	private boolean isDradalorWiFiPresent = false;
	/**
	 * Guards disableConfiguredNetworks and reEnableConfiguredNetworks so each acts once per
	 * toggle.
	 */
	private boolean isNetworkDisabled = false;
	private boolean isPrivateNetworkConnected = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("ab-engine",
				"ABConnectivityService onCreate()",
				Logger.GENERAL_LOG);

		mContext = this;
		isRunning = true;

		// Get Connectivity Manager reference
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Register for any connectivity event
		registerConnectivityReceivers();
		registerWiFiEventsFilter();
		registerReceiver(commandReceiver, new IntentFilter(CONN_SERVICE_COMMAND_ACTION));

		// Notification content comes from ABEngine; without a descriptor the service is not made
		// foreground and only logs an error.
		NotificationDescriptor nDescr = ABEngine.getInstance(mContext)
				.getNotificationDescriptor();
		if(nDescr != null){
			setServiceAsForeground(nDescr.getTitle(), nDescr.getText(), nDescr.getIntent(),
				nDescr.getImageResourceId());
		}
		else
		{
			Logger.e("ab-engine",
					"ABConnectivityService NotificationDescriptor = null !",
					Logger.GENERAL_LOG);			
		}
		
		// lastWifiScanTimestamp is still 0 here, so this first call always requests a scan.
		startWiFiNetworkScan();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keeps the platform's default restart behaviour; no intent extras are read here.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Logger.d("ab-engine", "ABConnectivityService onDestroy()",
				Logger.GENERAL_LOG);
		Logger.d("ab-engine", "ABConnectivityService wifiState: " + wifiState,
				Logger.GENERAL_LOG);
		isRunning = false;

		// Check if we need to Logout from the Current Network
		if (wifiState.equals(WIFI_ENABLED_AUTHENTICATED))
			startWiFiLogout();
		else {
			reEnableConfiguredNetworks();
			// Send Service Killed Intent
			sendBroadcast(new Intent().setAction(SERVICE_STOPPED));
		}

		// Receivers go away right after the logout thread starts; its callbacks call methods
		// directly and do not need them.
		unRegisterConnectivityReceiver();
		unRegisterWiFiEventsReceiver();
		unregisterReceiver(commandReceiver);
		// No more periodic scans once the service is gone.
		timer.cancel();

		// true also removes the ongoing notification.
		stopForeground(true);

		super.onDestroy();
	}

	/**
	 * Builds an ongoing notification whose tap opens targetIntent as an activity, then promotes
	 * the service. Any exception is printed and swallowed, which leaves the service in the
	 * background. internalStatus is reset to INIT only when startForeground succeeds.
	 */
	private void setServiceAsForeground(String notificationTitle,
			String notificationText, Intent targetIntent, int notificationIcon) {

		try {
			Logger.d("ab-engine", "ABConnectivityService showStatusBarNotification()",
					Logger.GENERAL_LOG);
	
			PendingIntent pIntent = PendingIntent.getActivity(this, 0,
					targetIntent, 0);
	
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this).setContentTitle(notificationTitle)
					.setContentText(notificationText)
					.setSmallIcon(notificationIcon)
					.setContentIntent(pIntent).setOngoing(true)
					.setAutoCancel(true);
	
			Notification n = builder.build();
	
			startForeground(AB_SERVICE_ONGOING_NOTIFICATION, n);
	
			internalStatus = CONNECTIVITY_STATUS_INIT;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only requests a scan; results arrive later as SCAN_RESULTS_AVAILABLE_ACTION in
	 * WiFiNetworkChangesReceiver, which caches them and runs processState.
	 */
	private void startWiFiNetworkScan() {
		try {
			if (wm != null) {
				// Scans run at most once per 60 s, except from the periodic task, which clears
				// lastWifiScanTimestamp first. It starts at 0, so the first call always scans.
				// The test is strict: a call exactly 60000 ms after the last scan is skipped.
				if (System.currentTimeMillis() - lastWifiScanTimestamp > WIFI_SCAN_THRESHOLD) { // 1
																								// min
					Logger.d("ab-engine",
							"ABConnectivityService startWiFiNetworkScan()",
							Logger.GENERAL_LOG);
					// The timestamp is taken before the request, so a scan that fails inside the
					// platform still counts against the 60 s limit.
					lastWifiScanTimestamp = System.currentTimeMillis();

					wm.pingSupplicant();
					wm.startScan();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Started by processState when WiFi is enabled but disconnected while a candidate is known,
	 * and stopped once authenticated.
	 */
	private void startPeriodicWiFiNetworkScan() {
		try{
			if (mTimerTaskWiFiNetworkScan == null) {
				Logger.d("ab-engine", "startPeriodicWiFiNetworkScan()",
						Logger.DEBUG_LOG);
				// The task runs on the Timer's own thread, so the timestamp and scan request are
				// touched off the main thread.
				mTimerTaskWiFiNetworkScan = new TimerTask() {
					public void run() {
						lastWifiScanTimestamp = 0;
						startWiFiNetworkScan();
					}
				};
				// The first run comes after 30 s and then every 60 s. Each run clears the throttle
				// timestamp so it always scans. The task is created only once until stopped.
				timer.schedule(mTimerTaskWiFiNetworkScan, 30000, 60000);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPeriodicWiFiNetworkScan() {
		try {
			Logger.d("ab-engine", "stopPeriodicWiFiNetworkScan()",
					Logger.DEBUG_LOG);
			if (mTimerTaskWiFiNetworkScan != null) {
				// Only the task is cancelled; the Timer stays usable, and nulling the field lets
				// startPeriodicWiFiNetworkScan schedule a new task, since a cancelled TimerTask
				// cannot be rescheduled.
				mTimerTaskWiFiNetworkScan.cancel();
				mTimerTaskWiFiNetworkScan = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isPeriodicWiFiNetworkScanActive() {
		return mTimerTaskWiFiNetworkScan != null;
	}

	/**
	 * Called from every receiver and listener callback, and again from inside processInitStatus;
	 * the lock is reentrant, so that nested call proceeds. The checks are separate ifs in
	 * sequence, so one pass can run several branches. Example: INIT with WiFi disabled leads
	 * processInitStatus to set NO_WIFI and recurse; the inner pass runs the NO_WIFI branch and
	 * broadcasts, and the outer pass then sees NO_WIFI as well, runs it again and broadcasts a
	 * second time.
	 */
	private synchronized void processState() {

		// Evaluate state
		Logger.i("ab-engine",
				"ABConnectivityService processState()", Logger.DEBUG_LOG);
		Logger.i("ab-engine",
				"ABConnectivityService isRunning: " + isRunning,
				Logger.DEBUG_LOG);
		Logger.i("ab-engine",
				"ABConnectivityService Internal Status: " + internalStatus,
				Logger.DEBUG_LOG);
		Logger.i("ab-engine",
				"ABConnectivityService WiFi State: " + wifiState,
				Logger.DEBUG_LOG);
		Logger.i("ab-engine",
				"ABConnectivityService Mobile State: " + mobileState,
				Logger.DEBUG_LOG);

		// Check if the Service is in stopping process
		if (!isRunning) {
			sendBroadcast(new Intent().setAction(SERVICE_STOPPED));
		}

		else {
			if (internalStatus.equals(CONNECTIVITY_STATUS_INIT))
				processInitStatus();

			if (internalStatus.equals(CONNECTIVITY_NO_WIFI))
				processNoWiFiConnectivityStatus();

			// A connection to a network that is not a candidate re-evaluates the cached scan
			// whatever internalStatus is.
			if (wifiState.equals(WIFI_ENABLED_CONNECTED) && !isDradalorWiFiPresent)
				processNoWiFiConnectivityStatus();

			// Example: a candidate was seen and the link then drops. Status returns to INIT, saved
			// networks are disabled, the link is dropped and periodic scans begin, so a fresh scan
			// can restart selection.
			if (wifiState != null
					&& wifiState.equals(WIFI_ENABLED_DISCONNECTED) && isDradalorWiFiPresent) {
				// Set Internal Status to init
				internalStatus = CONNECTIVITY_STATUS_INIT;
				disableConfiguredNetworks();
				wm.disconnect();
				startPeriodicWiFiNetworkScan();
			}

			// Once a login has succeeded, periodic scanning is no longer needed.
			if (wifiState != null
					&& wifiState.equals(WIFI_ENABLED_AUTHENTICATED)
					&& isPeriodicWiFiNetworkScanActive())
				stopPeriodicWiFiNetworkScan();

			// Broadcast new intent to the interested app
			broadcastConnectivityStateIntent();
		}
	}

	/**
	 * Does nothing without scan results or with WiFi disabled. isDradalorWiFiPresent is reset
	 * first, so it stays true only when this scan holds a candidate. With a candidate, a login
	 * starts. Without one, the status becomes NO_WIFI and saved networks are restored.
	 */
	private void processNoWiFiConnectivityStatus() {

		// Process WiFi
		if (availableWifiNetworkList != null
				&& (!wifiState.equals(WIFI_DISABLED))) {

			isDradalorWiFiPresent = false;

			// Sorts the cached list in place, strongest first: a level of -40 sorts before -70.
			Collections.sort(availableWifiNetworkList, new Comparator<ScanResult>() {

				@Override
				public int compare(ScanResult lhs, ScanResult rhs) {
					return (lhs.level > rhs.level ? -1
							: (lhs.level < rhs.level ? 1 : 0));
				}
			});

			for (ScanResult result : availableWifiNetworkList)
				Logger.d("ab-engine", "processMobileStatus() ---> Available WiFi Network: "
						+ result.SSID + " (" + result.level + ")",
						Logger.DEBUG_LOG);

			// Check for provider networks (by SSID)
			ArrayList<CandidateNetworkDescriptor> candidateNetworkList = evaluateCandidateNetworkList(availableWifiNetworkList);

			// evaluateCandidateNetworkList never returns null, so the size test is what decides.
			if (candidateNetworkList != null && candidateNetworkList.size() > 0) {

				internalStatus = CONNECTIVITY_STATUS_NETWORK_SELECTION;
				isDradalorWiFiPresent = true;

				// Candidate Network Local Selection
				CandidateNetworkDescriptor candidateNetwork = localNetworkSelection(candidateNetworkList);				

				// Start login process
				startWiFiLogin(candidateNetwork);
			}

			// No provider WiFi network
			else {
				Logger.d("ab-engine", "no Acme WiFi Present!",
						Logger.DEBUG_LOG);
				// reEnableConfiguredNetworks acts only if networks were disabled earlier.
				internalStatus = CONNECTIVITY_NO_WIFI;
				reEnableConfiguredNetworks();
			}
		}
	}

	/**
	 * With WiFi off or idle, it moves straight to NO_WIFI and re-runs processState. Otherwise it
	 * disables saved networks and drops the link while status stays INIT, so later events come
	 * back through the disconnected path. The disable is guarded by isNetworkDisabled; the
	 * disconnect runs on every such pass.
	 */
	private void processInitStatus() {
		if (wifiState.equals(WIFI_DISABLED)
				|| wifiState.equals(WIFI_ENABLED_DISCONNECTED)) {
			internalStatus = CONNECTIVITY_NO_WIFI;
			processState();
		} else {
			disableConfiguredNetworks();
			if(wm != null){
				wm.disconnect();
			}
		}
	}

	private void registerConnectivityReceivers() {
		Logger.d("ab-engine",
				"Registering Connectivity BroadcastReceiver ...",
				Logger.DEBUG_LOG);
		// Plain action string for connectivity changes, handled by mConnReceiver.
		registerReceiver(mConnReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
	}

	private void unRegisterConnectivityReceiver() {

		if (mConnReceiver != null) {
			Logger.d("ab-engine",
					"UnRegistering Connectivity BroadcastReceiver ...",
					Logger.DEBUG_LOG);
			unregisterReceiver(mConnReceiver);
		}
	}

	private void unRegisterWiFiEventsReceiver() {
		if (wifiNetworkEventsReceiver != null) {
			Logger.d("ab-engine",
					"UnRegistering WiFi Events BroadcastReceiver ...",
					Logger.DEBUG_LOG);
			unregisterReceiver(wifiNetworkEventsReceiver);
		}
	}

	/**
	 * Starts a login only when the candidate's type passes the ABDBManager check;
	 * evaluateCandidateNetworkList sets the type to the SSID, so this repeats the SSID check. The
	 * runnable runs on a new thread each call, with the value 3 passed as given. Its callbacks
	 * change the shared fields and call processState.
	 */
	private void startWiFiLogin(final CandidateNetworkDescriptor candidateNetwork) {

		Logger.d("ab-engine", "ABConnectivityService startWiFiLogin --> candidateNetwork: "
				+ candidateNetwork.getType(), Logger.DEBUG_LOG);

		if (ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(
				candidateNetwork.getType())) {

			Thread loginThread = new Thread(new DradalorLoginRunnable(candidateNetwork.getSsid(),
					mContext, 3, new LoginListener() {

						@Override
						public void onProcedureStarted() {
							// Start Login Procedure
							Logger.d("ab-engine", "ABConnectivityService ---> LoginListener:onProcedureStarted()",
									Logger.GENERAL_LOG);
							// LOGIN status keeps mConnReceiver and
							// checkAssociatingAssociatedNetwork from overriding internalStatus
							// while the login runs.
							internalStatus = CONNECTIVITY_STATUS_WIFI_LOGIN;
							wifiState = WIFI_ENABLED_AUTHENTICATING;
							connectedNetwork = null;
							processState();
						}

						@Override
						public void onLoginSuccess(short reason, int id) {
							//Broadcast user authenticated
							Logger.d("ab-engine", "ABConnectivityService ---> LoginListener:onLoginSuccess()",
									Logger.GENERAL_LOG);

							// AUTHENTICATED makes the next processState stop periodic scans and
							// include the SSID in the broadcast.
							internalStatus = CONNECTIVITY_STATUS_WIFI;
							wifiState = WIFI_ENABLED_AUTHENTICATED;

							connectedNetwork = candidateNetwork;
							processState();
						}

						@Override
						public void onLoginError(int code, String msg) {

							Logger.d("ab-engine", "ABConnectivityService ---> LoginListener:onLoginError()",
									Logger.GENERAL_LOG);
							// wifiState is left as it was. The cached scan results are dropped, so
							// another login waits for the next scan instead of starting at once.
							internalStatus = CONNECTIVITY_NO_WIFI;
							connectedNetwork = null;
							availableWifiNetworkList = null;
							processState();
						}
					}));

			loginThread.start();
		}
	}

	/**
	 * Acts only when a network is held from a successful login and its type is still recognised.
	 * Both outcomes clear connectedNetwork, mark WiFi disconnected, re-enable saved networks and
	 * run processState; during onDestroy that last call broadcasts SERVICE_STOPPED.
	 */
	private void startWiFiLogout() {
		Logger.d("ab-engine", "ABConnectivityService ---> startWiFiLogout()",
				Logger.GENERAL_LOG);

		if (connectedNetwork != null) {

			if (ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(
					connectedNetwork.getType())) {

				Thread logoutThread = new Thread(new DradalorLogoutRunnable(
						connectedNetwork,
						mContext,
						3,
						new LogoutListener() {

							@Override
							public void onProcedureStarted() {
								// Only logs; state changes wait for the outcome.
								Logger.d("ab-engine", "ABConnectivityService ---> LogoutListener:onProcedureStarted()",
												Logger.GENERAL_LOG);
							}

							@Override
							public void onLogoutSuccess() {

								Logger.d("ab-engine", "ABConnectivityService ---> LogoutListener:onLogoutSuccess()",
												Logger.GENERAL_LOG);
								connectedNetwork = null;
								wifiState = WIFI_ENABLED_DISCONNECTED;
								reEnableConfiguredNetworks();
								processState();

							}

							@Override
							public void onLogoutError() {

								Logger.d("ab-engine", "ABConnectivityService ---> LogoutListener:onLogoutError()",
												Logger.GENERAL_LOG);
								connectedNetwork = null;
								wifiState = WIFI_ENABLED_DISCONNECTED;
								reEnableConfiguredNetworks();
								processState();
							}
						}));

				logoutThread.start();
			}
		}
	}

	/**
	 * Registered in onCreate for CONN_SERVICE_COMMAND_ACTION; any command other than update_status
	 * is ignored.
	 */
	public class MainServiceCommandBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {

			Logger.d("ab-engine",
					"MainServiceCommandBroadcastReceiver ---> Received Intent Action: "
							+ intent.getAction(), Logger.DEBUG_LOG);

			if (intent.getAction().equals(CONN_SERVICE_COMMAND_ACTION)) {

				String command = intent.getExtras().getString("command");

				if (command != null && command.equals(UPDATE_STATUS_EXTRA))
					broadcastConnectivityStateIntent();
			}

		}
	}

	// Listener to monitor Mobile Networks Events
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Logger.i("ab-engine",
					"BroadcastReceiver ---> Received Intent Action: "
							+ intent.getAction(), Logger.DEBUG_LOG);

			// Mobile info is read on every connectivity change, whichever network changed. A
			// connected mobile network forces NO_WIFI, so the pass below re-evaluates the WiFi
			// scan, unless a login is running or has succeeded. States other than connected or
			// disconnected keep the previous mobileState.
			NetworkInfo i = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// A null NetworkInfo, as on a device without mobile data, yields MOBILE_UNKNOWN.
			if (i != null) {

				if (i.getType() == ConnectivityManager.TYPE_MOBILE
						&& i.getState().equals(NetworkInfo.State.CONNECTED)) {
					if (!internalStatus.equals(CONNECTIVITY_STATUS_WIFI_LOGIN)
							&& !internalStatus.equals(CONNECTIVITY_STATUS_WIFI))
						internalStatus = CONNECTIVITY_NO_WIFI;
					mobileState = MOBILE_CONNECTED;
				}

				if (i.getType() == ConnectivityManager.TYPE_MOBILE
						&& i.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					mobileState = MOBILE_DISCONNECTED;
				}
			} else
				mobileState = MOBILE_UNKNOWN;

			// Runs on every connectivity change, even when no field changed.
			processState();

		}
	};

	/**
	 * Builds a new list in scan order, skipping null or empty SSIDs and keeping those ABDBManager
	 * accepts. Each keeps its BSSID, its scan level as rssi, and its SSID as type. The result may
	 * be empty but is never null.
	 */
	private ArrayList<CandidateNetworkDescriptor> evaluateCandidateNetworkList(
			List<ScanResult> availableWifiNetworkList) {

		ArrayList<CandidateNetworkDescriptor> candidateNetworkList = new ArrayList<CandidateNetworkDescriptor>();

		for (ScanResult sr : availableWifiNetworkList) {

			SSIDDescriptor scanResultSSIDDescr = new SSIDDescriptor(sr.SSID);
			scanResultSSIDDescr.setBssid(sr.BSSID);

			if (scanResultSSIDDescr.getSsid() != null
					&& scanResultSSIDDescr.getSsid().length() > 0) {

				// Look for ssid

				if (ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(
						scanResultSSIDDescr.getSsid())) {

					scanResultSSIDDescr.setType(scanResultSSIDDescr.getSsid());

					candidateNetworkList.add(new CandidateNetworkDescriptor(
							scanResultSSIDDescr, sr.level));
				}

			}
		}		

		return candidateNetworkList;
	}

	/**
	 * Returns the highest-rssi candidate, or null for a null or empty list or on any exception.
	 * Collections.sort is stable, so equal rssi values keep scan order. Example: -62 and -55 give
	 * -55.
	 */
	private CandidateNetworkDescriptor localNetworkSelection(
			ArrayList<CandidateNetworkDescriptor> candidateNetworkList) {
		CandidateNetworkDescriptor candidateNetwork;
		try {
			Logger.d("ab-engine",
					"ABConnectivityService ---> Local Network Selection",
					Logger.DEBUG_LOG);

			// Select the Network with higher rssi

			candidateNetwork = null;

			if (candidateNetworkList != null && candidateNetworkList.size() > 0) {

				// Order By Rssi
				Collections
						.sort(candidateNetworkList,
								new Comparator<CandidateNetworkDescriptor>() {

									@Override
									public int compare(
											CandidateNetworkDescriptor lhs,
											CandidateNetworkDescriptor rhs) {
										return (lhs.getRssi() > rhs.getRssi() ? -1
												: (lhs.getRssi() < rhs
														.getRssi() ? 1 : 0));
									}
								});

				candidateNetwork = candidateNetworkList.get(0);

				Logger.d("ab-engine",
						"ABConnectivityService ---> Candidate Network: "
								+ candidateNetwork.getSsid() + "("
								+ candidateNetwork.getRssi() + ")",
						Logger.DEBUG_LOG);
			}
		} catch (Exception e) {
			Logger.e("ab-engine",
					"ABConnectivityService ---> Error Detecting Candidate Network Locally: "
							+ e.getLocalizedMessage(), Logger.GENERAL_LOG);
			candidateNetwork = null;
		}

		return candidateNetwork;
	}

	/**
	 * The action checks are separate ifs; each handled event updates the fields, then runs
	 * processState.
	 */
	public class WiFiNetworkChangesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {

			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);

				// ENABLING and DISABLING fall to the default branch and are reported as
				// WIFI_UNKNOWN; ENABLED counts as disconnected until a connection follows.
				switch (state) {
				case WifiManager.WIFI_STATE_UNKNOWN:
					Logger.d("ab-engine",
							"WiFiNetworkChangesReceiver stat: WIFI_STATE_UNKNOWN",
							Logger.DEBUG_LOG);
					wifiState = WIFI_UNKNOWN;
					break;

				case WifiManager.WIFI_STATE_DISABLED:
					Logger.d("ab-engine",
							"WiFiNetworkChangesReceiver stat: WIFI_STATE_DISABLED",
							Logger.DEBUG_LOG);

					wifiState = WIFI_DISABLED;
					break;

				case WifiManager.WIFI_STATE_ENABLED:
					Logger.d("ab-engine",
							"WiFiNetworkChangesReceiver stat: WIFI_STATE_ENABLED",
							Logger.DEBUG_LOG);

					wifiState = WIFI_ENABLED_DISCONNECTED;
					break;

				default:
					Logger.d("ab-engine",
							"WiFiNetworkChangesReceiver stat: WIFI_STATE_UNKNOWN",
							Logger.DEBUG_LOG);
					wifiState = WIFI_UNKNOWN;
					break;
				}

				processState();

			}

			if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo ni = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				String st = ni.getDetailedState().name();
				Logger.d("ab-engine",
						"WiFiNetworkChangesReceiver (NETWORK_STATE_CHANGED_ACTION): network state: "
								+ st, Logger.DEBUG_LOG);

				if (ni.getDetailedState().equals(
						NetworkInfo.DetailedState.CONNECTED)) {

					// Example: adapter just enabled, last scan held no candidate, link comes up.
					// wifiState becomes CONNECTED, the network is marked private, and processState
					// re-checks the scan. Any other wifiState, such as AUTHENTICATING, is left
					// unchanged.
					if (wifiState == WIFI_ENABLED_DISCONNECTED && !isDradalorWiFiPresent) {
						wifiState = WIFI_ENABLED_CONNECTED;
						isPrivateNetworkConnected = true;
					}
					else if(isDradalorWiFiPresent)
						isPrivateNetworkConnected = false;

					processState();

				}

			}

			if (intent.getAction().equals(
					WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

				SupplicantState ss = (SupplicantState) intent
						.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				Logger.d("ab-engine",
						"WiFiNetworkChangesReceiver (SUPPLICANT_STATE_CHANGED_ACTION): supplicant state: "
								+ ss.name(), Logger.DEBUG_LOG);

				// Association is the earliest point to treat a foreign network as plain WiFi, or
				// to disable saved networks before a connection completes.
				if (ss.equals(SupplicantState.ASSOCIATING)
						|| ss.equals(SupplicantState.ASSOCIATED))
					checkAssociatingAssociatedNetwork();

				// These supplicant states re-run processState without changing wifiState.
				if (ss.equals(SupplicantState.DISCONNECTED)
						|| ss.equals(SupplicantState.DORMANT)
						|| ss.equals(SupplicantState.INACTIVE)) {
					processState();
				}

			}

			if (intent.getAction().equals(
					WifiManager.NETWORK_IDS_CHANGED_ACTION)) {

				Logger.d("ab-engine",
						"WiFiNetworkChangesReceiver (NETWORK_IDS_CHANGED_ACTION): action "
								+ intent.getAction(), Logger.DEBUG_LOG);

			}

			if (intent.getAction()
					.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				
    			Logger.d("ab-engine",
						"WiFiNetworkChangesReceiver (SCAN_RESULTS_AVAILABLE_ACTION): action "
								+ intent.getAction(), Logger.DEBUG_LOG);

				// Replaces the cached list; processNoWiFiConnectivityStatus will sort this list in
				// place.
				availableWifiNetworkList = wm.getScanResults();

				processState();
			}
		}
	}

	/**
	 * The null check keeps the receiver from being registered twice.
	 */
	private void registerWiFiEventsFilter() {
		if (wifiNetworkEventsReceiver == null) {
			IntentFilter intfil = new IntentFilter();
			intfil.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intfil.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			intfil.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intfil.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			intfil.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
			intfil.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

			wifiNetworkEventsReceiver = new WiFiNetworkChangesReceiver();
			registerReceiver(wifiNetworkEventsReceiver, intfil);
		}
	}

	/**
	 * Example: three saved networks are each disabled and the flag set, so a second call does
	 * nothing until reEnableConfiguredNetworks clears it. The flag is set even when the platform
	 * returns no list.
	 */
	private void disableConfiguredNetworks(){

		if(!isNetworkDisabled){
			Logger.d("ab-engine", "ABConnectivityService: Disabling already configured networks ...",
				Logger.GENERAL_LOG);
			try{
				if(wm != null){
					List<WifiConfiguration> wcl = wm.getConfiguredNetworks();
					if (wcl != null)
						for (WifiConfiguration wc : wcl){
							if (wm != null)
								wm.disableNetwork(wc.networkId);
						}
					isNetworkDisabled = true;
					wm.pingSupplicant();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * enableNetwork with false leaves the other networks enabled. Turning WiFi off and on then
	 * triggers adapter-state broadcasts that the WiFi receiver feeds back into processState.
	 */
	private void reEnableConfiguredNetworks(){
		if(isNetworkDisabled){
			Logger.d("ab-engine", "ABConnectivityService: Re-Enabling already configured networks ...",
				Logger.GENERAL_LOG);
			try{
				if(wm != null){
					List<WifiConfiguration> wcl = wm.getConfiguredNetworks();
					if (wcl != null)
						for (WifiConfiguration wc : wcl){
							if (wm != null)
								wm.enableNetwork(wc.networkId, false);
						}
					isNetworkDisabled = false;
					// Cycle the WiFi interface
					wm.setWifiEnabled(false);
					wm.setWifiEnabled(true);
					wm.pingSupplicant();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The SSID extra is an explicit null unless authenticated with a held network; PRIVATE_NETWORK
	 * appears only in the connected state.
	 */
	private void broadcastConnectivityStateIntent() {
		Intent newStateIntent = new Intent(NEW_STATE);
		Bundle bundle = new Bundle();

		bundle.putString(CURRENT_WIFI_STATUS_EXTRA, wifiState);

		// Add Information about WiFi Network if Available
		if (wifiState.equals(WIFI_ENABLED_AUTHENTICATED)
				&& connectedNetwork != null) {
			bundle.putString(CURRENT_SSID_EXTRA, connectedNetwork.getSsid());
		} else {
			bundle.putString(CURRENT_SSID_EXTRA, null);
		}

		if(wifiState.equals(WIFI_ENABLED_CONNECTED))
			bundle.putBoolean(PRIVATE_NETWORK, isPrivateNetworkConnected);

		// Add Information about Mobile Network if Available
		bundle.putString(CURRENT_MOBILE_STATUS_EXTRA, mobileState);

		// Add data to broadcasted intent
		newStateIntent.putExtras(bundle);
		sendBroadcast(newStateIntent);
	}

	/**
	 * Called on ASSOCIATING or ASSOCIATED. The emptiness test ignores quote marks, so an SSID made
	 * only of quotes, such as two quote characters, is skipped.
	 */
	public void checkAssociatingAssociatedNetwork(){
		if(wm != null){
			WifiInfo wifiInfo = wm.getConnectionInfo();
			if (wifiInfo != null) {
				if (wifiInfo.getSSID() != null
						&& wifiInfo.getSSID().length() > 0
						&& wifiInfo.getSSID().replace("\"", "").length() > 0) {
					
					Logger.d("ab-engine",
							"ABConnectivityService ---> checkAssociatingAssociatedNetwork():Associating/Associated Network: "
									+ wifiInfo.getSSID(), Logger.DEBUG_LOG);
					
					// A network that is not a provider network is treated as a regular WiFi connection
					if (!ABDBManager.getInstance(mContext).isDradalorWiFiNetwork(
							wifiInfo.getSSID())) {
						internalStatus = CONNECTIVITY_STATUS_WIFI;
					}
					
					// Disable other networks unless a login is running or WiFi is already in use
					if (!internalStatus.equals(CONNECTIVITY_STATUS_WIFI_LOGIN)
							&& !internalStatus.equals(CONNECTIVITY_STATUS_WIFI)) {
						Logger.d("ab-engine",
								"ABConnectivityService ---> checkAssociatingAssociatedNetwork():Disabling Networks ...",
								Logger.DEBUG_LOG);
						disableConfiguredNetworks();
					}

				}
			}
		}

	}
}
