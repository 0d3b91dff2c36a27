package com.lansavex.library.ar.base;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telterel.app.BaseFragment;
import com.wikitude.architect.ArchitectView;

import java.io.IOException;

/**
 * This class is abstract and must be extended by ARWorldFragments that
 * should provide access to the ArchitectView instance and geo-location support.
 * <p>
 * Be aware of the Activity -> Fragment life-cycle calls, keep your Activities and Fragments in-sync:
 * - When the app does not longer have focus, then call "onPause()"
 * - After "onPause() but before "onDestroy()" the "onStop" method must be called
 * - Acknowledge low memory conditions when overriding onLowMemory()
 * - Call onDestroy() _after_ onStop()
 * <p>
 * Please refer to the XML Layout of the Fragment to connect the WikitudeSDK.
 */
public abstract class ARWorldAbstractFragment extends BaseFragment implements ARWorldInterface{

    protected ArchitectView architectView;
    protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    protected ArchitectView.ArchitectUrlListener urlListener;
    protected ARLocationProviderInterface locationProvider;
    protected LocationListener locationListener;
    protected Location lastKnownLocaton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate( getContentViewId(), container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated( final Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // getView() returns the layout inflated in onCreateView, which must contain an
        // ArchitectView with this id.
        this.architectView = (ArchitectView)this.getView().findViewById(this.getArchitectViewId());


        final ArchitectView.ArchitectConfig config = new ArchitectView.ArchitectConfig(getWikitudeSDKLicenseKey());
        // Unlike the activity, both onCreate and onPostCreate of the view run here in one step,
        // before loading.
        this.architectView.onCreate(config);

        // call mandatory live-cycle method of architectView
        this.architectView.onPostCreate();

        // Remote WebView debugging is enabled only on KitKat and later, and only for debuggable
        // builds.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (this.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            WebView.setWebContentsDebuggingEnabled(true);
        }

        try {
            // load content via url in architectView

            this.architectView.load(this.getARchitectWorldPath());
            // With the default returned below, setCullingDistance is called only when a subclass
            // returns something other than 50000.
            if ( getInitialCullingDistanceMeters() != 50000.0F ) {
                // set the culling distance - meaning: the maximum distance to render geo-content, content further away than given culling distance is not rendered
                this.architectView.setCullingDistance( getInitialCullingDistanceMeters() );
            }
        } catch (IOException e ) {
            // A load failure is only logged. The fragment keeps running without a world.
            e.printStackTrace();
        }

        // Listeners are fetched after loading. The stored references are the ones onResume and
        // onPause register and unregister.
        this.locationListener = this.getLocationListener();
        this.sensorAccuracyListener = this.getSensorAccuracyListener();
        this.urlListener = this.getUrlListener();
        if(urlListener != null){
            this.architectView.registerUrlListener( this.getUrlListener() );
        }

        // The provider is built around the listener fetched above and may be null. The lifecycle
        // methods check for that.
        this.locationProvider = this.getLocationProvider(locationListener);


    }

    @Override
    public void onResume() {
        super.onResume();
        if ( this.architectView != null ) {
            // call mandatory live-cycle method of architectView
            this.architectView.onResume();

            // Pairs with the unregistration in onPause, so sensor callbacks arrive only while
            // resumed.
            if ( this.sensorAccuracyListener != null ) {
                this.architectView.registerSensorAccuracyChangeListener( this.sensorAccuracyListener );
            }
        }

        if ( locationProvider != null ) {
            locationProvider.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( this.architectView != null ) {
            // call mandatory live-cycle method of architectView
            this.architectView.onPause();

            if ( this.sensorAccuracyListener != null ) {
                this.architectView.unregisterSensorAccuracyChangeListener( this.sensorAccuracyListener );
            }
        }

        if ( locationProvider != null ) {
            locationProvider.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( this.architectView != null ) {
            // call mandatory live-cycle method of architectView
            this.architectView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if ( this.architectView != null ) {
            this.architectView.onLowMemory();
        }
    }

    /**
     * 50000 m is 50 km. Returning this value leaves the culling distance untouched.
     */
    @Override
    public float getInitialCullingDistanceMeters(){
        // you need to adjust this in case your POIs are more than 50km away from user here while loading or dynamically
        return 50000.0F;
    }



    /**
     * True only with a non-null extension string containing the external-image extension, on API
     * 14 or later.
     */
    public static final boolean isVideoDrawablesSupported() {
        final String extensions= GLES20.glGetString( GLES20.GL_EXTENSIONS );
        return extensions != null && extensions.contains( "GL_OES_EGL_image_external" ) && android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
