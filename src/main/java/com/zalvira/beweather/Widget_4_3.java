/*
 * Fills a 4x3 home-screen widget from a location's weather data, using the layout chosen by the
 * instance's "widgettype" preference (default "icon"). getLayoutId, the two clock queries and
 * populateViews each reread that preference, so they agree on which layout is active. In this size
 * the icon layout also carries a four-slot forecast row, and the forecast layout also includes a
 * clock. populateViews writes status, current conditions, clock and forecast slots into the
 * RemoteViews according to the type.
 */
package com.zalvira.beweather;

import android.view.View;
import android.widget.RemoteViews;

import com.zalvira.beweather.data.Condition;
import com.zalvira.beweather.data.Location;

public class Widget_4_3 extends WidgetWithClock {
    @Override
    public final int getLayoutId(final WidgetInstance inst) {
        // "clock" is checked first, then "4dayforecast"; anything else, including a missing
        // preference, gets the icon layout.
        final String widgetType = inst.preferences.getString("widgettype", "icon");
        if (widgetType.equals("clock")) {
            return LayoutRes.widget_4_3_clock;
        } else if (widgetType.equals("4dayforecast")) {
            return LayoutRes.widget_4_3_forecast;
        } else {
            return LayoutRes.widget_4_3_icon;
        }
    }

    @Override
    public final Class getConfigActivity() {
        // Configuration activity class reported to the base widget class for this size.
        return WidgetConfigActivity_4_3.class;
    }

    @Override
    public final boolean showsRefreshButton() {
        // Every layout of this size offers the refresh button, toggled against the progress
        // indicator in populateViews.
        return true;
    }

    @Override
    public final boolean showsClock(final WidgetInstance inst) {
        final String widgetType = inst.preferences.getString("widgettype", "icon");
        // The clock and forecast layouts both contain a clock here, so either value reports true;
        // the icon layout does not.
        return widgetType.equals("clock") || widgetType.equals("4dayforecast");
    }

    @Override
    public final boolean showsClockApp(final WidgetInstance inst) {
        final String widgetType = inst.preferences.getString("widgettype", "icon");
        // Same test as showsClock, so the two answers always agree.
        return widgetType.equals("clock") || widgetType.equals("4dayforecast");
    }

    @Override
    public final void populateViews(final WidgetInstance inst, final RemoteViews views, final Location location) {
        // Only the three exact values are handled; any other value writes nothing.
        final String widgetType = inst.preferences.getString("widgettype", "icon");
        if (widgetType.equals("icon")) {
            // The current-weather block is skipped when there are no current conditions, but the
            // forecast row below is still filled.
            if (location.getCurrentConditions() != null) {
                Condition cc = location.getCurrentConditions();

                // While updating, the progress indicator replaces the refresh button; otherwise
                // the button returns. The status text is set either way.
                if (location.isUpdating()) {
                    setTextImage(inst, views, ViewIds.statusText, location.getStatusText(false), TextStyles.status);
                    views.setViewVisibility(ViewIds.refreshButton, View.GONE);
                    views.setViewVisibility(ViewIds.refreshProgress, View.VISIBLE);
                } else {
                    views.setViewVisibility(ViewIds.refreshButton, View.VISIBLE);
                    views.setViewVisibility(ViewIds.refreshProgress, View.GONE);
                    setTextImage(inst, views, ViewIds.statusText, location.getStatusText(false), TextStyles.status);
                }

                // The icon layout of this size uses the highLow style for the description, the
                // location style for the label and the normal temperature style.
                setTextImage(inst, views, ViewIds.conditionText, cc.getText("shortdesc"), TextStyles.highLow);
                setTextImage(inst, views, ViewIds.locationText, getLocationLabel(inst, location), TextStyles.location);
                setTextBitmap(inst, views, ViewIds.temperatureText, cc.getText("temperature"), TextStyles.temperature);
                // Bare slash between values: high "20" and low "12" give "20/12".
                setTextImage(inst, views, ViewIds.highLowText, cc.getText("temperaturehigh") + "/" + cc.getText("temperaturelow"), TextStyles.highLow);

                setIconUri(inst, views, ViewIds.conditionIcon, cc.getText("icon"));
            }

            // The icon layout has four slots, so four forecasts (indices 0 to 3) are enough; with
            // fewer, the row keeps its previous content.
            if (location.getDailyForecastCount() >= 4) {
                Condition cc = location.getDailyForecast(0);
                setTextImage(inst, views, ViewIds.forecast1HighLow, formatHighLow(cc), TextStyles.description);
                setTextImage(inst, views, ViewIds.forecast1Day, cc.getText("shortdow"), TextStyles.caption);
                // Forecast icons are scaled to 64 and set as bitmaps directly.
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
                // Labelled form: high "20" and low "12" give "H: 20 L: 12".
                setTextImage(inst, views, ViewIds.highLowText, "H: " + cc.getText("temperaturehigh") + " L: " + cc.getText("temperaturelow"), TextStyles.status);

                // Fills the clock views from the WidgetWithClock base class.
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

                // The forecast layout uses the same styles and "H: x L: y" format as the clock
                // layout for current conditions.
                setTextImage(inst, views, ViewIds.conditionText, cc.getText("shortdesc"), TextStyles.highLow);
                setTextImage(inst, views, ViewIds.locationText, getLocationLabel(inst, location), TextStyles.location);
                setTextBitmap(inst, views, ViewIds.temperatureText, cc.getText("temperature"), TextStyles.temperature);
                setTextImage(inst, views, ViewIds.highLowText, "H: " + cc.getText("temperaturehigh") + " L: " + cc.getText("temperaturelow"), TextStyles.status);

                // A clock is filled here too, in line with showsClock returning true for this
                // type.
                populateClock(inst, views);

                setIconUri(inst, views, ViewIds.conditionIcon, cc.getText("icon"));

                // This check sits inside the current-conditions check, so without current
                // conditions the forecast row is not filled either. The row has five slots and
                // needs five forecasts (indices 0 to 4).
                if (location.getDailyForecastCount() >= 5) {
                    cc = location.getDailyForecast(0);
                    setTextImage(inst, views, ViewIds.forecast1HighLow, formatHighLow(cc), TextStyles.description);
                    setTextImage(inst, views, ViewIds.forecast1Day, cc.getText("shortdow"), TextStyles.caption);
                    // Each forecast icon is scaled to 64 and set as a bitmap.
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
    }

    /**
     * A space follows the slash: "20/ 12" for high "20" and low "12".
     */
    private static String formatHighLow(final Condition cc) {
        return cc.getText("temperaturehigh") + "/ " + cc.getText("temperaturelow");
    }
}
