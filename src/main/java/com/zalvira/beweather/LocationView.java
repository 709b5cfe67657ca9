/*
 * A view that shows one location's current conditions and is rebuilt from scratch when its
 * location, its display flags or the location's data change. Setting a new location registers this
 * view as that location's change listener and rebuilds at once. Later data changes and the flag
 * setters post refreshRunnable to the view's message queue, so that work runs on the UI thread.
 * Each rebuild removes every child, adds an advisory indicator at the bottom right if the location
 * has advisories, and then adds an ObservationView that fills the layout.
 */
package com.zalvira.beweather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalvira.beweather.condition.ObservationView;
import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.WeatherIcons;

public final class LocationView extends RelativeLayout implements com.zalvira.beweather.data.Location.LocationChangedListener {
    private Location location;
    private ObservationView conditionView;
    private boolean showCurrent;
    private boolean showForecast;
    /**
     * One shared instance, so repeated posts queue the same runnable object.
     */
    final Runnable refreshRunnable = new RebuildRunnable(this);
    private WeatherIcons weatherIcons;

    public LocationView(WeatherIcons weatherIcons_, Context context) {
        super(context, null);
        showCurrent = true;
        showForecast = true;
        // Made clickable so presses and long presses reach this view's listeners.
        setClickable(true);
        weatherIcons = weatherIcons_;
        setOnLongClickListener(new OwnerContextMenuListener(this));
    }

    public final void setCurrentVisible(boolean visible)
    {
        // This flag is passed to the ObservationView's setShowIcon at the next rebuild.
        showCurrent = visible;
        post(refreshRunnable);
    }

    public final void setForecastVisible(boolean visible)
    {
        // This flag is passed to the ObservationView's setShowDetails at the next rebuild.
        showForecast = visible;
        post(refreshRunnable);
    }

    public final void setLocation(Location location_)
    {
        // Setting the same location again does nothing, so the view is never registered twice on
        // it.
        if (location_ != location) {
            if (location != null) {
                Location.removeLocationChangedListener();
            }
            // Callers must pass a non-null location, since the next line registers on it.
            location = location_;
            location.addLocationChangedListener(this);
            // The rebuild runs directly here, not posted, so setLocation must be called on the UI
            // thread.
            rebuild();
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
    }


    /**
     * Opens the advisory screen for this location's station id, so a location must already be set.
     */
    public final void onAdvisoryIndicatorClicked(View view) {
        Intent intent = new Intent(getContext(), AdvisoryActivity.class);
        intent.putExtra("locationid", location.getStationId());
        getContext().startActivity(intent);
    }

    @Override
    public final void onLocationChanged(Location source)
    {
        // Posting moves the rebuild to the UI thread, whatever thread reports the change.
        post(refreshRunnable);
    }

    final void rebuild()
    {
        // Old children are cleared first so repeated rebuilds never stack indicators or condition
        // views.
        removeAllViews();
        if (location != null) {
            if (location.getAdvisoryCount() > 0) {
                View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.advisoryIndicator, null);
                RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // These margins are raw pixels and are not scaled for screen density.
                indicatorParams.setMargins(10, 10, 10, 10);
                addView(view, indicatorParams);

            }
            // A new ObservationView is built on each rebuild from the location's name and current
            // conditions.
            conditionView = new ObservationView(location.getName(), location.getCurrentConditions(), weatherIcons, getContext());
            RelativeLayout.LayoutParams conditionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            conditionView.setShowIcon(showCurrent);
            conditionView.setShowDetails(showForecast);
            addView(conditionView, conditionParams);
        }
    }
}
