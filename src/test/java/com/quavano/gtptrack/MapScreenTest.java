/*
 * Robolectric tests for the map tab and the map in the detail cards, with vehicles 101 and 102
 * followed before each sign-in. They cover markers for followed vehicles and their second style,
 * the info window of a tapped marker, the auto-zoom span over vehicles and device, centring on
 * device fixes with auto-zoom off, and the map look for map type 5. Fixes are fed through the
 * shadow LocationManager with rising time stamps, and the main looper is idled so the screen
 * reacts before each check.
 */
package com.quavano.gtptrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.quavano.gtptrack.Fragments.MapFragment;
import com.quavano.gtptrack.Model.GTHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Ids are strings, matching the converted vehicle ids they are compared with.
        GTHelper.getInstance().settings.selectedVehicles.addAll(Arrays.asList("101", "102"));
    }

    private static void grantLocation() {
        // Only tests that feed fixes grant location; the others leave it ungranted, so the screen
        // asks for it, as the first test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Fix times, 20 s apart, past the 12 s interval that the map screen asks for. */
    private static long fixTime;

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // fixTime is static, so stamps keep rising across tests in one run; for example, the third
        // fix is stamped at 60 s.
        location.setElapsedRealtimeNanos(fixTime += 20_000_000_000L);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // 100 ms of idling lets the posted location callback and any camera move run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void assertCentre(double latitude, double longitude, GoogleMap map) {
        LatLng target = map.getCameraPosition().target;
        // A tolerance of 1e-6 degrees absorbs rounding in the camera target.
        assertEquals(latitude, target.latitude, 1e-6);
        assertEquals(longitude, target.longitude, 1e-6);
    }

    /** Follows or unfollows the vehicle at that row of the Vehicles tab, then shows the map again. */
    private static void toggleFollowing(MainActivity main, int row) {
        TestSupport.tab(main, R.id.navigation_vehicles);
        TestSupport.tapRow((RecyclerView) TestSupport.shown(main).getView().findViewById(R.id.list), row);
        TestSupport.tab(main, R.id.navigation_map);
    }

    @Test
    public void followedVehiclesGetMarkersInEitherStyle() throws Exception {
        MainActivity main = TestSupport.signedInMainScreen();
        Fragment fragment = TestSupport.shown(main);

        assertTrue(fragment instanceof MapFragment);
        // Two vehicles are followed, so two of the three get markers.
        assertEquals(2, TestSupport.visibleMarkers(fragment).size());
        // No permission was granted here, so the map screen requests location with its own request
        // code.
        assertEquals(MapFragment.GPT_PERMISSION_LOCATION, shadowOf(main).getLastRequestedPermission().requestCode);
        // Row 2 is the unfollowed third vehicle; tapping it twice follows and then unfollows it.
        toggleFollowing(main, 2);
        assertEquals(3, TestSupport.visibleMarkers(fragment).size());
        toggleFollowing(main, 2);
        assertEquals(2, TestSupport.visibleMarkers(fragment).size());

        // In the second style the markers are rotated, here to 90 and 0 degrees in either order,
        // so they are compared as a set.
        shadowOf(main).clickMenuItem(R.id.toggleMarkers);
        shadowOf(Looper.getMainLooper()).idle();

        List<View> markers = TestSupport.visibleMarkers(fragment);
        assertEquals(2, markers.size());
        assertEquals(new HashSet<>(Arrays.asList(90f, 0f)), new HashSet<>(Arrays.asList(markers.get(0).getRotation(), markers.get(1).getRotation())));
    }

    @Test
    public void tappedMarkerShowsItsVehicleInfoWindow() throws Exception {
        MainActivity main = TestSupport.signedInMainScreen();
        Fragment fragment = TestSupport.shown(main);
        View mapView = fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();

        // Marker 0's vehicle fills the window labels, and its position becomes the camera centre.
        TestSupport.visibleMarkers(fragment).get(0).performClick();

        assertEquals("yx18 abc", ((TextView) mapView.findViewById(R.id.registration_label)).getText().toString());
        assertEquals("Leeds city centre", ((TextView) mapView.findViewById(R.id.location_label)).getText().toString());
        assertCentre(53.8008, -1.5491, TestSupport.mapOf(fragment));
        // Tapping the map closes the window, so its label view is gone.
        mapView.performClick();
        assertNull(mapView.findViewById(R.id.registration_label));

        // A refresh that drops the vehicle leaves its marker, which then shows no window.
        GTHelper.getInstance().vehicleList.remove(0);
        TestSupport.visibleMarkers(fragment).get(0).performClick();
        assertNull(mapView.findViewById(R.id.registration_label));
    }

    @Test
    public void autoZoomSpansFollowedVehiclesAndDevice() throws Exception {
        grantLocation();
        // With 101, 102 and 103 followed, the camera spans all three vehicles.
        GTHelper.getInstance().settings.selectedVehicles.add("103");
        MainActivity main = TestSupport.signedInMainScreen();
        Fragment fragment = TestSupport.shown(main);
        GoogleMap map = TestSupport.mapOf(fragment);
        // The centre is the midpoint of the bounds: latitude (53.4808 + 57.1497) / 2 = 55.31525,
        // longitude (-2.2426 - 1.5491) / 2 = -1.89585.
        assertCentre((53.4808 + 57.1497) / 2, (-2.2426 - 1.5491) / 2, map);

        // Unfollowing row 2 drops the vehicle at latitude 57.1497, so the north edge falls to
        // 53.8008 while the longitudes stay.
        toggleFollowing(main, 2);
        assertCentre((53.4808 + 53.8008) / 2, (-2.2426 - 1.5491) / 2, map);

        // The fix at 52.0, -1.0 moves the south edge to 52.0 and the east edge to -1.0, so the
        // centre becomes 52.9004, -1.6213.
        fix(52.0, -1.0);
        assertCentre((52.0 + 53.8008) / 2, (-2.2426 - 1.0) / 2, map);
        View mapView = fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
        // Each marker's centre must fall inside the map view, so the zoom has to fit the whole
        // span.
        for (View marker : TestSupport.visibleMarkers(fragment)) {
            int x = (marker.getLeft() + marker.getRight()) / 2;
            int y = (marker.getTop() + marker.getBottom()) / 2;
            assertTrue(x > 0 && x < mapView.getWidth() && y > 0 && y < mapView.getHeight());
        }
    }

    @Test
    public void fixCentresCameraWhenOnlyCurrentLocationIsOn() throws Exception {
        grantLocation();
        // Resumed but not yet shown, so the map is not ready.
        ActivityController<MainActivity> controller = TestSupport.mainScreen().create().start().resume();
        MainActivity main = controller.get();

        // Clicked while the map is not ready; the change is saved at once anyway.
        main.findViewById(R.id.bn_Autozoom).performClick();
        GTHelper saved = GTHelper.getInstance();
        saved.loadSettings(main);
        assertFalse(saved.settings.autoZoomEnabled);
        // This fix arrives before the map exists; the centre checked after it is shown proves the
        // last fix is kept and applied.
        fix(50.0, 0.5);
        controller.visible();
        GoogleMap map = TestSupport.mapOf(TestSupport.shown(main));
        assertCentre(50.0, 0.5, map);
        // Later fixes move the camera but keep this zoom level.
        float zoom = map.getCameraPosition().zoom;

        fix(51.5, -0.12);

        assertCentre(51.5, -0.12, map);
        assertEquals(zoom, map.getCameraPosition().zoom, 0);

        // Paused, the screen gets no fixes; resumed, it does again.
        controller.pause();
        // Paused, so this fix leaves the camera at the previous centre.
        fix(52.0, -1.0);
        assertCentre(51.5, -0.12, map);
        controller.resume();
        // The same coordinates again, with a stamp 20 s later, so it counts as a new fix.
        fix(52.0, -1.0);
        assertCentre(52.0, -1.0, map);
    }

    @Test
    public void themeMapTypeGivesNormalMapWithRawStyle() throws Exception {
        // Set before sign-in, so both maps read it when they are created.
        GTHelper.getInstance().settings.mapType = 5;
        MainActivity main = TestSupport.signedInMainScreen();
        TestSupport.tab(main, R.id.navigation_vehicles);
        shadowOf(main).clickMenuItem(R.id.changeView);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment details = TestSupport.shown(main);

        // Fragment 0 is the map tab; the detail cards hold their own map, and both must look the
        // same.
        for (Fragment fragment : new Fragment[]{main.getSupportFragmentManager().getFragments().get(0), details}) {
            assertEquals(GoogleMap.MAP_TYPE_NORMAL, TestSupport.mapOf(fragment).getMapType());
            View mapView = fragment.getChildFragmentManager().findFragmentById(R.id.map).getView();
            // The map view's background colour is the visible sign of the raw style in this test.
            assertEquals(0xFFE8E4D8, ((ColorDrawable) mapView.getBackground()).getColor());
        }
    }
}
