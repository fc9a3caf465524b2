/*
 * Robolectric tests of the vehicles tab after a full sign-in. They cover searching the list,
 * following vehicles one by one or all at once, and the details view, where swiping between cards
 * moves the map. openVehicles must run first in each test, since it builds the main screen, opens
 * the tab and keeps the shown fragment's view and list in fields that the other helpers read.
 * Selections are checked both in memory and after reloading saved settings, and the map is checked
 * through its camera position.
 */
package com.quavano.gtptrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.quavano.gtptrack.Adapters.MyVehicleRecyclerViewAdapter;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.Model.GTHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
    /**
     * Set by openVehicles and null until it runs.
     */
    private MainActivity main;
    private View screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private void openVehicles() throws InterruptedException {
        main = TestSupport.signedInMainScreen();
        TestSupport.tab(main, R.id.navigation_vehicles);
        screen = TestSupport.shown(main).getView();
        list = screen.findViewById(R.id.list);
    }

    private MenuItem followAll() {
        // The first item of the list's bottom menu is the follow-all toggle, whose title flips
        // between Follow all and Unfollow all.
        return ((BottomNavigationView) screen.findViewById(R.id.listMenu)).getMenu().getItem(0);
    }

    private String nameInRow(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.car_name_label)).getText().toString();
    }

    private void search(String text, int rows) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edit_search)).setText(text);
        // Waits for the filtered row count, then advances 100 ms so work posted after the filter
        // change runs before rows are read.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void searchMatchesNameOrRegistrationAndClears() throws Exception {
        openVehicles();
        EditText search = screen.findViewById(R.id.edit_search);

        // The upper-case query finds Site truck, so matching ignores case.
        search("TRUCK", 1);
        assertEquals("Site truck", nameInRow(0));
        // Refreshed vehicles replace the filtered rows, so a tap follows the current vehicle.
        TestSupport.refresh();
        Vehicle truck = GTHelper.getInstance().vehicleList.get(1);
        // Waits until the filtered row is bound to the refreshed truck object, second in the full
        // list, so the tap reaches the current vehicle rather than the replaced one.
        TestSupport.waitFor(() -> ((MyVehicleRecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).vehicle == truck);
        TestSupport.tapRow(list, 0);
        assertTrue(truck.isSelected);
        // This query matches a registration, not a name: the one row found is a vehicle without a
        // name.
        search("sv20", 1);
        assertEquals("Vehicle name not set", nameInRow(0));

        long now = SystemClock.uptimeMillis();
        // A touch lifted 2 px from the field's right end, halfway down, clears the text, and the
        // list goes back to all 3 vehicles.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 2, search.getHeight() / 2, 0));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void rowTapFollowsOrUnfollowsAndSaves() throws Exception {
        openVehicles();
        GTHelper helper = GTHelper.getInstance();
        // No vehicle is followed at the start, so the toggle offers Follow all.
        assertEquals("Follow all", followAll().getTitle().toString());

        for (int row = 0; row < 3; row++) {
            TestSupport.tapRow(list, row);
        }
        // Ids are added in tap order; once all 3 are followed the toggle flips and row 0 shows its
        // check icon.
        assertEquals(Arrays.asList("101", "102", "103"), helper.settings.selectedVehicles);
        assertEquals("Unfollow all", followAll().getTitle().toString());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_icon).getVisibility());

        TestSupport.tapRow(list, 0);
        // Tapping row 0 again drops only 101, keeps the others in order, flips the toggle back and
        // shows the unchecked icon.
        assertEquals(Arrays.asList("102", "103"), helper.settings.selectedVehicles);
        assertEquals("Follow all", followAll().getTitle().toString());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.uncheck_icon).getVisibility());
        // Reloading from storage shows the selection was saved, not just held in memory.
        helper.loadSettings(main);
        assertEquals(Arrays.asList("102", "103"), helper.settings.selectedVehicles);
    }

    @Test
    public void followAllSelectsEveryVehicleOnceAndUnfollowAllClears() throws Exception {
        GTHelper helper = GTHelper.getInstance();
        // Pre-selecting 102 checks that Follow all adds only what is missing: 3 ids in the end,
        // not 4.
        helper.settings.selectedVehicles.add("102");
        openVehicles();

        screen.findViewById(R.id.followAll).performClick();
        assertEquals(3, helper.settings.selectedVehicles.size());
        assertTrue(helper.settings.selectedVehicles.containsAll(Arrays.asList("101", "102", "103")));
        for (Vehicle vehicle : helper.vehicleList) {
            assertTrue(vehicle.isSelected);
        }
        assertEquals("Unfollow all", followAll().getTitle().toString());

        // A second click, with every vehicle followed, unfollows all.
        screen.findViewById(R.id.followAll).performClick();
        assertTrue(helper.settings.selectedVehicles.isEmpty());
        assertEquals("Follow all", followAll().getTitle().toString());
    }

    @Test
    public void swipeBeforeTheMapIsReadyIsFollowedOnceItIs() throws Exception {
        openVehicles();
        // changeView switches to the details fragment, which holds a card list and a map.
        shadowOf(main).clickMenuItem(R.id.changeView);
        Fragment details = TestSupport.shown(main);
        RecyclerView cards = details.getView().findViewById(R.id.list);
        // Laid out at once, before the map's callback has run.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 300);

        long start = SystemClock.uptimeMillis();
        // A drag 100 px left, from x 300 to 200, then a 200 px scroll moves to the second card,
        // possibly before the map is ready; 1 s of idle lets the scroll settle and the map
        // callback run.
        cards.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300, 150, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_MOVE, 200, 150, 0));
        cards.smoothScrollBy(200, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LatLng target = TestSupport.mapOf(details).getCameraPosition().target;
        // The camera ends on the second vehicle, its target 0.005 degrees north of that vehicle's
        // latitude, so the swipe made before the map was ready still took effect.
        assertEquals(53.4808 + 0.005, target.latitude, 1e-6);
    }

    @Test
    public void settledSwipeMakesMapFollowNextCard() throws Exception {
        openVehicles();
        shadowOf(main).clickMenuItem(R.id.changeView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment details = TestSupport.shown(main);
        GoogleMap map = TestSupport.mapOf(details);
        RecyclerView cards = details.getView().findViewById(R.id.list);
        // At rest the camera is on the first vehicle, 0.005 degrees north of it, at zoom 14.
        assertEquals(53.8008 + 0.005, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(14, map.getCameraPosition().zoom, 0);

        long start = SystemClock.uptimeMillis();
        float y = cards.getHeight() / 2f;
        cards.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Ten moves of 20 px each, 1 s apart, drag the cards from x 300 to 100; while the finger
        // is down the map zooms out to 5.
        for (int step = 1; step <= 10; step++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 1000, MotionEvent.ACTION_MOVE, 300 - step * 20, y, 0));
        }
        assertEquals(5, map.getCameraPosition().zoom, 0);
        // Lifting at x 100 lets the snap helper settle on the next card, and 1 s of idle lets the
        // map follow it.
        cards.dispatchTouchEvent(MotionEvent.obtain(start, start + 11000, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LatLng target = map.getCameraPosition().target;
        // These are the second vehicle's latitude, again offset 0.005 degrees north, and its
        // longitude.
        assertEquals(53.4808 + 0.005, target.latitude, 1e-6);
        assertEquals(-2.2426, target.longitude, 1e-6);

        SnapHelperOneByOne snapHelper = (SnapHelperOneByOne) cards.getOnFlingListener();
        RecyclerView.LayoutManager cardLayout = cards.getLayoutManager();
        // Resting on card 1, zero velocity keeps it there, and a fling of 3000 either way moves
        // exactly one card, to 2 or to 0.
        List<Integer> targets = Arrays.asList(snapHelper.findTargetSnapPosition(cardLayout, 0, 0),
                snapHelper.findTargetSnapPosition(cardLayout, 3000, 0), snapHelper.findTargetSnapPosition(cardLayout, -3000, 0));
        assertEquals(Arrays.asList(1, 2, 0), targets);
    }
}
