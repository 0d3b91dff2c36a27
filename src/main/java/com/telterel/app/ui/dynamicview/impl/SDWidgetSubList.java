/*
 * Shows a single-choice row with a title and the current choice label; tapping the row opens a
 * subview, managed by a subview controller, that lists every label of the element. The chosen
 * index is stored as a string through setSingleValue and read back through getSingleValue when the
 * widget is built. Picking an item closes the subview, updates the label and the adapter's
 * highlighted row, then hides and disables every child element before showing and enabling only
 * the child at the chosen index. The adapter and the controller are created on first use and kept
 * for later calls, and freeResorces releases them.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetController;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetSubviewController;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.SubViewInterface;
import com.telterel.app.ui.dynamicview.Subelement;

public class SDWidgetSubList extends SDWidgetViewGroup implements SubViewInterface {
 protected TextView labelChoice;
	protected TextView title;
	protected SubArrayAdapter adapter;
	protected SDWidgetSubviewController controller;
	protected View iconGoto;
	/**
	 * Index of the current choice. A value of 0 means no real choice, and setEnabled then keeps
	 * labelChoice disabled. It stays -1 only until the constructor sets it.
	 */
	protected int lastSelectedValue=-1;
	protected View container;
	public SDWidgetSubList(Context context) {
		super(context);
	
	}

	public SDWidgetSubList(Context context, final Subelement element,boolean showHeader) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_sublist_selected, this, true);
		
		title = (TextView) findViewById(R.id.swss_title);
		title.setText(element.getSubelemenTitle());
		
		labelChoice = (TextView) findViewById(R.id.swss_label);
		iconGoto = findViewById(R.id.swss_icon_goto);
		// The stored value is a string index into the element's labels and is shown only when it
		// lies from 1 to length-1, so index 0 counts as no value. For example, with 3 labels "2"
		// shows label 2, while "0" or "3" shows the placeholder.
		String value = (String) getSingleValue(element);
		
		// Se c'e' un valore di default e questo e' valido
		if (   (value != null) 
				&& (element.getLabel().length > Integer.valueOf(value).intValue())
				&& (Integer.valueOf(value).intValue() > 0)){
			int position = Integer.valueOf(value).intValue();
			labelChoice.setText(element.getLabel()[position]);
			lastSelectedValue = position;
			getAdapter(element).setIndexSel(position);
		}else{
			labelChoice.setText(R.string.sd_widget_sublist_selectvalue);
			labelChoice.setEnabled(false);
			// The placeholder state records 0, so later calls to setEnabled keep the label
			// disabled.
			lastSelectedValue=0;
		}
		
		// With a single label there is nothing to choose, so the row is disabled, the arrow is
		// hidden and a no-element text replaces the label. This runs after the default handling
		// and overrides its text, and it needs labelChoice and title already found because
		// setEnabled uses both.
		if(element.getLabel().length == 1){
			setEnabled(false);
			iconGoto.setVisibility(View.INVISIBLE);
			labelChoice.setText(R.string.sd_widget_sublist_noelement);
		}
	
		
		container = findViewById(R.id.swss_container);
		container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isEnabled()){
					// getSubviewController is called before getSubview because getSubview reads
					// the controller field directly for its layout params.
					getSubviewController().addHeader(element,getContext());
					getSubviewController().addLastView(getSubview(element));
					getSubviewController().showSubcontainer();
				}
				
			}
		});
	}
	
	@Override
	public SDWidgetSubviewController getSubviewController() {
		if(controller ==null){
			controller = new SDWidgetSubviewController(this);
			controller.initSubContainer();
		}
		return controller;
	}

	@Override
	public View getSubview(final Subelement element) {
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(controller.getSubViewLayoutParams());
		
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//header
		View sublistheader= mInflater.inflate(R.layout.sd_widget_sublist_sublist_header, container, false);
		//popolo header
		TextView desc = (TextView) sublistheader.findViewById(R.id.swssh_label);
		desc.setText(element.getSubelemenDescription());
		
		container.addView(sublistheader);
		ScrollView scroll = new ScrollView(getContext());
		
		LinearLayout layout1 = new LinearLayout(getContext());
		layout1.setOrientation(LinearLayout.VERTICAL);
		layout1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		for(int i=0; i< getAdapter(element).getCount();i++){
			// Passing a null convertView makes the adapter inflate a separate row for every index.
			// The adapter's indexSel decides which row is marked as selected.
			View view=getAdapter(element).getView(i,null,null);
			
			View viewContainer = view.findViewById(R.id.swsi_container);
			final int position=i;
			viewContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemListClick(element,position);
				}
			});
			
			layout1.addView(view);
			
			View divider = mInflater.inflate(R.layout.sd_widget_sublist_divider, container, false);
			layout1.addView(divider);
		}

		scroll.addView(layout1);
		container.addView(scroll);
		
		
		return container;
	}
	@Override
	protected void freeResorces() {
		labelChoice=null;
		title =null;
		adapter=null;
		if(controller!=null){
			controller.freeResorces();
			controller=null;
		}
		if(container!=null){
			container.setOnClickListener(null);
			container=null;
		}
		
	}

	
	 /**
	  * The subview is closed first, then the index is stored and set on the adapter so that the
	  * next subview highlights it. Position 0 leaves the label disabled, like the placeholder. All
	  * children are then hidden and disabled, and only the child at the chosen position is shown
	  * and enabled; for example, picking 2 leaves only child 2 visible and enabled.
	  */
	 protected void onItemListClick(Subelement element,int position){
		 // rimuove la subview, azzera il container della subview
		 getSubviewController().hideAndEmptySubContainer();
		 setSingleValue(element, String.valueOf(position));
		 getAdapter(element).setIndexSel(position);
		 labelChoice.setText(element.getLabel()[position]);
		 if(position ==0)
			 labelChoice.setEnabled(false);
		 else
			 labelChoice.setEnabled(true);
		 lastSelectedValue=position;
	
		//nasconde tutti i figli di tipo elemento
		 SDWidgetController.showAllChild(View.GONE, element,true);
		 //disabilita tutti i figli di tipo Elemento
		SDWidgetController.enabledAllChild(false, element,true);
		//rende visibile il figlio corrispondente al valore selezionato
		SDWidgetController.showElement(View.VISIBLE, element, position, true);
		// abilita il figlio corrispondente al valore selzionato
		SDWidgetController.enabledChild(true, element, position,true);
		
		
	 }
	
	/**
	 * The adapter is built from the labels of the first element passed in. Later calls return that
	 * same adapter whatever element they get.
	 */
	protected SubArrayAdapter getAdapter(Subelement element){
		if(adapter == null){
			adapter = new SubArrayAdapter(getContext(),element.getLabel());
		}
		return adapter;
	}

	/**
	 * A null or empty label array becomes an empty array, so getCount returns 0 and no rows are
	 * built. An indexSel of -1 means no row is selected.
	 */
	public static class SubArrayAdapter extends BaseAdapter{
        protected String[] labels;
        protected LayoutInflater mInflater;
        protected int indexSel=-1;
        public SubArrayAdapter(Context context,String[] label){
           if (label == null || label.length <= 0)
                this.labels = new String[0];
           else
                this.labels = label ;

           mInflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
    
        public void setIndexSel(int indexSel){
    	this.indexSel=indexSel;
        }
        
        public int getCount() {
            return labels.length;
        }

        public Object getItem(int position) {
            return labels[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is inflated only when no convertView is given; otherwise its ViewHolder is read
         * back from the tag. The selected row gets the selected state and a content description
         * that appends the selected text to its label. Every other row gets both values reset,
         * which clears a reused row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView  = mInflater.inflate(R.layout.sd_widget_sublist_item,parent, false);

                holder = new ViewHolder();

                holder.textViewlabel = (TextView) convertView.findViewById(R.id.swsi_label);
                holder.sublistitemContainer=(ViewGroup)convertView.findViewById(R.id.swsi_container);
               
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
             
            }
            holder.textViewlabel .setText(labels[position]);
            
            // si tratta dell'elemento selezionato
            if(indexSel==position){
            	holder.sublistitemContainer.setSelected(true);
            	holder.textViewlabel.setContentDescription(new StringBuilder(labels[position]).append(", ").append(convertView .getContext().getString(R.string.content_description_subview_selected))	);
            }else{
            	holder.sublistitemContainer.setSelected(false);
            	holder.textViewlabel.setContentDescription(null);
            }
            
            return convertView;
        }

        public static class ViewHolder {
            public TextView textViewlabel;
            public  ViewGroup	sublistitemContainer;

            protected ViewHolder() {
            }
        }
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (lastSelectedValue == 0)
			labelChoice.setEnabled(false);
		else
			labelChoice.setEnabled(enabled);
			
		title.setEnabled(enabled);
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW_HIDE_ON_TAP;
	}

}
