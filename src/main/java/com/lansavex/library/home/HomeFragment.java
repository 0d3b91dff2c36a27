/*
 * Shows the home screen: builds a HomeAdapter from the theme and home-highlight lists held by
 * MainActivity's presenter and binds it to the layout's container. If the container is a ListView
 * the adapter is set on it; otherwise every row is built at once and added as a child. After the
 * view is created, a "home" page view is sent to AnayticsManager.
 */
package com.lansavex.library.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.AnayticsManager;

import it.fvg.turismo.fvglive.R;

/**
 * Fragment per la home del normale utilizzo dell'app.
 *
 */
public class HomeFragment extends BaseFragment {

    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // The host activity is cast to MainActivity, so this fragment only works inside
        // MainActivity.
        HomeAdapter adapter = new HomeAdapter(
                ((MainActivity)getActivity()).getPresenter().getThemeList(),
                ((MainActivity)getActivity()).getPresenter().getHomeHighlightList(),
                getContext());

        View view = v.findViewById(R.id.fragment_home_scrollview_container);

        // Se il container non è una ListView le righe vengono aggiunte direttamente
        if (view instanceof ListView) {
            ListView listview = ((ListView) view);
            listview.setAdapter(adapter);
        } else {
            ViewGroup con = (ViewGroup)view;
            con.removeAllViews();
            // Each row is built with a null convertView, so it gets its own inflated layout; the
            // number of rows is the size of the presenter's theme list.
            for (int position = 0; position < ((MainActivity)getActivity()).getPresenter().getThemeList().size(); position++) {
                con.addView(adapter.getView(position, null, con));
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tracking failures are printed and ignored so they cannot stop the home from showing.
        try {
            AnayticsManager.trackPageView(getContext().getApplicationContext(), "home");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
