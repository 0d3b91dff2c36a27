/*
 * Feeds the home list with one row per theme, each row pairing a theme view with the highlight at
 * the same position. The constructor builds two inner adapters: a large ThemeAdapter, and a
 * BaseContentWidgetAdapter that is small on smartphones and medium otherwise. getView delegates to
 * them and places each result in its own container of the row layout. Rows are matched by index,
 * so the theme and highlight lists are expected to have the same length; a mismatch is only
 * logged.
 */
package com.lansavex.library.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.shared.adapter.BaseContentWidgetAdapter;
import com.lansavex.library.shared.adapter.ThemeAdapter;

import it.fvg.turismo.fvglive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter per la home: temi con i relativi highlight
 */
public class HomeAdapter extends BaseAdapter {

    /**
     * Theme list that drives getCount and getItem; it is never null, because a null constructor
     * argument is replaced by an empty list.
     */
    private final List<Theme> list;
    private final List<BaseContent> listHighlight;
    private final LayoutInflater mInflater;
    private final ThemeAdapter themeAdapter;
    private final BaseContentWidgetAdapter highlightAdapter;



    /**
     * Null lists become empty lists for this class's own fields, but the inner adapters receive
     * the original parameters unchanged.
     */
    public HomeAdapter(List<Theme> listThemeParam, List<BaseContent> listHighlightParam, Context context) {

        if (listThemeParam == null) list = new ArrayList<>();
        else list = listThemeParam;

        if (listHighlightParam == null) listHighlight = new ArrayList<>();
        else listHighlight = listHighlightParam;

        // Logs with a new exception so the stack trace shows the caller; construction still goes
        // on.
        if (list.size() != listHighlight.size()) {
            Log.e(this, "Liste diverse", new Exception());
        }

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        themeAdapter = new ThemeAdapter(listThemeParam, context,
                ThemeAdapter.ThemeAdapterTypology.large);

        if(BaseUIUtils.isSmartphone(context)) {
            highlightAdapter = new BaseContentWidgetAdapter(listHighlightParam, context,
                    BaseContentWidgetAdapter.BaseContentWidgetTypology.small);
        } else {
            highlightAdapter = new BaseContentWidgetAdapter(listHighlightParam, context,
                    BaseContentWidgetAdapter.BaseContentWidgetTypology.medium);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Theme getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the content itself.
        return position;
    }

    /**
     * Classe da utilizzare per migliorare le performance gestendo il ViewHolder in modo corretto
     */
    public static class ViewHolder { // Attenzione non usa quello del lib base android
        /**
         * Both containers are looked up once when a row is inflated and reused every time that row
         * is recycled.
         */
        public ViewGroup themeContainer;
        public ViewGroup higlightContainer;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // A null convertView means a new row: it is inflated, its containers are found and the
        // holder is stored as the tag; a recycled row gets its holder back from the tag.
        if(v == null) {
            v = mInflater.inflate(R.layout.adapter_home,	parent, false);
            holder = new ViewHolder();
            holder.themeContainer = (ViewGroup)v.findViewById(R.id.home_theme_container);
            holder.higlightContainer = (ViewGroup)v.findViewById(R.id.home_basecontentwidget_container);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        // Theme View
        View subholder = null;
        // If the container already holds a child from an earlier bind, that child is passed as
        // convertView so ThemeAdapter rebinds it in place; only an empty container gets a new
        // child, which keeps one theme view per row.
        if (holder.themeContainer != null && holder.themeContainer.getChildCount() > 0) {
            subholder = holder.themeContainer.getChildAt(0);
            themeAdapter.getView(position, subholder, holder.themeContainer);
        } else {
            holder.themeContainer.addView(themeAdapter.getView(position, subholder, holder.themeContainer));
        }

        // Highlight View
        View subholderHighlight = null;
        // Same reuse as for the theme view; the highlight adapter is asked for the same position,
        // so highlight N appears in the row of theme N.
        if (holder.higlightContainer != null && holder.higlightContainer.getChildCount() > 0) {
            subholderHighlight = holder.higlightContainer.getChildAt(0);
            highlightAdapter.getView(position, subholderHighlight, holder.higlightContainer);
        } else {
            holder.higlightContainer.addView(highlightAdapter.getView(position, subholderHighlight, holder.higlightContainer));
        }

        // The highlight is shown only when it has an id and its base-content id is not the literal
        // "NO_ID_IS_EMPTY"; otherwise it is made INVISIBLE, which keeps its space so rows stay
        // aligned. For positions beyond the highlight list, visibility stays as the last bind of a
        // recycled row left it.
        if (listHighlight != null && listHighlight.size() > position) {
            if (listHighlight.get(position).getId() != null
                    && !listHighlight.get(position).getBaseContentId().equals("NO_ID_IS_EMPTY")
                    ) {
                holder.higlightContainer.setVisibility(View.VISIBLE);
            } else {
                holder.higlightContainer.setVisibility(View.INVISIBLE);
            }
        }

        return v;
    }

}
