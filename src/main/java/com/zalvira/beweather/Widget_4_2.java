/*
 * Fills a 4x2 home-screen widget from a location's weather data, using one of three layouts chosen
 * by the instance's "widgettype" preference. getLayoutId picks the layout. The shows* methods tell
 * the base class whether to offer the refresh button and a clock. populateViews writes text,
 * bitmaps and icons into the RemoteViews for the matching layout. Every method rereads the
 * preference and defaults to "icon", so they agree on which of "icon", "clock" or "4dayforecast"
 * is active.
 */
package com.zalvira.beweather;

import android.view.View;
import android.widget.RemoteViews;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.Location;

public class Widget_4_2 extends WidgetWithClock {
    @Override
    public final int getLayoutId(WidgetInstance inst) {
        // A missing preference reads as "icon", and any value other than "4dayforecast" or "clock"
        // also gets the icon layout.
        final String widgetType = inst.preferences.getString("widgettype", "icon");
        if (widgetType.equals("4dayforecast")) {
            return LayoutRes.widget_4_2_forecast;
        } else if (widgetType.equals("clock")) {
            return LayoutRes.widget_4_2_clock;
        } else {
            return LayoutRes.widget_4_2_icon;
        }
    }

    @Override
    public final Class getConfigActivity() {
        // Configuration activity class reported to the base widget class for this size.
        return WidgetConfigActivity_4_2.class;
    }

    @Override
    public final boolean showsRefreshButton() {
        // Every layout of this size offers the refresh button; populateViews swaps it with the
        // progress indicator.
        return true;
    }

    @Override
    public final boolean showsClock(WidgetInstance inst) {
        // Only the "clock" layout reports a clock; showsClockApp applies the same test, so the two
        // answers always agree.
        final String widgetType = inst.preferences.getString("widgettype", "icon");
        return widgetType.equals("clock");
    }

    @Override
    public final boolean showsClockApp(WidgetInstance inst) {
        final String widgetType = inst.preferences.getString("widgettype", "icon");
        return widgetType.equals("clock");
    }

    @Override
    public final void populateViews(WidgetInstance inst, RemoteViews views, Location location) {
        // Each branch matches the preference exactly, so a value that is none of the three writes
        // nothing into the views.
        final String widgetType = inst.preferences.getString("widgettype", "icon");
        if (widgetType.equals("icon")) {
            // Without current conditions the whole current-weather block is skipped, and the views
            // keep what they already show.
            if (location.getCurrentConditions() != null) {
                Condition cc = location.getCurrentConditions();

                // While an update runs, the refresh button is hidden and the progress indicator
                // shown; otherwise the reverse. The status text is written in both cases, so the
                // two visibilities are the only difference.
                if (location.isUpdating()) {
                    setTextImage(inst, views, ViewIds.statusText, location.getStatusText(false), TextStyles.status);
                    views.setViewVisibility(ViewIds.refreshButton, View.GONE);
                    views.setViewVisibility(ViewIds.refreshProgress, View.VISIBLE);
                } else {
                    views.setViewVisibility(ViewIds.refreshButton, View.VISIBLE);
                    views.setViewVisibility(ViewIds.refreshProgress, View.GONE);
                    setTextImage(inst, views, ViewIds.statusText, location.getStatusText(false), TextStyles.status);
                }

                setTextImage(inst, views, ViewIds.conditionText, cc.getText("shortdesc"), TextStyles.description);
                setTextImage(inst, views, ViewIds.locationText, getLocationLabel(inst, location), TextStyles.caption);
                // The temperature is drawn with setTextBitmap in the large temperature style,
                // while the other texts use setTextImage.
                setTextBitmap(inst, views, ViewIds.temperatureText, cc.getText("temperature"), TextStyles.temperatureLarge);
                // High and low are joined with a bare slash: high "20" and low "12" give "20/12".
                setTextImage(inst, views, ViewIds.highLowText, cc.getText("temperaturehigh") + "/" + cc.getText("temperaturelow"), TextStyles.highLow);

                setIconUri(inst, views, ViewIds.conditionIcon, cc.getText("icon"));
            }
        } else if (widgetType.equals("clock")) {
            if (location.getCurrentConditions() != null) {
                Condition cc = location.getCurrentConditions();

                if (location.isUpdating()) {
                    setTextImage(inst, views, ViewIds.statusText, location.getStatusText(false), TextStyles.status);
                    views.setViewVisibility(ViewIds.refreshButton, View.GONE);
                    views.setViewVisibility(ViewIds.refreshProgress, View.VISIBLE);
                } else {
                    views.setViewVisibility(ViewIds.refreshButton, View.VISIBLE);
                    views.setViewVisibility(ViewIds.refreshProgress, View.GONE);
                    setTextImage(inst, views, ViewIds.statusText, location.getStatusText(false), TextStyles.status);
                }

                setTextImage(inst, views, ViewIds.conditionText, cc.getText("shortdesc"), TextStyles.highLow);
                setTextImage(inst, views, ViewIds.locationText, getLocationLabel(inst, location), TextStyles.location);
                setTextBitmap(inst, views, ViewIds.temperatureText, cc.getText("temperature"), TextStyles.temperature);
                // The clock layout labels the values instead: "H: 20 L: 12".
                setTextImage(inst, views, ViewIds.highLowText, "H: " + cc.getText("temperaturehigh") + " L: " + cc.getText("temperaturelow"), TextStyles.status);
                
                // Fills the clock views provided by the WidgetWithClock base class; only this
                // layout calls it.
                populateClock(inst, views);

                setIconUri(inst, views, ViewIds.conditionIcon, cc.getText("icon"));
            }
        } else if (widgetType.equals("4dayforecast")) {
            if (location.getCurrentConditions() != null) {
                Condition cc = location.getCurrentConditions();

                if (location.isUpdating()) {
                    setTextImage(inst, views, ViewIds.statusText, location.getStatusText(false), TextStyles.status);
                    views.setViewVisibility(ViewIds.refreshButton, View.GONE);
                    views.setViewVisibility(ViewIds.refreshProgress, View.VISIBLE);
                } else {
                    views.setViewVisibility(ViewIds.refreshButton, View.VISIBLE);
                    views.setViewVisibility(ViewIds.refreshProgress, View.GONE);
                    setTextImage(inst, views, ViewIds.statusText, location.getStatusText(false), TextStyles.status);
                }

                setTextImage(inst, views, ViewIds.conditionText, cc.getText("shortdesc"), TextStyles.description);
                setTextImage(inst, views, ViewIds.locationText, getLocationLabel(inst, location), TextStyles.caption);
                setTextBitmap(inst, views, ViewIds.temperatureText, cc.getText("temperature"), TextStyles.temperature);
                setTextImage(inst, views, ViewIds.highLowText, cc.getText("temperaturehigh") + "/" + cc.getText("temperaturelow"), TextStyles.highLow);

                setIconUri(inst, views, ViewIds.conditionIcon, cc.getText("icon"));
            }

            // Five forecast slots are filled from days 0 to 4, so at least five daily forecasts
            // are needed; with fewer, no slot is touched. This check runs even when current
            // conditions are missing.
            if (location.getDailyForecastCount() >= 5) {
                Condition cc = location.getDailyForecast(0);
                setTextImage(inst, views, ViewIds.forecast1HighLow, formatHighLow(cc), TextStyles.description);
                setTextImage(inst, views, ViewIds.forecast1Day, cc.getText("shortdow"), TextStyles.caption);
                // Forecast icons are scaled to 64 and set directly as bitmaps, while the
                // current-condition icon goes through setIconUri.
                views.setImageViewBitmap(ViewIds.forecast1Icon, Weather.getInstance().getWeatherIcons().getScaledBitmap(cc.getText("icon"), 64));

                cc = location.getDailyForecast(1);
                setTextImage(inst, views, ViewIds.forecast2HighLow, formatHighLow(cc), TextStyles.description);
                setTextImage(inst, views, ViewIds.forecast2Day, cc.getText("shortdow"), TextStyles.caption);
                views.setImageViewBitmap(ViewIds.forecast2Icon, Weather.getInstance().getWeatherIcons().getScaledBitmap(cc.getText("icon"), 64));

                cc = location.getDailyForecast(2);
                setTextImage(inst, views, ViewIds.forecast3HighLow, formatHighLow(cc), TextStyles.description);
                setTextImage(inst, views, ViewIds.forecast3Day, cc.getText("shortdow"), TextStyles.caption);
                views.setImageViewBitmap(ViewIds.forecast3Icon, Weather.getInstance().getWeatherIcons().getScaledBitmap(cc.getText("icon"), 64));

                cc = location.getDailyForecast(3);
                setTextImage(inst, views, ViewIds.forecast4HighLow, formatHighLow(cc), TextStyles.description);
                setTextImage(inst, views, ViewIds.forecast4Day, cc.getText("shortdow"), TextStyles.caption);
                views.setImageViewBitmap(ViewIds.forecast4Icon, Weather.getInstance().getWeatherIcons().getScaledBitmap(cc.getText("icon"), 64));

                cc = location.getDailyForecast(4);
                setTextImage(inst, views, ViewIds.forecast5HighLow, formatHighLow(cc), TextStyles.description);
                setTextImage(inst, views, ViewIds.forecast5Day, cc.getText("shortdow"), TextStyles.caption);
                views.setImageViewBitmap(ViewIds.forecast5Icon, Weather.getInstance().getWeatherIcons().getScaledBitmap(cc.getText("icon"), 64));
            }
        }
    }

    /**
     * Forecast high/low text has a space after the slash, so high "20" and low "12" give "20/ 12",
     * unlike the "20/12" of the current-conditions line.
     */
    private static String formatHighLow(final Condition cc) {
        return cc.getText("temperaturehigh") + "/ " + cc.getText("temperaturelow");
    }
}
