/*
 * Runs a search with the query submitted from the search view and ignores changes to the text as
 * it is typed.
 */
package com.zalvira.beweather;

import android.widget.SearchView;

final class SearchQueryListener implements android.widget.SearchView.OnQueryTextListener {
    final LocationSearchActivity activity;

    SearchQueryListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query)
    {
        activity.runSearch(query);
        // Returning true tells the search view that the submit was handled, so it does not start
        // its own search.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText)
    {
        return true;
    }
}
