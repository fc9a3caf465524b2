/*
 * Shows vehicles as searchable rows. Each row shows the vehicle icon, its registration in a custom
 * font and its name, plus either a heading arrow with the speed (moving) or an ignition or stopped
 * icon (still). Binding and the item count read only filteredVehicles. setVehicles swaps in the
 * full list and runs the last search text through getFilter again. The filter matches on a worker
 * thread, then publishes on the UI thread by replacing filteredVehicles and redrawing.
 */
package com.quavano.gtptrack.Adapters;

import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.gtptrack.Fragments.NotificationsFragment;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.R;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyNotificationRecyclerViewAdapter extends RecyclerView.Adapter<MyNotificationRecyclerViewAdapter.ViewHolder> implements Filterable {

    /**
     * Every vehicle given by the constructor or setVehicles. The filter reads this list and never
     * changes it.
     */
    private List<Vehicle> vehicles;
    /**
     * The vehicles on screen, in the order of vehicles. It is the same list object as vehicles
     * until a non-empty search is published, and again after an empty one.
     */
    private List<Vehicle> filteredVehicles;
    /**
     * The text of the last published filter, "" for none.
     */
    private CharSequence filterText = "";
    /**
     * The row click handler only checks whether this is null before redrawing.
     */
    private final NotificationsFragment.OnNotificationInteractionListener mListener;

    /**
     * Replaces the unfiltered list and runs the last filter again, so the rows show the new
     * vehicles.
     */
    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
        // Filter.filter works on a worker thread, so the redraw just below still shows the old
        // filteredVehicles. The rows update again when publishResults runs.
        getFilter().filter(filterText);
        notifyDataSetChanged();
    }

    public MyNotificationRecyclerViewAdapter(List<Vehicle> items, NotificationsFragment.OnNotificationInteractionListener listener) {
        vehicles = items;
        filteredVehicles = vehicles;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_vehicle, parent, false);
        // Forces full width and content height on the row, whatever the layout file sets.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // position counts within filteredVehicles, not vehicles.
        Vehicle vehicle = filteredVehicles.get(position);

        holder.vehicle = vehicle;

        // Rows with no icon URL show default_car, as the layout does, in place of a recycled row's
        // image.
        if(vehicle.getIconUrl() != null  && vehicle.getIconUrl().length()>0 ) {
            try {
                // The stored URL is percent-encoded, so it is decoded first; for example, %2F
                // becomes / and + becomes a space. UTF-8 is a charset every JVM supports, so the
                // catch is not expected to run.
                Picasso.with(holder.view.getContext()).load(URLDecoder.decode(vehicle.getIconUrl(), "UTF-8")).into(holder.vehicleIcon);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            Picasso.with(holder.view.getContext()).load(R.drawable.default_car).into(holder.vehicleIcon);
        }

        // Speed 0 picks the parked look; any other value, negative included, counts as moving.
        if(vehicle.getSpd() == 0) {
            // The car is stopped so we hide the heading icon and speed
            holder.trackingIcon.setVisibility(View.INVISIBLE);
            holder.trackingLabel.setVisibility(View.INVISIBLE);

            if (vehicle.getIgnition() == 1) {
                // Engine is running
                holder.ignOnIcon.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.INVISIBLE);

            } else {
                // Engine has been stopped
                holder.stopIcon.setVisibility(View.VISIBLE);
                holder.ignOnIcon.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // The car is moving so we show the heading icon rotated to its track
            holder.trackingIcon.setVisibility(View.VISIBLE);
            holder.trackingLabel.setVisibility(View.VISIBLE);
            // getTrk is taken as degrees clockwise, so 90 turns the arrow a quarter turn from how
            // it is drawn.
            holder.trackingIcon.setRotation(vehicle.getTrk());
            holder.warningIcon.setVisibility(View.INVISIBLE);
            holder.ignOnIcon.setVisibility(View.INVISIBLE);
            holder.stopIcon.setVisibility(View.INVISIBLE);
        }


        // %d needs getSpd to return a whole-number type.
        holder.trackingLabel.setText(String.format("%d", vehicle.getSpd()));

        Typeface customFont = ResourcesCompat.getFont(holder.view.getContext(), R.font.charleswright_bold);

        holder.registrationTextView.setTypeface(customFont);
        // getRegistration must not be null, here or in the filter. It is upper-cased with the
        // default locale.
        holder.registrationTextView.setText(vehicle.getRegistration().toUpperCase());

        if(vehicle.getName() != null && !vehicle.getName().isEmpty()) {
            holder.carNameLabel.setText(vehicle.getName() );
        }
        else {
            holder.carNameLabel.setText("Vehicle name not set");
        }

        // Each bind sets a new listener, replacing the one left by the row's previous vehicle. A
        // tap redraws every row when a listener was passed in.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread; constraint must not be null. Empty text keeps the whole
                // list as the result.
                String charString = constraint.toString();
                List<Vehicle> filteredList = new ArrayList<>();

                if (charString.isEmpty()) {
                    filteredList = vehicles;
                } else {
                    // Case-insensitive substring match on name first, then registration; the
                    // else-if adds each vehicle at most once. For example, "ab" keeps a vehicle
                    // named Cab or one registered AB12, in their order in vehicles.
                    for (Vehicle entry : vehicles) {
                        // As in binding, a vehicle may have no name; it can still match by
                        // registration.
                        if (entry.getName() != null && entry.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(entry);
                        } else if (entry.getRegistration().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(entry);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread. Storing charSequence lets setVehicles repeat the same
                // search on new data.
                filteredVehicles = (ArrayList<Vehicle>) filterResults.values;
                filterText = charSequence;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {

        // A null list, from the constructor or setVehicles, shows no rows.
        if (filteredVehicles == null)
            return 0;

        return filteredVehicles.size();
    }

    /**
     * Holds the row's views, found once per inflated row, so binding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView vehicleIcon;
        public final ImageView trackingIcon;
        public final TextView trackingLabel;
        public final TextView registrationTextView;
        public final TextView carNameLabel;
        public Vehicle vehicle;
        public final ImageView ignOnIcon;
        public final ImageView stopIcon;
        public final ImageView warningIcon;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            vehicleIcon = view.findViewById(R.id.vehicle_icon);
            trackingIcon = view.findViewById(R.id.tracking_icon);
            trackingLabel = view.findViewById(R.id.tracking_label);
            registrationTextView = view.findViewById(R.id.registration_label);
            carNameLabel = view.findViewById(R.id.car_name_label);
            ignOnIcon = view.findViewById(R.id.ign_on_icon);
            stopIcon = view.findViewById(R.id.speed_icon);
            warningIcon = view.findViewById(R.id.warning_icon);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + carNameLabel.getText() + "'";
        }
    }
}
