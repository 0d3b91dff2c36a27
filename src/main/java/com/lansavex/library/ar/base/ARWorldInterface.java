package com.lansavex.library.ar.base;

import android.location.LocationListener;

import com.wikitude.architect.ArchitectView;

/**
 * What an AR world host (ARWorldAbstractActivity, ARWorldAbstractFragment) asks of its subclass.
 */
public interface ARWorldInterface {

    /**
     * Layout holding the ArchitectView.
     */
    int getContentViewId();

    String getWikitudeSDKLicenseKey();

    /**
     * Id of the ArchitectView in the layout.
     */
    int getArchitectViewId();

    /**
     * May be null.
     */
    ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    /**
     * Receives the "architectsdk://" urls the world opens. May be null.
     */
    ArchitectView.ArchitectUrlListener getUrlListener();

    LocationListener getLocationListener();

    /**
     * Provider feeding locationListener between onResume and onPause. May be null.
     */
    ARLocationProviderInterface getLocationProvider(LocationListener locationListener);

    /**
     * World to load, relative to the assets or an url.
     */
    String getARchitectWorldPath();

    /**
     * Farthest distance of the geo-content shown.
     */
    float getInitialCullingDistanceMeters();
}
