/*
 * A placeholder list entry that shows as the fixed label "Add My Location" wherever the list calls
 * toString on its items.
 */
package com.zalvira.beweather;

import java.util.Hashtable;

final class AddLocationEntry extends Hashtable {
    final LocationSearchActivity activity;

    AddLocationEntry(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String toString()
    {
        return "Add My Location";
    }
}
