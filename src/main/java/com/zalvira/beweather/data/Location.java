/*
 * Holds one weather location and its downloaded data: current conditions, daily and hourly
 * forecasts, advisories, nearby stations and media. Settings and the raw server responses live in
 * a key-value cache, and writes to it set a dirty flag that callers can read and clear. The second
 * constructor rebuilds the parsed state from that cache. downloadForecast drives a refresh: for
 * the "gps" station it first asks updateFromGps for a device fix, then posts an XML-RPC
 * getForecast request and parses the reply into the fields. If the conditions report advisory
 * support, it then posts getAdvisory. Listeners, held by weak reference, hear when updating starts
 * or stops, when data changes and when new advisories arrive.
 */
package com.zalvira.beweather.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.zalvira.beweather.LicenseResponse;
import com.zalvira.beweather.Weather;
import com.zalvira.xmlrpc.XmlRpcClient;
import com.google.android.c2dm.C2DMessaging;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Location {
	public interface LocationChangedListener {
		void onLocationChanged(Location location);
	}

	public interface LocationUpdatingListener {
		void onLocationUpdating(Location location);
	}

	public interface LocationNewAdvisoryListener {
		void onNewAdvisory(Location location, Vector newAdvisories);
	}

	/**
	 * Name and URL of one media item plus a type; type is 0 unless set, and visible and enabled
	 * start true with no setter here to change them.
	 */
	public static class Media {
		private String name;
		private String url;
		private int type = 0;
		private boolean visible = true;
		private boolean enabled = true;

		public Media(String name, String url) {
			this.name = name;
			this.url = url;
		}

		public final String getName() {
			return name;
		}

		public final void setName(String name) {
			this.name = name;
		}

		public final String getUrl() {
			return url;
		}

		public final void setUrl(String url) {
			this.url = url;
		}

		public final int getType() {
			return type;
		}

		public final void setType(int type) {
			this.type = type;
		}

		public final boolean isVisible() {
			return visible;
		}

		public final boolean isEnabled() {
			return enabled;
		}
	}

	private String fallbackName;
	private String stationId;

	/**
	 * Starts as an empty Condition, but parseForecast sets it to null when a response has no
	 * "current" table, so every reader checks for null.
	 */
	private Condition currentConditions = new Condition();
	private Vector dailyForecasts = new Vector();
	private Vector hourlyForecasts = new Vector();
	private Vector advisories = new Vector();
	private Vector nearbyStations = new Vector();
	private Vector media = new Vector();
	/**
	 * Holds the settings (name override, default media, flags), the cached station id,
	 * coordinates, timestamps and the raw forecast and advisory responses; putCache with a null
	 * value deletes the key.
	 */
	private Hashtable cache = new Hashtable();
	private boolean revoked;
	private String revokeMessage;

	/**
	 * Built by rebuildMedia from the current conditions; these come before the user media in the
	 * combined numbering and are not stored in the cache.
	 */
	private Vector radarOverlays = new Vector();

	/**
	 * Each list holds WeakReference wrappers, so registering does not keep a listener alive;
	 * cleared references stay in the list and are skipped on dispatch.
	 */
	private final CopyOnWriteArrayList changedListeners;
	private final CopyOnWriteArrayList updatingListeners;
	private final CopyOnWriteArrayList advisoryListeners;

	private static final ExecutorService executor = Executors
			.newSingleThreadExecutor();
	/**
	 * Set by putCache and by media, name and download changes; cleared only by clearDirty.
	 */
	private boolean dirty = true;

	/**
	 * True from the moment updateFromGps requests a new fix until a later updateFromGps call uses
	 * a fix or gives up.
	 */
	private boolean locating;
	private boolean updating;
	/**
	 * Server error text from the last forecast reply; reset at the start of each download and
	 * shown instead of "Failed" by getUpdateAgeText.
	 */
	private String errorMessage;

	/**
	 * Hash sent with the last fully parsed forecast and returned on the next request; null means
	 * no hash is sent.
	 */
	private String forecastHash;

	private String nearbyHash;

	private String advisoryHash;
	private String advisoryFrom;

	private boolean advisoryUpdating;

	/**
	 * Uses the same sign rule as lastupdatedtime: positive is the time of the last advisory parse,
	 * negative marks a failure at that time. It is kept only in this field, not in the cache.
	 */
	private long advisoryUpdatedTime;

	/**
	 * Radius for the haversine distance in updateFromGps, so that distance comes out in miles.
	 */
	private static double earthRadiusMiles = 3968;

	/**
	 * The id goes into the fresh cache here; the four-argument constructor then replaces that
	 * cache, so afterwards the cached id is whatever the passed table holds.
	 */
	public Location(String name, String id) {
		fallbackName = name;
		stationId = id;
		putCache("stationId", id);

		changedListeners = new CopyOnWriteArrayList();
		updatingListeners = new CopyOnWriteArrayList();
		advisoryListeners = new CopyOnWriteArrayList();
	}

	public Location(String name, String id, Vector media, Hashtable cache) {
		this(name, id);

		this.media = media;
		this.cache = cache;

		// Replays the raw responses stored by earlier successful parses. Media is rebuilt only
		// when a forecast was restored, because the radar overlays come from its current
		// conditions.
		byte[] data = getCacheBytes("cache.forecastxml");
		if (data != null) {
			try {
				// parseForecast stores the same bytes back through putCache, so the location stays
				// dirty after construction.
				parseForecast(data);
			} catch (Exception e) {
				// Well forecast is gone!
			}
			rebuildMedia();
		}
		data = getCacheBytes("cache.advisoryxml");
		if (data != null) {
			try {
				// With a null collector the advisories are restored, but none are reported as new.
				parseAdvisory(data, null);
			} catch (Exception e) {
				// Well advisories are gone!
			}
		}

	}

	/**
	 * Formats the current time as hours and minutes in the time zone from the current conditions,
	 * or returns an empty string when no zone is known. An unrecognised zone id makes TimeZone
	 * fall back to GMT.
	 */
	public final String getLocalTime() {
		String time = "";
		if (currentConditions != null
				&& currentConditions.hasValue("timezone")) {
			TimeZone tz = TimeZone.getTimeZone((String) currentConditions
					.getObject("timezone"));
			Date current = new Date();
			SimpleDateFormat df;
			if (Weather.getInstance().use12HourFormat()) {
				df = new SimpleDateFormat("hh:mm");
			} else {
				df = new SimpleDateFormat("HH:mm");
			}
			df.setTimeZone(tz);
			time = df.format(current);
		}
		return time;
	}

	/**
	 * Returns only the AM/PM marker, to pair with getLocalTime in 12-hour mode; it is empty in
	 * 24-hour mode or when there is no zone.
	 */
	public final String getAmPm() {
		String ampm = "";
		if (Weather.getInstance().use12HourFormat() && currentConditions != null
				&& currentConditions.hasValue("timezone")) {
			TimeZone tz = TimeZone.getTimeZone((String) currentConditions
					.getObject("timezone"));
			Date current = new Date();
			SimpleDateFormat df = new SimpleDateFormat("aa");
			df.setTimeZone(tz);
			ampm = df.format(current);
		}
		return ampm;
	}

	public final boolean isDirty() {
		return dirty;
	}

	public final void clearDirty() {
		dirty = false;
	}

	/** For a change made to one of its media in place, so that the next save writes it. */
	public final void markDirty() {
		dirty = true;
	}

	/**
	 * Only a weak reference is kept, so the caller must hold the listener strongly for as long as
	 * it wants events.
	 */
	public final void addLocationChangedListener(LocationChangedListener l) {
		changedListeners.add(new WeakReference(l));
	}

	public static void removeLocationChangedListener() {
		// Nothing to do
	}

	public final void addLocationUpdatingListener(LocationUpdatingListener l) {
		updatingListeners.add(new WeakReference(l));
	}

	public static void removeLocationUpdatingListener() {
		// Nothing to do
	}

	public final void addNewAdvisoryListener(LocationNewAdvisoryListener l) {
		advisoryListeners.add(new WeakReference(l));
	}

	public static void removeNewAdvisoryListener() {
		// Nothing to do
	}

	public final boolean isRevoked() {
		return revoked;
	}

	public final String getRevokeMessage() {
		return revokeMessage;
	}

	public final void clearRevoke() {
		revoked = false;
		revokeMessage = null;
	}

	/**
	 * Fire the changed event
	 */
	public final void fireChanged() {
		notifyChangedListeners();
	}

	/**
	 * if this location's data is being downloaded
	 *
	 * @return true if updating
	 */
	public final boolean isUpdating() {
		return updating;
	}

	/**
	 * If this is a GPS location and is trying to locate
	 */
	public final boolean isLocating() {
		return locating;
	}

	public final String getStatus() {
		return getStatusText(true);
	}

	/**
	 * Status text for display
	 */
	public final String getStatusText(boolean shortStatus) {
		// Locating wins over Updating, and Updating wins over the age text.
		if (locating) {
			return "Locating";
		} else if (updating) {
			return "Updating";
		} else {
			return getUpdateAgeText(shortStatus);
		}
	}

	/**
	 * Get a text about how very old this data is
	 */
	public final String getUpdateAgeText(boolean shortStatus) {
		// The sign of lastupdatedtime encodes the state: negative means failed, zero means never,
		// positive is the time of the last success.
		long lastUpdatedTime = getLastUpdatedTime();
		String status = "";
		if (lastUpdatedTime < 0) {
			// Failed at getting data
			if (errorMessage != null) {
				status = errorMessage;
			} else {
				status = "Failed";
			}
		} else if (lastUpdatedTime == 0) {
			status = "Never";
		} else {
			if (shortStatus) {
				// Minutes ago
				long diff = (System.currentTimeMillis() - lastUpdatedTime)
						/ (1000 * 60);
				// diff is whole minutes since the last success. For example, 45 gives "45min ago",
				// 90 gives "1h ago", 300 gives 300/60 = "5h ago", and anything above 4320 (three
				// days) gives "Long ago".
				if (diff <= 1) {
					status = "Now";
				} else if (diff < 60) {
					status = "" + diff + "min ago";
				} else if (diff < 120) {
					status = "1h ago";
				} else if (diff > 4320) {
					status = "Long ago";
				} else {
					diff /= 60;
					status = "" + diff + "h ago";
				}
			} else {
				// The long form shows the clock time of the update in the device's default zone,
				// not the location's.
				Date updatedDate = new Date(lastUpdatedTime);
				SimpleDateFormat df;
				if (Weather.getInstance().use12HourFormat()) {
					df = new SimpleDateFormat("hh:mm aa");
				} else {
					df = new SimpleDateFormat("HH:mm");
				}
				status = df.format(updatedDate);
			}
		}
		return status;

	}

	/**
	 * The stored error is returned only while the last attempt counts as failed.
	 */
	public final String getLastError() {
		if (getLastUpdatedTime() < 0) {
			return getCacheString("lasterror", null);
		} else {
			return null;
		}
	}

	private void setLastError(String error) {
		if (error != null) {
			putCache("lasterror", error);
		} else {
			removeCache("lasterror");
		}
	}

	public final Condition getCurrentConditions() {
		return currentConditions;
	}

	public final int getAdvisoryCount() {
		return advisories.size();
	}

	public final Advisory getAdvisory(int index) {
		return (Advisory) advisories.elementAt(index);
	}

	/**
	 * Linear search on each advisory's "id" value; id must not be null.
	 */
	public final Advisory findAdvisory(String id) {
		Advisory adv;
		for (int i = 0; i < advisories.size(); i++) {
			adv = (Advisory) advisories.elementAt(i);
			if (id.equals(adv.getValue("id"))) {
				return adv;
			}
		}
		return null;
	}

	/**
	 * Returns the live vector, which parseForecast updates in place and can shrink.
	 */
	public final Vector getDailyForecasts() {
		return dailyForecasts;
	}

	public final int getDailyForecastCount() {
		return dailyForecasts.size();
	}

	public final Condition getDailyForecast(int index) {
		return (Condition) dailyForecasts.elementAt(index);
	}

	public final Vector getHourlyForecasts() {
		return hourlyForecasts;
	}

	public final int getHourlyForecastCount() {
		return hourlyForecasts.size();
	}

	public final Condition getHourlyForecast(int index) {
		return (Condition) hourlyForecasts.elementAt(index);
	}

	public final Vector getNearbyStations() {
		return nearbyStations;
	}

	public final String getStationId() {
		return stationId;
	}

	/**
	 * Set station id
	 */
	public final void setStationId(String id) {
		// Only the cached id changes; the field read by getStationId, getDisplayName and the "gps"
		// check keeps its constructed value. Clearing forecastHash makes the next request go out
		// without a hash.
		putCache("stationId", id);
		forecastHash = null;
		dirty = true;
	}

	/**
	 * Get the name of this location, uses name override if set
	 */
	public final String getName() {
		// Lookup order is the user override, then the cached name, then the server's short name,
		// then the constructor name.
		String name = getCacheString("nameoverride", null);
		if (name == null) {
			name = getCacheString("name", null);
			if (name == null) {
				if (currentConditions != null
						&& (currentConditions.hasValue("shortlocationname"))) {
					// The server name is copied into the cache and sticks: a later reply with a
					// different short name does not replace it while "name" is set.
					putCache("name", currentConditions
							.getText("shortlocationname"));
					name = getCacheString("name", null);
				} else {
					name = fallbackName;
				}
			}
		}
		return name;
	}

	public final String getDisplayName() {
		// Keyed on the field, so a GPS location always shows this label whatever name its cache
		// holds.
		return "gps".equals(stationId) ? "My Location" : getName();
	}

	public final void setNameOverride(String name) {
		putCache("nameoverride", name);
		dirty = true;
	}

	public final void clearNameOverride() {
		removeCache("nameoverride");
		dirty = true;
	}

	public final double getGpsLatitude() {
		return getCacheDouble("gpslat");
	}

	private void setGpsLatitude(double latitude) {
		putCache("gpslat", new Double(latitude));
	}

	public final double getGpsLongitude() {
		return getCacheDouble("gpslon");
	}

	private void setGpsLongitude(double longitude) {
		putCache("gpslon", new Double(longitude));
	}

	/**
	 * Media lists
	 */
	public final int getMediaCount() {
		// Radar overlays and user media are counted together, matching the numbering used by
		// getMedia.
		return media.size() + radarOverlays.size();
	}

	/**
	 * Media list
	 */
	public final Media getMedia(int index) {
		// With 2 overlays and 3 user media, indexes 0 and 1 are overlays, 2 to 4 map to media 0 to
		// 2, and 5 returns null.
		if (index < radarOverlays.size()) {
			return (Media) radarOverlays.elementAt(index);
		} else if (index < media.size() + radarOverlays.size()) {
			return (Media) media.elementAt(index - radarOverlays.size());
		} else {
			return null;
		}
	}

	public final void removeMedia(int index) {
		if (index < radarOverlays.size()) {
			// server provided radar overlays cant be removed
		} else {
			// The index is shifted past the overlays, as in getMedia; with 2 overlays, index 3
			// removes user media element 1.
			media.removeElementAt(index - radarOverlays.size());
			dirty = true;
		}
	}

	/**
	 * Get the default media
	 */
	public final int getDefaultMedia() {
		// A stored index that no longer fits, such as 5 after the list shrank to 4 items, reads as
		// 0.
		int i = getCacheInt("defaultmedia", 0);
		if (i < media.size() + radarOverlays.size()) {
			return i;
		} else {
			return 0;
		}
	}

	/**
	 * Set the default media index
	 */
	public final void setDefaultMedia(int i) {
		// Stored without a range check; getDefaultMedia applies the bound when reading.
		putCache("defaultmedia", new Integer(i));
	}

	/**
	 * The user media list
	 */
	public final Vector getMediaList() {
		return media;
	}

	public final void addMedia(Media m) {
		media.addElement(m);
		dirty = true;
	}

	/**
	 * If advisory downloads are enabled
	 */
	public final boolean isAdvisoryEnabled() {
		// A missing key counts as 1, so advisories are on unless they were turned off.
		return getCacheInt("advisoryenabled", 1) > 0 ? Boolean.TRUE
				: Boolean.FALSE;
	}

	public final void setAdvisoryEnabled(boolean enable) {
		putCache("advisoryenabled", new Integer(enable ? 1 : 0));
	}

	/**
	 * If this location should be updated on auto update
	 */
	public final boolean isAutoUpdateEnabled() {
		// As with advisories, a missing key counts as enabled.
		return getCacheInt("autoupdateenabled", 1) > 0 ? Boolean.TRUE
				: Boolean.FALSE;
	}

	public final void setAutoUpdateEnabled(boolean enable) {
		putCache("autoupdateenabled", new Integer(enable ? 1 : 0));
	}

	/**
	 * Get the time when the forecast was last successfully downloaded.
	 *
	 * @return Milliseconds returned by System.currentTimeMillis(), 0 means
	 *         never, negative means failed
	 */
	private long getLastUpdatedTime() {
		// Anything other than a Long, including a missing key, reads as 0, which getUpdateAgeText
		// shows as "Never".
		Object t = getCacheValue("lastupdatedtime");
		if (t instanceof Long) {
			return ((Long) t).longValue();
		} else {
			return 0;
		}
	}

	private void setLastUpdatedTime(long time) {
		putCache("lastupdatedtime", new Long(time));
	}

	/**
	 * Rebuild the radar overlay media list from the current conditions
	 */
	private void rebuildMedia() {
		// Cleared first so that each rebuild reflects only the current conditions, and null
		// conditions leave the list empty. Entries from "radaroverlays" get the overlay type and
		// come before the "radars" entries, which keep type 0. Order within each group follows
		// Hashtable enumeration, which is not sorted.
		radarOverlays.clear();
		Hashtable overlays = (currentConditions != null && currentConditions
				.getObject("radaroverlays") instanceof Hashtable) ? (Hashtable) currentConditions
				.getObject("radaroverlays")
				: null;
		if (overlays != null) {
			Enumeration overlayNames = overlays.keys();
			while (overlayNames.hasMoreElements()) {
				String name = (String) overlayNames.nextElement();
				Media m = new Media(name, (String) overlays.get(name));
				// radar overlay type
				m.setType(2);
				radarOverlays.addElement(m);
			}
		}
		Hashtable radars = (currentConditions != null && currentConditions
				.getObject("radars") instanceof Hashtable) ? (Hashtable) currentConditions
				.getObject("radars")
				: null;
		if (radars != null) {
			Enumeration radarNames = radars.keys();
			while (radarNames.hasMoreElements()) {
				String name = (String) radarNames.nextElement();
				radarOverlays.addElement(new Media(name, (String) radars
						.get(name)));
			}
		}
	}

	/**
	 * (Re)download the forecast and advisories from the service
	 */
	protected final void downloadForecast() {

		Hashtable params;
		// A second call is refused while a download runs, unless locating is set, which lets a
		// call made while a fix is awaited go ahead.
		if ((!updating) || (locating == true)) {
			updating = true;
			notifyUpdatingListeners();
		} else {
			return;
		}
		// The previous time is kept so that interrupted attempts can restore it. Meanwhile the
		// stored time is minus now, which reads as failed if the attempt ends without resetting
		// it.
		long currentLastUpdatedTime = getLastUpdatedTime();
		setLastUpdatedTime(-System.currentTimeMillis());
		errorMessage = null;
		try {
			params = new Hashtable();
			// The cached station id wins over the field. My Location reads it again below, after
			// updateFromGps has removed it for a move of more than 5 miles.
			params.put("location", getCacheString("stationId", stationId));
			params.put("units", Weather.getInstance().getPreferences()
					.getString("units", "english"));
			params.put("windunits", Weather.getInstance().getPreferences()
					.getString("windunits", "mph"));
			// Dont pass hash if not got ever
			if (forecastHash != null) {
				params.put("hash", forecastHash);
			}
			params.put("version", Weather.getInstance().getVersionName());
			params.put("androidid", Weather.getInstance().getAndroidId());
			params.put("returnnearby", new Boolean(true));
			params.put("featureset", "full");
			// When the license check response has both signed data and a signature, the data is
			// sent Base64-encoded along with the signature.
			LicenseResponse lv = Weather.getInstance().getLicenseChecker();
			// LVL response
			if (lv.getSignedData() != null && lv.getSignature() != null) {
				String base64 = Base64.encode(lv.getSignedData().getBytes());
				params.put("lvlresponse", base64);
				params.put("lvlsignature", lv.getSignature());
			}
			// License key
			if (Weather.getInstance().isLicensed()) {
				params.put("license", Weather.getInstance().getLicenseKey());
				params.put("deviceid", Weather.getInstance().getAndroidId());
				// Add products
				params.put("licenseproduct", 9);
				params.put("licenseproductversion", 1);
			}
			// Check if needs to be GPS
			if (stationId.equals("gps")) {
				// A false result means a new fix was requested, and the InterruptedException path
				// then restores the old update time without recording an error. If updateFromGps
				// throws instead, the generic handler records a failure.
				if (updateFromGps() == false) {
					throw new InterruptedException(
							"No GPS location, new fix has been requested");
				} else {
					// When updateFromGps has removed the cached id, this falls back to the field
					// value "gps". The coordinates are the fix it just stored.
					params.put("location", getCacheString("stationId", stationId));
					params.put("lat", new Double(getCacheDouble("gpslat")));
					params.put("lon", new Double(getCacheDouble("gpslon")));
					fallbackName = "Cell Location";
				}
			}
			Vector methodParams = new Vector();
			methodParams.addElement(params);
			XmlRpcClient client = new XmlRpcClient(
					"https://xmlrpc1.forecast.example/api.v2g.php");
			byte[] data = client.post("getForecast", methodParams);
			String contentType = client.getContentType();
			// An HTML reply is treated as an error: its body becomes the exception message and
			// therefore the stored last error.
			if ("text/html".equals(contentType)) {
				throw new Exception(new String(client.getResponseBytes()));
			}
			// The success time is written only after parsing returns; a server error or an
			// undecodable reply goes to the generic handler instead.
			parseForecast(data);
			setLastUpdatedTime(System.currentTimeMillis());
			setLastError(null);
		} catch (InterruptedException e) {
			// Failed locating GPS
			setLastUpdatedTime(currentLastUpdatedTime);
			setLastError(null);
		} catch (InterruptedIOException e) {
			// IO interrupted, ignore the issue
			setLastUpdatedTime(currentLastUpdatedTime);
			setLastError(null);
		} catch (Exception e) {
			Log.e("BeWeather", "Failed downloading forecast " + e.getMessage()
					+ " " + e.getClass());
			Log.getStackTraceString(e);
			// On failure the time is overwritten with minus now, and the message, or the exception
			// class when there is none, becomes lasterror.
			setLastUpdatedTime(-System.currentTimeMillis());
			if (e.getMessage() == null) {
				setLastError(e.getClass().toString());
			} else {
				setLastError(e.getMessage());
			}
		} finally {
			// Runs on every path, so updating is already false when the listeners below fire, and
			// a later call is not blocked.
			dirty = true;
			updating = false;
		}
		// Media and listeners are refreshed after a failure too, so the status moves from
		// "Updating" to the age or error text.
		rebuildMedia();
		notifyChangedListeners();
		notifyUpdatingListeners();
		// Download advisories
		boolean advSupport = (currentConditions != null
				&& currentConditions.getObject("advisorysupport") != null && currentConditions
				.getObject("advisorysupport") instanceof Boolean) ? (((Boolean) currentConditions
				.getObject("advisorysupport")).booleanValue() == true ? true
				: false)
				: false;
		// Requires "advisorysupport" to be a Boolean true in the current conditions; null
		// conditions or a missing or non-Boolean value skip the advisory step.
		if (advSupport == true) {
			advisoryUpdating = true;
			long lastAdvisoryUpdatedTime = advisoryUpdatedTime;
			// Marked as failed at the start of the request, so a failure or a skipped request
			// leaves a negative time.
			advisoryUpdatedTime = -System.currentTimeMillis();
			boolean newAdvisory = false;
			Vector newAdvisories = new Vector();
			try {
				params = new Hashtable();
				params.put("location",
						getCacheString("stationId", stationId));
				if (advisoryFrom != null) {
					params.put("from", advisoryFrom);
				}
				if (advisoryHash != null) {
					params.put("hash", advisoryHash);
				}
				// When a C2DM registration id exists, it is sent along with a push value and the
				// device type.
				if (C2DMessaging.getRegistrationId(Weather.getInstance()).length() > 0) {
					params.put("push", new Integer(21600));
					params.put("deviceid", C2DMessaging.getRegistrationId(Weather.getInstance()));
					params.put("device", "android");
				}
				// Use cached location, no location means no advisory
				double lat = getCacheDouble("gpslat");
				double lon = getCacheDouble("gpslon");
				// If either coordinate is exactly 0, no request is made and advisoryUpdatedTime
				// keeps its negative value. The coordinates may be the station position written by
				// parseForecast rather than a device fix.
				if (lat != 0 && lon != 0) {
					params.put("lat", new Double(lat));
					params.put("lon", new Double(lon));
					Vector methodParams = new Vector();
					methodParams.addElement(params);
					XmlRpcClient client = new XmlRpcClient(
							"https://xmlrpc1.forecast.example/api.v2g.php");
					byte[] data = client.post("getAdvisory", methodParams);
					// newAdvisories collects advisories whose id was not in the old list; advisory
					// listeners hear about them only after the changed event.
					newAdvisory = parseAdvisory(data, newAdvisories);
				}
			} catch (InterruptedIOException e) {
				// IO interrupted, restore the previous update time
				advisoryUpdatedTime = lastAdvisoryUpdatedTime;
			} catch (Exception e) {
				// Any other failure keeps a fresh negative time and only prints the stack trace;
				// lasterror is not touched.
				advisoryUpdatedTime = -System.currentTimeMillis();
				e.printStackTrace();
			} finally {
				dirty = true;
				advisoryUpdating = false;
			}
			notifyChangedListeners();
			if (newAdvisory == true) {
				notifyNewAdvisory(newAdvisories);
			}
		}
	}

	private Object getCacheValue(String key) {
		return cache.get(key);
	}

	private void removeCache(String key) {
		cache.remove(key);
	}

	/**
	 * Reads are type-checked: a value of another type counts as missing and yields the default.
	 */
	private String getCacheString(String key, String defaultValue) {
		return (getCacheValue(key) instanceof String) ? (String) getCacheValue(key)
				: defaultValue;
	}

	private int getCacheInt(String key, int defaultValue) {
		Object value = getCacheValue(key);
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		} else {
			return defaultValue;
		}
	}

	/**
	 * A return of 0 also means no value, which is why callers treat a 0 latitude or longitude as
	 * no location.
	 */
	private double getCacheDouble(String key) {
		Object value = getCacheValue(key);
		if (value instanceof Double) {
			return ((Double) value).doubleValue();
		} else {
			return 0;
		}
	}

	private byte[] getCacheBytes(String key) {
		Object value = getCacheValue(key);
		if (value instanceof byte[]) {
			return ((byte[]) value);
		} else {
			return null;
		}
	}

	/**
	 * A null value deletes the key, so storing null, as with a geocoder name that could not be
	 * found, lets the getters fall back to their defaults. The dirty flag is set either way.
	 */
	private void putCache(String key, Object value) {
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
		dirty = true;
	}

	/**
	 * Returns the live table, so writes made through it do not set the dirty flag.
	 */
	public final Hashtable getCache() {
		return cache;
	}

	/**
	 * Iterates a snapshot of the copy-on-write list, so listeners added during dispatch are not
	 * called in that pass; callbacks run on the caller's thread.
	 */
	private void notifyChangedListeners() {
		Location.LocationChangedListener l;
		for (Iterator i = changedListeners.iterator(); i.hasNext();) {
			l = (Location.LocationChangedListener) ((WeakReference) i.next())
					.get();
			if (l != null) {
				l.onLocationChanged(this);
			}
		}
	}

	private void notifyUpdatingListeners() {
		Location.LocationUpdatingListener l;
		for (Iterator i = updatingListeners.iterator(); i.hasNext();) {
			l = (Location.LocationUpdatingListener) ((WeakReference) i.next())
					.get();
			if (l != null) {
				l.onLocationUpdating(this);
			}
		}
	}

	private void notifyNewAdvisory(Vector newAdvisories) {
		Location.LocationNewAdvisoryListener l;
		for (Iterator i = advisoryListeners.iterator(); i.hasNext();) {
			l = (Location.LocationNewAdvisoryListener) ((WeakReference) i
					.next()).get();
			if (l != null) {
				l.onNewAdvisory(this, newAdvisories);
			}
		}
	}

	/**
	 * Parse response from station forecast download.
	 */
	private void parseForecast(byte[] data) throws Exception {
		Hashtable h;
		XmlRpcClient xmlrpc = new XmlRpcClient();
		// A null decode result is treated as a non-XML reply, and the raw body is logged before
		// throwing.
		Object o = xmlrpc.decodeResponse(data);
		if (o == null) {
			Log.e("BeWeather", "Failed parsing XML " + (new String(data)));
			throw new Exception("Server returned non XML result");
		} else if (o instanceof Hashtable) {
			h = (Hashtable) o;
		} else {
			throw new Exception("Server result is not of type Hashtable, but "
					+ o.getClass());
		}
		// Check if revoked
		Hashtable license;
		// When the reply carries a license table, only the revoke check runs; nothing else in the
		// reply is parsed, not even an error.
		if (h.containsKey("license")
				&& h.get("license") instanceof Hashtable) {
			license = (Hashtable) h.get("license");
			if (license.containsKey("action")
					&& license.get("action").toString().equals("revoke")) {
				revoked = true;
				if (license.containsKey("message")) {
					revokeMessage = license.get("message").toString();
				}
			}
		} else {
			// The error text is kept in errorMessage for the status line before throwing.
			if (h.containsKey("error")) {
				errorMessage = h.get("error").toString();
				throw new Exception("Server returned <error> result");
			} else if (h.containsKey("cached")) {
				// Fast update, we already have this data
				return;
			}
			// The hash is cleared before parsing and set again only after every section parses, so
			// a reply that fails partway makes the next request go without a hash. The raw bytes
			// are cached first, and the constructor replays them on the next start.
			forecastHash = null;
			putCache("cache.forecastxml", data);
			// Current conditions
			try {
				if (h.containsKey("current")
						&& h.get("current") instanceof Hashtable) {
					// The existing Condition is updated in place rather than replaced, so callers
					// holding it see the new values.
					if (currentConditions != null) {
						currentConditions.setValues((Hashtable) h
								.get("current"));
					} else {
						currentConditions = new Condition(
								(Hashtable) h.get("current"));
					}
					// Use the station lon/lat from the server
					if (currentConditions.getObject("stationlon") != null
							&& currentConditions.getObject("stationlon") instanceof Double
							&& currentConditions.getObject("stationlat") != null
							&& currentConditions.getObject("stationlat") instanceof Double) {
						// Station coordinates overwrite gpslat and gpslon for GPS locations too,
						// so the next five-mile check in updateFromGps measures from the station.
						Double lon = (Double) currentConditions
								.getObject("stationlon");
						Double lat = (Double) currentConditions
								.getObject("stationlat");
						setGpsLatitude(lat.doubleValue());
						setGpsLongitude(lon.doubleValue());
					}
				} else {
					// A reply without a current table leaves the location with no conditions,
					// which also empties the overlays on the next rebuildMedia.
					currentConditions = null;
				}
			} catch (Exception e) {
				throw new Exception("Failed parsing current conditions "
						+ e.getClass() + " " + e.getMessage());
			}
			// Daily Forecasts
			try {
				if (h.containsKey("forecast")
						&& h.get("forecast") instanceof Vector) {
					Vector v = (Vector) h.get("forecast");
					int i;
					// Entries are merged by index into the existing Condition objects, then
					// setSize trims or pads the vector to the reply's length. For example, with 7
					// old days and 5 new ones, days 0 to 4 are updated in place and the last two
					// are dropped.
					for (i = 0; i < v.size(); i++) {
						if (v.elementAt(i) instanceof Hashtable) {
							if (dailyForecasts.size() > i) {
								((Condition) dailyForecasts.elementAt(i))
										.setValues((Hashtable) v.elementAt(i));
							} else {
								dailyForecasts.addElement(new Condition(
										(Hashtable) v.elementAt(i)));
							}
						}
					}
					dailyForecasts.setSize(v.size());
				}
			} catch (Exception e) {
				throw new Exception("Failed parsing daily forecasts "
						+ e.getClass() + " " + e.getMessage());
			}
			// Hourly forecasts
			try {
				if (h.containsKey("forecast24")
						&& h.get("forecast24") instanceof Vector) {
					Vector v = (Vector) h.get("forecast24");
					int i;
					for (i = 0; i < v.size(); i++) {
						if (v.elementAt(i) instanceof Hashtable) {
							if (hourlyForecasts.size() > i) {
								((Condition) hourlyForecasts.elementAt(i))
										.setValues((Hashtable) v.elementAt(i));
							} else {
								hourlyForecasts.addElement(new Condition(
										(Hashtable) v.elementAt(i)));
							}
						}
					}
					hourlyForecasts.setSize(v.size());
				}
			} catch (Exception e) {
				throw new Exception("Failed parsing hourly forecasts "
						+ e.getClass() + " " + e.getMessage());
			}
			// Nearby stations
			try {
				Hashtable station;
				if (h.containsKey("nearby")
						&& h.get("nearby") instanceof Vector) {
					Vector v = (Vector) h.get("nearby");
					// An empty nearby list keeps the previous stations.
					if (!v.isEmpty()) {
						nearbyStations.removeAllElements();
						for (int i = 0; i < v.size(); i++) {
							if (v.elementAt(i) instanceof Hashtable) {
								station = (Hashtable) v.elementAt(i);
								nearbyStations.addElement(station);
							}
						}
					}
				}
			} catch (Exception e) {
				throw new Exception("Failed parsing nearby stations "
						+ e.getClass() + " " + e.getMessage());
			}
			// Hash
			try {
				if (h.containsKey("hash") && h.get("hash") instanceof String) {
					forecastHash = h.get("hash").toString();
				}
				if (h.containsKey("nearbyhash")
						&& h.get("nearbyhash") instanceof String) {
					nearbyHash = h.get("nearbyhash").toString();
				}
			} catch (Exception e) {
				throw new Exception("Failed parsing hashes " + e.getClass()
						+ " " + e.getMessage());
			}
		}
	}

	/**
	 * Parse advisory download response. Returns true if there is a new
	 * advisory
	 */
	private boolean parseAdvisory(byte[] data, Vector newAdvisories) throws Exception {
		boolean newAdvisory = false;
		XmlRpcClient xmlrpc = new XmlRpcClient();
		Object o = xmlrpc.decodeResponse(data);
		if (o == null) {
			advisoryUpdatedTime = -System.currentTimeMillis();
		} else if (o instanceof Hashtable) {
			Hashtable h = (Hashtable) o;
			// On a cached reply the advisories stay as they are, but the update time below is
			// still refreshed.
			if (h.containsKey("cached")) {
				// Already have it
			} else {
				advisoryHash = null;
				// Only a full answer is cached, so the constructor can rebuild advisories from it on
				// the next start.
				putCache("cache.advisoryxml", data);
				if (h.get("advisory") instanceof Vector) {
					Vector v = (Vector) h.get("advisory");
					String id;
					boolean found;
					// Newness is decided against the old list before that list is replaced. For
					// example, with old ids A and B and a reply of B and C, only C is new and the
					// list becomes B, C. Entries without an id are stored but never counted as
					// new.
					for (int i = 0; i < v.size(); i++) {
						if (v.elementAt(i) instanceof Hashtable) {
							id = (String) ((Hashtable) v.elementAt(i))
									.get("id");
							if (id != null) {
								found = false;
								for (int ii = 0; ii < advisories.size(); ii++) {
									if (id
											.equals(((Advisory) advisories
													.elementAt(ii))
													.getText("id"))) {
										found = true;
									}
								}
								if (found == false) {
									if (newAdvisories != null) {
										newAdvisories.addElement(new Advisory(
												(Hashtable) v.elementAt(i)));
									}
									newAdvisory = true;
								}
							}
						}
					}
					advisories.removeAllElements();
					for (int i = 0; i < v.size(); i++) {
						if (v.elementAt(i) instanceof Hashtable) {
							advisories.addElement(new Advisory((Hashtable) v
									.elementAt(i)));
						}
					}
				}
				if (h.containsKey("hash") && h.get("hash") instanceof String) {
					advisoryHash = h.get("hash").toString();
				}
			}
			// Reached for any table reply, cached or not; a null decode keeps the negative time
			// set above and returns false.
			advisoryUpdatedTime = System.currentTimeMillis();
		}
		return newAdvisory;
	}

	/**
	 * Fill in the GPS location of this location and reset the station id if
	 * it moved. Returns true if a GPS location is available, false if a new
	 * fix has been requested
	 */
	private boolean updateFromGps() throws Exception {
		// The provider comes from the locationprovider preference, and any value other than "gps"
		// selects network.
		String locationSource = "network";
		if ("gps".equals(Weather.getInstance().getPreferences()
				.getString("locationprovider", "network"))) {
			locationSource = "gps";
		}
		LocationManager locMgr = (LocationManager) Weather.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location location = locMgr
				.getLastKnownLocation(locationSource);
		// age is in seconds; without a last known fix it stays at 9999, above the limit checked
		// below.
		long age = 9999;
		if (location != null) {
			age = (System.currentTimeMillis() - location.getTime())
					/ (1000);
			Log.i("BeWeather", "GPS fix is " + (age / 60) + " minutes old");
		}
		// A fix less than 120 seconds old is used. While locating, any last known fix is accepted,
		// because a new one was already requested.
		if (location != null && (age < (2 * 60) || locating == true)) {
			// do we already have a location
			if (getCacheDouble("gpslon") != 0
					&& getCacheDouble("gpslat") != 0) {
				// How far has it moved?
				double lon1, lat1, lon2, lat2;
				lon1 = getCacheDouble("gpslon");
				lat1 = getCacheDouble("gpslat");
				lon2 = location.getLongitude();
				lat2 = location.getLatitude();
				double dlat, dlon, a, c, d;
				// Haversine distance between the stored coordinates and the fix. For example, a
				// move of 0.1 degree of latitude gives c of about 0.001745 radians and d of about
				// 3968 × 0.001745 ≈ 6.9 miles.
				dlat = (lat2 - lat1) * (Math.PI / 180);
				dlon = (lon2 - lon1) * (Math.PI / 180);
				a = Math.sin(dlat / 2) * Math.sin(dlat / 2)
						+ Math.cos(lat1 * (Math.PI / 180))
						* Math.cos(lat2 * (Math.PI / 180))
						* Math.sin(dlon / 2) * Math.sin(dlon / 2);
				c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
				d = earthRadiusMiles * c;
				// Removing the cached id makes the next request send the field value "gps" with
				// the new coordinates instead of the old station.
				if (d > 5) {
					// reset location
					removeCache("stationId");
				}
			}
			setGpsLatitude(location.getLatitude());
			setGpsLongitude(location.getLongitude());
			Log.i("BeWeather", "GPS returned lat " + getCacheDouble("gpslat")
					+ ", lon " + getCacheDouble("gpslon"));
			// Reverse lookup to get a name
			try {
				Geocoder geocoder = new Geocoder(Weather.getInstance());
				List<Address> addresses = geocoder
						.getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);
				// The name comes from the first address: locality, then sublocality, then admin
				// area. Only non-US addresses fall back to the country name.
				if (addresses.size() > 0) {
					String name = null;
					Address address = addresses.get(0);
					if ("US".equals(address.getCountryCode())) {
						if (address.getLocality() != null) {
							name = address.getLocality();
						} else if (address.getSubLocality() != null) {
							name = address.getSubLocality();
						} else if (address.getAdminArea() != null) {
							name = address.getAdminArea();
						}
					} else {
						if (address.getLocality() != null) {
							name = address.getLocality();
						} else if (address.getSubLocality() != null) {
							name = address.getSubLocality();
						} else if (address.getAdminArea() != null) {
							name = address.getAdminArea();
						} else {
							name = address.getCountryName();
						}
					}
					Log.i("BeWeather", "Reverse Geocoding Lat "
							+ location.getLatitude() + " Lon "
							+ location.getLongitude());
					Log.i("BeWeather",
							"CountryName: " + address.getCountryName());
					Log.i("BeWeather",
							"CountryCode: " + address.getCountryCode());
					Log.i("BeWeather",
							"Locality: " + address.getLocality());
					Log.i("BeWeather",
							"SubLocality: " + address.getSubLocality());
					Log.i("BeWeather",
							"FeatureName: " + address.getFeatureName());
					Log.i("BeWeather",
							"AdminArea: " + address.getAdminArea());
					Log.i("BeWeather",
							"SubAdminArea: " + address.getSubAdminArea());
					Log.i("BeWeather", "Created location name: " + name);
					// name can still be null for a US address with none of those parts; putCache
					// then deletes "name", so getName falls back.
					putCache("name", name);
				}
			} catch (IOException e) {
				// Geocoder IO failures are only logged; the fix itself is still used.
				Log.e("BeWeather",
						"Failed reverse geocoding "
								+ location.getLatitude() + ","
								+ location.getLongitude() + " "
								+ e.getMessage() + " " + e.getClass());
			}
			// Clearing locating and notifying tells listeners that the locate phase is over.
			locating = false;
			notifyUpdatingListeners();
			return true;
		} else if (locating == true) {
			// Asked for a GPS update already, use the known location unless
			// there is none
			if (getCacheDouble("gpslon") == 0
					|| getCacheDouble("gpslat") == 0) {
				// A fix was requested earlier but none is fresh or known now. Without cached
				// coordinates, this throws to downloadForecast's generic handler, which records
				// "Failed locating".
				locating = false;
				notifyUpdatingListeners();
				throw (new Exception("Failed locating"));
			}
			// Otherwise the cached coordinates and station id are used unchanged.
			locating = false;
			return true;
		} else {
			Log.i("BeWeather",
					"No GPS fix or too old, requesting new GPS fix (age "
							+ age + "min)");
			// When the gps provider is chosen but turned off, no update is requested, and the
			// thrown text becomes the stored error.
			if (locationSource.equals("gps")
					&& !locMgr.isProviderEnabled(locationSource)) {
				// GPS turned off, no auto locating
				throw (new Exception("GPS turned off"));
			} else {
				Intent gpsUpdated = new Intent(
						"com.zalvira.beweather.ACTION_GPS_UPDATED");
				// Zero time and zero distance ask for the next available update, which arrives as
				// a broadcast of the ACTION_GPS_UPDATED intent. Returning false with locating left
				// true makes downloadForecast treat the attempt as interrupted and lets the next
				// call enter even if updating is still set.
				locMgr.requestLocationUpdates(
						locationSource,
						0,
						0,
						PendingIntent.getBroadcast(Weather
								.getInstance().getApplicationContext(),
								0, gpsUpdated, 0));
				locating = true;
				notifyUpdatingListeners();
				return false;
			}
		}
	}

}
