/*
 * Shows a list of offline-download toggles: the first row is the map and each following row is a
 * theme taken from the main activity's presenter. Flipping a toggle stores the choice in
 * PrefManager and then starts or stops the map service (identifier -1) or the image service for
 * that theme. The two services report back through broadcast receivers that are registered in
 * onCreateView and unregistered in onDestroyView. The receivers store status and progress in
 * fields, then redraw only the matching visible row. onResume rebuilds the rows and the adapter,
 * and updateListViewRow binds each row from PrefManager, the service state and those fields.
 */
package com.lansavex.library.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.network.RESTClientManager;
import com.lansavex.library.model.network.offline.SyncImageBroadcastMessage;
import com.lansavex.library.model.network.offline.SyncImageBroadcastReceiver;
import com.lansavex.library.model.network.offline.SyncImageService;
import com.lansavex.library.model.network.offline.SyncMapBroadcastMessage;
import com.lansavex.library.model.network.offline.SyncMapBroadcastReceiver;
import com.lansavex.library.model.network.offline.SyncMapService;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.PrefManager;
import com.lansavex.library.utils.ThematismUtils;

import font.SDFTextView;

import it.fvg.turismo.fvglive.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings page to download the map and the theme contents for offline use.
 */
public class SettingsOfflineFragment extends BaseFragment implements SettingsFragment.SettingsFragmentChild {

    /**
     * The same receiver id is given when registering in onCreateView and when firing a start
     * event, which ties each service's broadcasts to the receiver here.
     */
    private static final String RECEIVER_CONTENTS_ID = SettingsOfflineFragment.class.getName() + "_BR_RCI";
    private static final String RECEIVER_MAP_ID = SettingsOfflineFragment.class.getName() + "_BR_RMI";
    private static final String LOG_TAG = SettingsOfflineFragment.class.getName();


    /**
     * Index 0 is the map row and the following indexes follow getThemeList order. The list is null
     * until refreshOfflineContentPanel first runs from onResume, and refreshListViewRow indexes
     * into it by position.
     */
    List<SettingsOfflineAdapterRow> rows;

    /**
     * Every callback copies the broadcast status into downloadingMapContentStatus and redraws the
     * map row by passing -1. Only the progress callback keeps a percentage; the others reset
     * progress to 0.
     */
    SyncMapBroadcastReceiver mapReceiver = new SyncMapBroadcastReceiver()
    {
        @Override
        public void onServiceStarted(Context context, Intent intent, SyncMapBroadcastMessage message)
        {
            downloadingMapContentStatus = message.getStatus();
            downloadingMapContentProgress = 0;
            refreshListViewRow(-1);
        }

        @Override
        public void onServiceStopped(Context context, Intent intent, SyncMapBroadcastMessage message)
        {
            downloadingMapContentStatus = message.getStatus();
            downloadingMapContentProgress = 0;
            refreshListViewRow(-1);
        }

        @Override
        public void onServiceProgress(Context context, Intent intent, SyncMapBroadcastMessage message)
        {
            downloadingMapContentStatus = message.getStatus();
            downloadingMapContentProgress = message.getProgressPercent();
            refreshListViewRow(-1);
        }

        @Override
        public void onServiceError(Context context, Intent intent, SyncMapBroadcastMessage message)
        {
            downloadingMapContentStatus = message.getStatus();
            downloadingMapContentProgress = 0;
            refreshListViewRow(-1);
        }

        @Override
        public void onServiceCompleted(Context context, Intent intent, SyncMapBroadcastMessage message)
        {
            downloadingMapContentStatus = message.getStatus();
            downloadingMapContentProgress = 0;
            refreshListViewRow(-1);
        }
    };

    /**
     * Records which theme is downloading and its percentage, then redraws that theme's row. -999
     * in downloadingThemeContent means no theme is active.
     */
    SyncImageBroadcastReceiver themeContentsReceiver = new SyncImageBroadcastReceiver() {

        private void showError(Context ctx, String errorMessage)
        {
            // The context can be null, so the toast is skipped rather than built without one.
            if(ctx != null) Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onServiceStarted(Context context, Intent intent, SyncImageBroadcastMessage message)
        {
            downloadingThemeContent = message.getThemeId();
            downloadingThemeContentProgress = 0;
            refreshListViewRow(message.getThemeId());
        }

        @Override
        public void onServiceCompleted(Context context, Intent intent, SyncImageBroadcastMessage message)
        {
            // Clearing to -999 lets the row fall back to "Pending..." when another request is
            // queued for that theme, or hide its label otherwise.
            downloadingThemeContent = -999L;
            downloadingThemeContentProgress = 0;
            refreshListViewRow(message.getThemeId());
        }

        @Override
        public void onServiceProgress(Context context, Intent intent, SyncImageBroadcastMessage message)
        {
            downloadingThemeContent = message.getThemeId();
            downloadingThemeContentProgress = message.getProgressPercent();
            refreshListViewRow(message.getThemeId());
        }

        @Override
        public void onServiceError(Context context, Intent intent, SyncImageBroadcastMessage message)
        {
            // The fields are reset even when the message is null; in that case no toast is shown
            // and no row is redrawn.
            downloadingThemeContent = -999L;
            downloadingThemeContentProgress = 0;

            if (message != null)
            {
                showError(context, message.getErrorMessage());

                refreshListViewRow(message.getThemeId());
            }
        }
    };


    // -999 means no theme content is being downloaded
    long downloadingThemeContent = -999L;
    /**
     * Percentage for the theme in downloadingThemeContent, shown only on that theme's row.
     */
    int downloadingThemeContentProgress = 0;

    /**
     * Seeded from the service's current status, so a map download that is already running shows
     * its state before any broadcast arrives. updateListViewRow reads 2 as in progress, -5 as
     * stopping and 1 as starting.
     */
    long downloadingMapContentStatus = SyncMapService.SyncMapServiceUtils.serviceStatus();
    int downloadingMapContentProgress = 0;


    @Override
    public BaseManager onCreateManager()
    {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_settings_offline, container, false);
        // Preferences must be loaded before rows are bound, because updateListViewRow reads
        // isOfflineContentDownloaded for every row.
        PrefManager.getInstance().load(getActivity());

        RESTClientManager.getInstance().registerReceiver(getContext(), themeContentsReceiver, RECEIVER_CONTENTS_ID);
        RESTClientManager.getInstance().registerReceiver(getContext(), mapReceiver, RECEIVER_MAP_ID);
        return layout;

    }


   /**
    * Maps a content id to a list position and rebinds just that row view. -1 keeps position 0, the
    * map row. A theme id is searched from index 1 and the last match wins. With no match, position
    * stays 0 and the map row is redrawn. Example: theme 42 at rows index 3 with first visible
    * position 2 rebinds child 1.
    */
   private void refreshListViewRow(long theme)
   {
        int position = 0;

        // Broadcasts can arrive after the view is gone, so nothing is touched without one.
        if(getView() != null)
        {
            if(theme == -1)
            {
                // the map is always the first row
            }
            else
            {
                for(int i=1;i < rows.size();i++)
                {
                    SettingsOfflineAdapterRow row = rows.get(i);

                    if(row.themeObject.getIdentifier() == theme)
                    {
                        position = i;
                    }
                }
            }

            ListView listView = (ListView) getView().findViewById(R.id.settings_offline_listview);

            // ListView only holds children for visible positions, hence the offset. For rows
            // scrolled out of view, getChildAt returns null and the row is skipped; it is bound
            // again by the adapter when it scrolls back in.
            View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
            if (v != null) {
                updateListViewRow(v, position, rows.get(position));
            }
        }
   }


    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding here re-reads the theme list and the saved download choices each time the
        // page becomes visible.
        refreshOfflineContentPanel();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Mirrors the registration in onCreateView so that broadcasts stop reaching a fragment
        // whose view is destroyed.
        RESTClientManager.getInstance().unregisterReceiver(getContext(), themeContentsReceiver);
        RESTClientManager.getInstance().unregisterReceiver(getContext(), mapReceiver);
    }

    @Override
    public SettingsFragment getMainFragment() {
        // The parent settings fragment is found by the tag "settings_frag" in the activity's
        // support fragment manager.
        return (SettingsFragment)((MainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("settings_frag");
    }

    public void refreshOfflineContentPanel()
    {
        Log.d(LOG_TAG, "refreshOfflineContentPanel");

        if(getView() != null)
        {

            ListView listView = (ListView) getView().findViewById(R.id.settings_offline_listview);

            // A fresh list and a new adapter replace the old ones on each call instead of
            // notifying the existing adapter.
            rows = new ArrayList<SettingsOfflineAdapterRow>();


            // The map row has no image URL and no theme, so updateListViewRow uses the default
            // icon and identifier -1 for it.
            rows.add( new SettingsOfflineAdapterRow( getString(R.string.settings_offline_map_cell), Color.DKGRAY,  null, null) );


            for (Theme theme : getThemeList())
            {
                // The label colour is derived from the theme colour through ThematismUtils; the
                // same colour later tints the toggle container and the pending label.
                rows.add( new SettingsOfflineAdapterRow( theme.getName(), ThematismUtils.getTextColor(theme.getColor(), getContext()),  theme.getIconUrl(), theme) );
            }



            SettingsOfflineAdapter adapter = new SettingsOfflineAdapter( getContext(), R.layout.include_settings_offline_switch,  rows);

            listView.setAdapter(adapter);

        }
    }


    private List<Theme> getThemeList()
    {
        // The theme list is reached through the settings fragment's activity presenter, so that
        // fragment must be findable by its tag.
        return ((MainActivity)getMainFragment().getActivity()).getPresenter().getThemeList();
    }

    private void startDownloadContent(long themeId)
    {

        Log.d(LOG_TAG, "fireStartDownloadOfflineAttachmentsEvent");
        // -1 selects the map service; any other value is treated as a theme id for the image
        // service. Each start passes the receiver id that listens for its progress.
        if(themeId == -1)
        {
            SyncMapService.SyncMapServiceUtils.fireStartDownloadMapEvent(getContext(), RECEIVER_MAP_ID);
        }
        else
        {
            SyncImageService.SyncImageServiceUtils.fireStartDownloadOfflineAttachmentsEvent( this.getContext(), RECEIVER_CONTENTS_ID, null, themeId);
        }
    }


    private void stopDownloadContent(long themeId)
    {
        Log.d(LOG_TAG, "fireStopDownloadOfflineAttachmentsEvent");
        if(themeId == -1)
        {
            SyncMapService.SyncMapServiceUtils.fireStopDownloadMapEvent( this.getContext() );
        }
        else
        {
            SyncImageService.SyncImageServiceUtils.fireStopDownloadOfflineAttachmentsEvent( this.getContext(), themeId );
        }
    }

    /**
     * Binds one row view and is shared by the adapter's getView and by refreshListViewRow for live
     * updates. Views are looked up again on each call into a new ViewHolder that is not stored on
     * the view.
     */
    private void updateListViewRow(View convertView, int position, SettingsOfflineAdapterRow item)
    {


        ViewHolder holder = new ViewHolder();

        holder.imageView = (ImageView) convertView.findViewById(R.id.settings_offline_switch_image);
        holder.textView = (SDFTextView) convertView.findViewById(R.id.settings_offline_switch_label);
        holder.textViewPending = (SDFTextView) convertView.findViewById(R.id.settings_offline_progress_label);
        holder.downladButton = (ToggleButton) convertView.findViewById(R.id.settings_offline_toggle);
        holder.downloadButtonContainer = (LinearLayout) convertView.findViewById(R.id.settings_offline_toggle_container);


        // Stays -1 for the map row, and also for any later row whose theme object is null.
        Long identifier = -1L;
        boolean alreadyDownload = false;
        if(position == 0)
        {
            identifier = -1L;

            alreadyDownload = PrefManager.getInstance().isOfflineContentDownloaded(identifier);

            // The toggle shows as checked when the map was chosen for download or the map service
            // reports it should run.
            if(SyncMapService.SyncMapServiceUtils.shouldRun())
            {
                alreadyDownload = true;
            }
            holder.downladButton.setChecked(alreadyDownload);

        }
        else
        {
            if(item != null && item.themeObject != null)
            {
                identifier = item.themeObject.getIdentifier();

                alreadyDownload = PrefManager.getInstance().isOfflineContentDownloaded(identifier);

                // A theme that is queued for download also counts as checked, even before its
                // saved preference says so.
                if(SyncImageService.SyncImageServiceUtils.isDownloadOfflineEventInPending(identifier))
                {
                    alreadyDownload = true;
                }
                holder.downladButton.setChecked(alreadyDownload);

            }
        }

        // The tag carries the content id so that the one shared listener knows which map or theme
        // a toggle belongs to. The listener is attached after setChecked, so the initial check
        // state of a freshly inflated row does not fire it.
        holder.downladButton.setTag(identifier);
        if (listener != null)
        {
            // The weak reference is dereferenced at once while the listener field still holds the
            // listener, so the button receives that same instance.
            holder.downladButton.setOnCheckedChangeListener(new WeakReference<CompoundButton.OnCheckedChangeListener>(listener).get());
        }

        AQuery aq = new AQuery(convertView);



        if(holder != null)
        {

            if(item.description != null)
            {
                holder.textView.setText(item.description.toUpperCase());
            }

            // The row colour (dark grey for the map) tints the toggle container and the pending
            // label text.
            holder.downloadButtonContainer.setBackgroundColor(item.color);

            holder.textViewPending.setTextColor(item.color);

            // AQuery loads the theme icon from its URL; rows without a URL get the bundled
            // live-theme icon.
            if(item.imageUrl != null)
            {
                aq.id(holder.imageView).image(item.imageUrl);
            }
            else
            {
                aq.id(holder.imageView).image(R.drawable.theme_icon_live);
            }



            if(identifier != null)
            {
                if(identifier == -1) //MAP
                {
                    holder.textViewPending.setVisibility(View.VISIBLE);

                    // Example: a progress broadcast with status 2 and 37 percent gives "37%". Any
                    // status other than 2, -5 or 1 shows the size estimate. The map label stays
                    // visible in every state.
                    if(downloadingMapContentStatus == 2L)
                    {
                        holder.textViewPending.setText(downloadingMapContentProgress + "%");
                    }
                    else if(downloadingMapContentStatus == -5L)
                    {
                        //stopping
                        holder.textViewPending.setText("Stopping download...");
                    }
                    else if(downloadingMapContentStatus == 1L)
                    {
                        holder.textViewPending.setText("Starting download...");

                    }
                    else
                    {
                        holder.textViewPending.setText(" > 1 GB");
                    }

                }
                else if (identifier == -2L)
                {
                    // the pending label is left untouched for this row
                }
                else
                {

                    // An active download shows its percentage. Otherwise a queued request shows
                    // "Pending...", and with neither the label is hidden.
                    if(downloadingThemeContent== identifier)
                    {
                        {
                            holder.textViewPending.setText(downloadingThemeContentProgress + "%");
                            holder.textViewPending.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(SyncImageService.SyncImageServiceUtils.isDownloadOfflineEventInPending(identifier))
                    {
                        holder.textViewPending.setText("Pending...");
                        holder.textViewPending.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        holder.textViewPending.setVisibility(View.GONE);
                    }
                }

            }
        }

    }

    /**
     * Handles every toggle in the list. The preference is saved before the service is started or
     * stopped, and the row is redrawn afterwards, so the rebind reads the new choice together with
     * any pending state. A button with no tag is ignored.
     */
    CompoundButton.OnCheckedChangeListener listener =  new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            Long themeId = (Long) buttonView.getTag();
            if (themeId != null)
            {

                if(isChecked)
                {

                    PrefManager.getInstance().setOfflineContentDownloaded(themeId, true);
                    PrefManager.getInstance().save(getActivity());

                    startDownloadContent(themeId);
                    refreshListViewRow(themeId);
                }
                else
                {

                    PrefManager.getInstance().setOfflineContentDownloaded(themeId, false);
                    PrefManager.getInstance().save(getActivity());

                    stopDownloadContent(themeId);
                    refreshListViewRow(themeId);
                }

            }
        }
    };




    /**
     * Inflates a fresh row view on every getView call instead of reusing convertView, so each bind
     * starts from an unbound layout, and then delegates all binding to updateListViewRow.
     */
    public class SettingsOfflineAdapter extends ArrayAdapter<SettingsOfflineAdapterRow>
    {
        LayoutInflater mInflater;



        public SettingsOfflineAdapter(Context context, int resource, List<SettingsOfflineAdapterRow> objects) {
            super(context, resource, objects);

            // The inflater comes from the context given to the adapter, which is the fragment's
            // context.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * ArrayAdapter uses the position as the item id, so ids stay stable only as long as the
         * row order does not change within one adapter.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SettingsOfflineAdapterRow item =  getItem(position);

            {
                convertView = mInflater.inflate(R.layout.include_settings_offline_switch, parent, false);
            }


            updateListViewRow(convertView,position,item);

            return convertView;
        }
    }



    /**
     * Groups the views of one row that updateListViewRow looks up on each bind.
     */
    class ViewHolder {

        ToggleButton downladButton;

        ImageView imageView;
        SDFTextView textView;
        SDFTextView textViewPending;
        ProgressBar progressBar;
        /**
         * The whole container is recoloured with the row colour behind the toggle.
         */
        LinearLayout downloadButtonContainer;//it's used to change color

    }


    /**
     * One list entry: a label, a colour, an optional icon URL and the theme it controls. A null
     * themeObject marks the map row.
     */
    public class SettingsOfflineAdapterRow
    {
        String imageUrl;
        String description;
        int color;
        Theme themeObject;

        public SettingsOfflineAdapterRow(String description,  int color,  String imageUrl, Theme themeObject)
        {
            this.imageUrl = imageUrl;
            this.description = description;
            this.color = color;
            this.themeObject = themeObject;
        }

    }

}
