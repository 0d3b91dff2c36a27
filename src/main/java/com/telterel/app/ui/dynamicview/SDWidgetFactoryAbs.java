/*
 * Builds a view tree from a Subelement tree: subclasses supply one widget per element, and addView
 * attaches each widget to its parent container, records it in the parent's view holder and links
 * each child to its parent. createView builds the tree first and then runs showHierachy on the
 * root.
 */
package com.telterel.app.ui.dynamicview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telterel.app.utils.BaseUIUtils;

import java.util.Arrays;

public abstract class SDWidgetFactoryAbs {

	/**
	 * Modalità di visualizzazione dei widget figli
	 */
	public enum WidgetModality{
		SHOW,SHOW_HIDE_ON_TAP
	}

	public void createView(Context context, ViewGroup contenitore, Subelement padre){
		addView(context, contenitore, padre);
		// showHierachy reads the view holders and modalities that addView has just filled in, so
		// it must run after the tree is built.
		SDWidgetControllerPrivate.showHierachy(padre,android.view.View.VISIBLE,false);	
	}


	protected abstract SDWidgetViewGroup createWidget(Context context,Subelement subElement);

	/**
	 * Crea e configura una view in funzione del padre
	 * @param context
	 * @param containerPadre
	 * @param padre
	 * @return
	 */
	private SDWidgetViewGroup addView(Context context, ViewGroup containerPadre, Subelement padre) {
		if(padre.getLabel()!=null)
			LogPrivate.d(this, "addView "+Arrays.toString(padre.getLabel()));
		LinearLayout contenitoreFigli = new LinearLayout(context);
		if(padre.getSubelements()!=null&&(padre.getSubelements().length>0)) {// ha figli
			contenitoreFigli.setOrientation(LinearLayout.VERTICAL);
			contenitoreFigli.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));	
			contenitoreFigli.setPadding((int)BaseUIUtils.convertDpToPixel(0,context), 0, 0, 0);	
			contenitoreFigli.setVisibility(View.VISIBLE);

			// Children are built depth-first, before the parent's own widget.
			for(int n=0;n<padre.getSubelements().length;n++){
				Subelement figlio = padre.getSubelements()[n];	
				SDWidgetViewGroup figlioEnnesimo = addView( context,  contenitoreFigli,  figlio);
				// The holder is sized to the child count on first use, so slot n matches
				// subelement n.
				if(padre.getViewHolder()==null){
					padre.setViewHolder(new SDWidgetViewGroup[padre.getSubelements().length]);
				} 
				
				padre.getViewHolder()[n]=figlioEnnesimo;
				//traccio il padre per facilitare l'analisi
				
				figlio.setParentSubElement(padre);
				// Each child starts GONE until showHierachy reveals the selected branch.
				figlioEnnesimo.setVisibility(View.GONE);
			}

		}//if ha figli
		SDWidgetViewGroup layoutPadre = createWidget(context, padre);
		// Modality is read before the null check, so a null widget yields SHOW and is then
		// replaced by an error widget.
		padre.setWidgetModality(getWidgetModality(layoutPadre));

		if(layoutPadre==null)
			layoutPadre = new SDWidgetErrorTextView(context);
		LogPrivate.d(this, "Widget class= "+layoutPadre.getClass().getName());
		containerPadre.addView(layoutPadre);
		padre.setSelfViewHolder(layoutPadre);


		// The children container goes below the parent widget; a leaf adds none.
		if(padre.getSubelements()!=null&&(padre.getSubelements().length>0))
			containerPadre.addView(contenitoreFigli);
		return layoutPadre;
	}

	protected WidgetModality getWidgetModality(SDWidgetViewGroup layoutPadre) {
		return (layoutPadre !=null)?layoutPadre.getWidgetModality():WidgetModality.SHOW;
	}
}
