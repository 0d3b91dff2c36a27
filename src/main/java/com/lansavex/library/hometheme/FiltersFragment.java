/*
 * Shows the filter panel for the selected theme. Content is built in refreshContent, which
 * onViewCreated calls with the fragment arguments and which can also be called through
 * Refreshable. It clears the widget container and frees the resources of the presenter's selected
 * theme filters. It then builds either the single quick filter (argument "quick" true) or one
 * widget per filter read from the config file through SDWidgetFactoryFVG. Closing, from the close
 * icon or after a quick-filter choice, goes through MainActivity.closeFragmentPanelOrMain, and the
 * selected filters are freed again in onDestroyView.
 */
package com.lansavex.library.hometheme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.ui.dynamicview.SDWidgetController;
import com.telterel.app.ui.dynamicview.SubViewInterface;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.utils.Log;
import com.lansavex.library.dynamicview.FVGSubviewController;
import com.lansavex.library.dynamicview.QuickFilterInterface;
import com.lansavex.library.dynamicview.QuickFilterListenerInterface;
import com.lansavex.library.dynamicview.SDWidgetFactoryFVG;
import com.lansavex.library.dynamicview.SubelementFVG;
import com.lansavex.library.dynamicview.SubelementFVGConverter;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.navigation.Refreshable;
import com.lansavex.library.utils.PrefManager;

import it.fvg.turismo.fvglive.R;

import java.util.List;

public class FiltersFragment extends BaseFragment implements Refreshable {

    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_filters, container, false);

        View closeButton = layout.findViewById(R.id.ifh_close_icon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).closeFragmentPanelOrMain();
            }
        });

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Content is built here and not in onCreateView because refreshContent reads getView(),
        // which is only set once onCreateView has returned.
        refreshContent(getArguments());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees each selected theme filter's widget resources with the flag true; the null checks
        // cover an activity or presenter that is already gone during teardown.
        if (getActivity() != null && ((MainActivity)getActivity()).getPresenter() != null
                && ((MainActivity)getActivity()).getPresenter().getThemeSelectedFilters() != null) {
            for (Subelement subelement : ((MainActivity)getActivity()).getPresenter().getThemeSelectedFilters()) {
                SDWidgetController.freeResources(subelement, true );
            }
        }
    }

    /**
     * Builds the main filter widget into ff_widget_container only to use its subview controller:
     * the sub container is emptied, given a header and the filter's own subview, then shown. The
     * back icon is hidden and the close icon shown, and a list item click closes the panel. The
     * widget itself is then removed from the container. With no main filter the panel closes at
     * once.
     */
    private void quickFilter(View rootView) {

        SubelementFVG sub = SubelementFVGConverter.getMainFilter(
                PrefManager.getInstance().getConfigFile(),
                ((MainActivity)getActivity()).getPresenter(),
                getContext());
        if(sub != null) {
            ViewGroup container = (ViewGroup) rootView.findViewById(R.id.ff_widget_container);
            SDWidgetFactoryFVG factory = new SDWidgetFactoryFVG();
            factory.createView(container.getContext(), container, sub);

            // refreshContent empties the container first, so child 0 is the first view the factory
            // added; it must implement both SubViewInterface and QuickFilterInterface, or only a
            // warning is logged.
            View view = container.getChildAt(0);

            if (view instanceof SubViewInterface && view instanceof QuickFilterInterface) {

                ((SubViewInterface)view).getSubviewController().getSubContainer().removeAllViews();

                ((SubViewInterface)view).getSubviewController().addHeader(sub, getContext());

                rootView.findViewById(R.id.swsh_back_icon).setVisibility(View.INVISIBLE);
                View close = rootView.findViewById(R.id.swsh_close_icon);
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).closeFragmentPanelOrMain();
                    }
                });
                ((SubViewInterface)view).getSubviewController().addLastView(((SubViewInterface)view).getSubview(sub));
                ((SubViewInterface)view).getSubviewController().showSubcontainer();

                ((QuickFilterInterface)view).setQuickFilterListener(new QuickFilterListenerInterface() {
                    @Override
                    public void onItemListClick() {
                        ((MainActivity) getActivity()).closeFragmentPanelOrMain();
                    }
                });

                container.removeAllViews();
            } else {
                Log.w(null, "Errore: La view non è istanza di SubViewInterface!");
            }
        } else {
            Log.i(null, "Mainfilter non presente!");
            ((MainActivity) getActivity()).closeFragmentPanelOrMain();
        }

    }

    @Override
    public void refreshContent(Bundle param) {

        // The container is cleared and the selected filters are freed before rebuilding, so
        // repeated refreshes do not stack widgets; getView() must be non-null, so this only works
        // once the view exists.
        ViewGroup c = ((ViewGroup) getView().findViewById(R.id.ff_widget_container));
        c.removeAllViews();

        if (getActivity() != null && ((MainActivity)getActivity()).getPresenter() != null
                && ((MainActivity)getActivity()).getPresenter().getThemeSelectedFilters() != null) {
            for (Subelement subelement : ((MainActivity)getActivity()).getPresenter().getThemeSelectedFilters()) {
                SDWidgetController.freeResources(subelement, true );
            }
        }

        boolean isQuickFilter = false;

        // A null bundle, or one without "quick", builds the full filter list.
        if(param != null) {
            isQuickFilter = param.getBoolean("quick", false);
        }

        if(isQuickFilter) {
            quickFilter(getView());
        } else {
            List<SubelementFVG> sub = SubelementFVGConverter.convertConfigFile(
                    PrefManager.getInstance().getConfigFile(),
                    ((MainActivity) getActivity()).getPresenter(),
                    getContext());
            // A null or empty list leaves the container empty; in either case the subview
            // controller over this view is hidden and emptied, so the sub container starts closed.
            if (sub != null && sub.size() > 0) {
                SDWidgetFactoryFVG factory = new SDWidgetFactoryFVG();
                for (Subelement subelement : sub) {
                    factory.createView(getActivity(), ((ViewGroup) getView().findViewById(R.id.ff_widget_container)), subelement);
                }
            }

            FVGSubviewController controller = new FVGSubviewController(getView());
            controller.hideAndEmptySubContainer();
        }


    }
}
