/*
 * Orders Station objects by ascending car count: each argument is cast to Station, its cars value
 * boxed, and the pair compared with Kotlin's compareValues.
 */
package com.obvedex.ezcharge;

import com.obvedex.ezcharge.model.Station;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class CarsCountComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T p1, T p2) {
        Integer it1;
        Station station;
        Integer it2;
        int cars;
        station = (Station) p1;

        cars = station.getCars();
        it1 = Integer.valueOf(cars);
        station = (Station) p2;

        cars = station.getCars();
        it2 = Integer.valueOf(cars);
        // Equal counts return 0, which keeps the existing order in a stable sort.
        return ComparisonsKt.compareValues(it1, it2);
    }
    }
