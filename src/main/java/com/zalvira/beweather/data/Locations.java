/*
 * Keeps the ordered list of weather locations in memory, turns each location's change, updating
 * and new-advisory events into Android broadcasts, and tracks whether the list needs saving.
 * Adding, removing, clearing and moving each set the refresh flag and send a
 * locationsChangedAction broadcast carrying a change code. WeatherDb reads that flag in save and
 * clears it through markRefreshed after a load or a write. The refresh methods ask locations to
 * download forecasts and turn a revoke message into a broadcast.
 */
package com.zalvira.beweather.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class Locations implements Location.LocationChangedListener, Location.LocationNewAdvisoryListener, Location.LocationUpdatingListener 
{
    /**
     * Intent actions that receivers filter on. The per-location broadcasts carry the station id in
     * the "locationid" extra.
     */
    public static String
        locationsChangedAction = "com.zalvira.beweather.LOCATIONS_CHANGED",
        locationChangedAction = "com.zalvira.beweather.LOCATION_CHANGED",
        locationUpdatingAction = "com.zalvira.beweather.LOCATION_UPDATING",
        locationNewAdvisoryAction = "com.zalvira.beweather.LOCATION_NEWADVISORY";

    /**
     * Codes put in the "changeinfo" extra of a locationsChangedAction broadcast. changeMessage
     * also comes with a "message" extra.
     */
    public static int changeReorder = 0, changeAdded = 1, changeRemoved = 2, changeMessage = 3;

    public static void resetLocationState ()
    {
    }

    private final Context context;
    /**
     * True when membership or order has changed since the last load or save. It starts true, so a
     * fresh instance counts as unsaved until load or save clears it.
     */
    private boolean needsRefresh;
    private Vector locations;

    public Locations (Context context)
    {
        this.context = context;
        needsRefresh = true;
        locations = new Vector();
    }

    public final boolean isRefreshNeeded()
    {
        return needsRefresh;
    }

    public final void markRefreshed()
    {
        needsRefresh = false;
    }

    /**
     * Registers this object as all three listeners so the location's events become broadcasts,
     * then returns the location's hash code to the caller.
     */
    public final int addLocation (Location location)
    {
        locations.addElement (location);
        location.addLocationChangedListener (this);
        location.addLocationUpdatingListener (this);
        location.addNewAdvisoryListener (this);
        
        // mark the list as dirty
        needsRefresh = true;
        broadcastChange (changeAdded);
        
        return location.hashCode();
    }

    /**
     * Sends one changeAdded broadcast for the whole batch instead of one per location. An empty
     * vector still marks the list dirty and still broadcasts.
     */
    public final void addLocations (Vector locations)
    {
        for (Enumeration en = locations.elements(); en.hasMoreElements();)
        {
            Location location = (Location)en.nextElement();
            this.locations.addElement (location);
            location.addLocationChangedListener (this);
            location.addLocationUpdatingListener (this);
            location.addNewAdvisoryListener (this);
        }
        
        // mark the list as dirty
        needsRefresh = true;
        broadcastChange (changeAdded);
    }

    public final int getLocationCount()
    {
        return locations.size();
    }

    /**
     * Returns null for an index at or past the end. A negative index reaches elementAt and throws.
     */
    public final Location getLocation (int index)
    {
        return index < locations.size() ? (Location)locations.elementAt(index) : null;
    }

    /**
     * Linear scan by station id. When ids repeat, the first match wins; -1 means no match.
     */
    public final int indexOfLocation (String stationId)
    {
        for (int i = 0; i < locations.size(); i++)
        {
            Location l = (Location)locations.elementAt(i);
            if (l.getStationId().equals (stationId))
                return i;
        }
        return -1;
    }

    public final Location findLocation (String stationId)
    {
        for (int i = 0; i < locations.size(); i++)
        {
            Location l = (Location)locations.elementAt(i);
            if (l.getStationId().equals (stationId))
                return l;
        }
        return null;
    }

    public final void removeLocation (int index)
    {
        locations.elementAt(index);
        Location.removeLocationChangedListener();
        Location.removeLocationUpdatingListener();
        Location.removeNewAdvisoryListener();
        locations.removeElementAt(index);
 
        // mark the list as dirty
        needsRefresh = true;
        broadcastChange (changeRemoved);
    }
 
    public final void clearLocations()
    {
        for (int i = 0; i < locations.size(); i++)
        {
            locations.elementAt(i);
            Location.removeLocationChangedListener();
            Location.removeLocationUpdatingListener();
            Location.removeNewAdvisoryListener();
        }
        locations.clear();
        
        // mark the list as dirty
        needsRefresh = true;
        broadcastChange (changeRemoved);
    }

    /**
     * The element is removed and then reinserted, so the target index refers to the list after
     * removal: moving 0 to 2 in [A,B,C] gives [B,C,A]. Out-of-range indexes leave the order
     * unchanged, but the list is still marked dirty and changeReorder is still broadcast.
     */
    public final void moveLocation (int from, int to)
    {
        if (from >= 0 && from < locations.size() && to >= 0 && to < locations.size())
        {
            Location l = (Location)locations.elementAt(from);
            locations.removeElementAt (from);
            locations.insertElementAt (l, to);
        }
        
        // mark the list as dirty
        needsRefresh = true;
        broadcastChange (changeReorder);
    }

    /**
     * Only asks each location to fire its change notification; no download happens here.
     */
    public final void refreshAll()
    {
        for (int i = 0; i < locations.size(); i++)
            ((Location)locations.elementAt(i)).fireChanged();
    }

    /**
     * With ignoreAutoUpdate false, every location downloads; with true, only those with
     * auto-update enabled. Downloads run in list order and stop at the first location that reports
     * a revoke, so later locations wait for the next call. That revoke message is cleared and
     * broadcast as changeMessage.
     */
    public final void refreshLocations (boolean ignoreAutoUpdate)
    {
        for (int i = 0; i < locations.size(); i++)
        {
            Location l = (Location)locations.elementAt(i);
            if (l.isAutoUpdateEnabled() || !ignoreAutoUpdate)
            {
                l.downloadForecast();
                if (l.isRevoked())
                {
                    String msg = l.getRevokeMessage();
                    l.clearRevoke();
                    broadcastMessage (msg);
                    return;
                }
            }
        }
    }

    /**
     * Applies the same rules as refreshLocations to a single station. An unknown station id does
     * nothing.
     */
    public final void refreshLocation (String stationId, boolean ignoreAutoUpdate)
    {
        Location l = findLocation (stationId);
        if (l != null) 
        {
            if (l.isAutoUpdateEnabled() || !ignoreAutoUpdate)
            {
                l.downloadForecast();
                if (l.isRevoked())
                {
                    String msg = l.getRevokeMessage();
                    l.clearRevoke();
                    broadcastMessage (msg);
                }
            }
        }
    }

    @Override
    public final void onLocationChanged (Location source)
    {
        Intent intent = new Intent (locationChangedAction);
        intent.putExtra ("locationid", source.getStationId());
        context.sendBroadcast (intent);
    }

    @Override
    public final void onLocationUpdating (Location source)
    {
        Intent intent = new Intent (locationUpdatingAction);
        intent.putExtra ("locationid", source.getStationId());
        context.sendBroadcast (intent);
    }

    /**
     * Collects each advisory's "id" text into an ArrayList extra. "lastadvisoryevent" comes from
     * the first advisory and is added only when the list is non-empty, so receivers must handle
     * that extra being absent.
     */
    @Override
    public final void onNewAdvisory (Location source, Vector advisories)
    {
        Intent intent = new Intent (locationNewAdvisoryAction);
        intent.putExtra ("locationid", source.getStationId());
        ArrayList advisoryIds = new ArrayList();
        for (int i = 0; i < advisories.size(); i++)
        {
            Advisory a = (Advisory)advisories.elementAt(i);
            advisoryIds.add (a.getText("id"));
        }
        intent.putExtra ("advisoryids", advisoryIds);
        if (advisories.size() > 0)
        {
            Advisory first = (Advisory)advisories.elementAt(0);
            intent.putExtra ("lastadvisoryevent", first.getText("event"));
        }
        context.sendBroadcast (intent);
    }

    private void broadcastChange (int type)
    {
        Intent intent = new Intent (locationsChangedAction);
        intent.putExtra ("changeinfo", type);
        context.sendBroadcast (intent);
    }

    private void broadcastMessage (String text)
    {
        Intent intent = new Intent (locationsChangedAction);
        intent.putExtra ("changeinfo", changeMessage);
        intent.putExtra ("message", text);
        context.sendBroadcast (intent);
    }
}
