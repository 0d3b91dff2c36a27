package com.telterel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telterel.app.utils.ThemesUtils;
import com.google.android.maps.MapActivity;

/**
 * Base per le Activity. Usare questa Classe al posto della classica Activity.
 * Fornisce un sistema automatico per il salvataggio dei dati in caso di cambio
 * di configurazione. Sarà la classe {@link BaseManager} a gestire i dati, grazie
 * all'utilizzo dei metodi {@link #onCreateManager()} e {@link #getManager()}. La
 * corrispondenza tra {@link BaseManager} e {@link BaseActivity} è assoluta (cioè,
 * un {@link BaseManager} può gestire una sola {@link BaseActivity}).
 * @see BaseManager
 */
public abstract class BaseMapActivity extends MapActivity implements BaseManagerHostInterface {
	
	/** Il Manager della BaseActivity. */
	private BaseManager baseManager;
	
	/** Indica se è in fase di finishing */
	private boolean finishing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, so it is in place before the window and its
		// views are built.
		ThemesUtils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		LogPrivate.d("BaseMapActivity: "+this.getClass().getSimpleName(), "onCreate");

		// Caso del mantenimento del Manager da una Activity.
		if (!(getLastNonConfigurationInstance() instanceof Object[])) {
			// Only a single retained object is taken as the manager. An Object[] is left alone,
			// and a value of another type throws here and is logged. Either way baseManager stays
			// null and a new manager is created below.
			try {
				baseManager = (BaseManager)getLastNonConfigurationInstance();
			} catch (Exception e) {
				LogPrivate.e("BaseActivity: not using BaseManager", e);
			}
		} else
			LogPrivate.i(this, "Probably use multiple parameter");
		
		// Generazione del Manager se non già esistente.
		if (baseManager == null) {
			// onCreateManager may return null. A plain BaseManager is the fallback, so baseManager
			// is never null once onCreate ends.
			baseManager = onCreateManager();
			if (baseManager == null)
				baseManager = new BaseManager(this);
		}
		
		// Attach del Manager per la Activity corrente.
		baseManager.onCreate(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This attaches the manager again if it reports being detached, so onResume and onPause
		// always reach an attached manager.
		if (!baseManager.isAttached()) {
			baseManager.onCreate(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogPrivate.d("BaseMapActivity: "+this.getClass().getSimpleName(), "onResume");
		baseManager.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogPrivate.d("BaseMapActivity: "+this.getClass().getSimpleName(), "onPause");
		baseManager.onPause();
	}
		
	@Override
	public Object onRetainNonConfigurationInstance() {
		LogPrivate.d("BaseMapActivity: "+this.getClass().getSimpleName(), "onRetainNonConfigurationInstance");
		// Il Manager viene staccato e passato alla nuova istanza dell'Activity.
		baseManager.onDetach();
		// The next instance receives this detached manager through getLastNonConfigurationInstance
		// in onCreate.
		return baseManager;
	}
	
	@Override
	public void finish() {
		// The flag is set before super.finish, so onDestroy can tell a real finish from a
		// configuration change. Only a real finish frees the manager.
		finishing = true;
		
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Rimozione dell'Activity dal Manager.
		baseManager.onDetach();
		// Se si è nella fase di finishing dell'Activity, libera il Manager.
		if (finishing) {
			baseManager.freeResourcesOnFinish();
			baseManager = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Ritorna il Context dichiarato per la corrente Activity.
	 * @return Il Context dell'Activity.
	 */
	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * Ritorna la View principale dell'Activity.
	 * @return La View principale dell'Activity.
	 */
	@Override
	public View getRootView() {
		return this.getWindow().getDecorView().getRootView();
	}
	
	/**
	 * Ritorna il {@link BaseManager} relativo all'Activity corrente.
	 * @return Il {@link BaseManager} associato alla classe corrente.
	 */	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends BaseManager> T getManager() {
		// This cast is unchecked. T must match the type returned by onCreateManager, or the caller
		// gets a ClassCastException.
		return (T) baseManager;
	}
}
