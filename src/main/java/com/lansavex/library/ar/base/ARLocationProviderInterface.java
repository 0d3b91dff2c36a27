package com.lansavex.library.ar.base;

/**
 * Location source of an AR world, active between onResume and onPause.
 */
public interface ARLocationProviderInterface {

    /**
     * Starts the location updates.
     */
    void onResume();

    /**
     * Stops the location updates.
     */
    void onPause();
}
