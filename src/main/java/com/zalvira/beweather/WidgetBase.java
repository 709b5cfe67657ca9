package com.zalvira.beweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.text.style.TextAppearanceSpan;
import android.widget.RemoteViews;

import com.zalvira.beweather.data.Location;
import com.zalvira.beweather.data.Locations;
import com.zalvira.util.WakefulIntentService;

import java.io.File;
import java.net.URLEncoder;

/**
 * Base of the home-screen widgets. Every broadcast that can change what a widget shows queues the
 * provider on WidgetUpdateService, which calls updateAllWidgets to draw each placed widget of
 * that size from its per-widget preferences. Texts, icons and skin tiles are PNGs that
 * WidgetIconContentProvider renders from the query of the content URIs built here.
 */
public abstract class WidgetBase extends AppWidgetProvider {

	/** Asks every widget to redraw, e.g. after its configuration was saved. */
	public static final String UPDATE_ACTION = "com.zalvira.beweather.WIDGET_UPDATE";

	/** Sent by a widget tap to itself, to open the location's default map. */
	static final String RADAR_ACTION = "com.zalvira.beweather.WIDGET_RADAR";

	/** Authority of WidgetIconContentProvider, as in the manifest. */
	static final String AUTHORITY = "com.zalvira.beweather.widgeticons";

	/** Name of a widget's preferences file without the widget id; WidgetConfigActivity uses the same. */
	static final String PREFERENCES_PREFIX = "com.zalvira.beweather_preference_widget_";

	/** The application context of the last broadcast, kept for updateAllWidgets. */
	private Context context;

	public abstract int getLayoutId(WidgetInstance instance);

	public abstract Class getConfigActivity();

	public abstract void populateViews(WidgetInstance instance, RemoteViews views, Location location);

	public boolean showsClock(WidgetInstance instance) {
		return false;
	}

	public boolean showsClockApp(WidgetInstance instance) {
		return false;
	}

	public boolean showsRefreshButton() {
		return false;
	}

	@Override
	public void onUpdate(Context ctx, AppWidgetManager manager, int[] appWidgetIds) {
		// The ids passed in are ignored; every widget of this provider is redrawn.
		requestUpdate(ctx);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// The base class turns the system's widget broadcasts into onUpdate and similar callbacks.
		// The checks below handle only this app's own actions.
		super.onReceive(ctx, intent);

		final String action = intent.getAction();
		if (RADAR_ACTION.equals(action)) {
			final Location location = Weather.getInstance().getLocations().findLocation(intent.getStringExtra("locationid"));
			// A tap for a location that has since been removed does nothing.
			if (location != null) {
				RadarManagerActivity.openMediaInNewTask(ctx, location);
			}
		} else if (UPDATE_ACTION.equals(action) || Locations.locationChangedAction.equals(action)
				|| Locations.locationUpdatingAction.equals(action) || Locations.locationsChangedAction.equals(action)) {
			requestUpdate(ctx);
		}
	}

	private void requestUpdate(Context ctx) {
		// The context is kept because updateAllWidgets runs later in the service, after this
		// broadcast has returned. updateAllWidgets needs this to have run first, or its context is
		// null.
		context = ctx.getApplicationContext();
		WidgetUpdateService.enqueueUpdate(this);
		// The service is started after the enqueue, so it finds this provider waiting.
		WakefulIntentService.startWakefulServiceByClass(context, WidgetUpdateService.class);
	}

	/**
	 * Draws every placed widget of this provider. A widget whose location is gone keeps only its
	 * background and configuration button.
	 */
	public final void updateAllWidgets() {
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// With no placed widgets, the loop is skipped and no clock tick is scheduled.
		final int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
		boolean clockShown = false;

		for (int i = 0; i < ids.length; i++) {
			final WidgetInstance instance = new WidgetInstance();
			instance.widgetManager = manager;
			instance.widgetId = ids[i];
			// This is the same file name that WidgetConfigActivity writes for this widget id.
			instance.preferences = context.getSharedPreferences(PREFERENCES_PREFIX + ids[i], Context.MODE_PRIVATE);

			final RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(instance));
			setBackground(instance, views);

			final Intent config = new Intent(context, getConfigActivity());
			config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i]);
			config.putExtra("verb", "edit");
			config.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Each widget gets four request codes, ids[i] * 4 + 0 to 3, so FLAG_UPDATE_CURRENT
			// never overwrites another button's extras. For example, widget 7 uses 28 for config,
			// 29 for the root, 30 for the clock and 31 for refresh.
			views.setOnClickPendingIntent(WidgetIds.configButton, PendingIntent.getActivity(context, ids[i] * 4, config, PendingIntent.FLAG_UPDATE_CURRENT));

			// With no matching location, only the background and the configuration button get set.
			final Location location = Weather.getInstance().getLocations().findLocation(instance.preferences.getString("location", ""));
			if (location != null) {
				populateViews(instance, views, location);

				views.setOnClickPendingIntent(WidgetIds.widgetRoot, getAppIntent(instance.preferences.getString("iconapp", ""), location, ids[i] * 4 + 1));
				if (showsClockApp(instance)) {
					final PendingIntent clockIntent = getAppIntent(instance.preferences.getString("clockapp", ""), location, ids[i] * 4 + 2);
					views.setOnClickPendingIntent(WidgetIds.textClock, clockIntent);
					views.setOnClickPendingIntent(WidgetIds.skinClock, clockIntent);
				}
				if (showsRefreshButton()) {
					final Intent refresh = new Intent(context, UpdateService.class);
					refresh.putExtra("locationid", location.getStationId());
					views.setOnClickPendingIntent(ViewIds.refreshButton, PendingIntent.getService(context, ids[i] * 4 + 3, refresh, PendingIntent.FLAG_UPDATE_CURRENT));
				}
			}
			// Counted even without a location, so the clock keeps ticking.
			clockShown |= showsClock(instance);

			// This replaces the whole widget view, so every click target must be set again on each
			// pass.
			manager.updateAppWidget(ids[i], views);
		}

		if (clockShown) {
			scheduleClockTick();
		}
	}

	/**
	 * A value of AppSelectorPreference: "__radar", "__location", a flattened component name, or
	 * empty for the location's current conditions.
	 */
	private PendingIntent getAppIntent(String app, Location location, int requestCode) {
		// The radar choice is sent as a broadcast to this provider's own class and handled in
		// onReceive.
		if (app.equals("__radar")) {
			final Intent radar = new Intent(RADAR_ACTION);
			radar.setClass(context, getClass());
			radar.putExtra("locationid", location.getStationId());
			return PendingIntent.getBroadcast(context, requestCode, radar, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		final Intent intent;
		// An empty value and "__location" both open the main screen on this location.
		if (app.length() == 0 || app.equals("__location")) {
			intent = new Intent(context, MainActivity.class);
			intent.putExtra("locationid", location.getStationId());
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(ComponentName.unflattenFromString(app));
		}
		// The new-task flag is required because the activity is started from outside an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Keeps the WidgetScreenListenerService running and redraws this provider's widgets at the
	 * next minute while the screen is on; ScreenStateReceiver restarts the ticks when it comes on.
	 */
	private void scheduleClockTick() {
		// Started on every pass; if the service is already running, no second instance is made.
		context.startService(new Intent(context, WidgetScreenListenerService.class));

		if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
			final Intent tick = new Intent(UPDATE_ACTION);
			tick.setClass(context, getClass());
			final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Rounds up to the next whole minute. For example, at 125,300 ms, 125300 / 60000 = 2,
			// plus 1 gives 3, so the alarm fires at 180,000 ms. RTC does not wake the device. The
			// intent names this provider's class, so each provider has its own alarm, and a later
			// call replaces it.
			alarms.set(AlarmManager.RTC, (System.currentTimeMillis() / 60000 + 1) * 60000,
					PendingIntent.getBroadcast(context, 0, tick, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * "widgetbackground_type": "solid" fills with the colour "widgetbackground_solid_color"
	 * (an int, 0xAARRGGBB), "bwskin" shows background.png of the skin folder "widgetbackground_bwskin",
	 * "none" shows nothing, anything else a black tint. Skin and tint take
	 * "widgetbackground_transparency" (percent).
	 */
	private static void setBackground(WidgetInstance instance, RemoteViews views) {
		final SharedPreferences prefs = instance.preferences;
		final String type = prefs.getString("widgetbackground_type", "transparent");
		// The transparency is expected to be 0 to 100. For example, 50 gives 255 * 50 / 100 = 127,
		// 0 gives 255, and 100 gives 0. A non-numeric value throws.
		final int alpha = 255 * (100 - Integer.parseInt(prefs.getString("widgetbackground_transparency", "50"))) / 100;

		// Clears any image the background view has, so only the chosen type shows.
		views.setImageViewResource(WidgetIds.widgetBackground, 0);
		if (type.equals("solid")) {
			// The default is black at alpha 0xC0 (192). The transparency setting does not apply to
			// a solid fill.
			views.setInt(WidgetIds.widgetBackground, "setBackgroundColor", prefs.getInt("widgetbackground_solid_color", 0xc0000000));
		} else if (type.equals("bwskin")) {
			views.setInt(WidgetIds.widgetBackground, "setBackgroundColor", Color.TRANSPARENT);
			views.setImageViewUri(WidgetIds.widgetBackground, Uri.fromFile(new File(prefs.getString("widgetbackground_bwskin", ""), "background.png")));
			// The alpha is 0 to 255, taken from the transparency setting above.
			views.setInt(WidgetIds.widgetBackground, "setAlpha", alpha);
		} else if (type.equals("none")) {
			views.setInt(WidgetIds.widgetBackground, "setBackgroundColor", Color.TRANSPARENT);
		} else {
			views.setInt(WidgetIds.widgetBackground, "setBackgroundColor", Color.argb(alpha, 0, 0, 0));
		}
	}

	/** The location's name, or a blank when "widgethidelocation" is set. */
	protected static String getLocationLabel(WidgetInstance instance, Location location) {
		return isLocationHidden(instance) ? " " : location.getDisplayName();
	}

	protected static boolean isLocationHidden(WidgetInstance instance) {
		return instance.preferences.getBoolean("widgethidelocation", false);
	}

	/** Text in the widget font ("widgettextfont") with a shadow. */
	protected static void setTextImage(WidgetInstance instance, RemoteViews views, int viewId, String text, int styleId) {
		views.setImageViewUri(viewId, getTextUri(instance, viewId, text, styleId, instance.preferences.getString("widgettextfont", ""), -2, true, false));
	}

	/** Like setTextImage, cropped to the glyphs. */
	protected static void setTextBitmap(WidgetInstance instance, RemoteViews views, int viewId, String text, int styleId) {
		views.setImageViewUri(viewId, getTextUri(instance, viewId, text, styleId, instance.preferences.getString("widgettextfont", ""), -2, true, true));
	}

	/** Text in the given font path and colour (-2: the style's colour), without a shadow. */
	protected static void setStyledTextImage(WidgetInstance instance, RemoteViews views, int viewId, String text, int styleId, String font, int color) {
		views.setImageViewUri(viewId, getTextUri(instance, viewId, text, styleId, font, color, false, false));
	}

	/** Clock digits: cropped to the glyphs, a single digit padded to the widest digit. */
	protected static void setShadowedTextImage(WidgetInstance instance, RemoteViews views, int viewId, String text, int styleId, String font, int color, boolean shadow) {
		views.setImageViewUri(viewId, getTextUri(instance, viewId, text, styleId, font, color, shadow, true));
	}

	/** The weather icon of the key, at 256 pixels. */
	protected static void setIconUri(WidgetInstance instance, RemoteViews views, int viewId, String iconKey) {
		// appendQueryParameter encodes each value. Values already passed through URLEncoder are
		// therefore encoded twice, and the provider must decode URLEncoder's form after the Uri's
		// own decoding.
		views.setImageViewUri(viewId, getUri(instance, viewId).appendQueryParameter("icon", iconKey).build());
	}

	/** Cell x, y of the skin image at slicePath, whose cells are marked by black pixels. */
	protected static void setSkinTile(WidgetInstance instance, RemoteViews views, int viewId, String slicePath, int x, int y) {
		views.setImageViewUri(viewId, getUri(instance, viewId).appendQueryParameter("slice", URLEncoder.encode(slicePath))
				.appendQueryParameter("x", String.valueOf(x)).appendQueryParameter("y", String.valueOf(y)).build());
	}

	private static Uri getTextUri(WidgetInstance instance, int viewId, String text, int styleId, String font, int color, boolean shadow, boolean fitted) {
		if (color == -2) {
			// The colour is read from the style's textColor; a style without one falls back to
			// white.
			final ColorStateList styleColor = new TextAppearanceSpan(Weather.getInstance(), styleId).getTextColor();
			color = styleColor == null ? Color.WHITE : styleColor.getDefaultColor();
		}
		return getUri(instance, viewId).appendQueryParameter("text", URLEncoder.encode(text))
				.appendQueryParameter("styleId", String.valueOf(styleId))
				.appendQueryParameter("textColor", String.valueOf(color))
				.appendQueryParameter("typefacePath", URLEncoder.encode(font))
				.appendQueryParameter("dropshadow", shadow ? "1" : "0")
				.appendQueryParameter("fitted", fitted ? "1" : "0").build();
	}

	/**
	 * content://AUTHORITY/widget<id>_<viewId>?...: the path is the provider's file prefix, so a
	 * view's older image file is deleted when a new one is made.
	 */
	private static Uri.Builder getUri(WidgetInstance instance, int viewId) {
		// One path per widget and view, so each view's images share a prefix that the provider can
		// use to find the older file.
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("widget" + instance.widgetId + "_" + viewId);
	}
}
