/*
 * Lists base contents of the selected theme in a grid: either the theme's highlights
 * (EXTRA_IS_HIGHLIGHTS true) or all contents for the list, both taken from MainActivity's
 * presenter. getBaseContentsList picks the list from a bundle; onCreateView passes the arguments,
 * and refreshContent passes a new bundle to swap the adapter data and the overlay visibility
 * without recreating the view. onCreateView scrolls to the presenter's selected index,
 * onViewCreated sends a page view, and onResume moves focus to the grid when accessibility is on.
 */
package com.lansavex.library.hometheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.navigation.Refreshable;
import com.lansavex.library.shared.adapter.BaseContentWidgetAdapter;
import com.lansavex.library.utils.AnayticsManager;
import com.lansavex.library.utils.DeviceManager;

import it.fvg.turismo.fvglive.R;

import java.util.List;

public class HomeThemeListFragment extends BaseFragment implements Refreshable {

    public static final String EXTRA_IS_HIGHLIGHTS = "ex_is_hgt";

    public final static String FRAGMENT_TAG = "homethemelist";

    /**
     * adapter and list are only set in onCreateView, and refreshContent and onResume use them, so
     * those must not run before the view is created.
     */
    BaseContentWidgetAdapter adapter;

    GridView list;

    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isHighlight = false;

        if(getArguments() != null) {
            isHighlight = getArguments().getBoolean(EXTRA_IS_HIGHLIGHTS, false);
        }

        // Inflated with a null root, so the layout_ attributes of the layout's root element get no
        // parent to apply to.
        final ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_theme_list, null);

        // nasconde o mostra la view overlay
        View viewOverlayCont = v.findViewById(R.id.ftl_frame_overlay_iconcontainer);
        if(viewOverlayCont != null) {
            // The overlay icon container is hidden for highlights and shown for the content list;
            // refreshContent applies the same rule for a new bundle.
            if(isHighlight) {
                viewOverlayCont.setVisibility(View.GONE);
            } else {
                viewOverlayCont.setVisibility(View.VISIBLE);
            }
        }

        list = (GridView)v.findViewById(R.id.ftl_listview);

        adapter = new BaseContentWidgetAdapter(getBaseContentsList(getArguments()), getActivity(),
                BaseContentWidgetAdapter.BaseContentWidgetTypology.list);
        list.setAdapter(adapter);

        // An index of -1 or lower means nothing is selected; otherwise setSelection scrolls the
        // grid to it, for example index 5 brings the sixth item into view.
        int index = ((MainActivity) getActivity()).getPresenter().getIndexSelectedBasecontent();
        Log.d(this, "index= " + index);
        if(index > -1)
            list.setSelection(index); // Sposta la selezione sull'oggetto selezionato

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getActivity() != null) {
            String id;
            boolean isHighlight = false;
            try {
                if(getArguments() != null) {
                    isHighlight = getArguments().getBoolean(EXTRA_IS_HIGHLIGHTS, false);
                }
                // The page id is "highlights/" or "contentList/" followed by the selected theme's
                // identifier; any exception is printed and ignored, so tracking cannot stop the
                // screen.
                if(isHighlight) {
                    id = "highlights/" + ((MainActivity) getActivity()).getPresenter().getThemeSelected().getIdentifier();
                    AnayticsManager.trackPageView(getActivity().getApplicationContext(), id);
                } else {
                    id = "contentList/" + ((MainActivity) getActivity()).getPresenter().getThemeSelected().getIdentifier();
                    AnayticsManager.trackPageView(getActivity().getApplicationContext(), id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With accessibility on, focus is cleared and then requested again, including from touch
        // mode, so the grid takes focus on every resume.
        if (DeviceManager.isAccessibilityEnabled(getContext())) {
            list.setFocusable(true);
            list.setFocusableInTouchMode(true);
            list.clearFocus();
            list.requestFocus();
            list.requestFocusFromTouch();
        }
    }

    @Override
    public void refreshContent(Bundle param) {
        // The existing adapter is reused: a new list is handed over and notifyDataSetChanged
        // redraws the grid, and unlike onCreateView the selected index is not applied again.
        adapter.setListBaseContent(getBaseContentsList(param));
        adapter.notifyDataSetChanged();

        // When the view is gone, only the overlay update is skipped; the adapter data has already
        // been replaced.
        if (getView() != null) {
            boolean isHighlight = false;

            if (param != null) {
                isHighlight = param.getBoolean(EXTRA_IS_HIGHLIGHTS, false);
            }

            // nasconde o mostra la view overlay
            View viewOverlayCont = getView().findViewById(R.id.ftl_frame_overlay_iconcontainer);
            if (viewOverlayCont != null) {
                if (isHighlight) {
                    viewOverlayCont.setVisibility(View.GONE);
                } else {
                    viewOverlayCont.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A null bundle or a missing flag selects the full content list.
     */
    public List<BaseContent> getBaseContentsList(Bundle param) {
        boolean isHighlight = false;

        if(param != null) {
            isHighlight = param.getBoolean(EXTRA_IS_HIGHLIGHTS, false);
        }

        return  isHighlight ?
                ((MainActivity)getActivity()).getPresenter().getThemeHighlightList() :
                ((MainActivity)getActivity()).getPresenter().getAllBasecontentsListForList();
    }
}
