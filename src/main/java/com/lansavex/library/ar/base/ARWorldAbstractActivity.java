package com.lansavex.library.ar.base;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.telterel.app.BaseFragmentActivity;
import com.wikitude.architect.ArchitectView;

import java.io.IOException;

/**
 * This class is abstract and must be extended by AR-Views that are to be used in Activities.
 * This is a convenience class that provides some handy features:
 * - Access to a prepared ARchitectView instance
 * - optional geo-location access
 * <p>
 * Define the layout-xml for your class and use an com.wikitude.architect.ArchitectView in it.
 */
public abstract class ARWorldAbstractActivity extends BaseFragmentActivity implements ARWorldInterface {

    protected ArchitectView architectView;
    protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    protected ArchitectView.ArchitectUrlListener urlListener;
    protected ARLocationProviderInterface locationProvider;
    protected LocationListener locationListener;
    protected Location lastKnownLocaton;



    @SuppressLint("NewApi")
    @Override
    public void onCreate( final Bundle state ) {
        super.onCreate( state );
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(getContentViewId());
        setTitle(getActivityTitle());

        // Remote WebView debugging is switched on only on KitKat (API 19) and later, and only when
        // the app is built debuggable. Release builds never enable it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final ArchitectView.ArchitectConfig config= new ArchitectView.ArchitectConfig(getWikitudeSDKLicenseKey());
        // The layout set above must contain an ArchitectView with this id. The calls below use it
        // directly, while the later lifecycle methods skip their work when the field is null.
        this.architectView = (ArchitectView)this.findViewById(this.getArchitectViewId());


        // onCreate(config) must run before onPostCreate, load and any listener registration on the
        // view.
        this.architectView.onCreate( config );

        // Listeners are fetched once and stored, so onResume and onPause register and unregister
        // the same instance.
        this.sensorAccuracyListener = this.getSensorAccuracyListener();
        this.urlListener = this.getUrlListener();
        if(urlListener != null){
            this.architectView.registerUrlListener( this.getUrlListener() );
        }

        // The listener is obtained first because the provider is built around it. Either may be
        // null.
        locationListener = getLocationListener();
        locationProvider = getLocationProvider(locationListener);

    }

    @Override
    protected void onPostCreate( final Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );

        if ( this.architectView == null ) {
            return;
        }

        // call mandatory live-cycle method of architectView
        this.architectView.onPostCreate();

        try {
            // load content via url in architectView
            this.architectView.load(this.getARchitectWorldPath());
            // 50000 m (50 km) is treated as the default, so only a different value, such as 100000
            // for content up to 100 km away, is passed on.
            if ( getInitialCullingDistanceMeters() != 50000.0F ) {
                // set the culling distance - meaning: the maximum distance to render geo-content, content further away than given culling distance is not rendered
                this.architectView.setCullingDistance( getInitialCullingDistanceMeters() );
            }
        } catch (IOException e ) {
            // A load failure is only logged, and the activity stays open with no world loaded.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( this.architectView != null ) {
            // call mandatory live-cycle method of architectView
            this.architectView.onResume();

            // Registration here is paired with unregistration in onPause, so sensor callbacks
            // arrive only while resumed.
            if ( this.sensorAccuracyListener != null ) {
                this.architectView.registerSensorAccuracyChangeListener( this.sensorAccuracyListener );
            }
        }

        // Location updates run only between onResume and onPause.
        if ( locationProvider != null ) {
            locationProvider.onResume();
        }
    }

    @Override
    protected void onPause() {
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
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
     * Reports true only when the GL extension string is present, names the external-image
     * extension, and the device runs API 14 or later. A null extension string gives false.
     */
    public static final boolean isVideoDrawablesSupported() {
        final String extensions= GLES20.glGetString( GLES20.GL_EXTENSIONS );
        return extensions != null && extensions.contains( "GL_OES_EGL_image_external" ) && android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Read once in onCreate to set the window title.
     */
    public abstract String getActivityTitle();

}
