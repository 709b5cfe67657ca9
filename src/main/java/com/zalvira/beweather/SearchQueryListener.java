package com.zalvira.beweather;

import android.widget.SearchView;

final class SearchQueryListener implements android.widget.SearchView.OnQueryTextListener {
    final LocationSearchActivity activity;

    SearchQueryListener(LocationSearchActivity locationsearchactivity) {
        activity = locationsearchactivity;
    }

    @Override
    public final boolean onQueryTextSubmit(String s)
    {
        activity.runSearch(s);
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String s)
    {
        return true;
    }
}
