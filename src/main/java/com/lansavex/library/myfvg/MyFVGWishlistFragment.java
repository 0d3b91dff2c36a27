/*
 * Lists the current user's wishlists in a swipe list with delete and edit actions. The wishlists
 * are loaded from the database by the id of the last stored social profile, or by null when none
 * is stored. As in the details screen, the adapter and list view are built in onResume and cleared
 * in onPause. Tapping a wishlist does one of two things: if the parent holds a pending content, it
 * adds that content to the wishlist and requests a SYNC_WISHLIST; otherwise it opens the details
 * fragment for that wishlist. Edit selects a row in the adapter, and saveWishlist later copies the
 * adapter's modified title and description into that wishlist, persists it and requests a sync.
 * saveWishlist runs on item clicks and in onActionDone.
 */
package com.lansavex.library.myfvg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.model.network.RESTClientInterface;
import com.lansavex.library.model.network.RESTClientManager;
import com.lansavex.library.myfvg.adapter.MyFVGInterface;
import com.lansavex.library.myfvg.adapter.MyFVGWishlistAdapter;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.AnayticsManager;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.PrefManager;
import com.lansavex.library.utils.SocialManager;
import com.lansavex.library.utils.swipelistview.BaseSwipeListViewListener;
import com.lansavex.library.utils.swipelistview.SwipeListView;

import it.fvg.turismo.fvglive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the MyFVG interface implementation and as the listener for the wishlist adapter's
 * row actions.
 */
public class MyFVGWishlistFragment extends BaseFragment implements MyFVGInterface, MyFVGWishlistAdapter.MyFVGWishlistListener {
    /**
     * Private members
     */
    private MyFVGWishlistAdapter adapter;
    /**
     * Looked up in setupListView and cleared in onPause, together with the adapter.
     */
    private ListView wishlistsLV;
    private BaseSwipeListViewListener listener;

    @Override
    public BaseManager onCreateManager()
    {
        return null;
    }

    @Override
    public MyFVGMainFragment getMainFragment() {
        // Finds the parent by the "myfvg_frag" tag, which yields null when no fragment has that
        // tag; the casts require a MainActivity host.
        return (MyFVGMainFragment)((MainActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("myfvg_frag");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout;

        // Either layout must contain a ListView with id myfg_main_listview.
        if(!DeviceManager.isAccessibilityEnabled(getContext())) {
            layout = inflater.inflate(R.layout.include_myfvg_wishlist, container, false);
        }else{
            layout = inflater.inflate(R.layout.include_myfvg_wishlist_accessibility, container,false);
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The list must exist before the listener is attached, because the listener attaches only
        // to a non-null wishlistsLV.
        setupListView();
        setupListViewListener();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The swipe listener is detached while wishlistsLV is still set, and only then is the list
        // cleared.
        unsetupListViewListener();
        unsetupListView();
    }

    private void setupListView()
    {
        if(adapter == null)
        {
            // Stays null when no social type is stored, and null is passed to getWishlists as it
            // is.
            String socialProfileId = null;
            try
            {
                SocialProfile.SocialType userType = SocialProfile.SocialType.fromString(PrefManager.getInstance().getLastUserSocialType());
                if (userType != null)
                {
                    // If parsing fails or yields no profile, the exception is caught below and the
                    // screen shows an empty list.
                    SocialProfile sp = SocialManager.parseProfileResponse(userType, PrefManager.getInstance().getLastSocialProfileResponse());
                    socialProfileId = sp.getId();
                }

                final List<Wishlist> wishlists = DBManager.getInstance().getWishlists(socialProfileId);
                adapter = new MyFVGWishlistAdapter(wishlists, getActivity(), this);
            }
            catch (Exception e)
            {
                Log.e(this, e);
                adapter = new MyFVGWishlistAdapter(new ArrayList<Wishlist>(), getActivity(), this);
            }
        }

        // The adapter is set only when the view is first looked up; since onPause clears both
        // fields, every resume does both again.
        if(wishlistsLV == null)
        {
            wishlistsLV = (ListView) getView().findViewById(R.id.myfg_main_listview);
            wishlistsLV.setAdapter(adapter);
        }

        // When no user is logged in and there is at least one wishlist, the add icon in the
        // activity's layout gets a listener that only shows a login toast. With zero wishlists,
        // the icon's existing listener is left untouched.
        if(PrefManager.getInstance().getLastUserSocialType() == null && adapter.getCount() > 0)
        {
            final Context context = getActivity().getApplicationContext();
            getActivity().findViewById(R.id.ipf_add_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(context, R.string.myfvg_login_new_wishlist, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void unsetupListView()
    {
        if(adapter != null)
        {
            adapter = null;
        }

        if(wishlistsLV != null)
        {
            wishlistsLV = null;
        }
    }

    /**
     * Setup listview swipe listener
     */
    private void setupListViewListener()
    {
        if(listener == null)
        {
            // Reacts to close, start-open and front-click events; all other swipe events are
            // ignored.
            listener = new BaseSwipeListViewListener()
            {
                @Override
                public void onOpened(int position, boolean toRight) {}

                @Override
                public void onClosed(int position, boolean fromRight)
                {
                    // Redraws the rows after a swiped row closes.
                    refreshWishlist();
                }

                @Override
                public void onListChanged() {}

                @Override
                public void onMove(int position, float x) {}

                @Override
                public void onStartOpen(int position, int action, boolean right)
                {
                    // Unselect wishlist item if another is open
                    if(adapter != null && adapter.getItemSelectedIndex() != null && adapter.getItemSelectedIndex().intValue() != position)
                    {
                        unselectWishlist();
                    }
                }

                @Override
                public void onStartClose(int position, boolean right) {}

                @Override
                public void onClickFrontView(int position)
                {
                    // Front taps follow the same path as onItemClick.
                    onItemClick(position);
                }

                @Override
                public void onClickBackView(int position) {
                }

                @Override
                public void onDismiss(int[] reverseSortedPositions) {}
            };
        }

        if(wishlistsLV != null)
        {
            if(wishlistsLV instanceof SwipeListView)
            {
                ((SwipeListView)wishlistsLV).setSwipeListViewListener(listener);
            }
            wishlistsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                }
            });
        }
    }

    private void unsetupListViewListener()
    {
        if(listener != null)
        {
            listener = null;
        }

        // The listener is detached only from a SwipeListView, the only type it was attached to.
        if(wishlistsLV != null && wishlistsLV instanceof SwipeListView)
        {
            ((SwipeListView)wishlistsLV).setSwipeListViewListener(null);
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // Close keyboard
        ((MainActivity)getActivity()).hideKeyboard();
        // Pending edits of the selected row are saved before anything else, so tapping another row
        // keeps them.
        if(getMainFragment() != null && adapter != null)
        {
            saveWishlist();
            final Wishlist w = adapter.getItem(position);
            // A pending "from" content means the panel was opened to add that content to a
            // wishlist.
            if(getMainFragment().hasBaseContentFrom())
            {
                BaseContent bcFrom = getMainFragment().getBaseContentFrom();
                try
                {
                    // The wishlist is flagged 0 and persisted before the content is associated
                    // with it. The content then records the wishlist id, the activity refreshes
                    // MyFVG and hides the right panel, and the pending content is cleared so the
                    // next tap opens details instead.
                    w.setFlag(0);
                    DBManager.getInstance().persist(w);
                    DBManager.getInstance().associateWishlistBaseContents(w, bcFrom);

                    String notifyAdded = bcFrom.getTitle()+ " " + getString(R.string.myfvg_added);
                    Toast.makeText(getActivity(), notifyAdded, Toast.LENGTH_SHORT).show();
                    bcFrom.setMyfvgWhishlistId(w.getWishlistid());
                    ((MainActivity)getActivity()).refreshMyFvg(bcFrom);
                    ((MainActivity)getActivity()).hidePanelRight();
                    getMainFragment().setBaseContentFrom(null);

                    RESTClientManager.getInstance().performRequest(getContext(), RESTClientInterface.RESTAction.SYNC_WISHLIST.name(), RESTClientInterface.RESTAction.SYNC_WISHLIST, null);
                }
                catch(Exception e)
                {
                    // Any failure shows a generic error toast, and the steps that already ran stay
                    // done. The pending content is cleared only after those steps, so it is still
                    // set after a failure and the next tap tries again.
                    Toast.makeText(getActivity(), getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                    Log.e(this, e);
                }
            }
            else
            {
                // Without pending content, the tapped wishlist becomes active, the details
                // fragment opens and a page view is tracked.
                getMainFragment().setActiveWishlist(adapter.getItem(position));
                getMainFragment().loadFragment("FRAGMENT_WISHLIST_DETAILS");
                AnayticsManager.trackPageView(getContext().getApplicationContext(), "myfvg/contents");
            }
        }
    }

    /**
     * Callback from delete active wishlist item
     * @param position
     */
    @Override
    public void onTapDelete(int position)
    {
        if(adapter != null)
        {
            // Deletion goes through the parent's active wishlist, so the tapped row is made active
            // first.
            getMainFragment().setActiveWishlist(adapter.getItem(position));
            boolean isDone = getMainFragment().deleteActiveWishlist();
            // Only on success is the row removed from the adapter. A SwipeListView closes its open
            // rows, while any other list view is redrawn directly.
            if(isDone)
            {
                if(adapter != null)
                {
                    adapter.removeItem(position);
                }

                if(wishlistsLV != null && wishlistsLV instanceof SwipeListView)
                {
                    ((SwipeListView)wishlistsLV).closeOpenedItems();
                }
                else
                {
                    refreshWishlist();
                }
            }
        }
    }

    /**
     * Callback from edit active wishlist item
     * @param position
     */
    @Override
    public void onTapEdit(int position)
    {
        // Marks the row as selected in the adapter; saveWishlist later reads the edited title and
        // description for that row from the adapter.
        selectWishlist(position);

        if(wishlistsLV != null && wishlistsLV instanceof SwipeListView) {
            ((SwipeListView) wishlistsLV).closeOpenedItems();
        }
        else
        {
            refreshWishlist();
        }
    }

    /**
     * Selection helper
     *
     * @param position
     */
    private void selectWishlist(Integer position)
    {
        // Select wishlist item
        if(adapter !=null)
        {
            // The Integer type lets null mean that no row is selected.
            adapter.setItemSelectedIndex(position);
        }
    }

    /**
     * Notify adapter if data changed
     */
    private void refreshWishlist()
    {
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clear active item selection
     */
    private void unselectWishlist()
    {
        if(adapter != null)
        {
            // Passing null clears the selection, and the redraw shows the row without its edit
            // state.
            selectWishlist(null);
            refreshWishlist();
        }
    }

    /**
     * Save active item data
     */
    private void saveWishlist()
    {
        // Does nothing unless a row is selected.
        if(adapter != null && adapter.getItemSelected() != null)
        {
            // Get values
            String title = adapter.getTitleModified();
            String description = adapter.getDescriptionModified();

            Wishlist wModified = adapter.getItemSelected();
            wModified.setTitle(title);
            wModified.setDescription(description);
            wModified.setFlag(0);

            // The author is set from the last stored social profile only when the wishlist has
            // none, and a null parse result leaves it unset.
            if(wModified.getSocialProfile() == null)
            {
                // Set author
                SocialProfile scpr = SocialManager.parseProfileResponse(SocialProfile.SocialType.fromString(PrefManager.getInstance().getLastUserSocialType()), PrefManager.getInstance().getLastSocialProfileResponse());
                if(scpr!=null){
                    wModified.setSocialProfile(scpr);
                }
            }

            try
            {
                // A persist failure is only logged, and the sync request below is sent anyway.
                DBManager.getInstance().persist(wModified);
            }
            catch (Exception e)
            {
                Log.e(this, e);
            }

            // Trigger sync
            RESTClientManager.getInstance().performRequest(getContext(), RESTClientInterface.RESTAction.SYNC_WISHLIST.name(), RESTClientInterface.RESTAction.SYNC_WISHLIST, null);
        }
    }

    /**
     * Adds a newly created wishlist to the list and re-applies the same login toast on the add
     * icon as setupListView. Nothing happens while paused, because the adapter is null then.
     */
    public void notifyDataSetChanged(Wishlist newW){
        if(adapter != null)
        {
            // The adapter's notifyDataSetChanged reloads the list from the database, where the
            // new wishlist comes last, so the list then scrolls to the last row.
            adapter.addItem(newW,0);
            adapter.notifyDataSetChanged();
            if(wishlistsLV!=null) {
                // Scrolls to the last row: with 4 rows, setSelection(3).
                wishlistsLV.setSelection(adapter.getCount()-1);
            }

            // Same condition as in setupListView: no logged-in user and at least one wishlist.
            if(PrefManager.getInstance().getLastUserSocialType() == null && adapter.getCount() > 0)
            {
                final Context context = getActivity().getApplicationContext();
                getActivity().findViewById(R.id.ipf_add_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any exception raised while showing the toast is swallowed.
                            Toast.makeText(context, R.string.myfvg_login_new_wishlist, Toast.LENGTH_LONG).show();
                        } catch(Exception ex){
                            // no-op
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActionDone()
    {
        // Saving must come before unselecting, because saveWishlist reads the selected item, which
        // unselectWishlist clears.
        saveWishlist();
        unselectWishlist();
        refreshWishlist();
    }
}
