package com.telterel.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.util.ArrayList;

/**
 * Gestione della navigazione tra i Fragment.
 */
public class SDNavigationManager {

	/**
	 * This is a lazily created process-wide singleton. Values from setAnimIn, setAnimOut and
	 * setContentFrameResource last until freeResources drops the instance.
	 */
	private static SDNavigationManager instance;
	
	/** Resource in cui sostituire il Fragment. */
	int contentFrameResource;
	
	/** Animazione che indica l'ingresso. */
	int animIn;
	
	/** Animazione che indica l'uscita. */
	int animOut;

	/** Lista dei Fragment caricati senza essere aggiunti al BackStack. */
	final ArrayList<Fragment> backStackFragments = new ArrayList<Fragment>();

	/**
	 * The method is synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized SDNavigationManager getInstance() {
		if (instance == null) {
			instance = new SDNavigationManager();
			
			instance.animIn  = android.R.anim.fade_in;
			instance.animOut = android.R.anim.fade_out;
		}
		return instance;
	}
	
	/**
	 * Rilascia l'istanza singleton.
	 */
	public static void freeResources() {
		// After this, getInstance builds a new instance with fade animations, an empty fragment
		// list and contentFrameResource 0.
		if (instance != null) {
			instance = null;
		}
	}
	
	private SDNavigationManager() {
	}
	
	/**
	 * Imposta la resource di sostituzione del Fragment.
	 * @param contentFrameResource Resource da usare per la sostituzione del fragment.
	 */
	public void setContentFrameResource(int contentFrameResource) {
		this.contentFrameResource = contentFrameResource;
	}
	
	/**
	 * Ritorna la Resource utilizzata per la visualizzazione del Fragment.
	 * @return Resource da usare per la visualizzazione del Fragment.
	 */
	public int getContentFrameResource() {
		return contentFrameResource;
	}
	
	/**
	 * Ritorna il totale di Fragment presenti nel BackStack
	 * @param fragmentManager Il FragmentManager delle attività.
	 * @return Totale di Fragment presenti nel BackStack.
	 */
	public int getFragmentsInBackStack(FragmentManager fragmentManager) {
		// A null manager counts as 0.
		int countFragments = 0;
		if (fragmentManager != null)
			countFragments = fragmentManager.getBackStackEntryCount();
		return countFragments;
	}
	
	/**
	 * Rimuove tutti i Fragment per tornare al Main nel Fragment Manager delle Activity.
	 * @param fragmentManager Il FragmentManager delle Activity.
	 */
	public void popFragmentToMain(FragmentManager fragmentManager) {
		// Se il count dei Fragment è > 0 può proseguire.
		if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
			// Fino ad arrivare al main, fa un pop di tutti i fragment.
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * Da utilizzare quando è presente il FragmentManager delle Activity.
	 * Rimuove il Fragment precedente se presente nella lista dei Fragment.
	 * Rimuove il Fragment dalla lista se presente nel BackStack.
	 * @param fragmentManager Il FragmentManager delle Activity.
	 * @return Numero dei Fragment presenti nel BackStack.
	 */
	public int popFragment(FragmentManager fragmentManager) {
		// This uses the animations set on the singleton.
		return popFragment(fragmentManager, animIn, animOut);
	}
	
	/**
	 * Da utilizzare quando è presente il FragmentManager delle Activity.
	 * Rimuove il Fragment precedente se presente nella lista dei Fragment.
	 * Rimuove il Fragment dalla lista se presente nel BackStack.
	 * @param fragmentManager Il FragmentManager delle Activity.
	 * @param animIn Animazione che indica l'entrata.
	 * @param animOut Animazione che indica l'uscita.
	 * @return Numero dei Fragment presenti nel BackStack.
	 */
	public int popFragment(FragmentManager fragmentManager, int animIn, int animOut) {
		// The result is the entry count read before any change, minus one if an entry is popped.
		// For example, 3 entries give 2 and 0 entries give 0. Fragments in backStackFragments are
		// not entries and do not change the count.
		int countFragments = 0;
		if (fragmentManager != null) {
			// Ottengo il totale di Fragment nell'Activity.
			countFragments = fragmentManager.getBackStackEntryCount();

			// Each tracked fragment is removed in its own transaction. The list is emptied after
			// removal. An exception is only printed, and the back stack pop below still runs.
			try {
				// Se l'ArrayList dei Fragment non è vuota.
				if (!backStackFragments.isEmpty()) {
					// Ottiene tutti i Fragments.
					for (Fragment fr : backStackFragments) {
						// Rimuove il Fragment.
						fragmentManager.beginTransaction()
								.setCustomAnimations(animIn, animOut, animIn, animOut)
								.remove(fr)
								.commit();
					}
					backStackFragments.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Se il count dei Fragment è > 0 può proseguire.
			if (fragmentManager.getBackStackEntryCount() > 0) {
				// Elimina l'ultimo backStackEntry dal BackStack.
				fragmentManager.popBackStack();
				// popBackStack is asynchronous, so the count is decremented by hand instead of
				// being read again.
				countFragments--;
			}
		}
		return countFragments;
	}
	
	/**
	 * Carico un fragment all'interno dell'Activity.
	 * @param fragmentManager Il FragmentManager dall'Activity.
	 * @param fragmentTo Il Fragment da visualizzare.
	 * @param addToBackStack Se deve essere aggiunto al back stack.
	 * @param navigationTag TAG del Fragment.
	 * @param fragmentTag TAG assegnato al Fragment da visualizzare.
	 */
	public void loadFragment(FragmentManager fragmentManager, Fragment fragmentTo, boolean addToBackStack, String navigationTag, String fragmentTag) {
		loadFragment(fragmentManager, fragmentTo, addToBackStack, navigationTag, animIn, animOut, fragmentTag);
	}

	/**
	 * Carico un fragment all'interno dell'Activity.
	 * @param fragmentManager Il FragmentManager dall'Activity.
	 * @param fragmentTo Il Fragment da visualizzare.
	 * @param addToBackStack Se deve essere aggiunto al back stack.
	 * @param navigationTag TAG del Fragment.
	 * @param fragmentTag TAG assegnato al Fragment da visualizzare.
	 */
	public void loadFragment(FragmentManager fragmentManager, Fragment fragmentTo, boolean addToBackStack, String navigationTag, int animIn, int animOut, String fragmentTag) {
		printFragmentListInBackStack(fragmentManager);

		// With the back stack, the replace is recorded under navigationTag and popping it restores
		// the previous fragment. Without it, nothing records the change, so fragmentTo is kept in
		// backStackFragments for popFragment to remove.
		if (addToBackStack)
			fragmentManager.beginTransaction()
				.setCustomAnimations(animIn, animOut, animIn, animOut)
				.replace(contentFrameResource, fragmentTo, fragmentTag)
				.addToBackStack(navigationTag)
				.commit();
		else {
			Log.w("STACK", "loadFragment");
			fragmentManager.beginTransaction()
				.setCustomAnimations(animIn, animOut, animIn, animIn)
				.replace(contentFrameResource, fragmentTo, fragmentTag)
				.commit();
			backStackFragments.add(fragmentTo);
		}
	}
	
	/**
	 * Carico un fragment all'interno dell'Activity.
	 * @param fragmentManager Il FragmentManager dall'Activity.
	 * @param fragmentTo Il Fragment da visualizzare.
	 * @param addToBackStack Se deve essere aggiunto al back stack.
	 * @param navigationTag TAG del Fragment.
	 * @param resourceToReplace Resource del Fragment da sostituire.
	 */
	public void loadFragment(FragmentManager fragmentManager, Fragment fragmentTo, boolean addToBackStack, String navigationTag, int resourceToReplace) {
		// Here resourceToReplace is used instead of contentFrameResource. No tag is given, so
		// findFragmentByTag cannot find the fragment.
		loadFragment(fragmentManager, fragmentTo, addToBackStack, navigationTag, animIn, animOut, resourceToReplace);
	}

	/**
	 * Carico un fragment all'interno dell'Activity.
	 * @param fragmentManager Il FragmentManager dall'Activity.
	 * @param fragmentTo Il Fragment da visualizzare.
	 * @param addToBackStack Se deve essere aggiunto al back stack.
	 * @param navigationTag TAG del Fragment.
	 * @param resourceToReplace Resource del Fragment da sostituire.
	 */
	public void loadFragment(FragmentManager fragmentManager, Fragment fragmentTo, boolean addToBackStack, String navigationTag, int animIn, int animOut, int resourceToReplace) {
		printFragmentListInBackStack(fragmentManager);

		if (addToBackStack)
			fragmentManager.beginTransaction()
				.setCustomAnimations(animIn, animOut, animIn, animOut)
				.replace(resourceToReplace, fragmentTo)
				.addToBackStack(navigationTag)
				.commit();
		else {
			Log.w("STACK", "loadFragment");
			fragmentManager.beginTransaction()
				.setCustomAnimations(animIn, animOut, animIn, animIn)
				.replace(resourceToReplace, fragmentTo)
				.commit();
			backStackFragments.add(fragmentTo);
		}
	}
	
	/**
	 * Carica un fragment all'interno di un altro Fragment.
	 * @param fragmentFrom Il Fragment dal quale si chiama il Fragment da visualizzare.
	 * @param fragmentTo Il Fragment da visualizzare.
	 * @param addToBackStack Se deve essere aggiunto al back stack.
	 * @param navigationTag TAG del Fragment.
	 * @param resourceToReplace Resource del Fragment da sostituire.
	 */
	public void loadChildFragment(BaseFragment fragmentFrom, BaseFragment fragmentTo, boolean addToBackStack, String navigationTag, Integer resourceToReplace) {
		loadChildFragment(fragmentFrom, fragmentTo, addToBackStack, navigationTag, null, resourceToReplace);
	}

	/**
	 * Carica un fragment all'interno di un altro Fragment.
	 * @param fragmentFrom Il Fragment dal quale si chiama il Fragment da visualizzare.
	 * @param fragmentTo Il Fragment da visualizzare.
	 * @param addToBackStack Se deve essere aggiunto al back stack.
	 * @param navigationTag TAG del Fragment.
	 * @param fragmentFromTag TAG del Fragment da sostituire.
	 * @param resourceToReplace Resource del Fragment da sostituire.
	 */
	public void loadChildFragment(BaseFragment fragmentFrom, BaseFragment fragmentTo, boolean addToBackStack, String navigationTag, String fragmentFromTag, Integer resourceToReplace) {
		loadChildFragment(fragmentFrom, fragmentTo, addToBackStack, navigationTag, fragmentFromTag, resourceToReplace, animIn, animOut);
	}

	/**
	 * Carica un fragment all'interno di un altro Fragment.
	 * @param fragmentFrom Il Fragment dal quale si chiama il Fragment da visualizzare.
	 * @param fragmentTo Il Fragment da visualizzare.
	 * @param addToBackStack Se deve essere aggiunto al back stack.
	 * @param navigationTag TAG del Fragment.
	 * @param fragmentFromTag TAG del Fragment da sostituire.
	 * @param resourceToReplace Resource del Fragment da sostituire.
	 */
	public void loadChildFragment(BaseFragment fragmentFrom, BaseFragment fragmentTo, boolean addToBackStack, String navigationTag, String fragmentFromTag, Integer resourceToReplace, int animIn, int animOut) {
		// A null container falls back to contentFrameResource. The id is looked up through
		// fragmentFrom's child manager.
		if (resourceToReplace == null) resourceToReplace = contentFrameResource;

		FragmentManager fragmentManager = fragmentFrom.getChildFragmentManager();
		printFragmentListInBackStack(fragmentManager);

		// fragmentFromTag becomes the tag of fragmentTo, but only on the back-stack path.
		if (addToBackStack)
			fragmentManager.beginTransaction()
				.setCustomAnimations(animIn, animOut, animIn, animOut)
				.replace(resourceToReplace, fragmentTo, fragmentFromTag)
				.addToBackStack(navigationTag)
				.commit();
		else {
			fragmentManager.beginTransaction()
				.setCustomAnimations(animIn, animOut, animIn, animOut)
				.replace(resourceToReplace, fragmentTo)
				.commit();
			// Child fragments go into the same shared list. popFragment later removes them through
			// whichever FragmentManager it is given.
			backStackFragments.add(fragmentTo);
		}
	}
	
	/**
	 * Carica un PendingIntent per le notifiche.
	 * @param context Il Context.
	 * @param toIntent L'Intent da raggiungere.
	 * @return Il PendingIntent.
	 */
	public PendingIntent loadPendingIntent(Context context, Intent toIntent) {
        // Generare il PendingIntent che avvierà l'Activity
		PendingIntent pendingIntent = TaskStackBuilder.create(context)
			.addNextIntentWithParentStack(toIntent)
			.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes equivalent intents share one
		// PendingIntent, whose extras are replaced by the latest toIntent.
		// addNextIntentWithParentStack places the parent activities beneath it, so Back follows
		// the declared hierarchy.
		return pendingIntent;
	}
	
	/**
	 * Mostra la lista dei Fragment presenti nel BackStack.
	 * @param fragmentManager Il FragmentManager dall'Activity.
	 */
	public void printFragmentListInBackStack(FragmentManager fragmentManager) {
		Log.i("STACK", "--- Fragment nel Back Stack ---");
		if (fragmentManager != null) {
			if (fragmentManager.getBackStackEntryCount() > 0) {
				// Entries are logged from the top of the stack (count - 1) down to 0.
				for (int index = fragmentManager.getBackStackEntryCount() - 1; index >= 0; index--) {
					Log.i("STACK", "Position n." + index + ": " + fragmentManager.getBackStackEntryAt(index).getName());
				}
			}
		}
		Log.i("STACK", "------- Fine Back Stack -------");
	}
	
	/**
	 * Ritorna il nome dell'ultimo Fragment presente nello stack.
	 * @param fragmentManager Il FragmentManager dall'Activity.
	 * @return Il nome del Fragment oppure "No fragment presents." se non ci sono Fragment presenti.
	 */
	public String getLastInFragmentName(FragmentManager fragmentManager) {
		String fragmentName = "No fragment presents.";
		if (fragmentManager != null) {
			// The top entry is at count - 1. For example, 3 entries read index 2.
			Integer nFragments = fragmentManager.getBackStackEntryCount();
			if (nFragments > 0)
				fragmentName = fragmentManager.getBackStackEntryAt(nFragments-1).getName();
		}
		return fragmentName;
	}

	/**
	 * Ritorna il Fragment cercato.
	 * @param fragmentManager Il FragmentManager dall'Activity.
	 * @param fragmentTag Il Fragment.
	 * @return Il Fragment cercato oppure null se non ci sono Fragment presenti.
	 */
	public BaseFragment findFragmentByTag(FragmentManager fragmentManager, String fragmentTag) {
		BaseFragment bf = null;
		if (fragmentManager != null) {
			Integer nFragments = fragmentManager.getBackStackEntryCount();
			// The lookup runs only when the back stack has at least one entry, so with an empty
			// stack the result is null. A tagged fragment that is not a BaseFragment makes the
			// cast throw.
			if (nFragments > 0)
				bf = (BaseFragment)fragmentManager.findFragmentByTag(fragmentTag);
		}
		return bf;
	}

	/**
	 * Rimuove il Fragment cercato.
	 * @param fragmentTo Il Fragment.
	 */
	public void removeFragment(BaseFragment fragmentTo) {
		removeFragment(fragmentTo, animIn, animOut);
	}

	/**
	 * Rimuove il Fragment cercato.
	 * @param fragmentTo Il Fragment.
	 */
	public void removeFragment(BaseFragment fragmentTo, int animIn, int animOut) {
		// The removal uses the manager that holds fragmentTo and is not recorded on the back
		// stack.
		FragmentManager fragmentManager = fragmentTo.getFragmentManager();
		printFragmentListInBackStack(fragmentManager);

		fragmentManager.beginTransaction()
			.setCustomAnimations(animIn, animOut, animIn, animOut)
			.remove(fragmentTo)
			.commit();
		
		// Dropping the fragment from the tracked list keeps popFragment from removing it again.
		if (!backStackFragments.isEmpty())
			backStackFragments.remove(fragmentTo);
	}

	/**
	 * Rimuove il Fragment cercato.
	 * @param fragmentTo Il Fragment.
	 */
	public void removeChildFragment(BaseFragment fragmentTo) {
		removeChildFragment(fragmentTo, animIn, animOut);
	}

	/**
	 * Rimuove il Fragment cercato.
	 * @param fragmentTo Il Fragment.
	 */
	public void removeChildFragment(BaseFragment fragmentTo, int animIn, int animOut) {
		FragmentManager fragmentManager = fragmentTo.getFragmentManager();
		printFragmentListInBackStack(fragmentManager);

		fragmentManager.beginTransaction()
			.setCustomAnimations(animIn, animOut, animIn, animOut)
			.remove(fragmentTo)
			.commit();
		
		// Dropping the fragment from the tracked list keeps popFragment from removing it again.
		if (!backStackFragments.isEmpty())
			backStackFragments.remove(fragmentTo);
	}
	
	/**
	 * Imposta l'animazione IN.
	 * @param animIn Animazione IN.
	 */
	public void setAnimIn(int animIn) {
		this.animIn = animIn;
	}

	/**
	 * Imposta l'animazione OUT.
	 * @param animOut Animazione OUT.
	 */
	public void setAnimOut(int animOut) {
		this.animOut = animOut;
	}
	
	/**
	 * Ritorna l'animazione IN impostata.
	 * @return Animazione IN.
	 */
	public int getAnimIn() {
		return animIn;
	}
	
	/**
	 * Ritorna l'animazione OUT impostata.
	 * @return Animazione OUT.
	 */
	public int getAnimOut() {
		return animOut;
	}
}
