package com.quavano.gtptrack.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavano.gtptrack.R;

import java.util.List;

/**
 * Welcome screen list built from three lists read by the same index. titles sets the row count, so
 * imageList and descriptions must be at least as long.
 */
public class WelcomeListAdapter extends RecyclerView.Adapter<WelcomeListAdapter.ViewHolder> {

    private List<String> titles;
    private List<Integer> imageList;
    private List<String> descriptions;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public WelcomeListAdapter(Context context, List<String> titles, List<Integer> data, List<String> details) {
        this.mInflater = LayoutInflater.from(context);
        this.titles = titles;
        this.imageList = data;
        this.descriptions = details;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.welcome_item_view, parent, false);
        return new ViewHolder(view);
    }

    // binds the title, image and description to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String title = titles.get(position);
        // Each entry is a drawable resource id passed to setImageResource.
        Integer image = imageList.get(position);
        String description = descriptions.get(position);
        holder.myTextView.setText(title);
        holder.myImage.setImageResource(image);
        holder.myDetails.setText(description);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return titles.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        ImageView myImage;
        TextView myDetails;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.txt_title);
            myImage = itemView.findViewById(R.id.img_mainImage);
            myDetails = itemView.findViewById(R.id.txt_details);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while a row is being removed, and that
            // value is passed on as it is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // The argument is a list index, not an id. Only the title is returned.
        return titles.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the listener to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
