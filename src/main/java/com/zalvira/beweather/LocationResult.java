package com.zalvira.beweather;

import java.util.Hashtable;
import java.util.Map;

final class LocationResult extends Hashtable {
    final LocationSearchTask task;

    LocationResult(LocationSearchTask locationsearchtask, Map map) {
        super(map);
        task = locationsearchtask;
    }

    @Override
    public final String toString() {
        return get("name").toString();
    }
}
