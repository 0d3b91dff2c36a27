/*
 * Shows a search row that, when tapped, slides open a panel with an optional header, a text field
 * and a list of content items. Typing three or more characters fills the list from a database
 * query on the text and the presenter's selected theme. Shorter text shows the theme's contents
 * and itineraries sorted by title. Tapping a row hides the keyboard and opens the item in
 * MainActivity's detail mode. One adapter is shared by every panel built, and searchInput always
 * points at the field of the latest panel.
 */
package com.lansavex.library.dynamicview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetSubviewController;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.navigation.MainActivity;

import it.fvg.turismo.fvglive.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * Search view
 */
public class SDWidgetSearchView extends SDWidgetViewGroup {
	
	EditText searchInput;
	/**
	 * Always true, so every panel gets its list view.
	 */
	private static final boolean useListView = true;
	protected SDWidgetSubviewController controller;
	/**
	 * Created once with the widget and reused by every panel, which is why the back button empties
	 * it.
	 */
	private final MyAdapter adapter;
	
	public SDWidgetSearchView(Context context, final Subelement element, final boolean showHeader) {
		super(context);
		
		adapter = new MyAdapter(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_filter_widget_searchview_selected, this, true);

		final View container = findViewById(R.id.swsrcs_container);
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEnabled()) {
					// Each tap opens the panel and appends a freshly built subview, so the adapter
					// and searchInput are rebound to it.
					getSubviewController().showSubcontainer().addLastView(createSubView(element, showHeader));
				}
			}
		});
	}
	
	
	/**
	 * From API 11, one controller is created lazily and placed off-screen once. Below that, a new
	 * plain controller is returned on every call.
	 */
	public SDWidgetSubviewController getSubviewController() {
		if (Build.VERSION.SDK_INT >= 11) {
			if(controller == null) {
				controller = new FVGSubviewController(this);
				controller.initSubContainer();
			}
			return controller;
		} else {
			return 	new SDWidgetSubviewController(this);
		}
	}
	
	@Override
	protected void freeResorces() {
		if(controller!=null) {
			controller.freeResorces();
		}
		// Dropping the reference makes the next getSubviewController call build and initialise a
		// new controller.
		controller = null;
	}
	
	public View createSubView(final Subelement element, final boolean showHeader) {
		final LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		android.widget.LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(ll);
		
		final LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		if (showHeader) {
			final View vHeader = mInflater.inflate(R.layout.sd_widget_subview_header, container, false);
			TextView description = (TextView) vHeader.findViewById(R.id.swsh_description);
			description.setText(element.getSubelemenTitle());

			final View backIcon = vHeader.findViewById(R.id.swsh_back_icon);
			backIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back closes the panel, empties the shared adapter and hides the keyboard if
					// a field was ever created.
					getSubviewController().hideAndEmptySubContainer();
					// svuoto anche l'adapter
					adapter.setList(new ArrayList<BaseContent>());
					adapter.notifyDataSetChanged();
					
					InputMethodManager inputManager = (InputMethodManager)
					getContext().getSystemService(Context.INPUT_METHOD_SERVICE);						
					if(searchInput!=null) {
						inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});	
			
			container.addView(vHeader);
		}
		
		View v = mInflater.inflate(R.layout.fragment_filter_widget_searchview_item, container, false);
		container.addView(v);
		searchInput = (EditText)v.findViewById(R.id.swsrcs_edittext);
		searchInput.setEnabled(true);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Typing "ro" lists the theme items, while "rom" runs the database query. Clearing
				// the field to zero characters also returns to the theme list.
				if(s!=null) {
					if(s.length() >= 3) // search only with at least 3 chars
						searchElement(s.toString());
					else
						searchElement(null);
				}
			}
		});
		
		// The keyboard request is deferred 100 ms, and MyRunnable checks focus again before
		// showing it.
		if(searchInput.hasFocus()) {
			searchInput.postDelayed(new MyRunnable(searchInput), 100);
		}
		
		if(useListView) {
			ListView listView = new ListView(getContext());
			listView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.parseColor("#00000000"));
			
			container.addView(listView);
		}
		
		// Fills the new list with the theme items before anything is typed.
		searchElement(null);
		
		return container;
	}

	/**
	 * Shows the soft keyboard for an edit field only if it still has focus when it runs.
	 */
	class MyRunnable implements Runnable {
		private InputMethodManager imm;
		private EditText view;
		
		public MyRunnable(EditText editText) {
			 imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 view = editText;
		} 
		
		@Override 
		public void run() {
			if (imm!=null) {
				if(view.hasFocus()) {
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				} else {
					Log.d(this, "non ha il focus");
				}
		    } 
		} 
	}	
	
	private void searchElement(final String searchtext) {
		Log.d(this,"searchElement()");
		
		List<BaseContent> list = null;
		
		if(searchtext!=null) {
			list = getBaseContentList(searchtext, String.valueOf(
					((MainActivity)getContext()).getPresenter().getThemeSelected().getIdentifier()));
			// The query result replaces the adapter list outright; nothing is merged with the
			// theme items.
			adapter.setList(list);
		} else {
			// start from an empty list so that the theme items are not added twice
			adapter.setList(new ArrayList<BaseContent>());
			
			List<BaseContent> l = ((MainActivity)getContext()).getPresenter().getThemeContentsList();
			// addList appends to the fresh list set just above, so contents come before
			// itineraries until the sort.
			adapter.addList(l);
			
			l = ((MainActivity)getContext()).getPresenter().getThemeItinerariesList();
			adapter.addList(l);
			
			// Sorts in place by title with null titles first. Titles null, "B", "A" end up as
			// null, "A", "B".
			Collections.sort(adapter.getList(), new Comparator<BaseContent>() {
				@Override
				public int compare(BaseContent lhs, BaseContent rhs) {
					if(lhs.getTitle()!=null) {
						if(rhs.getTitle()==null) return 1;
						return lhs.getTitle().compareTo(rhs.getTitle());
					} 
					return rhs.getTitle()==null ? 0 : -1;
				}
			});
		}
		

		adapter.notifyDataSetChanged();		
	}
	
	/**
	 * A SQLException is printed and yields an empty list, so the panel shows no results rather
	 * than failing.
	 */
	private List<BaseContent> getBaseContentList(String text, String theme) {
		List<BaseContent> baseContentsLike = null;
		try {
			baseContentsLike = DBManager.getInstance().getBaseContentsLike(text, theme);
		} catch (SQLException e) {
			e.printStackTrace();
			baseContentsLike = new ArrayList<BaseContent>();
		}
		
		return baseContentsLike;
	}
	
	static class MyAdapter extends BaseAdapter {
		private List<BaseContent> list = new ArrayList<BaseContent>();
		private final LayoutInflater mInflater;
		private final Context context;
		
		public MyAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setList(List<BaseContent> list) {
			this.list = list;
		}
		
		/**
		 * Appends the given items to the current list. If the current list is null, the given list
		 * object itself is adopted, and later appends go into it.
		 */
		public void addList(List<BaseContent> list) {
			if(this.list==null)
				this.list = list;
			else 
				this.list.addAll(list);
		}
		
		public List<BaseContent> getList() {
			return list;
		}
		
		static class ViewHolder {
			public ImageView imagePreview;
			public TextView title;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(this, "getView position= "+position+" convertView= "+convertView);
			ViewHolder holder;
			// Rows are recycled. A new view is inflated only when none is passed in, and its
			// ViewHolder is kept as the tag.
			if(convertView==null) {
				convertView = mInflater.inflate(R.layout.adapter_searchview, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.as_searchitem_title);
				holder.imagePreview = (ImageView) convertView.findViewById(R.id.as_imagepreview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final BaseContent baseContent = (BaseContent) list.get(position);
			holder.title.setText(baseContent.getTitle());
			
			// The click listener is replaced on every bind, so a recycled row opens the item it
			// currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					InputMethodManager inputManager = (InputMethodManager) 
					 context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					 
					inputManager.hideSoftInputFromWindow(v.getRootView().getApplicationWindowToken(), 0);
							
					Bundle b = new Bundle();
					// The detail screen receives the item id under "id" and the item itself under
					// "baseContent".
					b.putString("id", baseContent.getBaseContentId());
					b.putParcelable("baseContent", baseContent);
					
					((MainActivity) context).setContentMode(MainActivity.ContentMode.DETAIL, b);
				}
			});			
				
			return convertView;
		}
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW;
	}
}
