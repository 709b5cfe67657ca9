/*
 * Wraps a key-value map that describes one weather advisory, and also holds two fixed lists of
 * event names, one for warnings and one for watches. Both lists are filled once when the class
 * loads and every instance shares them. Each instance reads only its own map, and returns either
 * the raw value or a text form with a placeholder for an absent key.
 */
package com.zalvira.beweather.data;

import java.util.Hashtable;
import java.util.Vector;

public class Advisory 
{
    /**
     * These are public, mutable Vectors. The final modifier fixes only the reference, so any
     * caller can still add or remove names.
     */
    public static final Vector warnings, watches;
    /**
     * Runs once during class initialisation, before any static field is read, so both lists are
     * complete by the time anyone uses them.
     */
    static
    {
        warnings = new Vector();
        warnings.addElement ("Blizzard Warning");
        warnings.addElement ("Coastal Flood Warning");
        warnings.addElement ("Extreme Wind Warning");
        warnings.addElement ("Flash Flood Warning");
        warnings.addElement ("Flood Warning");
        warnings.addElement ("Heavy Sleet Warning");
        warnings.addElement ("Heavy Snow Warning");
        warnings.addElement ("Hurricane Warning");
        warnings.addElement ("Ice Storm Warning");
        warnings.addElement ("Inland Hurricane Warning");
        warnings.addElement ("Inland Tropical Storm Warning");
        warnings.addElement ("Lake Effect Snow Warning");
        warnings.addElement ("Severe Thunderstorm Warning");
        warnings.addElement ("Special Marine Warning");
        warnings.addElement ("Tornado Warning");
        warnings.addElement ("Tropical Storm Warning");
        warnings.addElement ("Winter Storm Warning");
        
        // Grouping follows list membership, not wording: this list also holds entries ending in
        // Warning, Advisory, Update or Bulletin.
        watches = new Vector();
        watches.addElement ("Blizzard Watch");
        watches.addElement ("Coastal Flood Watch");
        watches.addElement ("Dust Storm Warning");
        watches.addElement ("Excessive Cold Warning");
        watches.addElement ("Excessive Heat Warning");
        watches.addElement ("Extreme Wind Warning Update");
        watches.addElement ("Flash Flood Watch");
        watches.addElement ("Flood Watch");
        watches.addElement ("Freeze Warning");
        watches.addElement ("Freezing Rain Advisory");
        watches.addElement ("Gale Warning");
        watches.addElement ("Heat Advisory");
        watches.addElement ("High Surf Advisory");
        watches.addElement ("High Wind Warning");
        watches.addElement ("Hurricane Watch");
        watches.addElement ("Inland Hurricane Watch");
        watches.addElement ("Inland Tropical Storm Watch");
        watches.addElement ("Lake Effect Snow Watch");
        watches.addElement ("Lakeshore Flood Warning");
        watches.addElement ("Lakeshore Flood Watch");
        watches.addElement ("River Flood Warning");
        watches.addElement ("Severe Thunderstorm Warning Update");
        watches.addElement ("Severe Thunderstorm Watch");
        watches.addElement ("Severe Weather Update");
        watches.addElement ("Severe Weather Watch");
        watches.addElement ("Significant Weather Alert");
        watches.addElement ("Snow Advisory");
        watches.addElement ("Snow and Blowing Snow Advisory");
        watches.addElement ("Storm Warning");
        watches.addElement ("Tornado Warning Update");
        watches.addElement ("Tornado Watch");
        watches.addElement ("Tropical Storm Watch");
        watches.addElement ("Tsunami Bulletin");
        watches.addElement ("Wind Chill Warning");
        watches.addElement ("Winter Storm Watch");
        watches.addElement ("Winter Weather Advisory");
    }
    
    /**
     * The Hashtable constructor stores the caller's map itself, not a copy, so later changes to
     * that map show through here.
     */
    private Hashtable data;

    public Advisory  ()
    {
        data = new Hashtable();
    }

    public Advisory  (Hashtable data)
    {
        this.data = data;
    }

    /**
     * Returns the stored object unconverted, or null when the key is absent. Hashtable throws
     * NullPointerException for a null key.
     */
    public final Object getValue (String key)
    {
        return data.get (key);
    }

    /**
     * Hashtable cannot hold null values, so the placeholder appears only for an absent key.
     * Locations relies on this: an advisory without an "id" contributes the text "n/a" to its
     * broadcast instead of null.
     */
    public final String getText (String key)
    {
        Object o = data.get (key);
        return o == null ? "n/a" : o.toString();
    }

}
