/*
 * Binds each Station in the caller's list to a station_item row showing its name, car count,
 * update time and who updated it. A tap on a row goes to the listener with the row's current
 * position, that station and this adapter. The adapter keeps a reference to the caller's list
 * rather than a copy, so every count and bind reads the list as it is at that moment.
 */
package com.obvedex.ezcharge.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvedex.ezcharge.R;
import com.obvedex.ezcharge.StationsFragment;

import java.util.ArrayList;

/**
 * Shows one row per station. The list is the one StationsFragment clears and refills, so a
 * notify call is all it takes to show new data.
 */
public final class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder> {
    private final ArrayList<Station> stations;
    private final StationsFragment.OnStationSelectedListener listener;

    public StationAdapter(ArrayList<Station> stations, StationsFragment.OnStationSelectedListener listener) {
        this.stations = stations;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params from the XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Station station = stations.get(position);
        holder.name.setText(station.getName());
        // The count is turned into text first, because a bare int passed to setText would be read
        // as a string resource id.
        holder.cars.setText(String.valueOf(station.getCars()));
        holder.updated.setText(station.getUpdated());
        holder.by.setText(station.getBy());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The position is read at tap time, since a position saved at bind time goes stale
                // once rows move. It is RecyclerView.NO_POSITION (-1) if the row was removed or a
                // layout is pending.
                listener.onStationClick(holder.getAdapterPosition(), station, StationAdapter.this);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView cars;
        final TextView updated;
        final TextView by;

        ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.textView_station);
            cars = (TextView) v.findViewById(R.id.textView_cars);
            updated = (TextView) v.findViewById(R.id.textView_updated);
            by = (TextView) v.findViewById(R.id.textView_by);
        }
    }
}
