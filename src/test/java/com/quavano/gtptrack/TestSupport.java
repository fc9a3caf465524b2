/*
 * Shared helpers for the Robolectric tests, and reset must run first in each test. It starts the
 * tracking server on port 8089 from a data file, or keeps the one already running, and clears the
 * GTHelper singleton. Work the app posts to the main looper runs only when a test advances it, so
 * waitFor steps that looper until a condition holds, and the click helpers idle it afterwards.
 * mainScreen signs user 7 in through GTHelper and returns an unbuilt MainActivity controller, and
 * signedInMainScreen also sets it up. The remaining helpers find the shown tab, its map, its
 * marker views and its list rows.
 */
package com.quavano.gtptrack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.Model.GTHelper;

import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.TrackingServer;

/** Starts the tracking-server stand-in on the app's port and gives each test a new GTHelper. */
final class TestSupport {
    /**
     * Must use the same port that reset starts the server on.
     */
    static final String ROOT_URL = "http://localhost:8089/";

    private TestSupport() {
    }

    static void reset() throws Exception {
        try {
            // A BindException means the port is taken; it is read as the server from an earlier
            // test in this JVM still running, so one server serves all tests.
            TrackingServer.start(8089, Paths.get("stubs/server/tracking-data.txt"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test
        }
        // Sets GTHelper's private static field instance to null by reflection, so the next
        // getInstance call cannot hand back the previous test's helper; renaming that field makes
        // getDeclaredField throw and breaks every test's setUp.
        java.lang.reflect.Field instance = GTHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper, a little at a time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each moving the looper clock 20 ms and sleeping 10 ms of real time
        // so background threads can post their results: about 6 s of looper time and at least 3 s
        // of real time before giving up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // A condition still false after the loop fails the test here, instead of letting later
        // assertions fail on stale state.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Signs user 7 in as LoginActivity does and builds the main screen once the vehicles are in. */
    static ActivityController<MainActivity> mainScreen() throws InterruptedException {
        GTHelper helper = GTHelper.getInstance();
        helper.setUser(ROOT_URL, 7);
        // The main screen is built only once the 3 vehicles of the server data are loaded.
        waitFor(() -> helper.vehicleList.size() == 3);
        // The controller is returned unbuilt, so a caller can choose which lifecycle steps to run.
        return Robolectric.buildActivity(MainActivity.class);
    }

    static MainActivity signedInMainScreen() throws InterruptedException {
        MainActivity main = mainScreen().setup().get();
        // Runs work posted during setup, such as fragment transactions, before the activity is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Lets the 10 s refresh run and waits until its vehicles replace the current ones. */
    static void refresh() throws InterruptedException {
        GTHelper helper = GTHelper.getInstance();
        // The refreshed list must hold new Vehicle objects, so a changed first element shows the
        // refresh has landed, and the size check waits for a complete list.
        Vehicle before = helper.vehicleList.get(0);
        // Advancing 10 s makes the periodic refresh due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> helper.vehicleList.size() == 3 && helper.vehicleList.get(0) != before);
    }

    static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment, in the manager's order, that is not hidden, or null when
            // every fragment is hidden or there are none.
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    static void tab(MainActivity main, int itemId) {
        // Clicks the view with the item's id, then idles so the resulting tab change is done
        // before the caller reads the screen.
        main.findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GoogleMap mapOf(Fragment fragment) {
        // A one-element array lets the lambda hand the map out; idle runs the callback, and the
        // result stays null if it never ran.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The marker views of a map fragment's plain map that are shown. */
    static List<View> visibleMarkers(Fragment fragment) {
        ViewGroup mapView = (ViewGroup) fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Only visible ImageView children count, so hidden markers and other views in the
            // map's frame are left out.
            if (mapView.getChildAt(i).getVisibility() == View.VISIBLE && mapView.getChildAt(i) instanceof ImageView) {
                markers.add(mapView.getChildAt(i));
            }
        }
        return markers;
    }

    static void tapRow(RecyclerView list, int position) {
        // Throws NullPointerException when the row at that position is not laid out, since
        // findViewHolderForAdapterPosition then returns null.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
