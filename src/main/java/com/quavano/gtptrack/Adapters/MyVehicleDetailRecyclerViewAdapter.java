/*
 * Binds each vehicle to a detail card. The card shows the icon, registration, name, a speed gauge
 * whose needle snaps to one of four angles by speed band, a heading needle, battery voltage,
 * location text and last update time. There is no filter: vehicles is both the data and the shown
 * list, and setVehicles replaces it whole. getItem and getItemPosition let callers convert between
 * a card's position, its vehicle and a vehicle id.
 */
package com.quavano.gtptrack.Adapters;

import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.R;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class MyVehicleDetailRecyclerViewAdapter extends RecyclerView.Adapter<MyVehicleDetailRecyclerViewAdapter.ViewHolder> {

    /**
     * Both the data and the shown list; position indexes it directly.
     */
    private List<Vehicle> vehicles;


    public MyVehicleDetailRecyclerViewAdapter(List<Vehicle> items) {
        vehicles = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vehicle_detail_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Vehicle vehicle = vehicles.get(position);
        holder.vehicle = vehicle;

        // Cards with no icon URL show default_car, as the layout does, in place of a recycled card's
        // image.
        if(vehicle.getIconUrl() != null  && vehicle.getIconUrl().length()>0 ) {
            try {
                // Decoded from percent-encoding (for example, %2F to /) before Picasso loads it
                // asynchronously into the icon.
                Picasso.with(holder.view.getContext()).load(URLDecoder.decode(vehicle.getIconUrl(), "UTF-8")).into(holder.vehicleIcon);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            Picasso.with(holder.view.getContext()).load(R.drawable.default_car).into(holder.vehicleIcon);
        }

        Typeface customFont = ResourcesCompat.getFont(holder.view.getContext(), R.font.charleswright_bold);

        holder.registrationTextView.setTypeface(customFont);
        // getRegistration must not be null; it is upper-cased with the default locale.
        holder.registrationTextView.setText(vehicle.getRegistration().toUpperCase());

        if(vehicle.getName() != null && !vehicle.getName().isEmpty()) {
            holder.carNameLabel.setText(vehicle.getName() );
        }
        else {
            holder.carNameLabel.setText("Vehicle name not set");
        }

        if(vehicle.getSpd() == 0) {
            // The car is stopped so we hide the speed gauge
            holder.speedLabel.setText("0mph");
            // The hidden needle is parked at -125 degrees, the same angle the moving branch sets
            // first.
            holder.speedPinIcon.setRotation(-125);
            holder.speedPinIcon.setVisibility(View.INVISIBLE);
            holder.speedIcon.setVisibility(View.INVISIBLE);


            if (vehicle.getIgnition() == 1) {
                // Engine is running
                holder.ignOnIcon.setVisibility(View.VISIBLE);
                holder.stopIcon.setVisibility(View.INVISIBLE);

            } else {
                // Engine has been stopped
                holder.ignOnIcon.setVisibility(View.INVISIBLE);
                holder.stopIcon.setVisibility(View.VISIBLE);
            }

        }
        else {
            // The car is moving so we show the speed gauge with its needle set by speed band
            holder.speedLabel.setText(vehicle.getSpd() + "mph");
            holder.speedPinIcon.setRotation(-125);
            holder.speedPinIcon.setVisibility(View.VISIBLE);
            holder.speedIcon.setVisibility(View.VISIBLE);
            holder.stopIcon.setVisibility(View.INVISIBLE);
            holder.ignOnIcon.setVisibility(View.INVISIBLE);



            // Each band sets a fixed needle angle rather than a scaled one. Below 30 (negatives
            // too) gives -45, 30 to 59 gives 0, 60 to 69 gives 45, and 70 and up gives 125. For
            // example, 65 fails the first two tests and turns the needle to 45 degrees.
            if(vehicle.getSpd() < 30)
            {
                holder.speedPinIcon.setRotation(-45);
            }

            else if(vehicle.getSpd() < 60)
            {
                holder.speedPinIcon.setRotation(0);
            }

            else if(vehicle.getSpd() < 70)
            {
                holder.speedPinIcon.setRotation(45);
            }

            else
            {
                holder.speedPinIcon.setRotation(125);
            }

        }

        // Set in both branches, so a stopped card still points the heading needle at getTrk.
        holder.trackingPinIcon.setRotation(vehicle.getTrk());

        // One decimal, rounded half up, with the default locale's separator; for example, 12.46
        // gives "12.5v".
        holder.batteryVoltageLabel.setText(String.format("%.1f", vehicle.getVolts()) + "v");
        holder.locationLabel.setText(vehicle.getReverseGeocode());
        // Reads as "Last Update: <time> on <date>", using the vehicle's own display strings.
        holder.dateUpdatedLabel.setText(String.format("Last Update: %s on %s", vehicle.getTimeDisplay(), vehicle.getDateDisplay() ));

    }

    /**
     * Unlike the filtered adapters, this changes what is shown at once and redraws.
     */
    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards.
        if (vehicles == null)
            return 0;

        return vehicles.size();
    }

    /**
     * position must lie within the list, or get throws.
     */
    public Vehicle getItem(int position) {
        return vehicles.get(position);
    }

    /**
     * Linear scan for the first vehicle with this id. A missing id returns 0, the same as the
     * first card: with ids 7 and 9, id 9 gives 1, while both 7 and 4 give 0.
     */
    public int getItemPosition(int vehicleId) {

        int index = 0;

        for (Vehicle v : vehicles) {
            if (v.getVehicleId() == vehicleId)
                return index;

            index++;
        }

        return 0;
    }

    /**
     * Holds the card's views, found once per inflated card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView vehicleIcon;
        public final TextView registrationTextView;
        public final TextView carNameLabel;
        public final ImageView speedIcon;
        public final ImageView speedPinIcon;
        public final TextView speedLabel;
        public final ImageView trackingIcon;
        public final ImageView trackingPinIcon;
        public final TextView batteryVoltageLabel;
        public final ImageView ignOnIcon;
        public final ImageView stopIcon;
        public final TextView locationLabel;
        public final TextView dateUpdatedLabel;
        public Vehicle vehicle;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            vehicleIcon = view.findViewById(R.id.vehicle_icon);
            registrationTextView = view.findViewById(R.id.registration_label);
            carNameLabel = view.findViewById(R.id.car_name_label);
            speedIcon = view.findViewById(R.id.speed_icon);
            speedPinIcon = view.findViewById(R.id.speedpin_icon);
            speedLabel = view.findViewById(R.id.speed_label);

            trackingIcon = view.findViewById(R.id.tracking_icon);
            trackingPinIcon = view.findViewById(R.id.trackingpin_icon);
            batteryVoltageLabel = view.findViewById(R.id.battery_voltage_label);

            ignOnIcon = view.findViewById(R.id.ignition_icon);
            stopIcon = view.findViewById(R.id.stopped_icon);
            locationLabel = view.findViewById(R.id.location_label);
            dateUpdatedLabel = view.findViewById(R.id.date_updated_label);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + carNameLabel.getText() + "'";
        }
    }
}
