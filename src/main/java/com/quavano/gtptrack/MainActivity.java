/*
 * Hosts four tab fragments in one container and keeps them in the screens array at index screen -
 * 1, so tab numbers 1 to 4 map to slots 0 to 3. A tab tap goes through the navigation listener to
 * showScreen, which hides every created fragment, adds or shows the chosen one in one synchronous
 * transaction, sets the title and calls the screen listeners. Slot 1 holds either the vehicle list
 * or a detail fragment, and vehicleFragment keeps the list so onViewChanged can swap it back. The
 * vehicle refresh runs only between onResume and onPause.
 */
package com.quavano.gtptrack;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.quavano.gtptrack.Fragments.MapFragment;
import com.quavano.gtptrack.Fragments.NotificationsFragment;
import com.quavano.gtptrack.Fragments.SettingsFragment;
import com.quavano.gtptrack.Fragments.VehicleDetailFragment;
import com.quavano.gtptrack.Fragments.VehicleFragment;
import com.quavano.gtptrack.Model.GTHelper;
import com.quavano.gtptrack.Model.ScreenUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: bottom tabs for the map, vehicles, notifications and settings, screens 1 to 4.
 * Each tab's fragment is created once and then shown or hidden, so the listeners that it registers
 * stay valid. The vehicles tab holds either the list or the detail cards.
 */
public class MainActivity extends AppCompatActivity implements VehicleFragment.OnVehicleFragmentListener,
        VehicleDetailFragment.OnVehicleDetailFragmentListener, NotificationsFragment.OnNotificationInteractionListener,
        SettingsFragment.SettingsInteractionListener {

    /**
     * Indexed by screen - 1; a detail fragment in slot 1 gets its own title instead of the second
     * entry.
     */
    private static final String[] TITLES = {"Tracking", "Vehicles", "Notifications", "Settings"};

    /**
     * Filled through addScreenUpdateListener; showScreen calls each entry after every switch, in
     * the order they were added.
     */
    private final List<ScreenUpdateListener> screenUpdateListeners = new ArrayList<>();
    /**
     * Null until that tab is first opened; a created fragment then stays for the activity's life,
     * except a detail fragment, which is removed when the list comes back.
     */
    private final Fragment[] screens = new Fragment[4];
    /**
     * Kept apart from screens so the list survives while slot 1 holds a detail fragment.
     */
    private VehicleFragment vehicleFragment;
    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_map:
                        showScreen(1);
                        return true;
                    case R.id.navigation_vehicles:
                        showScreen(2);
                        return true;
                    case R.id.navigation_notifications:
                        showScreen(3);
                        return true;
                    case R.id.navigation_settings:
                        showScreen(4);
                        return true;
                }
                // Returning false tells the bar not to mark an unknown item as selected.
                return false;
            }
        });

        // The map tab is the starting screen.
        showScreen(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the 10 second vehicle poll whenever the screen comes to the foreground; onPause
        // below stops it, so nothing is scheduled while the screen is hidden.
        GTHelper.getInstance().startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GTHelper.getInstance().stopRefresh();
    }

    public void addScreenUpdateListener(ScreenUpdateListener listener) {
        screenUpdateListeners.add(listener);
    }

    public void removeScreenUpdateListener(ScreenUpdateListener listener) {
        screenUpdateListeners.remove(listener);
    }

    private Fragment createScreen(int screen) {
        switch (screen) {
            case 1:
                return MapFragment.newInstance();
            case 2:
                // Kept so onViewChanged can put the same list back into slot 1 after the detail
                // cards.
                vehicleFragment = VehicleFragment.newInstance(1);
                return vehicleFragment;
            case 3:
                return NotificationsFragment.newInstance(1);
            // The default branch covers screen 4.
            default:
                return SettingsFragment.newInstance();
        }
    }

    /**
     * Shows the screen's fragment, creating it the first time, hides the others and tells every
     * screen listener.
     */
    private void showScreen(int screen) {
        // Every created fragment is hidden first, so after the commit only the chosen one is
        // visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : screens) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (screens[screen - 1] == null) {
            screens[screen - 1] = createScreen(screen);
            transaction.add(R.id.container, screens[screen - 1]);
        } else {
            transaction.show(screens[screen - 1]);
        }
        // commitNow applies the change before returning, so the title and the listeners below
        // already see the new fragment in place.
        transaction.commitNow();

        // For example, after a swap to detail cards slot 1 holds a VehicleDetailFragment, so the
        // title is "Vehicle Details" rather than "Vehicles".
        setTitle(screens[screen - 1] instanceof VehicleDetailFragment ? "Vehicle Details" : TITLES[screen - 1]);

        // Listeners are called on every call, also when the same tab is shown again; a swap
        // between list and details gives another 2.
        for (ScreenUpdateListener listener : screenUpdateListeners) {
            listener.onScreenChanged(screen);
        }
    }

    /**
     * true shows the map tab; false swaps the vehicles tab between the list and new detail cards.
     */
    @Override
    public void onViewChanged(boolean map) {
        if (map) {
            // Selecting the map item fires the navigation listener, which calls showScreen(1), so
            // no transaction is needed here.
            navigation.setSelectedItemId(R.id.navigation_map);
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Detail fragments are removed rather than hidden, so each swap to details builds a new
        // one, while the list is only hidden and comes back as the same instance.
        if (screens[1] instanceof VehicleDetailFragment) {
            transaction.remove(screens[1]);
            screens[1] = vehicleFragment;
        } else {
            transaction.hide(screens[1]);
            screens[1] = VehicleDetailFragment.newInstance();
            transaction.add(R.id.container, screens[1]);
        }
        transaction.commitNow();

        // The list restored above was hidden at the earlier swap; showScreen's show step makes it
        // visible again and sets the matching title.
        showScreen(2);
    }

    @Override
    public void onUpdateSettings() {
    }
}
