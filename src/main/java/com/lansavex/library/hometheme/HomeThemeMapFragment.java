/*
 * Shows the selected theme's contents on a Google map. Points go into a clustering manager, and
 * itinerary or zone tracks are drawn as polylines and polygons. A delayed timer task normalizes
 * those tracks and reports back through the NormalizeTrackListener callbacks at the end of the
 * class. refreshContent rebuilds the tile source and cluster items from lists held by the
 * activity's presenter. showBaseContentDetail and hideBaseContentDetail set or clear
 * lastVisibleBaseContent, which then decides the selected marker, polyline colours, camera focus
 * and the sliding detail widget. Overlay and timer state lives in a PolylineConfig made in
 * onCreateView and released in onDestroyView, and setupMap must run before refreshContent because
 * the latter relies on mClusterManager.
 */
package com.lansavex.library.hometheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.Log;
import com.lansavex.library.hometheme.path.PathTimerTask;
import com.lansavex.library.hometheme.path.PathTimerTaskUtils;
import com.lansavex.library.model.MockUtils;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.navigation.Refreshable;
import com.lansavex.library.shared.adapter.BaseContentWidgetAdapter;
import com.lansavex.library.shared.map.OSMProvider;
import com.lansavex.library.utils.AnayticsManager;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.ImagesManager;
import com.lansavex.library.utils.ItineraryManager;
import com.lansavex.library.utils.MapMarkerManager;
import com.lansavex.library.utils.ResourcesManager;
import com.lansavex.library.utils.ThematismUtils;
import com.lansavex.library.utils.clustering.MyDefaultClusterRenderer;
import com.lansavex.library.utils.clustering.algo.MyNonHierarchicalDistanceBasedAlgorithm;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class HomeThemeMapFragment extends SupportMapFragment implements ItineraryManager.NormalizeTrackListener, Refreshable {

	/**
	 * Besides identifying the fragment, this value is the debug log tag used in refreshPolylines.
	 */
	public static final String FRAGMENT_TAG = "homethememap";
	/**
	 * The only type showProgress reacts to; any other value leaves the progress views untouched.
	 */
	private static final int PROGRESS_POLYLINES_TYPE = 2;
	public static final boolean loadMultitineraries = false;
	/**
	 * Zoom level used whenever the fragment arguments contain "zoom": for the initial camera in
	 * onActivityCreated and, through fromDetail, in showBaseContentDetail.
	 */
	private static final float zoomFromDetail = 13;
	/**
	 * Camera target used when the presenter has no saved camera position, and also by
	 * getCenterToFocusMapPosition when the visible centre still reads as 0,0.
	 */
	private static final double INIT_LATITUDE = 46.122932;
	private static final double INIT_LONGITUDE = 12.733154;
	
	/**
	 * Created once in setupMap and kept across view re-creation because the instance is retained;
	 * refreshContent empties it and gives it a fresh algorithm and renderer each time.
	 */
	ClusterManager<BaseContent> mClusterManager;
	/**
	 * Extra marker drawn above the clusters for the current selection; refreshSelectedMarker
	 * always removes it before possibly recreating it.
	 */
	Marker selectedMarker;
	/**
	 * Itinerary or zone whose track follows camera moves: MyCameraManager.onCameraIdle reloads
	 * polylines for it without forcing, and refreshContent resets it to null.
	 */
	BaseContent lastVisibleItineraries;
	/**
	 * Current selection, null when no detail is shown; it chooses the selected marker, polyline
	 * colours and camera focus, and is carried through instance state and the "baseContent"
	 * argument.
	 */
	BaseContent lastVisibleBaseContent;
	ViewGroup baseContentWidget;
	/**
	 * Single-element backing list for BaseContentWidgetAdapter, cleared and refilled so that
	 * position 0 is always the content to show.
	 */
	List<BaseContent> listTemp = new ArrayList<BaseContent>(1);
	PolylineConfig polylineConfig;
	
	/**
	 * A map tap first closes any detail, then hit-tests the tap against the drawn itinerary
	 * polylines with a tolerance that shrinks as the map zooms in.
	 */
	private GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
		
		@Override
		public void onMapClick(LatLng arg0) {
			hideBaseContentDetail();
			
			
            try{
    			if(polylineConfig.itinerariesPolyline!=null && polylineConfig.itinerariesPolyline.size() > 0){
    				
		    		// Tolerance in metres for PolyUtil.isLocationOnPath: 50 from zoom 14, 500 from
		    		// zoom 12 up to 14, otherwise 5000; at zoom 13.2, for example, a tap within
		    		// 500 m of a track selects it.
		    		double radiusTap = 5000;
		    		
		    		if(getMap().getCameraPosition().zoom >=14)
		    			radiusTap = 50;
		    		else if(getMap().getCameraPosition().zoom >= 12)
		    			radiusTap = 500; 
		    		else 
		    			radiusTap = 5000; 
		    		
		    		Set<String> polilynesId = polylineConfig.itinerariesPolyline.keySet();
		    		
		    		// Only the first matching polyline opens; ConcurrentHashMap iteration order is
		    		// unspecified, so with overlapping tracks the one chosen is not fixed.
		    		for(Iterator<String> iterator = polilynesId.iterator();iterator.hasNext();){
		    			String polyId = iterator.next();
		    			Polyline polyline = polylineConfig.itinerariesPolyline.get(polyId);
		    			
		    			
		    			// Hidden polylines are skipped, and false asks for straight (non-geodesic)
		    			// segments in the distance test.
		    			if(polyline !=null && polyline.isVisible() && PolyUtil.isLocationOnPath(arg0, polyline.getPoints(), false, radiusTap)){
		    				onPolylineTap(polyId);
		    				break;
		    			}
		    		}
		            
		    	}
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
	};
	
	/**
	 * Item taps are routed to onMarkerTap, which always returns true and so consumes the click
	 * before the default marker handling.
	 */
	private ClusterManager.OnClusterItemClickListener<BaseContent> clusterItemClickListner = new ClusterManager.OnClusterItemClickListener<BaseContent>() {

		@Override
		public boolean onClusterItemClick(BaseContent item) {
			return onMarkerTap(item);
		}
	};
	
	/**
	 * Offsets indexed by the rounded camera zoom (27 entries, indexes 0 to 26), read only by
	 * getCenterToFocusMapPosition on a tablet before the map has a real visible region; an
	 * out-of-range index throws, which is caught there and leaves the offset at 0.
	 */
	double deltaLatitudeZoom[]={0, -19.96032, -19.96032, -19.96032, -10.80991, -5.43748,
			 -2.71827, -1.35891, -0.67942, -0.3397, -0.16985, -0.08492, -0.04246, -0.02123, 
			 -0.01061, -0.0053, -0.00265, -0.00132, -0.0006635, -0.0003317290441,
			 -0.00016588388745, -0.0000829225783457, 0, 0, 0, 0, 0};
	
	/**
	 * Longitude counterpart used in landscape; it is indexed exactly like deltaLatitudeZoom, so
	 * both arrays must keep the same length.
	 */
	double deltaLongitudeZoom[]={0, -56.07422, -56.07422, -56.07422, -28.03711, -14.01855,
			 -7.00927, -3.50463, -1.75231, -0.87615, -0.43807, -0.21904, -0.10952, -0.05476, 
			 -0.02738, -0.01368,-0.00684, -0.003422414, -0.001711165, -0.00085570849478, 
			 -0.0004278961569, -0.0002138223499059, 0, 0, 0, 0, 0};
	
	
	public HomeThemeMapFragment() {
		super();
		// Keeps this fragment object, and with it mClusterManager and the selection fields, across
		// configuration changes while its view is rebuilt.
		setRetainInstance(true);
		
	}
	
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's own layout is inflated without a parent, and the map view produced by the
        // superclass is then placed inside its map container.
        View v = inflater.inflate(R.layout.fragment_theme_map, null);
        
        View map = super.onCreateView(inflater, container, savedInstanceState);
        
        ViewGroup mapContainer = (ViewGroup) v.findViewById(R.id.fragment_theme_map_mapcontainer);
        mapContainer.addView(map);
        
        baseContentWidget = (ViewGroup) v.findViewById(R.id.fragment_theme_map_detailcontainer);
        
        // On non-smartphone layouts the detail widget is prefilled with an empty highlight so it
        // already has content and a measured height before the first selection.
        if(!((MainActivity)getActivity()).isSmartphone){
        	listTemp.add(MockUtils.getEmptyHighlight());
			BaseContentWidgetAdapter adapter = new BaseContentWidgetAdapter(listTemp,
					getActivity(), BaseContentWidgetAdapter.BaseContentWidgetTypology.large);
			baseContentWidget.removeAllViews();
			baseContentWidget.addView(adapter.getView(0, null, null));
        }
        
        
        // A new config is made on every view creation because onDestroyView calls clearResources,
        // which nulls the previous config's maps.
        polylineConfig = PolylineConfig.initInstance(getActivity());
        
        
        try{
        	// The map starts invisible and fades in over 500 ms after a 500 ms delay; visibility
        	// is switched on in onAnimationStart, because INVISIBLE would hide the view whatever
        	// its alpha. If setting up the animation throws, the map is shown at once.
        	map.setVisibility(View.INVISIBLE);
	        ObjectAnimator anim=ObjectAnimator.ofFloat(map, "alpha", 0, 1).setDuration(500);
	    	anim.setStartDelay(500);
	    	
	    	anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
				}
				@Override
				public void onAnimationCancel(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				@Override
				public void onAnimationStart(Animator animation) {
					map.setVisibility(View.VISIBLE);
				}
			});
	    	anim.start();
        }catch(Exception e){
        	e.printStackTrace();
        	map.setVisibility(View.VISIBLE);
        }
    	

        return v;
    }
    
    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	Log.i(this, "onViewCreated");
    	if(getActivity() !=null){
    		try{
    			// Page view path is "maps/" followed by the selected theme's identifier; a missing
    			// theme or presenter only prints the exception.
    			AnayticsManager.trackPageView(getActivity().getApplicationContext(), "maps/"+((MainActivity)getActivity()).getPresenter().getThemeSelected().getIdentifier());
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	Log.i(this, "onActivityCreated");
    	// Must precede refreshContent below, which calls mClusterManager without a null check.
    	setupMap();
    	
    	
    	// setting map initial position
    	
    	if(((MainActivity)getActivity()).getPresenter().getLastCameraPosition()!=null){
	    	CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition((((MainActivity)getActivity()).getPresenter().getLastCameraPosition()));
	    	
	    	if(getArguments()!=null && getArguments().containsKey("zoom"))
	    		cameraUpdate = CameraUpdateFactory.newLatLngZoom(((MainActivity)getActivity()).getPresenter().getLastCameraPosition().target, zoomFromDetail);
	    	
	    	getMap().moveCamera(cameraUpdate);
    	}else{
    		// First-time default: zoom 8 at the initial coordinates, or zoomFromDetail when a
    		// "zoom" argument is present.
    		float zoom = 8;
    		if(getArguments()!=null && getArguments().containsKey("zoom"))
    			zoom = zoomFromDetail;
    		CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(new LatLng(INIT_LATITUDE, INIT_LONGITUDE), zoom);
			getMap().moveCamera(upd);
    	}
    	 
    	//set base content to show
    	refreshContent(null);
    	if(getArguments() !=null && getArguments().containsKey("baseContent")){
    		lastVisibleBaseContent =  (BaseContent)getArguments().getParcelable("baseContent");
    		// Removing the argument stops the same content from being reselected when this
    		// retained fragment's view is created again.
    		getArguments().remove("baseContent");
    	}
    	
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// Waits 1.5 s before showing the selection, re-checking it inside run because a tap or
    	// refresh may have cleared it meanwhile; isUserClick is false, so with a "zoom" argument a
    	// smartphone stays on the map.
    	if(lastVisibleBaseContent!= null){
    		getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(lastVisibleBaseContent!= null)
						showBaseContentDetail(lastVisibleBaseContent, false);
				}
			},1500);
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.remove("lastVisbleBaseContent");
    	// The selection is saved so that onViewStateRestored can restore it after the process or
    	// view state is recreated.
    	if(lastVisibleBaseContent!=null)
    		outState.putParcelable("lastVisibleBaseContent", lastVisibleBaseContent);
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
    	super.onViewStateRestored(savedInstanceState);
    	
    	// Restores the selection only when the saved bundle has the key; otherwise the retained
    	// field value stays as it is.
    	if(savedInstanceState!=null){
    		if(savedInstanceState.containsKey("lastVisibleBaseContent"))
        		lastVisibleBaseContent = savedInstanceState.getParcelable("lastVisibleBaseContent");
    	}
    }
    
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    	return super.onCreateAnimation(transit, enter, nextAnim);
    }
	
	
	
	
	@Override
	public void onDestroyView() {
		// After the map view is destroyed, every drawn polyline and polygon is removed one by one,
		// each in its own try so that one failure does not stop the rest.
		super.onDestroyView();
		
		Map<String, Polyline> itinerariesPolyline = polylineConfig.itinerariesPolyline;
		if(itinerariesPolyline!=null && itinerariesPolyline.size() > 0){
			for(Polyline polyline: itinerariesPolyline.values()){
				try{
					polyline.remove();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		Map<String, Polygon> itinerariesPolygon = polylineConfig.itinerariesPolygon;
		if(itinerariesPolygon!=null && itinerariesPolygon.size() > 0){
			for(Polygon polyline: itinerariesPolygon.values()){
				try{
					polyline.remove();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
			
		// From here on the config's maps and bounds are null; code reading them before
		// onCreateView builds a new config would hit a NullPointerException.
		polylineConfig.clearResources();
			
		// Drops the cached marker images, so they are rebuilt when the view is created again.
		MapMarkerManager.clearCache();
		
	}
	
	
	@Override
	public void onPause() {
		// Stores the camera in the presenter so that onActivityCreated can restore it the next
		// time the map is created.
		CameraPosition pos = getMap().getCameraPosition();
		((MainActivity)getActivity()).getPresenter().setLastCameraPosition(pos);
		super.onPause();
	}
	
	/**
	 * Looks the progress views up on every call and does nothing when the view is gone or either
	 * view is missing from the layout.
	 */
	private void showProgress(int type, boolean isShow){
		if(getView() !=null){
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.fragment_theme_map_progress_bar);
			TextView progressText = (TextView) getView().findViewById(R.id.fragment_theme_map_progress_text);
			
			if(progressBar !=null && progressText !=null){
				switch (type) {
				case PROGRESS_POLYLINES_TYPE:
					progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
					progressText.setVisibility(isShow ? View.VISIBLE : View.GONE);
					progressText.setText("Normalizzazione tracciati...");
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Theme text colour for cluster icons; any failure, such as no selected theme, yields 0, a
	 * fully transparent colour.
	 */
	private int getClusterColor(){
		int color = 0;
		try{
			color = ThematismUtils.getTextColor(((MainActivity)getActivity()).getPresenter().getThemeSelected().getColor() , getActivity());
		}catch(Exception e){}
		return color;
	}

	/**
	 * Wires the map's listeners on each call, but creates the cluster manager, its listeners,
	 * algorithm and renderer only the first time, since the retained fragment keeps it.
	 */
	private void setupMap(){
		GoogleMap mapview = getMap();
		if(mapview != null){
			
			mapview.setOnMapClickListener(mapClickListener);
			
			
			if(mClusterManager == null){
				mClusterManager = new MyCameraManager(getActivity(), mapview);
				mClusterManager.setOnClusterItemClickListener(clusterItemClickListner);
				mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<BaseContent>() {
		            
		            @Override
		            public boolean onClusterClick(Cluster<BaseContent> cluster) {
		                boolean returnValue=false;
		            	
		            	// At zoom 17 or more, a tapped cluster with items opens the DETAIL content
		            	// mode listing the cluster's items instead of zooming. At lower zooms it
		            	// returns false and leaves the click unconsumed.
		            	if(mapview.getCameraPosition().zoom >= 17 && cluster.getItems().size()>0){
		            	    Bundle b = new Bundle();
                            b.putBoolean("clusterList", true);
                            
                            ((MainActivity)getActivity()).getPresenter().setClusterListBaseContent(new ArrayList<BaseContent>(cluster.getItems()));
                            ((MainActivity)getActivity()).setContentMode(MainActivity.ContentMode.DETAIL, b);
		            		returnValue = true;
		            	}
		            	
		            	return returnValue;
		            }
		        });
				
				
				MyNonHierarchicalDistanceBasedAlgorithm<BaseContent> algorithm = makeClusterAlgorithm();
				mClusterManager.setAlgorithm(algorithm);
				mClusterManager.setRenderer(makeClusterRenderer());
			}
			
			// The cluster manager serves as both the camera idle and marker click listener, so
			// each idle re-clusters and also runs MyCameraManager's offline zoom clamp and
			// polyline reload.
			mapview.setOnCameraIdleListener(mClusterManager);
			mapview.setOnMarkerClickListener(mClusterManager);
			
			
			
            // Enabling the my-location layer needs the location permission to have been granted;
            // without it the maps library throws a SecurityException here.
            mapview.setMyLocationEnabled(true);
            mapview.setBuildingsEnabled(true);
            mapview.getUiSettings().setZoomControlsEnabled(false);
            mapview.getUiSettings().setMyLocationButtonEnabled(false);
            mapview.getUiSettings().setRotateGesturesEnabled(false);
            

	         
		}else
			Toast.makeText(getActivity(), "You need to install Google Map and Google Play service to use map", Toast.LENGTH_SHORT).show();
}
	
	/**
	 * A new algorithm on each call lets refreshContent drop all clustering state from the previous
	 * content set.
	 */
	private MyNonHierarchicalDistanceBasedAlgorithm<BaseContent> makeClusterAlgorithm(){
		return new MyNonHierarchicalDistanceBasedAlgorithm<BaseContent>();
	}
	
    private MyDefaultClusterRenderer<BaseContent> makeClusterRenderer(){
    	// Renderer that colours cluster icons with the theme colour and draws each single item
    	// with its own marker bitmap.
    	return new MyDefaultClusterRenderer<BaseContent>(getActivity(), getMap(), mClusterManager){
    		
    		 @Override
    		    protected void onBeforeClusterRendered(Cluster<BaseContent> cluster, MarkerOptions markerOptions) {
    		        // cluster icons are cached per bucket
    		        final int bucket = getBucket(cluster);
    		        BitmapDescriptor descriptor = getIcons().get(bucket);
    		        if (descriptor == null) {
    		        	int thematismColor = getClusterColor();
    		        	descriptor= makeBitmapDescriptor(thematismColor, bucket);
    		            getIcons().put(bucket, descriptor);
    		        }
    		        markerOptions
    		                .icon(descriptor)
    		                .anchor(0.5f,0.5f);
    		    }
    		 
			 @Override
			protected void onBeforeClusterItemRendered(
					BaseContent item,
					MarkerOptions markerOptions) {
	            super.onBeforeClusterItemRendered(item, markerOptions);
	            
	            try{
	            	if(item!=null && getActivity()!=null){
	            		
	            		// Itineraries are placed at their start point rather than their content
	            		// coordinates, the same position refreshSelectedMarker uses.
	            		if(item.getType() == DBCostants.BASECONTENT_TYPE_ITINERARY)
	            			markerOptions.position(new LatLng(item.getStartLatitude(), item.getStartLongitude()));
	            		
	            		boolean selected = false;
	            		if(lastVisibleBaseContent!=null && lastVisibleBaseContent.getId()!=null && item!=null && item.getId() != null && lastVisibleBaseContent.getId().equals(item.getId())){
	            		}
	            		
	            		
	            		Bitmap markerBackground=getMarkerBitmap(item, selected);
                    	if(markerBackground!=null)
                    		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBackground));
	            		
	            		if(selected)
	            			refreshSelectedMarker();
	            	}
	            	
            	}catch(Exception e){
            		e.printStackTrace();
            	}
	            
	         }
    	 
    	};
    }
    
    /**
     * Offline with a map tile file present, the base map is hidden and tiles come from that file;
     * in every other case, including any exception, the normal map type is used. Both paths call
     * clear(), removing every marker, polyline and polygon already on the map.
     */
    private void loadMapProvider(){
    	
    	boolean loadStandardGoogleMap = true;
    	
    	//change map provider if offline
		if(!DeviceManager.isNetworkAvailable(getActivity())){
			// set offline tile in offline mode
			try{
				File mapDB = null;
						
				// The tile file is read from DBManager's external path when isMapOnSD is true,
				// otherwise from the app's private files directory.
				if(DBManager.isMapOnSD()){
					
					String filePath = DBManager.DATABASE_FILE_MAP_PATH + DBManager.DATABASE_FILE_MAP_NAME;
					mapDB = new File(filePath);
					
				}else{
					mapDB = getActivity().getFileStreamPath(DBManager.DATABASE_FILE_MAP_NAME);
				}
				
				if(mapDB!=null && mapDB.exists()){
			        
					OSMProvider customProvider = new OSMProvider(mapDB);
					
				    GoogleMap googleMap = getMap();
				    // Remove previous layer
				    googleMap.clear();
				    // Hide Google Maps layer
				    googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
				    // Insert the new tile provider
				    TileOverlayOptions tileOverlay = new TileOverlayOptions().tileProvider(customProvider);
				    googleMap.addTileOverlay(tileOverlay);
				    tileOverlay.zIndex(1);
					
				    // Left true when the file is missing or a step above throws, so the block
				    // below falls back to the normal map.
				    loadStandardGoogleMap = false;
				}
			    
			    
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		if(loadStandardGoogleMap){
			GoogleMap googleMap = getMap();
			googleMap.clear();
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
    }
    
    /**
     * Rebuilds the map content; each optional Bundle key ("ex_rcnt_poi", "ex_rcnt_tnr",
     * "ex_rcnt_cmd", "ex_rcnt_th_rlt") defaults to true when absent, so a null or empty param
     * refreshes everything.
     */
    public void refreshContent(Bundle param){
    	
    	// Clears the selection, the selected marker and the widget before the layers are rebuilt.
    	hideBaseContentDetail();
    	
    	boolean refreshPoi = true, refreshItinenary = true, refreshZone = true, refreshAccomodation = true, refreshThemeRelated=true;
		
		
		GoogleMap mapview = getMap();
		
		mapview.setOnMapClickListener(mapClickListener);
		
		// Runs before the cluster items are re-added, because it clears the whole map, including
		// the overlays still listed in polylineConfig.
		loadMapProvider();
		
		if(param!= null){
			refreshPoi = param.getBoolean("ex_rcnt_poi", true);
			refreshItinenary = param.getBoolean("ex_rcnt_tnr", true);
			refreshZone = param.getBoolean("ex_rcnt_zn", true);
			refreshAccomodation = param.getBoolean("ex_rcnt_cmd", true);
			refreshThemeRelated = param.getBoolean("ex_rcnt_th_rlt", true);
		}
		
		
		// Items are removed and the algorithm and renderer replaced, so cached icons and clusters
		// from the previous theme do not survive.
		mClusterManager.clearItems();
		mClusterManager.setAlgorithm(makeClusterAlgorithm());
		mClusterManager.setRenderer(makeClusterRenderer());
		
		if(refreshPoi)
			refreshMarkers();
		if(refreshItinenary){
			if(lastVisibleBaseContent!=null && ( lastVisibleBaseContent.getType() == DBCostants.BASECONTENT_TYPE_ITINERARY || lastVisibleBaseContent.getType() == DBCostants.BASECONTENT_TYPE_ZONE )){
				List<BaseContent> itinerariesList = new ArrayList<BaseContent>();
				itinerariesList.add(lastVisibleBaseContent);
				
				refreshPolylines(true, itinerariesList);
			}	
			else{
				lastVisibleItineraries = null;
				// A forced reload with an empty list removes every drawn track and schedules a
				// task with nothing to normalize.
				refreshPolylines(true, new ArrayList<BaseContent>());
			}
			
		}
		if(refreshAccomodation)
			refreshMarkersAccomodation();
		if(refreshThemeRelated)
			refreshMarkersThemeRelated();
		
		
		//refresh marker
		mClusterManager.cluster();
		
		// Reapplies the default or selected polyline colours now that the selection has changed.
		refreshSelectedPolyline();

    }
    
    
    /**
     * Adds the theme contents, theme itineraries and Dradalor lists from the presenter, each
     * passed through filterMarkers; null or empty lists are skipped.
     */
    private void refreshMarkers(){
	
    	
	// POI CLUSTER ------------------
	
		List<BaseContent> markerContentsList = ((MainActivity)getActivity()).getPresenter().getThemeContentsList();
		
		if(markerContentsList !=null && markerContentsList.size() > 0){
			mClusterManager.addItems(filterMarkers(markerContentsList));
		}
		
		List<BaseContent> itinerariesContentsList = ((MainActivity)getActivity()).getPresenter().getThemeItinerariesList();
		if(itinerariesContentsList !=null && itinerariesContentsList.size() > 0){
			mClusterManager.addItems(filterMarkers(itinerariesContentsList));
		}
		
		List<BaseContent> dradalorContentsList = ((MainActivity)getActivity()).getPresenter().getDradalorList();
        if(dradalorContentsList !=null && dradalorContentsList.size() > 0){
            mClusterManager.addItems(filterMarkers(dradalorContentsList));
        }
	
	}
    
    /**
     * Keeps only contents strictly inside latitude 44–48 and longitude 11–15; for example 46.1,
     * 12.7 is kept, while a content at 0,0 or exactly 44.0 is dropped and logged as a warning.
     */
    private List<BaseContent> filterMarkers(List<BaseContent> toFilter){
    	List<BaseContent> filteredList = new ArrayList<BaseContent>();
    	for (BaseContent poi : toFilter) {
			if(poi.getLatitude() > 44 && poi.getLatitude()<48 && poi.getLongitude() > 11 && poi.getLongitude()<15){
				filteredList.add(poi);
			}
			else{
				Log.w(this, "POI outside of FVG: baseContentId="+poi.getBaseContentId()+" latitide="+poi.getLatitude()+" longitude="+poi.getLongitude());
			}
		}
    	return filteredList;
    }
    
    /**
     * Accommodation items are added without the coordinate filter used for theme contents.
     */
    private void refreshMarkersAccomodation(){
    	List<BaseContent> list;
    	
    	// ACCOMODATION CLUSTER ------------------
    	
    	
    	list = ((MainActivity)getActivity()).getPresenter().getAccomodationList();
    	if(list !=null && list.size() > 0)
			mClusterManager.addItems(list);
    	
    }
    
    /**
     * Adds every non-empty list from the presenter's two related-theme arrays without filtering;
     * both arrays must be non-null, since their length is read directly.
     */
    private void refreshMarkersThemeRelated(){
    	List<BaseContent> list;
    	
    	// OTHER THEME CLUSTER ------------------
    	
    	
    	for(int index=0; index < ((MainActivity)getActivity()).getPresenter().getThemeRelatedArray().length; index++){
	    	list = ((MainActivity)getActivity()).getPresenter().getThemeRelatedArray()[index];
	    	if(list !=null && list.size() > 0)
				mClusterManager.addItems(list);
    	}
        for(int index=0; index < ((MainActivity)getActivity()).getPresenter().getThemeRelatedItinerariesListArray().length; index++){
            list = ((MainActivity)getActivity()).getPresenter().getThemeRelatedItinerariesListArray()[index];
            if(list !=null && list.size() > 0)
                mClusterManager.addItems(list);
        }
    }
    
    /**
     * Always removes the previous selected marker, then adds a new one only when there is a
     * selection. An itinerary is placed at its start point, matching the clustered marker so the
     * selected icon covers it, and its info window is opened.
     */
    private void refreshSelectedMarker(){
    	if(selectedMarker!=null){
    		selectedMarker.remove();
    		selectedMarker=null;
    	}
    	
    	if(lastVisibleBaseContent !=null){
    		
    		MarkerOptions markerOptions = new MarkerOptions();
    		if(lastVisibleBaseContent.getType() == DBCostants.BASECONTENT_TYPE_ITINERARY)
    			markerOptions.position(new LatLng(lastVisibleBaseContent.getStartLatitude(), lastVisibleBaseContent.getStartLongitude()));
    		else
    			markerOptions.position(new LatLng(lastVisibleBaseContent.getLatitude(), lastVisibleBaseContent.getLongitude()));
    		
    		Bitmap markerBackground = getMarkerBitmap(lastVisibleBaseContent, true);
        	if(markerBackground!=null)
        		markerOptions=markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBackground));
    		
    		selectedMarker = getMap().addMarker(markerOptions);
    		selectedMarker.showInfoWindow();
    	}
    }
    

	/**
	 * Decides whether tracks must be normalized again for the current viewport. A reload happens
	 * when PathTimerTaskUtils says the view left the stored bounds or the factor changed, or when
	 * forced. It then cancels any pending task, removes all shapes if forced, and schedules a new
	 * PathTimerTask that calls back this fragment's listener methods.
	 */
	private void refreshPolylines(boolean forceReload, List<BaseContent> itinerariesList){
		
		GoogleMap mapview = getMap();
		
		if(getActivity() !=null){
			
			LatLngBounds visibleBoundsRegion = mapview.getProjection().getVisibleRegion().latLngBounds;
			
			int factor = PathTimerTaskUtils.getPathFactor(getActivity(), mapview.getCameraPosition().zoom);
			boolean loadFromDatabaseCache = PathTimerTaskUtils.shouldLoadFromCache(getActivity(), mapview.getCameraPosition().zoom);
			
	    	boolean reloadShape = PathTimerTaskUtils.shouldReloadPolylines(visibleBoundsRegion, polylineConfig.lastItinerariesMapVisibleBoundsRegion, factor, polylineConfig.lastItinerariesNormalizationFactor);
	    	
	    	Log.d(FRAGMENT_TAG,"zoom: "+mapview.getCameraPosition().zoom);
	    	Log.d(FRAGMENT_TAG,"factor: "+factor);
	    	Log.d(FRAGMENT_TAG,"loadFromCache: "+loadFromDatabaseCache);
	    	Log.d(FRAGMENT_TAG,"reloadShape: "+reloadShape);
	    	Log.d(FRAGMENT_TAG,"forceReload: "+forceReload);
	    	
			if(reloadShape || forceReload){
		    	
				
				// Preloading scale comes from resource integers: the "in" value once the zoom is
				// above the threshold, otherwise the "out" value. The stored bounds are the
				// visible bounds widened by this scale, so small pans inside them do not trigger a
				// reload.
				int zoomScale = getActivity().getResources().getInteger(R.integer.track_normalize_preloading_bounds_zl_out);
				if(mapview.getCameraPosition().zoom >  getActivity().getResources().getInteger(R.integer.track_normalize_preloading_bounds_zl_threesold))
					zoomScale = getActivity().getResources().getInteger(R.integer.track_normalize_preloading_bounds_zl_in);
				
				Log.d(FRAGMENT_TAG,"zoomScale: "+zoomScale);
				
		    	polylineConfig.lastItinerariesMapVisibleBoundsRegion = PathTimerTaskUtils.getLatLngBounds(visibleBoundsRegion, zoomScale);
		    	polylineConfig.lastItinerariesNormalizationFactor = factor;
		    	
		    	// Only the timer field is checked because the timer and task are always assigned
		    	// together below; cancelling the task makes shouldPerformNormalizeStep return
		    	// false, so a running normalization stops between steps.
		    	if(polylineConfig.timerItinerariesNormalization !=null){
		    		polylineConfig.timerItinerariesNormalizationTask.cancel();
		    		polylineConfig.timerItinerariesNormalizationTask = null;
		    		polylineConfig.timerItinerariesNormalization.cancel();
		    		polylineConfig.timerItinerariesNormalization.purge();
		    		polylineConfig.timerItinerariesNormalization = null;
		    	}
		    	
		    	
		    	// A forced reload removes every drawn polyline and polygon and empties both maps,
		    	// so tracks not in the new list disappear.
		    	if(forceReload){
		    		
		    		
		    		Map<String, Polyline> itinerariesPolyline = polylineConfig.itinerariesPolyline;
		    		// itinerariesPolyline is used without a null check here, so this path needs a
		    		// config that has not been through clearResources.
		    		for(Iterator<Polyline> iterator = itinerariesPolyline.values().iterator();iterator.hasNext();){
						Polyline polyline = iterator.next();
						polyline.remove();
					}
		    		itinerariesPolyline.clear();
		    		
		    		Map<String, Polygon> itinerariesPolygon = polylineConfig.itinerariesPolygon;
		    		if(itinerariesPolygon!=null && itinerariesPolygon.size() > 0){
		    			for(Iterator<Polygon> iterator = itinerariesPolygon.values().iterator();iterator.hasNext();){
		    				Polygon polyline = iterator.next();
		    				try{
		    					polyline.remove();
		    				}
		    				catch(Exception e){
		    					e.printStackTrace();
		    				}
		    			}
		    		}
		    		itinerariesPolygon.clear();
		    		
		    		
		    	}
		    	
				// AQuery's getCachedFile only returns a track file already in its cache, or null;
				// itineraries without a cached file are skipped, not downloaded.
				AQuery aq = new AQuery(getActivity());
				
				
		    	List<PathTimerTask.PathTaskObject> pathTaskObjectList = new ArrayList<PathTimerTask.PathTaskObject>();
				for(Iterator<BaseContent> iterator = itinerariesList.iterator(); iterator.hasNext();){
					BaseContent itinerary = iterator.next();

					String itineraryTracksFileUrl = itinerary.getBoundaryPointsUrl();
					
					File itineraryTracksFile = aq.getCachedFile(itineraryTracksFileUrl);
					
					
					// An itinerary whose polyline exists but is hidden is not queued; one that is
					// unknown or visible is.
					if(itineraryTracksFile !=null && shouldRefreshPolyline(itinerary.getId()))
						pathTaskObjectList.add(new PathTimerTask.PathTaskObject(itinerary, itineraryTracksFile));
				}
				
				
				
				
		    	
				// Each reload gets its own Timer, so the callbacks run on that timer's thread; the
				// listener methods therefore post map changes to the UI thread.
				polylineConfig.timerItinerariesNormalization = new Timer();
				polylineConfig.timerItinerariesNormalizationTask = PathTimerTaskUtils.getPathTimerTask(getActivity(), mapview.getCameraPosition().zoom, pathTaskObjectList, polylineConfig.lastItinerariesMapVisibleBoundsRegion, loadFromDatabaseCache, this);
				// The 500 ms delay lets rapid successive calls, such as several camera idles,
				// cancel the previous timer before it fires, so only the last one does the work.
				polylineConfig.timerItinerariesNormalization.schedule(polylineConfig.timerItinerariesNormalizationTask, 500);
			}
			
		}
	}
	
	
	
	/**
	 * Without a selection every track gets the base colour at z-index 10; with one, all tracks are
	 * faded and the selected one gets the selected colour at z-index 11 so it draws on top.
	 */
	private void refreshSelectedPolyline() {
	    int polyColor = polylineConfig.colorPolyline;
	    String selectedPolylineId = null;

	    if (lastVisibleBaseContent != null) {
	        polyColor = polylineConfig.colorPolylineWithAlpha;
	        selectedPolylineId = lastVisibleBaseContent.getId();
	    }

	    // Like the other loops over itinerariesPolyline, this one throws if clearResources has
	    // nulled the map.
	    for (Polyline polyline : polylineConfig.itinerariesPolyline.values()) {
	        if (polyline != null) {
	            polyline.setColor(polyColor);
	            polyline.setZIndex(10);
	        }
	    }

	    if (selectedPolylineId != null) {
	        Polyline polyline = polylineConfig.itinerariesPolyline.get(selectedPolylineId);
	        if (polyline != null) {
	            polyline.setColor(polylineConfig.colorPolylineSelected);
	            polyline.setZIndex(11);
	        }
	    }
	}
	
	/**
	 * Returns false only when the id is present with a non-null, invisible polyline; unknown ids,
	 * null entries and visible polylines all return true.
	 */
	private boolean shouldRefreshPolyline(String itineraryId){
		boolean returnValue = true;
		
		if(polylineConfig.itinerariesPolyline!=null && polylineConfig.itinerariesPolyline.size() > 0 && polylineConfig.itinerariesPolyline.containsKey(itineraryId)){
			
			Polyline polyline = polylineConfig.itinerariesPolyline.get(itineraryId);
			if(polyline !=null && !polyline.isVisible()){
				returnValue = false;
			}
		}
		
		return returnValue;
	}

	/**
	 * Draws the itinerary polyline, replacing any previously drawn one
	 * @param rectOptions preloaded polyline options
	 */
	private void drawPolyline(final String itineraryId, final PolylineOptions rectOptions) {

	    // Runs on the UI thread from onNormalizeEnd. Any previous polyline for the id is removed
	    // first, so each itinerary has at most one polyline on the map and in the map of stored
	    // polylines.
	    try{
    		if(rectOptions!=null){
    			
    			GoogleMap mapview = getMap();
    			
    			if(polylineConfig.itinerariesPolyline.containsKey(itineraryId)){
    				Polyline storedPolyline = polylineConfig.itinerariesPolyline.get(itineraryId);
    				if(storedPolyline!=null)
    					storedPolyline.remove();
    			}
    			
    			// New tracks use the config's width, base colour, geodesic segments and z-index
    			// 10, the same level refreshSelectedPolyline uses for unselected tracks.
    			Polyline polyline = mapview.addPolyline(rectOptions.width(polylineConfig.polylineWidth).color(polylineConfig.colorPolyline).geodesic(true).zIndex(10));
    			
    			
    			polylineConfig.itinerariesPolyline.put(itineraryId, polyline);
    			
    			
    			//already selected
    			String selectedPolylineId = null;
    			
    			if(lastVisibleBaseContent !=null)
    				selectedPolylineId = lastVisibleBaseContent.getId();
    			
    			// Mirrors refreshSelectedPolyline for a track that arrives while something is
    			// selected; with no selection it keeps the base colour.
    			if(selectedPolylineId !=null){
    				if(itineraryId.equals(selectedPolylineId)){
    					polyline.setColor(polylineConfig.colorPolylineSelected);
    				}
    				else{
    					polyline.setColor(polylineConfig.colorPolylineWithAlpha);
    				}
    			}
    			
    			
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		finally{
			
		}
	}
	
	private void drawArea(final String itineraryId, final PolygonOptions rectOptions) {

	    // Replaces any earlier polygon for the id with one drawn without an outline and filled
	    // with colorPolygon, whatever the selection.
	    try{
    		if(rectOptions!=null){
    			
    			GoogleMap mapview = getMap();
    			
    			if(polylineConfig.itinerariesPolygon.containsKey(itineraryId)){
    				Polygon storedPolygon = polylineConfig.itinerariesPolygon.get(itineraryId);
    				if(storedPolygon!=null)
    					storedPolygon.remove();
    			}
    			
    			Polygon polygon = mapview.addPolygon(rectOptions.strokeWidth(0).fillColor(polylineConfig.colorPolygon));
    			
    			polylineConfig.itinerariesPolygon.put(itineraryId, polygon);
    			
    			
    			//already selected
    			String selectedPolylineId = null;
    			
    			if(lastVisibleBaseContent !=null)
    				selectedPolylineId = lastVisibleBaseContent.getId();
    			
    			if(selectedPolylineId !=null){
    				if(itineraryId.equals(selectedPolylineId)){
    					polygon.setFillColor(polylineConfig.colorPolygon);
    				}
    				else{
    				    polygon.setFillColor(polylineConfig.colorPolygon);
    				}
    			}
    			
    			
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		finally{
			
		}
	}
	
	/**
	 * Looks the tapped id up in the theme itineraries list only and opens the detail of each entry
	 * with that id; an entry whose id is null throws when compared.
	 */
	private void onPolylineTap(final String polylineId) {
		
		List<BaseContent> itinerariesList = ((MainActivity)getActivity()).getPresenter().getThemeItinerariesList();
		for(Iterator<BaseContent> iterator = itinerariesList.iterator(); iterator.hasNext();){
			BaseContent itinerary = iterator.next();
			
			if(itinerary.getId().equals(polylineId)){
				showBaseContentDetail(itinerary, true);
			}
		}
		
	}
	
	/**
	 * Always returns true, consuming the click even when the item is null or showing its detail
	 * fails, which is only logged.
	 */
	private boolean onMarkerTap(BaseContent item) {
		
		try{
			if(item!=null)
				showBaseContentDetail(item, true);
		}catch(Exception e){
		    Log.e(this, e);
		}
		
		return true;
	}
	
	/**
	 * calculate the position of the path marker placeholder to focus clicked one
	 */
	private LatLng getCenterToFocusMapPosition(){
		
		// Computes the camera target for the selected content. On tablets the content is offset by
		// a fraction of the visible half-span so it lands away from the map centre; phones and
		// missing selections get no offset.
		LatLngBounds visibleRegion = getMap().getProjection().getVisibleRegion().latLngBounds;
		
		double northLat = visibleRegion.northeast.latitude;
		double northLong = visibleRegion.northeast.longitude;
		boolean isFirstLoad = false;
		
		
		LatLng center = visibleRegion.getCenter();
		
		
		double contentLatitude = center.latitude;
		double contentLongitude = center.longitude;
		
		// A visible centre of exactly 0,0 means the map has no real region yet, so the initial
		// coordinates stand in and the per-zoom tables are used instead of the live span.
		if(contentLatitude == 0 && contentLongitude==0){
			contentLatitude = INIT_LATITUDE;
			contentLongitude = INIT_LONGITUDE;
		
			isFirstLoad = true;
		}
		
		
		//center to make the marker center the focused area of the map
		double deltaLatitude = 0;
		double deltaLongitude = 0;
		
		// A selection whose latitude or longitude is exactly 0 counts as having no position, and
		// the target stays at the current centre.
		if(lastVisibleBaseContent !=null && lastVisibleBaseContent.getLatitude()!=0 && lastVisibleBaseContent.getLongitude()!=0){
		
			contentLatitude = lastVisibleBaseContent.getLatitude();
			contentLongitude = lastVisibleBaseContent.getLongitude();
		
			if(BaseUIUtils.isTablet(getActivity())){
				
				// Rounds the zoom to a table index; for example, zoom 12.6 reads entry 13.
				int zoomIndex = Math.round(getMap().getCameraPosition().zoom);
				
	    		if(!BaseUIUtils.isOrientationLandscape(getActivity())){
	    			//portrait
	    			
	    			if(isFirstLoad )
	    				try{
	    					deltaLatitude = deltaLatitudeZoom[zoomIndex];
	    				}catch(Exception e){
	    		        	Log.e(this, e);
	    		        }
	    			else{
	    				// (centre − north)/3 is negative; for example, a 0.3° half-height gives
	    				// −0.1, so for content at 46.0 the camera targets 45.9 and the content
	    				// appears 0.1° above the centre.
	    				deltaLatitude = (center.latitude - northLat)/3;
	    			}
	    			
	    			deltaLongitude = 0;
	    			
	    		}else{
	    			//landscape
	    			
	    			deltaLatitude = 0;
	    			
	    			if(isFirstLoad )
	    				try{
	    					deltaLongitude = deltaLongitudeZoom[zoomIndex];
	    				}catch(Exception e){
	    		        	Log.e(this, e);
	    		        }
	    			else{
	    				// (centre − east)/2 is negative and is subtracted below; for example, a
	    				// 0.4° half-width gives −0.2, so the camera targets 0.2° east of the
	    				// content and the content appears left of centre.
	    				deltaLongitude = (center.longitude - northLong)/2;
	    			}
	    		}
				
			
			
			}
		}
		

		
		
		LatLng markerCoordinates = new LatLng(contentLatitude+deltaLatitude, contentLongitude-deltaLongitude);
		
		
		return markerCoordinates;
	}
	
	
	/**
	 * On tablets, steps the camera through zoom levels 1 to 22 and logs the deltas given by the
	 * same formulas as getCenterToFocusMapPosition. It pauses 600 ms per step on the calling
	 * thread and stops early if the region is still 0,0.
	 */
	private void printMapDeltaValueByZoom(){
		
		if(BaseUIUtils.isTablet(getActivity())){
			for(int zoom=1; zoom < 23; zoom++){
				
				
				
				CameraUpdate upd=CameraUpdateFactory.zoomTo(zoom);
				getMap().moveCamera(upd);
				
				
				LatLngBounds visibleRegion = getMap().getProjection().getVisibleRegion().latLngBounds;
				
				double northLat = visibleRegion.northeast.latitude;
				double northLong = visibleRegion.northeast.longitude;
				
				if(northLat==0 && northLong == 0){
					Log.i(this,"mappa non pronta");
					return;
				}
				
				
				LatLng center = visibleRegion.getCenter();
				
				
				double latitude = center.latitude;
				double longitude = center.longitude;
				
				
				double deltaLatitude = 0;
				double deltaLongitude = 0;
				
				if(!BaseUIUtils.isOrientationLandscape(getActivity())){
	    			//portrait
	    			deltaLatitude = (center.latitude - northLat)/3;
	    			Log.d(this,"zoom= "+getMap().getCameraPosition().zoom+"; deltaLatitude="+deltaLatitude);
	    		}else{
	    			//landscape
	    			deltaLongitude = (center.longitude - northLong)/2;
	    			Log.d(this,"zoom= "+getMap().getCameraPosition().zoom+"; deltaLongitude="+deltaLongitude);
	    		}
				
				
				try {
					Thread.sleep(600);
				}catch(Exception e){
					
				}
			}
		
			
		}
	}
	
	/**
	 * The icon URL comes from the presenter, using the selected variant when asked. A URL that
	 * maps to a resource id is decoded from resources at the marker width; otherwise
	 * MapMarkerManager supplies the image.
	 */
	private Bitmap getMarkerBitmap(BaseContent item, boolean selected){
		
		Bitmap markerBackground = null;
		
		int width = (int) getActivity().getResources().getDimension(R.dimen.map_marker_image_width);
		
		
		String iconUrl;
		
		int defaultResourceId;
		
		if(selected){
			iconUrl = ((MainActivity)getActivity()).getPresenter().getMarkerSelectedIconUrl(item.getRelatedTheme(), item);
			defaultResourceId = R.drawable.placeholder_marker_sel;
		}
		else{
			iconUrl = ((MainActivity)getActivity()).getPresenter().getMarkerIconUrl(item.getRelatedTheme(), item);
			defaultResourceId = R.drawable.placeholder_marker;
		}
		
		Integer resId = ResourcesManager.getIntegerFromUrl(iconUrl);
		if(resId!=null)
		    markerBackground = ImagesManager.decodeSampledBitmapFromResource(getResources(), resId, width, -1);
		else
		    markerBackground = MapMarkerManager.getMarkerImage(getActivity(), iconUrl, width, selected);
		
		
		
		//set default static image if the image is not available
		if(markerBackground==null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Falls back to the placeholder drawable scaled to a width × width square when neither
			// source produced a bitmap.
			markerBackground= Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), defaultResourceId),width,width,false);
		}
		
		return markerBackground;
	}
	
	
	/**
	 * Init the detail layers
	 */
	public void showBaseContentDetail(BaseContent baseContent, boolean isUserClick){
		
		// The original argument is kept for the widget, while baseContent may be replaced below by
		// the presenter's matching instance; baseContent must be non-null, since getType is called
		// on it without a check.
		BaseContent baseContentToShow = baseContent;
		
		if(baseContent!=null && getActivity()!=null)
			AnayticsManager.trackPageView(getActivity(), "previewDetail/"+baseContent.getBaseContentId());
		
		// A highlight without a related type is selected itself. One with a related type is
		// matched by baseContentId against theme contents, then itineraries, and the match becomes
		// the selection. If nothing matches, the selection and camera are left unchanged.
		if(baseContent.getType() == DBCostants.BASECONTENT_TYPE_HIGHLIGHT){
        	
        	if(baseContent.getRelatedContentType() == null){
        		// The selection is set before getCenterToFocusMapPosition runs, because that
        		// method reads lastVisibleBaseContent.
        		lastVisibleBaseContent = baseContent;
        		CameraUpdate upd=CameraUpdateFactory.newLatLng(getCenterToFocusMapPosition());
				getMap().animateCamera(upd);
        	}else{
        	
	            List<BaseContent> contentsList = ((MainActivity)getActivity()).getPresenter().getThemeContentsList();
	            
	            boolean baseContentFound = false;
	        	
	        	if(contentsList !=null && contentsList.size() > 0){
	    			for(Iterator<BaseContent> iterator = contentsList.iterator(); iterator.hasNext();){
	    				BaseContent contentTmp = iterator.next();
	    				if(contentTmp.getBaseContentId().equals(baseContent.getBaseContentId())){
	    				    baseContent = contentTmp;
	    				    lastVisibleBaseContent=baseContent;
	    				    CameraUpdate upd=CameraUpdateFactory.newLatLng(getCenterToFocusMapPosition());
	    					getMap().animateCamera(upd);
	    					baseContentFound = true;
	    				    break;
	    				}
	            	}
	        	}
	        	
	        	if(!baseContentFound){
	        	    List<BaseContent> itineraries = ((MainActivity)getActivity()).getPresenter().getThemeItinerariesList();
	        	    
	                if(itineraries!=null && itineraries.size()>0){
	                    for(Iterator<BaseContent> iterator = itineraries.iterator(); iterator.hasNext();){
	                        BaseContent contentTmp = iterator.next();
	                        if(contentTmp.getBaseContentId().equals(baseContent.getBaseContentId())){
	                            baseContent = contentTmp;
	                            lastVisibleBaseContent=baseContent;
	                            CameraUpdate upd=CameraUpdateFactory.newLatLng(getCenterToFocusMapPosition());
	                            getMap().animateCamera(upd);
	                            break;
	                        }
	                    }
	                }
	        	}
        	}
        	
        }else{
        	lastVisibleBaseContent = baseContent;
			
			CameraUpdate upd=CameraUpdateFactory.newLatLng(getCenterToFocusMapPosition());
			
			getMap().animateCamera(upd);
        }
		
		// fromDetail is true only for the delayed onResume call made with a "zoom" argument, so a
		// smartphone stays on the map instead of opening the detail screen again.
		boolean fromDetail = false;
        if(getArguments()!=null && getArguments().containsKey("zoom") && !isUserClick)
        	fromDetail = true;
		
        // Smartphones navigate to the DETAIL content mode with the content's id and parcel; the
        // in-map widget is not touched there.
        if(((MainActivity)getActivity()).isSmartphone  && !fromDetail){
        	Bundle b = new Bundle();
			b.putString("id", baseContent.getBaseContentId()); 
			b.putParcelable("baseContent", baseContent);
			((MainActivity)getActivity()).setContentMode(MainActivity.ContentMode.DETAIL, b); 
        }else{
        	
        	refreshSelectedMarker();
			// A selected itinerary or zone becomes the followed track and is force-reloaded, which
			// also removes every other drawn track.
			if(lastVisibleBaseContent!=null && ( lastVisibleBaseContent.getType() == DBCostants.BASECONTENT_TYPE_ITINERARY || lastVisibleBaseContent.getType() == DBCostants.BASECONTENT_TYPE_ZONE )){
				lastVisibleItineraries = baseContent;
				List<BaseContent> itinerariesList = new ArrayList<BaseContent>();
				itinerariesList.add(lastVisibleItineraries);
				
				refreshPolylines(true, itinerariesList);
			}
			
			refreshSelectedPolyline();
			
			
			((MainActivity)getActivity()).hidePanelRight();
			// A hidden widget is first moved down by its own height with a zero-length animation,
			// so that it slides in from below once made visible.
			if(baseContentWidget.getVisibility() == View.INVISIBLE){
				
				ObjectAnimator.ofFloat(baseContentWidget, "translationY", baseContentWidget.getHeight()).setDuration(0).start();
				
				baseContentWidget.setVisibility(View.VISIBLE);
			}
			
			if(!((MainActivity)getActivity()).isSmartphone){
				// Tag 1 marks the detail as shown for isBaseContentDetailVisible; the widget
				// displays the content as passed in, not the resolved instance.
				baseContentWidget.setTag(1);
				listTemp.clear();
	    		listTemp.add(baseContentToShow);
				BaseContentWidgetAdapter adapter = new BaseContentWidgetAdapter(listTemp, getActivity(), BaseContentWidgetAdapter.BaseContentWidgetTypology.large);
				baseContentWidget.removeAllViews();
				baseContentWidget.addView(adapter.getView(0, null, null));
				
				
				
				
				// Slides the widget back to its resting place over 600 ms after a 100 ms delay; on
				// LARGE screen layouts the overlay boxes are hidden once it arrives.
				ObjectAnimator animation = ObjectAnimator.ofFloat(baseContentWidget, "translationY", 0 );
				animation.setInterpolator(new DecelerateInterpolator());
				animation.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {}
		
					@Override
					public void onAnimationRepeat(Animator animation) {	}
		
					@Override
					public void onAnimationEnd(Animator animation) {
						
						//camera on top
						if(getActivity() !=null && BaseUIUtils.getDeviceScreenLayout(getActivity()).equals(BaseUIUtils.DeviceScreenLayout.LARGE)){
							
							if(BaseUIUtils.isOrientationLandscape(getActivity())){
							    ((MainActivity)getActivity()).showOverlayBox(MainActivity.OverlayType.MODE_MAP_LIST, false);
							}
							else{
							    ((MainActivity)getActivity()).showOverlayBox(MainActivity.OverlayType.SETTINGS, false);
     							((MainActivity)getActivity()).showOverlayBox(MainActivity.OverlayType.CAMERA, false);
							}
							
						}
					}
		
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
				animation.setDuration(600).setStartDelay(100);
				animation.start();
			}
			

        }
		
	}
	
	public boolean isBaseContentDetailVisible(){
		boolean returnValue = false;
		
		if(baseContentWidget!=null){
			
			// This reference comparison holds because setTag(1) autoboxes through Integer.valueOf,
			// which returns a shared instance for small values; a null tag, before any show or
			// hide, gives false.
			if(baseContentWidget.getTag() == Integer.valueOf(1))
				returnValue = true;
			else
				returnValue = false;
			
		}
			
			
		return returnValue;
	}
	
	/**
	 * Clears the selection first, so refreshSelectedMarker only removes the marker and
	 * refreshSelectedPolyline restores the base colours. It then slides the widget down by its
	 * height over 200 ms, and on LARGE layouts shows the overlay boxes again at the end.
	 * baseContentWidget must already exist from onCreateView.
	 */
	public void hideBaseContentDetail(){
		lastVisibleBaseContent = null;
		
		refreshSelectedMarker();
		refreshSelectedPolyline();
		ObjectAnimator animation = ObjectAnimator.ofFloat(baseContentWidget, "translationY", baseContentWidget.getHeight() );
		animation.setInterpolator(new AccelerateInterpolator());

			
		baseContentWidget.setTag(0);
		
		if(getActivity() !=null && BaseUIUtils.getDeviceScreenLayout(getActivity()).equals(BaseUIUtils.DeviceScreenLayout.LARGE)){
			
			animation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {}
	
				@Override
				public void onAnimationRepeat(Animator animation) {	}
	
				@Override
				public void onAnimationEnd(Animator animation) {
					try{
						//camera on top
						Context context = getActivity();
						if(context!=null){
							if(BaseUIUtils.isOrientationLandscape(context))
								((MainActivity)getActivity()).showOverlayBox(MainActivity.OverlayType.MODE_MAP_LIST, true);
							else{
								((MainActivity)getActivity()).showOverlayBox(MainActivity.OverlayType.SETTINGS, true);
								((MainActivity)getActivity()).showOverlayBox(MainActivity.OverlayType.CAMERA, true);
							}
						}
						
						
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
	
				@Override
				public void onAnimationCancel(Animator animation) {}
			});

		}
		
		
		animation.setDuration(200).start();
	}


	@Override
	public boolean shouldPerformNormalizeStep(Object id, File itineraryTracksFile, ItineraryManager.NormalizeTrackListener.NormalizeTrackStep type) {
		boolean returnValue=false;
		
		// True only while the current timer and task exist and the task is not cancelled, so
		// normalization stops after refreshPolylines replaces the task or clearResources drops it.
		if(polylineConfig.timerItinerariesNormalization!=null && polylineConfig.timerItinerariesNormalizationTask!=null && !polylineConfig.timerItinerariesNormalizationTask.isCancelled())
			returnValue = true;
		
		return returnValue;
	}


	@Override
	public void onNormalizeStart(final Object id, File itineraryTracksFile) {
		// id must be the PathTimerTask.PathTaskObject queued in refreshPolylines. An already drawn
		// track is tinted with the translucent in-progress colour and sent to z-index 8, below the
		// other tracks.
		if(getActivity() !=null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(PROGRESS_POLYLINES_TYPE, true);
					
					PathTimerTask.PathTaskObject taskObject = (PathTimerTask.PathTaskObject)id;
					
					BaseContent itinerary = taskObject.getItinerary();
					
					String itineraryId = itinerary.getId();
					
					Log.d(HomeThemeMapFragment.class.getName(), "onNormalizeStart "+itineraryId);
					
					if(polylineConfig.itinerariesPolyline!=null && polylineConfig.itinerariesPolyline.containsKey(itineraryId)){
						
						Polyline polyline = polylineConfig.itinerariesPolyline.get(itineraryId);
						if(polyline!=null){
							polyline.setColor(polylineConfig.colorPolylineInNormalization);
							polyline.setZIndex(8);
						}
					}
					
				}
			});
		}
	}


	@Override
	public void onNormalizeEnd(final Object id, File file, double[] normalizedLats,
			double[] normalizedLons, final boolean drawArea) {
		if(getActivity() !=null){
	    	
	    	int size = normalizedLats.length;
			
			// The options are built on the calling thread; only the map calls are posted to the UI
			// thread.
			final PolylineOptions rectOptions = new PolylineOptions();
	    	
	    	// Points with a latitude or longitude of exactly 0 are skipped. Arrays of different
	    	// lengths produce empty options, and for areas the first point is appended again to
	    	// close the outline.
	    	if(normalizedLats!=null && normalizedLons!=null && normalizedLats.length == normalizedLons.length){
	    		
	    		for (int k = 0; k < size; k++) {
	    			if(normalizedLats[k] ==0 || normalizedLons[k] ==0)
	    				continue;
	    			
	    			LatLng latlng = new LatLng(normalizedLats[k], normalizedLons[k]);
	    			
	    			rectOptions.add(latlng);
	            }
	    		if(drawArea && size > 0)
	    			rectOptions.add(new LatLng(normalizedLats[0], normalizedLons[0]));
	    		
	    	}
	    	
    		
			final PolygonOptions area = new PolygonOptions();
	    	
	    	if(drawArea && normalizedLats != null && normalizedLons!=null && normalizedLats.length == normalizedLons.length && normalizedLats.length > 0){
	    		
	    		for (int k = 0; k < size; k++) {
	    			if(normalizedLats[k] ==0 || normalizedLons[k] ==0)
	    				continue;
	    			
	    			LatLng latlng = new LatLng(normalizedLats[k], normalizedLons[k]);
	    			
	    			area.add(latlng);
	            }
	    		if(drawArea)
	    			area.add(new LatLng(normalizedLats[0], normalizedLons[0]));
	    		
	    	}
			
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					PathTimerTask.PathTaskObject taskObject = (PathTimerTask.PathTaskObject)id;
					
					BaseContent itinerary = taskObject.getItinerary();
					
					String itineraryId = itinerary.getId();
					
					Log.d(HomeThemeMapFragment.class.getName(), "onNormalizeEnd "+itineraryId);
					
					// Even empty options replace the earlier polyline for this id.
					drawPolyline(itineraryId, rectOptions);
					
					if(drawArea)
						drawArea(itineraryId, area);
					
					showProgress(PROGRESS_POLYLINES_TYPE, false);
					
					
				}
			});
		}
	}


	@Override
	public void onNormalizeError(final Object id, File itineraryTracksFile, Exception e) {
		// Removes the failed itinerary's polyline and polygon from the map and from the config
		// maps, so a later reload sees an unknown id and queues it again.
		if(getActivity() !=null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					PathTimerTask.PathTaskObject taskObject = (PathTimerTask.PathTaskObject)id;
					
					BaseContent itinerary = taskObject.getItinerary();
					
					
					String itineraryId = itinerary.getId();
					
					Log.d(HomeThemeMapFragment.class.getName(), "onNormalizeError "+itineraryId);
					if(polylineConfig.itinerariesPolyline!=null && polylineConfig.itinerariesPolyline.containsKey(itineraryId)){
						
						Polyline polyline = polylineConfig.itinerariesPolyline.get(itineraryId);
						if(polyline!=null)
							polyline.remove();
						polylineConfig.itinerariesPolyline.remove(itineraryId);
					}
					
					if(polylineConfig.itinerariesPolygon!=null && polylineConfig.itinerariesPolygon.containsKey(itineraryId)){
					    
					    Polygon polygon = polylineConfig.itinerariesPolygon.get(itineraryId);
						if(polygon!=null)
							polygon.remove();
						polylineConfig.itinerariesPolygon.remove(itineraryId);
					}
					
					
					showProgress(PROGRESS_POLYLINES_TYPE, false);
				}
			});
		}
	}
	
	/**
	 * Cluster manager that, on every camera idle, also applies the offline zoom limits and reloads
	 * the followed itinerary's track.
	 */
	public class MyCameraManager extends ClusterManager<BaseContent>{

		public MyCameraManager(Context context, GoogleMap map) {
			super(context, map);
		}
		
		@Override
		public void onCameraIdle() {
			// The superclass call runs first so that clustering still happens on every idle.
			super.onCameraIdle();
			CameraPosition cameraPosition = HomeThemeMapFragment.this.getMap().getCameraPosition();
			
			// Offline, the zoom is clamped to the range 9 to 17.9 with an animated correction; for
			// example, zoom 8.4 becomes 9 at the same target.
			if(!DeviceManager.isNetworkAvailable(HomeThemeMapFragment.this.getActivity())){
				
				LatLng currentPosition = cameraPosition.target;
				float zoom = cameraPosition.zoom;
				
				Log.d(this, "current map zoom: "+zoom);
				
				
				double latitude = currentPosition.latitude;
				double longitude = currentPosition.longitude;
				
				boolean needCameraUpdate = false;
				if(zoom<9){
					zoom=9;
					needCameraUpdate = true;
				}else if(zoom > 17.9f){
					zoom = 17.9f;
					needCameraUpdate = true;
				}
				
				if(needCameraUpdate){
					CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
					HomeThemeMapFragment.this.getMap().animateCamera(upd);
				}
			}
			
	    	// A non-forced reload redraws the followed track only when refreshPolylines finds the
	    	// bounds or the factor changed.
	    	if(lastVisibleItineraries!=null && ( lastVisibleItineraries.getType() == DBCostants.BASECONTENT_TYPE_ITINERARY || lastVisibleItineraries.getType() == DBCostants.BASECONTENT_TYPE_ZONE )){
				
				List<BaseContent> itinerariesList = new ArrayList<BaseContent>();
				itinerariesList.add(lastVisibleItineraries);
				refreshPolylines(false, itinerariesList);
			}

		}

		

	}
	
	
	/**
	 * Holds the polyline and polygon state of the map
	 */
	private static class PolylineConfig{
		/**
		 * Set together with timerItinerariesNormalizationTask in refreshPolylines and cancelled
		 * together; both are null when nothing is scheduled.
		 */
		public Timer timerItinerariesNormalization;
		public PathTimerTask timerItinerariesNormalizationTask;
		/**
		 * Normalization factor of the last reload, compared with the new one to decide whether
		 * shapes are reloaded.
		 */
		public int lastItinerariesNormalizationFactor = 0;
		/**
		 * Starts as zero-size bounds at 0,0 and is later widened to the preloaded region;
		 * clearResources sets it to null.
		 */
		public LatLngBounds lastItinerariesMapVisibleBoundsRegion = new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));
		/**
		 * Keyed by itinerary id, with at most one shape per id; ConcurrentHashMap rejects null
		 * keys and values, so a null id cannot be stored.
		 */
		public Map<String, Polyline> itinerariesPolyline = new ConcurrentHashMap<String, Polyline>() ;
		public Map<String, Polygon> itinerariesPolygon = new ConcurrentHashMap<String, Polygon>() ;
		
		public int colorPolylineInNormalization, colorPolyline, colorPolylineSelected, colorPolygon, colorPolylineWithAlpha, polylineWidth;
		
		public static PolylineConfig initInstance(Context ctx){
			
			PolylineConfig instance = new PolylineConfig();
			
			instance.colorPolylineInNormalization = Color.YELLOW;
			instance.colorPolyline = ctx.getResources().getColor(R.color.fvg_polyline);
			instance.colorPolylineSelected = ctx.getResources().getColor(R.color.fvg_polyline_selected);			
			instance.colorPolygon = ctx.getResources().getColor(R.color.fvg_polygon);
			 
			// Computed from the unmodified base colour before the next line overwrites it. For an
			// opaque colour (alpha 255), the faded alpha is round(63.75) = 64, the base becomes
			// round(165.75) = 166, and the in-progress yellow becomes round(89.25) = 89.
			instance.colorPolylineWithAlpha = Color.argb(Math.round(Color.alpha(instance.colorPolyline) * 0.25f), Color.red(instance.colorPolyline), Color.green(instance.colorPolyline), Color.blue(instance.colorPolyline));
			instance.colorPolyline = Color.argb(Math.round(Color.alpha(instance.colorPolyline) * 0.65f), Color.red(instance.colorPolyline), Color.green(instance.colorPolyline), Color.blue(instance.colorPolyline));
			instance.colorPolylineInNormalization  = Color.argb(Math.round(Color.alpha(instance.colorPolylineInNormalization) * 0.35f), Color.red(instance.colorPolylineInNormalization), Color.green(instance.colorPolylineInNormalization), Color.blue(instance.colorPolylineInNormalization));
			
			// Width comes from a resource integer and is applied to each new polyline in
			// drawPolyline.
			instance.polylineWidth = ctx.getResources().getInteger(R.integer.track_polyline_width);
			
			return instance;
		} 
		
		/**
		 * Cancels the timer and task, then empties and nulls both shape maps and the bounds; the
		 * instance should not be reused afterwards, since several methods read these fields
		 * without null checks.
		 */
		public void clearResources(){
			lastItinerariesMapVisibleBoundsRegion = null;
			if(timerItinerariesNormalization!=null){
				timerItinerariesNormalization.cancel();
				timerItinerariesNormalization=null;
			}
			if(timerItinerariesNormalizationTask !=null){
				timerItinerariesNormalizationTask.cancel();
				timerItinerariesNormalizationTask=null;
			}
			if(itinerariesPolyline!=null){
				itinerariesPolyline.clear();
				itinerariesPolyline=null;
			}
			if(itinerariesPolygon!=null){
				itinerariesPolygon.clear();
				itinerariesPolygon=null;
			}
		}
		
		
	}
	
}
