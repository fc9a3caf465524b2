/*
 * Holds the singleton the screens share: Settings loaded from and saved to shared preferences as
 * JSON, the vehicle list, and the listeners told when that list changes. request runs each HTTP
 * GET on a new thread and posts the parsed result, or null, back to the main looper, so fetch
 * results are applied to vehicleList on the main thread. fetchVehicles builds its URL from rootUrl
 * and userId, which only setUser sets, so setUser has to run before a fetch can succeed. The
 * refresh Runnable reposts itself on the main handler until stopRefresh removes it.
 */
package com.quavano.gtptrack.Model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavano.gtptrack.Model.Entities.Settings;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.Model.Entities.VehicleListResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the saved settings and the signed-in user's vehicles. vehicleList is one list
 * for the app's life, refreshed in place, since the adapters hold it. After sign-in the vehicles
 * are fetched at once, then every 10 seconds while the main screen runs the refresh.
 */
public class GTHelper {

    /**
     * Called after each successful fetch, once vehicleList already holds the new vehicles.
     */
    public interface VehicleDataUpdateListener {
        void onVehiclesChanged();
    }

    /**
     * Gets a parsed server answer on the main thread; null when the request or parsing failed.
     */
    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    private static final String PREFERENCES = "GTPTrack";
    private static final String SETTINGS_KEY = "settings";
    /**
     * Milliseconds: 10000 gives 10 seconds between fetches.
     */
    private static final long REFRESH_INTERVAL = 10000;

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot create two
     * instances.
     */
    private static GTHelper instance;

    /**
     * loadSettings swaps in a new object instead of editing this one, so readers should reach it
     * through the helper each time.
     */
    public Settings settings = new Settings();
    public final ArrayList<Vehicle> vehicleList = new ArrayList<>();

    private final List<VehicleDataUpdateListener> vehicleListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so refresh runs and response callbacks execute on the UI thread,
     * whichever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String rootUrl;
    private int userId;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            fetchVehicles();
            // The fetch is asynchronous, so the next 10 second wait starts before its answer
            // arrives.
            mainHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public static synchronized GTHelper getInstance() {
        if (instance == null) {
            instance = new GTHelper();
        }
        return instance;
    }

    public void loadSettings(Context context) {
        // A missing key gives null to Settings.fromJSON; a null result then falls back to defaults
        // on the next line.
        Settings saved = Settings.fromJSON(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(SETTINGS_KEY, null));
        settings = saved != null ? saved : new Settings();
    }

    public void saveSettings(Context context) {
        // apply writes in the background; the values are already in memory, so readers see them at
        // once.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(SETTINGS_KEY, settings.toJSON()).apply();
    }

    public void addVehicleUpdateListener(VehicleDataUpdateListener listener) {
        vehicleListeners.add(listener);
    }

    public void removeVehicleUpdateListener(VehicleDataUpdateListener listener) {
        vehicleListeners.remove(listener);
    }

    /**
     * Keeps the signed-in user's root URL and id, and fetches their vehicles at once.
     */
    public void setUser(String rootUrl, int userId) {
        this.rootUrl = rootUrl;
        this.userId = userId;
        // This first fetch runs at once, before the first delayed run that startRefresh schedules.
        fetchVehicles();
    }

    public void startRefresh() {
        // Removing before posting leaves exactly one pending refresh, even when onResume runs
        // twice without onPause.
        mainHandler.removeCallbacks(refresh);
        mainHandler.postDelayed(refresh, REFRESH_INTERVAL);
    }

    public void stopRefresh() {
        mainHandler.removeCallbacks(refresh);
    }

    private void fetchVehicles() {
        request(rootUrl + "vehicles?userId=" + userId, VehicleListResponse.class, new ResponseListener<VehicleListResponse>() {
            @Override
            public void onResponse(VehicleListResponse response) {
                // A failed request, a status other than "OK" or a missing vehicle array keeps the
                // old list and calls no listener.
                if (response == null || !"OK".equals(response.getStatus()) || response.getVehicles() == null) {
                    return;
                }
                // Cleared and refilled in place, so adapters holding this list see the new
                // contents.
                vehicleList.clear();
                for (Vehicle vehicle : response.getVehicles()) {
                    // Selection is stored as id strings, so the numeric id is converted first; for
                    // example, id 102 matches the entry "102".
                    vehicle.isSelected = settings.selectedVehicles.contains(Integer.toString(vehicle.getVehicleId()));
                    vehicleList.add(vehicle);
                }
                for (VehicleDataUpdateListener listener : vehicleListeners) {
                    listener.onVehiclesChanged();
                }
            }
        });
    }

    /**
     * Gets the URL off the main thread and parses its JSON answer as the given type.
     */
    public <T> void request(final String url, final Class<T> type, final ResponseListener<T> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on a caught failure; the listener gets null as the failure signal.
                T response = null;
                try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
                    // The try-with-resources closes the stream even when Gson throws while
                    // parsing.
                    response = new Gson().fromJson(reader, type);
                } catch (IOException | JsonParseException e) {
                    Log.e("GTP", "Request failed: " + url, e);
                }
                final T result = response;
                // Posting to the main looper lets listeners touch views and vehicleList without
                // extra locking.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(result);
                    }
                });
            }
        }).start();
    }
}
