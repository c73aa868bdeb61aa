package com.renletro.callback;

import com.renletro.message.GpsSource;

/**
 * Locations from the terminal's location service.
 */
public interface GpsCallback {
    void onLocation(GpsSource location);

    void onError(String message);
}
