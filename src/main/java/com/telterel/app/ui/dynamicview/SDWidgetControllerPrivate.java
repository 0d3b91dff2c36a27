package com.telterel.app.ui.dynamicview;

import java.util.Arrays;

/**
 * Helpers that pick which child of a single-choice widget is shown and enabled. Any negative
 * result means no usable index.
 */
public class SDWidgetControllerPrivate {
	private static final String TAG = "WidgetControllerPrivate";
	/**
	 * Ritorna l'indice selezionato tra le label possibili, se valido. Se non è valida l'indice da settedValue prova a recuperarlo da value.
	 * <br/> Si tiene conto se il widget segue il principio della modality SHOW.
	 * <br/> Se ci sono subelements legati al widget e uno solo può essere visualizzato.
	 * L'indice è restituito controllando le variabili settedValue o value.
	 * In settedValue si tiene conto dell'indice di rendering se numerico (quindi i valori devono essere interi compresi nell'array delle label).
	 * In value si tiene conto sia del indice di rendering se numerico (quindi i valori devono essere interi compresi nell'array delle label)
	 * sia si ci sono subelementi perchè allora il valore sarà l'identificativo del subelements.
	 *
	 * @param subElement il {@link Subelement} con in valore numerico
	 */
	public static int getSingleSelectedOrDefaultIndex(Subelement subElement){
		int  index = 0;

		// In SHOW modality with at least one child, the value lookup is skipped and the result is
		// 0, the first child.
		boolean tenereContoDiSoloUnoDeiWidgetFigli = subElement!=null && subElement.getWidgetModality()!=null && subElement.getWidgetModality().equals(SDWidgetFactoryAbs.WidgetModality.SHOW) && subElement.getSubelements()!=null && subElement.getSubelements().length>0;
		if(!tenereContoDiSoloUnoDeiWidgetFigli){

			//Controllo se ho una costante nel settedValue utilizzabile
			if(subElement.getSettedValue()!=null && subElement.getSettedValue().length==1){
				try {
					index = Integer.valueOf(subElement.getSettedValue()[0]);
				} catch (Exception e) {	
					LogPrivate.i(TAG, "Non è un indice numerico");
					// A non-numeric settedValue becomes -999999. That fails the index>-1 test, so
					// value is tried next.
					index = -999999;
				}
				if(index>-1){		
					//Traccia di controllo
					if(subElement.getLabel()!=null && index>=subElement.getLabel().length){
						LogPrivate.e(TAG, new Exception("indice settedValue="+index+" maggiore del numero delle label="+subElement.getLabel().length+" per le label: "+Arrays.toString(subElement.getLabel())));							
					}else{
						//Se l'indice trovato è utilizzabile lo si usa
						return index;

					}
				}

			}
			//Controllo se ho una costante nel value utilizzabile
			if(subElement.getValue()!=null && subElement.getValue().length==1){
				//NB. Sotto è stato messo come default -99987 serve per capire se l'indice è rimasto valido nel controllo successivo dato che sopra l'indice viene resettato a -999999 se non utilizzabile
				index = -99987;
				// Integer.valueOf throws before assigning, so on a parse failure index still holds
				// the -99987 sentinel and that is what is returned.
				try {
					index = Integer.valueOf(subElement.getValue()[0]);

				} catch (Exception e) {	
					LogPrivate.i(TAG, "Non è un indice numerico");
					return index;
				}

				if(index!=-99987 && index>-1){		
					if(subElement.getLabel()!=null && index>=subElement.getLabel().length){
						LogPrivate.e(TAG, new Exception("indice Value="+index+" maggiore del numero delle label="+subElement.getLabel().length+" per le label: "+Arrays.toString(subElement.getLabel())));							
					}else{

						return index;
					}
				}

			}

			// When neither settedValue nor value gives a usable index, the result is -99987.
			index = -99987;
		}

		return index;	
	}

	/**
	 * Ritorna vero se l'indice trovato è compreso tra le label e maggiore o uguale a 0.
	 * Dietro la chiamata a:
	 * <br/> {@link #getSingleSelectedOrDefaultIndex(Subelement)};
	 * @param subElement il {@link Subelement} con in valore numerico
	 */
	public static boolean isValidSingleIndex(Subelement subElement){	
		// Any non-negative index is valid, including the 0 default of SHOW modality.
		int index =getSingleSelectedOrDefaultIndex(subElement);
		return (index>-1);
	}

	/**
	 * Ritorna vero se l'indice della gerarchia partendo dal primo parametro è ok.
	 * <br/> Se il parametro non ha padre il risultato è valido (true).
	 * <br/> Se un padre non ha l'indice giusto risulta non valido.
	 * @param subElement
	 * @return true se valido
	 */
	public static boolean isValidSingleParentsIndex(Subelement subElement){	
		// Only the ancestors are checked, not the element itself. A root counts as valid.
		if(subElement.getParentSubElement()==null) return true;
		if(isValidSingleIndex(subElement.getParentSubElement())){
			return isValidSingleParentsIndex(subElement.getParentSubElement()); 
		}else
			return false;
	}

	/**
	 * Mostra un widget e la sua gerarchia mettendo in show e focusable che ha l'indice attuale se esiste, altrimento setta il primo che trova.
	 *
	 * @param subElement l'estremo superiore della gerarchia
	 * @param visibility la visibilità 
	 */
	public static void showHierachy(Subelement subElement, int visibility, boolean navigaAltriRami){
		try{
			// A negative or empty selected slot sends the element down the leaf branch.
			if(SDWidgetController.haveSubView(subElement, SDWidgetControllerPrivate.getSingleSelectedOrDefaultIndex(subElement))){
				int index;
				if(isValidSingleIndex(subElement)){
					index =getSingleSelectedOrDefaultIndex(subElement);
					if(isValidSingleParentsIndex(subElement)){
						// Nested flags are false because this method recurses itself, applying
						// each child's own selected index.
						SDWidgetController.enabledChild(true, subElement, index, false);
						SDWidgetController.showElement(visibility, subElement, index, false);
						// The bounds check guards the subelements array, which can be shorter than
						// the selected index.
						if(index>=0&&index<subElement.getSubelements().length)
							showHierachy(subElement.getSubelements()[index], visibility, navigaAltriRami);
						else
							LogPrivate.w(null, "index="+index+" maggiore del numero dei Subelement="+subElement.getSubelements().length+" per le label: "+Arrays.toString(subElement.getLabel()));
					}else{	
						// When any ancestor lacks a valid index, this branch is disabled and
						// hidden, and INVISIBLE is passed all the way down.
						SDWidgetController.enabledChild(false, subElement, index, false);
						SDWidgetController.showElement(SDWidgetViewGroup.INVISIBLE, subElement, index, false);
						if(index>=0&&index<subElement.getSubelements().length)
							showHierachy(subElement.getSubelements()[index], SDWidgetViewGroup.INVISIBLE, navigaAltriRami);
						else
							LogPrivate.w(null, "index="+index+" maggiore del numero dei Subelement="+subElement.getSubelements().length+" per le label: "+Arrays.toString(subElement.getLabel()));
					}

				}else{
					//Se non posso scegliere prenderò il primo

					if(subElement.getValue()!=null && subElement.getValue().length>1){
						LogPrivate.e("multivalue", new Exception("multivalue"));
						index = 0;
						SDWidgetController.enabledChild(false, subElement, index, false);
						SDWidgetController.showElement(SDWidgetViewGroup.INVISIBLE, subElement, index, false);
						showHierachy(subElement.getSubelements()[index], SDWidgetViewGroup.INVISIBLE, navigaAltriRami);
					}else{
						LogPrivate.e("NO DEFAULT", new Exception("NO DEFAULT"));
						index = 0;
						SDWidgetController.enabledChild(false, subElement, index, false);
						SDWidgetController.showElement(SDWidgetViewGroup.INVISIBLE, subElement, index, false);
						showHierachy(subElement.getSubelements()[index], SDWidgetViewGroup.INVISIBLE, navigaAltriRami);
					}
				}
			}else{
				LogPrivate.d(TAG, "FOGLIA");
				// Only the first populated slot is hidden and followed, because of the break.
				// createView passes false, so this runs only for other callers.
				if(navigaAltriRami && subElement.getViewHolder()!=null && subElement.getViewHolder().length>0)// Tieni conto anche degli altri rami
					for(int i = 0; i<subElement.getViewHolder().length;i++){
						if(SDWidgetController.haveSubView(subElement, i)){
							SDWidgetController.enabledChild(false, subElement, i, false);
							SDWidgetController.showElement(SDWidgetViewGroup.INVISIBLE, subElement, i, false);
							showHierachy(subElement.getSubelements()[i], SDWidgetViewGroup.INVISIBLE, navigaAltriRami);
							break;
						}
					}
			}
		}catch(Exception e){
			// Any exception during the walk is logged and stops it, so a malformed tree does not
			// abort view creation.
			LogPrivate.e(TAG, "showHierachy()", e);
		}

	}
}
