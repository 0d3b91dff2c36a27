package com.telterel.app.ui.dynamicview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telterel.app.utils.BaseUIUtils;

import java.util.ArrayList;

/**
 * Controller dei subcontainers di un widget.
 *
 *
 *
 */
public class SDWidgetSubviewController {
	private static final String TAG = "SDWidgetSubviewController";
	/**
	 * View the controller was built for. It is assigned only after the subcontainer lookup has
	 * run.
	 */
	protected View subElementView;
	/**
	 * Il tag del sub container dei widget.
	 * @see View#setTag(Object)
	 * @see #findOrCreateSubContainer(View)
	 */
	public static final String SUBCONTAINER_TAG = "sbc_tag";
	protected ViewGroup subContainer;


	/**
	 * Costruttore della classe SDWidgetSubviewController
	 * 
	 * @param subElementView la view del widget
	 */
	public SDWidgetSubviewController(View subElementView) {
		// findOrCreateSubContainer runs before subElementView is assigned. An override must use
		// its parameter, not the field.
		if(subContainer== null){
			subContainer = findOrCreateSubContainer(subElementView);
		}
		this.subElementView = subElementView;
	}
	

	/**
	 * Ritorna il {@link ViewGroup} utilizzato per il subcontainer.
	 * @return il subcontainer
	 */
	public ViewGroup getSubContainer(){
		return subContainer;
	}
	
	/**
	 * Mostra il subcontainer del widget.
	 * @return
	 */
	public SDWidgetSubviewController showSubcontainer(){
		subContainer.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * Nasconde ed elimina il contenuto nel subcontainer del widget.
	 * @return
	 */
	public SDWidgetSubviewController hideAndEmptySubContainer(){
		// Views are removed before hiding, so reopening starts from an empty container. The
		// header's back icon calls this.
		subContainer.removeAllViews();		
		subContainer.setVisibility(View.GONE);
		return this;
	}
	
	/**
	 * Aggiunge il riassunto del valore del widget padre
	 * 
	 * @param element
	 * @return
	 */
	public SDWidgetSubviewController addHeader(final Subelement element, Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent is passed for layout params only. The view is added at the end of this
		// method.
		View v = mInflater.inflate(
				R.layout.sd_widget_subview_header, 
				subContainer, // root is the parent of the inflated layout, so result is merged into it
				false); // we don't attach (automatically add to root)
		((TextView)v.findViewById(R.id.swsh_description)).setText(element.getSubelemenTitle());

		View backIcon = v.findViewById(R.id.swsh_back_icon); 
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAndEmptySubContainer();
			}
		});
		subContainer.addView(v);
		return this;
	}
	
	/**
	 * Aggiunge una view in fondo al subcontainer del widgets; l'ultima view inserita è obbligatoria
	 * e sarà un viewBottom(spesso vuoto) che consente lo scrolling quando una view sopra occupa più di una pagina
	 * @param layout che verrà aggiunta dopo la view inserita o null se si vuole aggiungere solo il viewBottom
	 * @return questo controller
	 */
	public SDWidgetSubviewController addLastView(View layout) {
		if(layout != null)
			subContainer.addView(layout);
		// The 2000 px spacer lets the content above scroll past one screen. It must stay the last
		// child, so add other views before calling this.
		LinearLayout viewBottom = new LinearLayout(subContainer.getContext());
		viewBottom.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2000));
		subContainer.addView(viewBottom);

		return this;
	}

	/**
	 * Libera le risorse utilizzate:
	 * <ul>
	 * <li>svuota il {@link #subContainer}</li>
	 * <li>setta a null il {@link #subContainer}</li>
	 * </ul>
	 */
	public void freeResorces() {
		LogPrivate.d(this, "freeResorces");
		if(subContainer!=null && subContainer.getChildCount() > 0)
			subContainer.removeAllViews();
		// Later calls that touch subContainer need it non-null, so this controller cannot be used
		// after a free.
		subContainer = null;
	}

	public void initSubContainer() {
		
	}
	
	/**
	 * Ritorna il layoutParams del subContainer
 	 * @see View#getLayoutParams()
	 * @return
	 */
	public ViewGroup.LayoutParams getSubViewLayoutParams() {
		return subContainer.getLayoutParams();
	}

	/**
	 * Ritorna il subcontainer ricavato dalla ricerca nella radice della view passata con il tag 
	 * {@link SDWidgetSubviewController#SUBCONTAINER_TAG}.
	 * <br/>
	 * Se più di uno trovato ritorna il primo con un messaggio di errore, se almeno uno trovato lo ritorna altrimenti ne crea uno nuovo
	 * usando quello del layout del parent ma mettendo il tag 
	 * {@link SDWidgetSubviewController#SUBCONTAINER_TAG}.
	 * @param subElementParent
	 * @return il subContainer trovato o creato
	 * @see View#getRootView()
	 * @see #SUBCONTAINER_TAG
	 */
	@SuppressLint("NewApi")
	protected ViewGroup findOrCreateSubContainer(View subElementParent) {
		//restituisce una lista di view che hanno un tag dato. 
		//Non trovato nessuno lista vuota
		//Trovato almeno uno,ritorna quella trovata
		//trovato più di uno,ritorna la prima trovata con un messaggio di errore
		ArrayList<View> listaTemp = BaseUIUtils.getViewsByTag(subElementParent.getRootView(), SDWidgetSubviewController.SUBCONTAINER_TAG);
		// The search covers the whole root view, so every widget in the same window shares one
		// subcontainer.
		ViewGroup listSubContainers;
		if(listaTemp!=null && listaTemp.size() ==1)
			listSubContainers = (ViewGroup) listaTemp.get(0);
		else if(listaTemp!=null && listaTemp.size() >1){
			LogPrivate.e(TAG, "trovato più di un subcontainer col tag= "+SDWidgetSubviewController.SUBCONTAINER_TAG+". Possibili malfunzionamenti!");
			listSubContainers = (ViewGroup) listaTemp.get(0);
		}
		else{//Non trovata nessuna view con il subcontainer: se ne crea uno nel parent del contenuto
			ViewGroup listSubContainerGeneralParent;
			ViewGroup contentView;
			// Se il contenuto è dentro una ScrollView il subcontainer va inserito accanto alla ScrollView
			if(subElementParent.getParent().getParent() instanceof ScrollView){
				listSubContainerGeneralParent = (ViewGroup) subElementParent.getParent().getParent().getParent();
				contentView= (ViewGroup) subElementParent.getParent().getParent();
			}else{
				listSubContainerGeneralParent = (ViewGroup) subElementParent.getParent().getParent();
				contentView= (ViewGroup) subElementParent.getParent();
			}
			//ora creo la subcontainer di default	
			listSubContainers = new LinearLayout(subElementParent.getContext());
			((LinearLayout)listSubContainers).setOrientation(LinearLayout.VERTICAL);
			listSubContainers.setTag(SDWidgetSubviewController.SUBCONTAINER_TAG);
			listSubContainers.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			listSubContainers.setVisibility(View.GONE);
			// Inserting at the content's own index places the new container just before it. It
			// starts GONE.
			int indexView=listSubContainerGeneralParent.indexOfChild(contentView);
			listSubContainerGeneralParent.addView(listSubContainers,indexView);
		}
		// -1 is View.NO_ID. An existing id is kept.
		if(listSubContainers.getId() == -1){
			listSubContainers.setId(getUniqueId(listSubContainers));
			LogPrivate.d(null, "subContainer id="+listSubContainers.getId());
		}

		// Set on every lookup, replacing any earlier listener. The empty handler consumes touches
		// so they do not reach views underneath.
		listSubContainers.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// consuma il tocco per non farlo passare alle view sottostanti
			}
		});
		return listSubContainers;
	}

	/**
	 * Compatibile per la generazione di un id univoco variando tra le versioni
	 */
		@SuppressLint("NewApi")
	public static int getUniqueId(View paretnView){
			// generateViewId exists from API 17. Before that, hashCode is used, and it is not
			// guaranteed to be unique among ids.
			if(Build.VERSION.SDK_INT >= 17)
				return View.generateViewId();
			return paretnView.hashCode();
		}


	/**
	 * @return true se la vista è visibile
	 */
	public boolean isSubviewVisible(){
		// Fails once freeResorces has cleared subContainer.
		return subContainer.getVisibility() == View.VISIBLE;
	}
}
