/*
 * Robolectric tests for the main screen: one vehicle refresh reaching both tab lists, the
 * selection flag after a refresh, settings surviving a new GTHelper, tab switching with titles and
 * screen-listener calls, and settings choices carried to the map. Each test starts from
 * TestSupport.reset(), after which getInstance gives a new helper, as assertNotSame shows. Replies
 * from GTHelper come back through the main looper, so tests idle it or wait before they check.
 */
package com.quavano.gtptrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.quavano.gtptrack.Fragments.MapFragment;
import com.quavano.gtptrack.Fragments.NotificationsFragment;
import com.quavano.gtptrack.Fragments.SettingsFragment;
import com.quavano.gtptrack.Fragments.VehicleDetailFragment;
import com.quavano.gtptrack.Fragments.VehicleFragment;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.Model.GTHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs before every test, so no test sees another's helper state.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void refreshedVehiclesReachEveryList() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.mainScreen().setup();
        MainActivity main = controller.get();
        // Opened before any refresh, so the empty list's toast is shown.
        TestSupport.tab(main, R.id.navigation_notifications);
        assertEquals("No new notifications", ShadowToast.getTextOfLatestToast());
        // Views are taken while each tab is shown; hidden fragments are kept, so both views stay
        // valid for the checks below.
        RecyclerView notifications = TestSupport.shown(main).getView().findViewById(R.id.list);
        TestSupport.tab(main, R.id.navigation_vehicles);
        RecyclerView vehicles = TestSupport.shown(main).getView().findViewById(R.id.list);

        // The refresh's answer is delivered through the main looper, so idling it lets both lists
        // update before the asserts.
        TestSupport.refresh();
        shadowOf(Looper.getMainLooper()).idle();

        // Both lists get the same three vehicles, though only the vehicles tab is shown.
        assertEquals(3, notifications.getAdapter().getItemCount());
        assertEquals(3, vehicles.getChildCount());
        // The third vehicle has no name, so its label shows the placeholder text.
        TextView name = vehicles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.car_name_label);
        assertEquals("Vehicle name not set", name.getText().toString());

        // Once the main screen is destroyed, vehicles of a new sign-in reach none of its views.
        int[] changes = {0};
        // Counts notifyDataSetChanged calls on either adapter once the activity is gone.
        RecyclerView.AdapterDataObserver counter = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        notifications.getAdapter().registerAdapterDataObserver(counter);
        vehicles.getAdapter().registerAdapterDataObserver(counter);
        // Fragment 0 is the map tab, added first by onCreate; its map view's child count is kept
        // to check that nothing is added to it later.
        ViewGroup mapView = (ViewGroup) main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.map).getView();
        int mapViews = mapView.getChildCount();
        controller.pause().stop().destroy();
        GTHelper helper = GTHelper.getInstance();
        // Adding 103 gives the coming fetch a different selection to apply.
        helper.settings.selectedVehicles.add("103");
        Vehicle before = helper.vehicleList.get(0);
        // Starts a fetch the way sign-in does, now with the main screen destroyed.
        helper.setUser(TestSupport.ROOT_URL, 7);
        // Each fetch builds new Vehicle objects, so a different first element shows the fetch has
        // finished.
        TestSupport.waitFor(() -> helper.vehicleList.get(0) != before);
        assertEquals(0, changes[0]);
        assertEquals(mapViews, mapView.getChildCount());
    }

    @Test
    public void followedIdSurvivesRefresh() throws Exception {
        TestSupport.signedInMainScreen();
        GTHelper helper = GTHelper.getInstance();
        helper.settings.selectedVehicles.add("102");

        // The selection flag is set from settings.selectedVehicles when each vehicle arrives, so
        // only vehicle 102 comes back selected.
        TestSupport.refresh();

        for (Vehicle vehicle : helper.vehicleList) {
            assertEquals(vehicle.getVehicleId() == 102, vehicle.isSelected);
        }
    }

    @Test
    public void settingsSurviveRestart() throws Exception {
        GTHelper helper = GTHelper.getInstance();
        // Nothing is saved yet, so these are the defaults of a new Settings.
        helper.loadSettings(RuntimeEnvironment.getApplication());
        assertTrue(helper.settings.firstLogin);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, helper.settings.mapType);

        helper.settings.mapType = GoogleMap.MAP_TYPE_TERRAIN;
        helper.settings.autoZoomEnabled = false;
        helper.settings.selectedVehicles.add("101");
        // Saved before the reset, so the new helper can only get these values from shared
        // preferences.
        helper.saveSettings(RuntimeEnvironment.getApplication());
        TestSupport.reset();
        GTHelper restarted = GTHelper.getInstance();
        restarted.loadSettings(RuntimeEnvironment.getApplication());

        assertNotSame(helper, restarted);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, restarted.settings.mapType);
        assertFalse(restarted.settings.autoZoomEnabled);
        // The id list comes back through JSON with its order and string type.
        assertEquals(Arrays.asList("101"), restarted.settings.selectedVehicles);
    }

    @Test
    public void tabsShowTheirScreensAndTellListeners() throws Exception {
        MainActivity main = TestSupport.signedInMainScreen();
        List<Integer> screens = new ArrayList<>();
        // Added after onCreate's showScreen(1), so the first recorded screen is 2.
        main.addScreenUpdateListener(screens::add);
        assertTrue(TestSupport.shown(main) instanceof MapFragment);
        assertEquals("Tracking", main.getTitle().toString());

        TestSupport.tab(main, R.id.navigation_vehicles);
        assertTrue(TestSupport.shown(main) instanceof VehicleFragment);
        assertEquals("Vehicles", main.getTitle().toString());
        TestSupport.tab(main, R.id.navigation_notifications);
        assertTrue(TestSupport.shown(main) instanceof NotificationsFragment);
        TestSupport.tab(main, R.id.navigation_settings);
        assertTrue(TestSupport.shown(main) instanceof SettingsFragment);
        assertEquals("Settings", main.getTitle().toString());
        TestSupport.tab(main, R.id.navigation_vehicles);
        // Each changeView click swaps slot 1 and ends in showScreen(2), adding another 2 to the
        // record.
        shadowOf(main).clickMenuItem(R.id.changeView);
        assertTrue(TestSupport.shown(main) instanceof VehicleDetailFragment);
        assertEquals("Vehicle Details", main.getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.changeView);
        assertTrue(TestSupport.shown(main) instanceof VehicleFragment);
        // gotoMap ends on the map tab, recorded as 1.
        main.findViewById(R.id.gotoMap).performClick();
        assertTrue(TestSupport.shown(main) instanceof MapFragment);

        // The three tab taps give 2, 3, 4; the tab back to vehicles and the two swaps give 2, 2,
        // 2; the map gives 1.
        assertEquals(Arrays.asList(2, 3, 4, 2, 2, 2, 1), screens);
        // Map, list, notifications and settings remain; the detail fragment was removed when the
        // list came back.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void settingsTabSavesChoicesAndMapAppliesThem() throws Exception {
        MainActivity main = TestSupport.signedInMainScreen();
        // Taken from the map tab before leaving it, to show later that choices apply only when the
        // tab is shown again.
        GoogleMap map = TestSupport.mapOf(TestSupport.shown(main));
        TestSupport.tab(main, R.id.navigation_settings);

        main.findViewById(R.id.show_traffic_switch).performClick();
        main.findViewById(R.id.zoom_to_vehicles_switch).performClick();
        main.findViewById(R.id.zoom_to_location_switch).performClick();
        // Each control saves at once, which the reload from storage below shows.
        main.findViewById(R.id.radioSatellite).performClick();
        GTHelper saved = GTHelper.getInstance();
        saved.loadSettings(main);
        assertTrue(saved.settings.isMapTrafficDisplayed);
        assertFalse(saved.settings.autoZoomEnabled);
        assertFalse(saved.settings.zoomToUserLocation);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, saved.settings.mapType);
        // The hidden map is unchanged; the choices reach it when the map tab is shown again.
        assertFalse(map.isTrafficEnabled());

        TestSupport.tab(main, R.id.navigation_map);

        assertTrue(map.isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }
}
