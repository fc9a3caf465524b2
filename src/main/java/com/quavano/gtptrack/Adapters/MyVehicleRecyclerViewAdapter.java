/*
 * Shows vehicles as searchable rows that the user taps to select or deselect; each row also shows
 * voltage, location and last update. The click handler keeps selection in step in two places. One
 * is the vehicle's isSelected flag, which drives the checked and unchecked icons. The other is
 * GTHelper's settings.selectedVehicles, holding id strings, which is saved after each tap.
 * Filtering works as in the notification list: setVehicles runs the last search text again,
 * performFiltering matches on a worker thread, and publishResults swaps filteredVehicles on the UI
 * thread.
 */
package com.quavano.gtptrack.Adapters;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.gtptrack.Fragments.VehicleFragment;
import com.quavano.gtptrack.Model.Entities.Vehicle;
import com.quavano.gtptrack.Model.GTHelper;
import com.quavano.gtptrack.R;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyVehicleRecyclerViewAdapter extends RecyclerView.Adapter<MyVehicleRecyclerViewAdapter.ViewHolder> implements Filterable
{

	/**
	 * Every vehicle from the constructor or setVehicles. The filter reads this list without
	 * changing it.
	 */
	private List<Vehicle> vehicles;
	/**
	 * The rows on screen; the same list object as vehicles until a non-empty search is published.
	 * Both lists hold the same Vehicle objects, so a tap's isSelected change shows in both.
	 */
	private List<Vehicle> filteredVehicles;
	/**
	 * The text of the last published filter, "" for none.
	 */
	private CharSequence filterText = "";
	/**
	 * Must be a VehicleFragment, because the click handler casts it.
	 */
	private Fragment fragment;

	public MyVehicleRecyclerViewAdapter(List<Vehicle> items, Fragment f)
	{
		vehicles = items;
		filteredVehicles = vehicles;
		fragment = f;
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_vehicle, parent, false);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(view);
	}

	@Override public void onBindViewHolder(final ViewHolder holder, int position)
	{
		// final so the click listener below can flip this row's vehicle.
		final Vehicle vehicle = filteredVehicles.get(position);
		holder.vehicle = vehicle;

		if(vehicle.getIconUrl() != null  && vehicle.getIconUrl().length()>0 ) {
            try {
                // Decoded from percent-encoding (for example, %2F to /) before Picasso loads it
                // asynchronously.
                Picasso.with(holder.view.getContext()).load(URLDecoder.decode(vehicle.getIconUrl(), "UTF-8")).into(holder.vehicleIcon);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
		else {
			// As in the layout, default_car stands in place of a recycled row's image.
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
			// getTrk is taken as degrees clockwise from how the arrow is drawn.
			holder.trackingIcon.setRotation(vehicle.getTrk());
			holder.warningIcon.setVisibility(View.INVISIBLE);
			holder.ignOnIcon.setVisibility(View.INVISIBLE);
			holder.stopIcon.setVisibility(View.INVISIBLE);

		}


		// %d needs getSpd to return a whole-number type.
		holder.trackingLabel.setText(String.format("%d", vehicle.getSpd()));

		Typeface customFont = ResourcesCompat.getFont(holder.view.getContext(), R.font.charleswright_bold);

		holder.registrationTextView.setTypeface(customFont);
		// getRegistration must not be null, here and in the filter.
		holder.registrationTextView.setText(vehicle.getRegistration().toUpperCase());

		if(vehicle.getName() != null && !vehicle.getName().isEmpty()) {
			holder.carNameLabel.setText(vehicle.getName() );
		}
		else {
			holder.carNameLabel.setText("Vehicle name not set");
		}

		// One decimal, rounded half up, in the default locale; for example, 12.46 gives "12.5v".
		holder.batteryVoltageLabel.setText(String.format("%.1f", vehicle.getVolts()) + "v");
		holder.locationLabel.setText(vehicle.getReverseGeocode());
		holder.dateUpdatedLabel.setText(String.format("Last Update: %s on %s", vehicle.getTimeDisplay(), vehicle.getDateDisplay() ));

		// Only isSelected decides which of the two icons shows.
		if(vehicle.isSelected) {
			holder.checked.setVisibility(View.VISIBLE);
			holder.unchecked.setVisibility(View.INVISIBLE);
		}
		else {
			holder.checked.setVisibility(View.INVISIBLE);
			holder.unchecked.setVisibility(View.VISIBLE);
		}

		holder.view.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The flag is flipped first, and the settings then key the vehicle by its id as a
				// decimal string; for example, 42 becomes "42".
				vehicle.isSelected = !vehicle.isSelected;

				GTHelper helper = GTHelper.getInstance();

				if(vehicle.isSelected) {
					helper.settings.selectedVehicles.add(Integer.toString(vehicle.getVehicleId()));
				}
				else {
					helper.settings.selectedVehicles.remove(Integer.toString(vehicle.getVehicleId()));
				}


				// The cast throws ClassCastException if the adapter was built with any other
				// fragment. setupFollowAll and saveSettings run after the selection change, so
				// both see it.
				VehicleFragment vehicleFragment = (VehicleFragment) fragment;
				vehicleFragment.setupFollowAll();

				helper.saveSettings(v.getContext());

				// Redraws every row so the check icons follow the flipped flag.
				notifyDataSetChanged();
			}
		});


	}

	@Override public Filter getFilter()
	{
		return new Filter()
		{
			@Override protected FilterResults performFiltering(CharSequence constraint)
			{
				String charString = constraint.toString();
				List<Vehicle> filteredList = new ArrayList<>();

				// Runs on a worker thread; constraint must not be null. Empty text keeps the whole
				// list.
				if (charString.isEmpty()) {
					filteredList = vehicles;
				} else {
					// Case-insensitive substring match on name, then registration; the else-if
					// adds each vehicle at most once. For example, "ab" keeps a vehicle named Cab
					// or one registered AB12.
					for (Vehicle entry : vehicles) {
						// A vehicle with no name can still match by registration.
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

			@Override protected void publishResults(CharSequence charSequence, FilterResults filterResults)
			{
				// Runs on the UI thread; filterText keeps this search so setVehicles can apply it
				// again.
				filteredVehicles = (ArrayList<Vehicle>) filterResults.values;
				filterText = charSequence;
				notifyDataSetChanged();
			}
		};
	}

	public void setVehicles(List<Vehicle> vehicles)
	{
		// The last filter runs again on the new list, so the rows show the new vehicles.
		this.vehicles = vehicles;
		// The filter is asynchronous, so the redraw below still shows the old filteredVehicles
		// until publishResults runs.
		getFilter().filter(filterText);
		notifyDataSetChanged();
	}

	@Override public int getItemCount()
	{
		// A null list shows no rows.
		if (filteredVehicles == null) return 0;

		return filteredVehicles.size();
	}

	/**
	 * Holds the row's views, found once per inflated row.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public final View view;
		public final ImageView vehicleIcon;
		public final ImageView trackingIcon;
		public final TextView trackingLabel;
		public final TextView registrationTextView;
		public final TextView carNameLabel;
		public final ImageView ignOnIcon;
		public final ImageView stopIcon;
		public final ImageView warningIcon;
		public final TextView batteryVoltageLabel;
		public final TextView locationLabel;
		public final TextView dateUpdatedLabel;

		public Vehicle vehicle;
		public final ImageView checked;
		public final ImageView unchecked;

		public ViewHolder(View view)
		{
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
			batteryVoltageLabel = view.findViewById(R.id.battery_voltage_label);
			locationLabel = view.findViewById(R.id.location_label);
			dateUpdatedLabel = view.findViewById(R.id.date_updated_label);
			checked = view.findViewById(R.id.check_icon);
			unchecked = view.findViewById(R.id.uncheck_icon);

		}

		@Override public String toString()
		{
			return super.toString() + " '" + carNameLabel.getText() + "'";
		}
	}
}
