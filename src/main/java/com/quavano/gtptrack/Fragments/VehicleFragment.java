package com.quavano.gtptrack.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavano.gtptrack.Adapters.MyVehicleRecyclerViewAdapter;
import com.quavano.gtptrack.MainActivity;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.Model.GTHelper;
import com.quavano.gtptrack.Model.ScreenUpdateListener;
import com.quavano.gtptrack.R;

import java.util.List;

/**
 * A fragment representing a list of Vehicles.
 * Activities containing this fragment MUST implement the {@link OnVehicleFragmentListener}
 * interface.
 */
public class VehicleFragment extends Fragment {
    /**
     * Bound in onCreateOptionsMenu. setupFollowAll relies on it being set there.
     */
    private BottomNavigationView navigation;
    private MyVehicleRecyclerViewAdapter vehicleAdapter;
    private GTHelper helper;

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less gives a single-column list; larger values give a grid.
     */
    private int mColumnCount = 1;
    private OnVehicleFragmentListener mListener;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.followAll:
                    GTHelper helper = GTHelper.getInstance();
                    List<Vehicle> vehicleList = helper.vehicleList;

                    // do follow all action - run through each vehicle and set selected to true
                    // add it all to settings list of saved selected vehicles
                    // run from menu item - this menu is attached to this fragment
                    if (item.getTitle() == "Unfollow all") {
                        // unselect all vehicles
                        item.setIcon(R.mipmap.checked);
                        item.setTitle("Follow all");

                        // update each vehicle to clear selection flag
                        for (Vehicle vehicle : vehicleList) {
                            vehicle.isSelected = false;
                        }

                        // clear the current selected vehicles
                        helper.settings.selectedVehicles.clear();
                    } else {
                        //select all vehicles and set the tracked flag to on
                        item.setIcon(R.mipmap.unchecked);
                        item.setTitle("Unfollow all");

                        // update each vehicle to set selection flag
                        for (Vehicle vehicle : vehicleList) {
                            // Only newly selected vehicles are added, so ids already in
                            // selectedVehicles are not added twice.
                            if (vehicle.isSelected == false) {
                                vehicle.isSelected = true;

                                // remember the vehicle id as selected
                                helper.settings.selectedVehicles.add(Integer.toString(vehicle.getVehicleId()));
                            }
                        }
                    }

                    // Redraws the rows with the new flags and then persists the selection.
                    vehicleAdapter.setVehicles(vehicleList);
                    helper.saveSettings(getActivity());

                    return true;

                case R.id.gotoMap:
                    if (mListener != null) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onViewChanged(true); // change view to map display
                    }
                    return true;
            }
            return false;
        }
    };

    private EditText editSearch;

    /**
     * The listeners registered in onCreateView, removed again in onDestroyView.
     */
    private GTHelper.VehicleDataUpdateListener vehicleUpdateListener;
    private ScreenUpdateListener screenUpdateListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VehicleFragment() {
    }

    @SuppressWarnings("unused")
    public static VehicleFragment newInstance(int columnCount) {
        VehicleFragment fragment = new VehicleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        setHasOptionsMenu(true); // enable menu button

        getActivity().setTitle("Vehicles");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        // Set the adapter
        final Context context = view.getContext();
        final RecyclerView recyclerView = view.findViewById(R.id.list);
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        helper = GTHelper.getInstance();
        vehicleAdapter = new MyVehicleRecyclerViewAdapter(helper.vehicleList, this);
        recyclerView.setAdapter(vehicleAdapter); // set the adapter

        // Any scroll state change hides the soft keyboard opened by the search box.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // hide keyboard if visible
                InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);


        // set data update callback handler
        vehicleUpdateListener = new GTHelper.VehicleDataUpdateListener() {
            @Override
            public void onVehiclesChanged() {
                // refresh the list with the latest vehicles
                GTHelper helper = GTHelper.getInstance();
                MyVehicleRecyclerViewAdapter adapter = (MyVehicleRecyclerViewAdapter) recyclerView.getAdapter();
                adapter.setVehicles(helper.vehicleList);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        helper.addVehicleUpdateListener(vehicleUpdateListener);

        editSearch = view.findViewById(R.id.edit_search);

        editSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, which acts as the
                // clear button.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch-up at or to the right of the drawable's left edge counts as a tap on
                    // it. Clearing the text also triggers onTextChanged, which resets the filter.
                    if(event.getRawX() >= (editSearch.getRight() - editSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editSearch.getText().clear();

                        return true;
                    }
                }

                return false;
            }
        });

        // add search listener to edittext
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke. An empty string is passed on when the box is
                // cleared.
                vehicleAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // check for any changes to the current screen - refresh vehicles if vehicle screen is showing
        screenUpdateListener = new ScreenUpdateListener() {
            @Override
            public void onScreenChanged(int activeScreen) {
                // updates since this screen became the active screen
                if(activeScreen == 2) { // the vehicle screen is the current active screen
                    Log.d("GPT", "Vehicles Fragment: vehicle screen active");
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        };
        ((MainActivity) getActivity()).addScreenUpdateListener(screenUpdateListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).removeScreenUpdateListener(screenUpdateListener);
        helper.removeVehicleUpdateListener(vehicleUpdateListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vehicle_menu, menu); // add the menu to the view

        // The bottom navigation lives in this fragment's view, so the view must exist when the
        // menu is created.
        navigation = getView().findViewById(R.id.listMenu);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // setup and bind the follow all button
        setupFollowAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle presses on the action bar items
        switch (menuItem.getItemId()) {
            case R.id.changeView:
                if(mListener != null) {
                    mListener.onViewChanged(false); // change the view
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVehicleFragmentListener) {
            mListener = (OnVehicleFragmentListener) context;
        } else {
            // The host activity must implement OnVehicleFragmentListener, otherwise attaching
            // fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnVehicleFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setupFollowAll() {
        // When there are at least as many saved selections as vehicles, everything is treated as
        // followed. An empty list therefore shows "Unfollow all".
        if (helper.settings.selectedVehicles.size() >= helper.vehicleList.size()) {
            navigation.getMenu().getItem(0).setTitle("Unfollow all");
            navigation.getMenu().getItem(0).setIcon(R.mipmap.unchecked);
        } else {
            navigation.getMenu().getItem(0).setTitle("Follow all");
            navigation.getMenu().getItem(0).setIcon(R.mipmap.checked);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnVehicleFragmentListener {


        void onViewChanged(boolean map);
    }
}
