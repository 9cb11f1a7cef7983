/*
 * Shows charging stations from the Firebase Realtime Database node "stations" in a RecyclerView.
 * onCreate registers a value listener that, on each change, refills the fragment's stations list,
 * sorts it by the "sort" value in the "sortMethod" preferences and tells the adapter to redraw.
 * onCreateView builds the adapter over that same list together with the host's
 * OnStationSelectedListener, which onAttach sets before the view is created. onDestroy removes the
 * database listener.
 */
package com.obvedex.ezcharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvedex.ezcharge.model.Station;
import com.obvedex.ezcharge.model.StationAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

/**
 * A simple [androidx.fragment.app.Fragment] subclass.
 */
public final class StationsFragment extends Fragment {
    private String firstArgument;
    private String secondArgument;
    /**
     * Passed to the adapter in onCreateView; onDataChange clears and refills this same list in
     * place and then notifies the adapter.
     */
    private ArrayList<Station> stations = new ArrayList<>();
    private StationAdapter adapter;
    private DatabaseReference stationsRef;
    private ValueEventListener stationsListener;
    private OnStationSelectedListener listener;
    private HashMap viewCache;



    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState){
        View v = inflater.inflate(com.obvedex.ezcharge.R.layout.fragment_stations, container, false);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());

        RecyclerView recyclerView = (RecyclerView) v.findViewById(com.obvedex.ezcharge.R.id.recyclerView);

        recyclerView.setLayoutManager(lm);
        // The listener comes from onAttach, which the fragment lifecycle runs before onCreateView.
        adapter = new StationAdapter(this.stations, listener);
        recyclerView.setAdapter(this.adapter);
        return v;
    }

    public void clearViewCache() {
        if(viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Attaching to a host that does not implement OnStationSelectedListener fails at once with
        // a RuntimeException.
        if (context instanceof OnStationSelectedListener) {
            listener = (OnStationSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.firstArgument = arguments.getString("param1");
            this.secondArgument = arguments.getString("param2");
        }

            // The listener is registered once per fragment creation, fires again on every
            // change under "stations" and is removed in onDestroy.
            this.stationsRef = FirebaseDatabase.getInstance().getReference("stations");

                this.stationsListener = this.stationsRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared first so each snapshot replaces the list instead of appending to
                        // it.
                        stations.clear();
                        Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();
                        while(children.hasNext()) {
                            DataSnapshot child = children.next();
                            // Firebase maps each child to a Station; before sorting, the list
                            // follows the snapshot's child order.
                            Station station = child.getValue(Station.class);
                            stations.add(station);
                            Log.d("test1", String.valueOf(child.getValue(Station.class)));
                        }

                        Log.d("test1", "stations " + (stations.size()));

                        // Parses the stored updated strings as a short weekday, day, short month
                        // and 12-hour time with an AM/PM marker, in US locale. A value that does
                        // not parse makes the date comparators throw ParseException out of
                        // onDataChange.
                        final SimpleDateFormat format = new SimpleDateFormat("E d MMM hh:mm aa", Locale.US);
                        FragmentActivity activity = getActivity();
                        // With no activity, sort is null and the list keeps snapshot order.
                        SharedPreferences prefs = activity != null ? activity.getSharedPreferences("sortMethod", Context.MODE_PRIVATE) : null;
                        // A missing preference defaults to 0.
                        Integer sort = prefs != null?prefs.getInt("sort", 0):null;

                        // Each branch sorts twice; the later, stable sort sets the main order
                        if (sort != null) {
                            // Sort 0 ends newest update first, with ties by ascending cars. For A
                            // (2 cars, updated later) and B (1 car, updated earlier) the result is
                            // A then B.
                            if(sort == 0) {
                            // Lists of 0 or 1 stations are left as they are.
                            if (stations.size() > 1) {
                                CollectionsKt.sortWith(stations, new CarsComparator<Station>());
                            }

                            if (stations.size() > 1) {
                                CollectionsKt.sortWith(stations, new UpdatedDateComparator<Station>(format));
                            }
                        } else if(sort == 1) {
                            if (stations.size() > 1) {
                                CollectionsKt.sortWith(stations, new UpdatedDateReverseComparator<Station>(format));
                            }

                            if (stations.size() > 1) {
                                CollectionsKt.sortWith(stations, new CarsCountComparator<Station>());
                            }
                        }
                        }

                        // Redraws the rows from the refilled list.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Only logs; the list keeps its previous contents.
                        Log.w("test1", "stations not loaded: " + error);
                    }
                });
            }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further onDataChange calls once the fragment is destroyed; the reference and
        // listener were both set in onCreate.
        stationsRef.removeEventListener(stationsListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
        }

    /**
     * Implemented by the host activity and passed to the StationAdapter in onCreateView.
     */
    public interface OnStationSelectedListener {
        void onStationClick(int position, Station station, StationAdapter adapter);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

}
