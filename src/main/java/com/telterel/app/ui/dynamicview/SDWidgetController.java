package com.telterel.app.ui.dynamicview;

import android.view.View;

/**
 * Controller per gestire i widgets generati dinamicamente.
 * Si occupa della gestione dell'abilitazione, visibilità,
 * del rilascio delle risorse, ed altro.
 *
 * @see SDWidgetSubviewController
 * @see com.telterel.app.ui.dynamicview.SDWidgetViewGroup
 * @see Subelement
 *
 */
public class SDWidgetController {

	private static final String TAG = "WidgetController";
	
	/**
	 * Ritorna vero se il {@link Subelement} possiede un {@link SDWidgetViewGroup} pari a index
	 * @param subElement
	 * @param index
	 * @return
	 */
	public static boolean haveSubView(Subelement subElement, int index){
		// Only a filled slot in range counts. Any negative index, such as the -99987 returned by
		// getSingleSelectedOrDefaultIndex, gives false, and that ends the recursive walks below.
		if(subElement.getViewHolder()!=null && index>=0 && subElement.getViewHolder().length>=index+1 && subElement.getViewHolder()[index]!=null)return true;
		return false;
	}
	 
	/**
	 * Imposta l'abilitazione del widget ricorsivamente.
	 * @param enabled vero se abilitato, altrimenti falso
	 * @param subElement il {@link Subelement} con in valore
	 * @param index l'indice del valore
	 */
	public static void enabledChild(boolean enabled, Subelement subElement, int index, boolean nestedEnabled){
		// Recursion stops at the first level with no view in the chosen slot. addView sizes
		// viewHolder to the subelements array, so an index valid here also picks the matching
		// subelement.
		if(haveSubView(subElement, index)){	    
			subElement.getViewHolder()[index].setEnabled(enabled);
			// Each deeper level uses its own selected index, not the caller's index.
			if(nestedEnabled)	    
			    enabledChild(enabled, subElement.getSubelements()[index], SDWidgetControllerPrivate.getSingleSelectedOrDefaultIndex(subElement.getSubelements()[index]), nestedEnabled); // se ci sono altri subelement li setto, questo fa si che tento di settare anche quelli che in realta non sono forms
		}	    
	}

	/**
	 * Imposta la visibilità del widget ricorsivamente.
	 * @param visibility la visibilità del widget
	 * @param subElement il {@link Subelement} con in valore
	 * @param index l'indice del valore
	 */
	public static void showElement(int visibility, Subelement subElement, int index, boolean nestedVisibility){
		if(haveSubView(subElement, index)){	    
			subElement.getViewHolder()[index].setVisibility(visibility);
			if(nestedVisibility)
			    showElement(visibility, subElement.getSubelements()[index], SDWidgetControllerPrivate.getSingleSelectedOrDefaultIndex(subElement.getSubelements()[index]), nestedVisibility);
		}
	}
	
	/**
	 * Imposta la visibilità di tutti i widget (ricorsivamente).
	 * @param visibility la visibilità del widget
	 * @param subElement la radice
	 */
	public static void showAllChild(int visibility, Subelement subElement, boolean nestedVisibility){
		// Every slot is assumed to be filled, as addView leaves them. Each view gets the same
		// visibility, whatever is selected.
		if(subElement.getViewHolder() != null){
			for (SDWidgetViewGroup sdWidgetViewGroup : subElement.getViewHolder()) {
				sdWidgetViewGroup.setVisibility(visibility);
			}	    	
		} 

		// Children are visited only when nested is true. A null subelements array is treated as
		// having no children.
		if(nestedVisibility && subElement.getSubelements() != null){
			for (Subelement sub : subElement.getSubelements()) {
				showAllChild(visibility, sub, nestedVisibility);	
			}
		}
	}
	
	/**
	 * Abilita (o disabilita) tutti i widget (ricorsivamente).
	 * @param enabled se abilitati
	 * @param subElement la radice
	 */
	public static void enabledAllChild(boolean enabled, Subelement subElement, boolean nestedEnabled){
		if(subElement.getViewHolder() != null){
			for (SDWidgetViewGroup sdWidgetViewGroup : subElement.getViewHolder()) {
				sdWidgetViewGroup.setEnabled(enabled);
			}	    	
		}
		if(nestedEnabled && subElement.getSubelements() != null)
			for (Subelement sub : subElement.getSubelements()) {

				enabledAllChild(enabled, sub, nestedEnabled);
			}
	}
	
	/**
	 * Abilita (o disabilita) se stesso e tutti i widget (ricorsivamente).
	 * @param enabled se abilitati
	 * @param subElement la radice
	 */
	public static void enabledSelfAndAllChild(boolean enabled, Subelement subElement, boolean nestedEnabled){
		// selfViewHolder must be set. freeResources clears it, so this cannot run after a free.
		subElement.getSelfViewHolder().setEnabled(enabled);
		enabledAllChild(enabled, subElement, nestedEnabled);
	}

	/**
	 * Libera le risorse occupate dai widget e dai sottowidgets (ricorsivamente).
	 *
	 * @param subElement la radice
	 */
	public static void freeResources(Subelement subElement, boolean nestedFreeResources){
		if(subElement!=null){
			LogPrivate.i(TAG, "freeResources()");		
			// The parent link and own view are dropped first. Each child clears its own parent
			// link in the recursive call.
			subElement.setParentSubElement(null);
			subElement.setSelfViewHolder(null);
			if(subElement.getViewHolder()!=null){
				// Each view releases its resources before its slot is nulled. The array itself is
				// dropped afterwards, so the haveSubView checks on this element then return false.
				for (int i = 0; i < subElement.getViewHolder().length; i++) {
					subElement.getViewHolder()[i].freeResorces();
					subElement.getViewHolder()[i] = null;
				}
				subElement.setViewHolder(null);
			}
			if(nestedFreeResources && subElement.getSubelements()!=null){	
				for (Subelement sub : subElement.getSubelements()) {
					freeResources(sub, nestedFreeResources);		
				}		
			}
		} else
			LogPrivate.w(TAG, "freeResources(): Attenzione, il Subelement è null");

	}

	/**
	 * Aggiorna i valori dei widget con i valori settati precedentemente (ricorsivamente).
	 *
	 * @param subElement la radice
	 */
	public static void refreshValues(Subelement subElement, boolean nestedRefreshValues){
		if(subElement!=null){
			LogPrivate.i(TAG, "refreshValues() per "+subElement.getRenderingcode());		
			// Only the first entry is tested for null, but the whole settedValue array is passed
			// to setValue.
			if(subElement.getSettedValue()!=null)
				if(subElement.getSettedValue()[0]!=null){
					LogPrivate.d("", "getSettedValue: "+subElement.getSettedValue()[0]);
					subElement.setValue(subElement.getSettedValue());
				}else				
					LogPrivate.w(TAG, "refreshValues(): Attenzione, il valore da sostituire è null");	
			else				
				LogPrivate.w(TAG, "refreshValues(): Attenzione, l'array di settedValue è null");	

			// Children are refreshed even when this element had no value to restore.
			if(nestedRefreshValues && subElement.getSubelements()!=null){	
				for (Subelement sub : subElement.getSubelements()) {
					refreshValues(sub, nestedRefreshValues);		
				}		
			}
		} else
			LogPrivate.w(TAG, "refreshValues(): Attenzione, il Subelement è null");
	}

	/**
	 * Imposta il focus sulla prima vista disponibile nell'ordine:
	 * <ul>
	 * 	<li>sopra (a vista {@link View#FOCUS_UP})</li>
	 *  <li>sotto (a vista {@link View#FOCUS_DOWN})</li>
	 *  <li>sinistra (a vista {@link View#FOCUS_LEFT})</li>
	 *  <li>destra (a vista {@link View#FOCUS_RIGHT})</li>
	 *  </ul>
	 * @param view la vista su cui applicare i parametri
	 * @return vero se fatto focus su altra vista
	 */
	public static boolean setFocusOnAnotherview(View view){
		View focusEsternalView;
		// The directions are tried in a fixed order: up, down, left, right. True is returned once
		// any candidate is found, whatever requestFocus returns.
		focusEsternalView = view.focusSearch(View.FOCUS_UP);
		if(focusEsternalView!=null){
			focusEsternalView.requestFocus();
			return true;
		}else{
			focusEsternalView = view.focusSearch(View.FOCUS_DOWN);
			if(focusEsternalView!=null){
				focusEsternalView.requestFocus();
				return true;
			}else{
				focusEsternalView = view.focusSearch(View.FOCUS_LEFT);
				if(focusEsternalView!=null){
					focusEsternalView.requestFocus();
					return true;
				}else{
					focusEsternalView = view.focusSearch(View.FOCUS_RIGHT);
					if(focusEsternalView!=null){
						focusEsternalView.requestFocus();
						return true;
					}else{
						return false;
					}
				}
			}
		}
	}
	
	/**
	 * Ritorna l'indice del subelement in base al valore settato sul subelement.
	 * Se il subelement ha un indice valido ritorna quello, altrimenti torna 0 (primo subelement).
	 *
	 * @param subElement il {@link Subelement} con un solo subelement
	 * @return l'indice del subelement, -1 se il subelement non ha sottoelementi
	 */
	public static int getIndexFromSingleValue(Subelement subElement){
		
		int index = 0;
		// A null or empty subelements array gives -1. Every other path gives an index in range.
		if(subElement.getSubelements()==null || subElement.getSubelements().length <=0)return -1;
		try {
			index = Integer.valueOf(SDWidgetViewGroup.getSingleValue(subElement));
			// An out-of-range number falls back to the first child. With 3 children, "5" or "-1"
			// gives 0.
			if(index<0||index>=subElement.getSubelements().length)
				index = 0;
		} catch (Exception e) {	
			// A failure to read or parse the value also falls back to 0. It is logged as an error
			// only when there is more than one child.
			if(subElement.getSubelements().length !=1){
				String pezzo1 = subElement.getRenderingcode();
				if(pezzo1==null)pezzo1="";
				LogPrivate.e(TAG, "Il widget "+pezzo1+" non può gestire più di un subelement invece ce ne sono "+subElement.getSubelements().length);
			}
			index = 0;
		}
		return index;

	}
	
}
