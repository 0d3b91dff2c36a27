/*
 * Shows the contents of the wishlist that the parent MyFVG fragment marks as active, in a list
 * whose rows expose delete, calendar and attach buttons. The adapter is built from the database in
 * onResume and discarded in onPause, so each resume reloads the contents. Each row action first
 * stores the tapped content as the parent's active content, then deletes it, opens the dates
 * chooser or starts the gallery. The path the gallery returns is written onto that active content
 * and saved with the active wishlist. Tapping a row's front opens the content's detail view,
 * switching theme first when none is selected.
 */
package com.lansavex.library.myfvg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.lansavex.library.gallery.GalleryActivity;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.myfvg.adapter.MyFVGInterface;
import com.lansavex.library.myfvg.adapter.MyFVGWishlistDetailsAdapter;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.swipelistview.BaseSwipeListViewListener;
import com.lansavex.library.utils.swipelistview.SwipeListView;
import com.nineoldandroids.animation.Animator;

import it.fvg.turismo.fvglive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the MyFVG interface implementation, which gives access to the parent fragment,
 * and as the adapter's listener for taps on a row's buttons.
 */
public class MyFVGWishlistDetailsFragment extends BaseFragment implements MyFVGInterface, MyFVGWishlistDetailsAdapter.MyFVGWishlistDetailsListener
{
    /**
     * Private members
     */
    private MyFVGWishlistDetailsAdapter    adapter;
    /**
     * The adapter and list view are set in onResume and cleared in onPause, so every method that
     * uses them checks for null first.
     */
    private ListView                        baseContentsLV;
    /**
     * Created in setupListViewListener and dropped in unsetupListViewListener.
     */
    private BaseSwipeListViewListener       listener;

    @Override
    public BaseManager onCreateManager()
    {
        return null;
    }

    @Override
    public MyFVGMainFragment getMainFragment() {
        // Looks the parent up by the "myfvg_frag" tag in the host's fragment manager, which yields
        // null when no fragment has that tag. The casts require the host to be MainActivity.
        return (MyFVGMainFragment)((MainActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("myfvg_frag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout;

        // Either layout must contain a ListView with id myfg_details_listview, because
        // setupListView looks it up by that id.
        if(!DeviceManager.isAccessibilityEnabled(getContext())) {
            layout = inflater.inflate(R.layout.include_myfvg_wishlist_details, container, false);
        }else{
            layout = inflater.inflate(R.layout.include_myfvg_wishlist_details_accessibility, container,false);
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

        // The list must be set up before the listener, because setupListViewListener attaches only
        // when baseContentsLV is non-null.
        setupListView();
        setupListViewListener();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The listener is detached while baseContentsLV is still set; in the other order the
        // detach would be skipped.
        unsetupListViewListener();
        unsetupListView();
    }

    private void setupListView()
    {
        if(baseContentsLV == null)
        {
            // getView() is available here because onResume runs after onCreateView has returned
            // the layout.
            baseContentsLV = (ListView) getView().findViewById(R.id.myfg_details_listview);
        }

        if(adapter == null)
        {
            try
            {
                // Any exception, including one raised while reaching the parent's active wishlist,
                // falls back to an empty list, so the screen still shows without rows.
                List<BaseContent> wishlistBaseContents =  DBManager.getInstance().getWishlistBaseContents(getMainFragment().getActiveWishlist());
                adapter = new MyFVGWishlistDetailsAdapter(wishlistBaseContents,getActivity(), this);
            }
            catch (Exception e)
            {
                Log.e(this, e);
                adapter = new MyFVGWishlistDetailsAdapter(new ArrayList<BaseContent>(),getActivity(), this);
            }
        }

        // The adapter is assigned on every resume, even when the list view reference was kept.
        baseContentsLV.setAdapter(adapter);
    }

    private void unsetupListView()
    {
        if(adapter != null)
        {
            // Dropping the adapter makes the next setupListView query the database again, so
            // changes made while paused show up on resume.
            adapter = null;
        }

        if(baseContentsLV != null)
        {
            baseContentsLV = null;
        }
    }

    /**
     * Setup listview swipe listener
     */
    private void setupListViewListener()
    {
        if(listener == null)
        {
            // Only onClosed and onClickFrontView react; every other swipe event is ignored.
            listener = new BaseSwipeListViewListener()
            {
                @Override
                public void onOpened(int position, boolean toRight) {}

                @Override
                public void onClosed(int position, boolean fromRight)
                {
                    // Redraws the rows after a swiped row closes.
                    refreshList();
                }

                @Override
                public void onListChanged() {}

                @Override
                public void onMove(int position, float x) {}

                @Override
                public void onStartOpen(int position, int action, boolean right) {}

                @Override
                public void onStartClose(int position, boolean right) {}

                @Override
                public void onClickFrontView(int position)
                {
                    onItemClick(position);
                }

                @Override
                public void onClickBackView(int position) {}

                @Override
                public void onDismiss(int[] reverseSortedPositions) {}
            };
        }

        // The listener attaches only to a SwipeListView; with a plain ListView there are no swipe
        // callbacks, so front taps never reach onItemClick.
        if(baseContentsLV != null && baseContentsLV instanceof SwipeListView)
        {
            ((SwipeListView)baseContentsLV).setSwipeListViewListener(listener);
        }
    }

    private void unsetupListViewListener()
    {
        if(listener != null)
        {
            listener = null;
        }

        if(baseContentsLV != null && baseContentsLV instanceof SwipeListView)
        {
            ((SwipeListView)baseContentsLV).setSwipeListViewListener(null);
        }
    }

    /**
     * Open dates chooser for the given content
     *
     * @param baseContent
     */
    private void showCalendarForBaseContent(BaseContent baseContent)
    {
        if(getMainFragment() != null)
        {
            // The dates chooser is loaded by name and works on the content stored in the parent
            // here.
            getMainFragment().setActiveBasecontent(baseContent);
            getMainFragment().loadFragment("FRAGMENT_WISHLIST_DATES_CHOOSER");
        }
    }

    /**
     * Method click on delete into item details listview
     * @param position
     */
    @Override
    public void onTapDelete(int position)
    {
        if(adapter != null)
        {
            // Deletion works on the parent's active content, so the tapped item is made active
            // before deleteActiveBaseContent runs.
            getMainFragment().setActiveBasecontent(adapter.getItem(position));
            boolean isDone = getMainFragment().deleteActiveBaseContent();

            // The row is removed from the adapter only when the parent reports success; on failure
            // the list stays unchanged.
            if(isDone)
            {
                if(adapter != null)
                {
                    adapter.removeItem(position);
                }

                // Closes any row left swiped open after the removal.
                if(baseContentsLV != null && baseContentsLV instanceof SwipeListView)
                {
                    ((SwipeListView)baseContentsLV).closeOpenedItems();
                }
            }
        }
    }

    /**
     * Method click on calendar into item details listview
     * @param position
     */
    @Override
    public void onTapCalendar(int position)
    {
        // The tapped content is made active before the dates chooser opens.
        getMainFragment().setActiveBasecontent(adapter.getItem(position));
        showCalendarForBaseContent(adapter.getItem(position));
    }

    /**
     * Method click on image placeholder into item details listview
     * @param position
     */
    @Override
    public void onTapAttach(int position)
    {
        // The active content is recorded before the gallery starts, so onActivityResult knows
        // which content receives the returned path.
        getMainFragment().setActiveBasecontent(adapter.getItem(position));

        if(baseContentsLV != null && baseContentsLV instanceof SwipeListView)
        {
            ((SwipeListView)baseContentsLV).closeOpenedItems();
        }

        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        // The current image list path goes out under "ex_ppps", which is the same key
        // onActivityResult reads back.
        intent.putExtra("ex_ppps",adapter.getItem(position).getMyFvgImageListPath());
        intent.putExtra("ex_ppa", true);
        // Request code 12345 is the value onActivityResult checks for.
        getActivity().startActivityForResult(intent, 12345);
    }

    /**
     * Method to force adapter refresh
     */
    private void refreshList()
    {
        if(adapter !=null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 12345, the gallery, is handled; every other code is ignored.
        switch (requestCode) {
            case 12345:
                // resultCode is not checked, so any result carrying "ex_ppps" updates the path,
                // and a result without it changes nothing.
                if (data != null && data.hasExtra("ex_ppps")) {
                    String bContentImagePath = data.getExtras().getString("ex_ppps");

                    if(getMainFragment().getActiveBasecontent() != null) {

                        // The path is set in memory first and then saved by re-associating the
                        // content with the active wishlist. A database failure is only logged, so
                        // the in-memory path stays changed.
                        getMainFragment().getActiveBasecontent().setMyFvgImageListPath(bContentImagePath);
                        try {
                            DBManager.getInstance().associateWishlistBaseContents(getMainFragment().getActiveWishlist(), getMainFragment().getActiveBasecontent());
                        }catch(Exception ex){
                            Log.e(this, ex);
                        }
                    } else {
                        // With no active content, the returned path is discarded.
                        Log.e(this, "basecontet null!!!");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position)
    {
        if(adapter != null)
        {
            final BaseContent baseContent =  adapter.getItem(position);

            // The detail view receives the content's id and the content itself.
            final Bundle b = new Bundle();
            b.putString("id", baseContent.getBaseContentId());
            b.putParcelable("baseContent", baseContent);

            // When no theme is selected and the content has a related theme, the theme is switched
            // first and the detail view opens only when that animation ends. Otherwise the detail
            // opens at once.
            if(((MainActivity) getActivity()).getPresenter().getThemeSelected() == null && baseContent.getRelatedTheme() != null)
            {
                ((MainActivity) getActivity()).setThemeChoice(baseContent.getRelatedTheme(),false, false, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((MainActivity) getActivity()).setContentMode(MainActivity.ContentMode.DETAIL, b);
                        ((MainActivity)getActivity()).setThemeBarGraphics(baseContent.getRelatedTheme());

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
            }
            else
            {
                ((MainActivity) getActivity()).setContentMode(MainActivity.ContentMode.DETAIL, b);
                ((MainActivity)getActivity()).setThemeBarGraphics(baseContent.getRelatedTheme());
            }
        }

    }
}
