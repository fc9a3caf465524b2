/*
 * Shows the notifications screen as a list backed by the shared vehicle list from GTHelper, in one
 * column or a grid. The host activity must implement OnNotificationInteractionListener; onAttach
 * enforces this and stores it before the view is built so the adapter receives it. The list is
 * redrawn when GTHelper reports changed vehicle data and when the activity switches to screen 2.
 */
package com.quavano.gtptrack.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quavano.gtptrack.Adapters.MyNotificationRecyclerViewAdapter;
import com.quavano.gtptrack.MainActivity;
import com.quavano.gtptrack.Model.GTHelper;
import com.quavano.gtptrack.Model.ScreenUpdateListener;
import com.quavano.gtptrack.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnNotificationInteractionListener} interface.
 */
public class NotificationsFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Column count from the arguments: 1 or less gives a vertical list, more gives a grid, e.g. 3
     * gives three columns.
     */
    private int mColumnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach; handed to the adapter when the view is created.
     */
    private OnNotificationInteractionListener mListener;
    private GTHelper helper;
    private MyNotificationRecyclerViewAdapter vehicleAdapter;

    /**
     * The listeners registered in onCreateView, removed again in onDestroyView.
     */
    private GTHelper.VehicleDataUpdateListener vehicleUpdateListener;
    private ScreenUpdateListener screenUpdateListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NotificationsFragment() {
    }

    @SuppressWarnings("unused")
    public static NotificationsFragment newInstance(int columnCount) {
        NotificationsFragment fragment = new NotificationsFragment();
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

        setHasOptionsMenu(true);
        getActivity().setTitle("Notifications");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_notification_list, container, false);

        // The toast appears every time the view is created, whatever the list holds.
        Toast.makeText(view.getContext(), "No new notifications", Toast.LENGTH_SHORT).show();

        // Set the adapter
        final Context context = view.getContext();
        final RecyclerView recyclerView = view.findViewById(R.id.list);
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        helper = GTHelper.getInstance();

        // The adapter receives the helper's list itself, not a copy made here.
        vehicleAdapter = new MyNotificationRecyclerViewAdapter(helper.vehicleList, mListener);

        recyclerView.setAdapter(vehicleAdapter);

        //Disable keyboard when scrolling the recycler
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including settling, hides the soft keyboard from this
                // view's window.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // Each vehicle data change passes the latest list to the adapter and redraws all rows.
        vehicleUpdateListener = new GTHelper.VehicleDataUpdateListener() {
            @Override
            public void onVehiclesChanged() {
                GTHelper helper = GTHelper.getInstance();
                ((MyNotificationRecyclerViewAdapter)recyclerView.getAdapter()).setVehicles(helper.vehicleList);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        helper.addVehicleUpdateListener(vehicleUpdateListener);

        screenUpdateListener = new ScreenUpdateListener() {
            @Override
            public void onScreenChanged(int currentScreen) {
                // Only screen 2 triggers a redraw; other screen changes are ignored.
                if (currentScreen == 2) {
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with a RuntimeException when the host does not implement the interface.
        if (context instanceof OnNotificationInteractionListener) {
            mListener = (OnNotificationInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNotificationInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not hold the activity after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnNotificationInteractionListener {
    }
}
