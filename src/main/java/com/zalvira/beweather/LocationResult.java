/*
 * A copy of one search-result map whose toString returns its "name" entry, so a list that shows it
 * displays the location name.
 */
package com.zalvira.beweather;

import java.util.Hashtable;
import java.util.Map;

final class LocationResult extends Hashtable {
    final LocationSearchTask task;

    LocationResult(LocationSearchTask task, Map map) {
        super(map);
        this.task = task;
    }

    @Override
    public final String toString() {
        return get("name").toString();
    }
}
