/*
 * Shows a single-choice row whose list starts with an extra entry that clears the choice, so list
 * positions are one higher than label indexes. Tapping the row finds or creates a shared sub
 * container and puts the list view into it. The sub container is either a view tagged
 * SUBCONTAINER_TAG under the root view or a new one inserted just before the widget's enclosing
 * group. Picking entry 0 stores null and hides and disables all children. Picking position p
 * stores p-1, shows that label, and shows and enables only child p-1. The list view is built once
 * and reattached on each later tap.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.graphics.Color;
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
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.utils.BaseUIUtils;

import java.util.ArrayList;

public class SDWidgetSubListWithNoChoice extends SDWidgetViewGroup {
 protected TextView labelChoice;
	protected TextView title;
	protected  BaseAdapter adapter;
	/**
	 * The list holder shared through its tag. It holds the built list view at index 0 while the
	 * list is open.
	 */
	protected ViewGroup subContainer;
	/**
	 * The list view, built on the first tap by createSubListView and reused after that.
	 */
	protected LinearLayout container;
	/**
	 * Any widget that finds a single view with this tag under the root view reuses it instead of
	 * adding another.
	 */
	public static final String SUBCONTAINER_TAG = "sbc_tag";
	public SDWidgetSubListWithNoChoice(Context context) {
		super(context);
		
	}

	public SDWidgetSubListWithNoChoice(Context context,final Subelement element,final  boolean showHeader) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_sublist_selected, this, true);
		
		title = (TextView) findViewById(R.id.swss_title);
		title.setText(element.getSubelemenTitle());
		
		labelChoice = (TextView) findViewById(R.id.swss_label);
		
		// The stored value is a label index, not a list position. Position 0 of the list is the
		// clear entry, so label 0 sits at position 1 and a stored "0" is a real choice here.
		String value = (String) getSingleValue(element);
		
		// Se c'e' un valore di default e questo e' valido
		if (   (value != null) 
				&& (element.getLabel().length > Integer.valueOf(value).intValue())
				&& (Integer.valueOf(value).intValue() >= 0)){
			// A label is shown only for an index in 0..length-1. Anything else shows the
			// placeholder and disables the label.
			labelChoice.setText(element.getLabel()[Integer.valueOf(value).intValue()]);
		}else{
			labelChoice.setText(R.string.sd_widget_sublist_selectvalue);
			labelChoice.setEnabled(false);
		}

		
		// This local variable hides the container field. Taps only open the list while the widget
		// is enabled.
		View container = findViewById(R.id.swss_container);
		container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isEnabled())
				createSubListView(element,showHeader);
				
			}
		});
	}
	

	@Override
	protected void freeResorces() {
		subContainer=null;
		labelChoice=null;
		container=null;
		subContainer=null;
		
	}

	/**
	 * The widget must sit at least two levels deep, since the insertion point comes from its
	 * parent chain. If the grandparent is a ScrollView, the sub container goes into that scroll
	 * view's parent, just before the scroll view. Otherwise it goes into the grandparent, just
	 * before the parent. For example, for widget → form → ScrollView → screen, it is inserted into
	 * screen at the ScrollView's index.
	 */
	private void showOrCreateSubContainer(){
		// recupero o creo il container dedicato alla lista
		ViewGroup container;
		ViewGroup root;

		if(getParent().getParent() instanceof ScrollView){
			container=(ViewGroup)getParent().getParent().getParent();
			root=(ViewGroup)getParent().getParent();
		}else{
			container=(ViewGroup)getParent().getParent();
			root=(ViewGroup)getParent();
		}

		if (subContainer == null) {
			// Il sub container e' stato gia' creato
			ArrayList<View> list = BaseUIUtils.getViewsByTag(getRootView(), SUBCONTAINER_TAG);
			// A tagged view is reused only when exactly one is found; finding none or several
			// creates a new container.
			if (list != null && list.size() == 1) {
				subContainer = (ViewGroup) list.get(0);
			}else{
				subContainer = new LinearLayout(getContext());
				subContainer.setTag(SUBCONTAINER_TAG);
				subContainer.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

				subContainer.setVisibility(View.INVISIBLE);
				// Adding at the index of root places the sub container just before the group that
				// holds this widget.
				int indexView=container.indexOfChild(root);
				container.addView(subContainer,indexView);
			}
		}
		subContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A null argument removes every child, and a view removes only that view; either way the
	 * holder becomes GONE. It uses subContainer, so showOrCreateSubContainer must have run first.
	 */
	private void hideAndEmptySubContainer(View container){
		if(container!=null)
		subContainer.removeView(container);
		else
			subContainer.removeAllViews();
		subContainer.setVisibility(View.GONE);
	}
	
	/**
	 * showOrCreateSubContainer runs first because the list copies the sub container's layout
	 * params. On the first call the list is built: an optional header with the title and a back
	 * icon that empties the sub container, the upper-cased description, the scrolling rows, and a
	 * tall blank spacer at the end.
	 */
	private void createSubListView(final  Subelement element,boolean showHeader) {
		
		showOrCreateSubContainer();
		//solo se non e' stata ancora creata la view per la lista, viene creata
		if(container==null){
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(subContainer.getLayoutParams());
			
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//header
			if(showHeader){
				View v = mInflater.inflate(R.layout.sd_widget_subview_header, container, false);
				TextView description=(TextView)v.findViewById(R.id.swsh_description);
				description.setText(element.getSubelemenTitle());
				View backIcon=v.findViewById(R.id.swsh_back_icon);
				backIcon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hideAndEmptySubContainer(null);
						
					}
				});
				container.addView(v);
			}
			
			TextView description=new TextView(getContext());
			description.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			description.setText(element.getSubelemenDescription().toUpperCase());
			container.addView(description);
			
			ScrollView scroll = new ScrollView(getContext());
			
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			
			// Row 0 here is the clear entry, so each row's position is passed to onItemListClick
			// unchanged.
			for(int i=0; i< getAdapter(element).getCount();i++){
				View view=getAdapter(element).getView(i,null,null);
				
				View viewContainer = view.findViewById(R.id.swsi_container);
				final int position=i;
				viewContainer.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onItemListClick(element,position);
					}
				});
				
				layout.addView(view);
				
				View divider = mInflater.inflate(R.layout.sd_widget_sublist_divider, container, false);
				layout.addView(divider);
			}

			scroll.addView(layout);
			container.addView(scroll);
			
			// spazio vuoto in coda alla lista
			LinearLayout view = new LinearLayout(getContext());
			// The spacer is 2000 pixels high.
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2000));
			container.addView(view);
		}
		// A view can have only one parent, so container is first detached from any parent it
		// still has before being added again.
		if(container.getParent()!=null)
			((ViewGroup)container.getParent()).removeView(container);
		subContainer.addView(container,0);
	
	}
	
	 /**
	  * Turns the list position into a label index. For example, with labels A and B the list is
	  * [clear, A, B]; tapping position 2 stores "1", shows B and shows and enables child 1.
	  * Position 0 stores null and restores the disabled placeholder.
	  */
	 protected void onItemListClick(Subelement element,int position){
		// rimuove la subview, azzera il container della subview
		
		 hideAndEmptySubContainer(null);
		 //  rimuove la scelta selezionare
		 if(position  ==  0){
			 setSingleValue(element, null);
			 labelChoice.setText(R.string.sd_widget_sublist_selectvalue);
			 labelChoice.setEnabled(false);
			 //nasconde tutti i figli di tipo elemento
			 SDWidgetController.showAllChild(View.GONE, element,true);
			 //disabilita tutti i figli di tipo Elemento
			 SDWidgetController.enabledAllChild(false, element,true);
		 }else{
			 setSingleValue(element, String.valueOf(position-1));
			 labelChoice.setText(element.getLabel()[position-1]);
			 labelChoice.setEnabled(true);
			 //nasconde tutti i figli di tipo elemento
			 SDWidgetController.showAllChild(View.GONE, element,true);
			 //disabilita tutti i figli di tipo Elemento
			 SDWidgetController.enabledAllChild(false, element,true);
			//rende visibile il figlio corrispondente al valore selezionato
			 SDWidgetController.showElement(View.VISIBLE, element, position-1, true);
			 // abilita il figlio corrispondente al valore selzionato
			 SDWidgetController.enabledChild(true, element, position-1,true);
		 }
		
		 
	
		
	 }
	
	/**
	 * The adapter is built from the first element passed in and returned unchanged on later calls.
	 */
	protected  BaseAdapter getAdapter(Subelement element){
		if(adapter == null){
			adapter = new SubArrayAdapter(getContext(),element.getLabel());
		}
		return adapter;
	}
	/**
	 * For a non-empty array, items holds the clear text followed by every label, so 2 labels give
	 * 3 items. A null or empty array gives no items at all, not even the clear entry.
	 */
	public static class SubArrayAdapter extends BaseAdapter{
        protected String[] items;
        protected LayoutInflater mInflater;
        
        public SubArrayAdapter(Context context,String[] label){
           if (label == null || label.length <= 0)
                this.items = new String[0];
           else{
           this.items = new String[label.length+1];
           this.items[0] = context.getString(R.string.sd_widget_sublist_remove_selectvalue);
           for(int i=0;i<label.length;i++){
        	   this.items[i+1]= label[i];
           }
           
           }

           mInflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
    
        
        
        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows here show only their text, with no highlight for the current choice.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView  = mInflater.inflate(R.layout.sd_widget_sublist_item,parent, false);

                holder = new ViewHolder();

                holder.textViewlabel = (TextView) convertView.findViewById(R.id.swsi_label);
               
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
             
            }
            holder.textViewlabel .setText(items[position]);
            
            return convertView;
        }

        public static class ViewHolder {
            public TextView textViewlabel;

            protected ViewHolder() {
            }
        }
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		labelChoice.setEnabled(enabled);
		if(enabled)
		labelChoice.setTextColor(Color.BLACK);
		else
			labelChoice.setTextColor(Color.GRAY);
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW_HIDE_ON_TAP;
	}

}
