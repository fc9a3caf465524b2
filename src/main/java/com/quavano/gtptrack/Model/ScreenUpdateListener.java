package com.quavano.gtptrack.Model;

/**
 * Called by MainActivity each time a screen is shown: 1 map, 2 vehicles, 3 notifications,
 * 4 settings.
 */
public interface ScreenUpdateListener {
    void onScreenChanged(int currentScreen);
}
