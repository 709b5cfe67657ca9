/*
 * Persists the in-memory location list to an SQLite database and rebuilds the list from it. Each
 * location is spread over three tables: a row in location with its list position, its media
 * entries in location_media, and its cached properties in location_properties. Each property row
 * carries a type name so load can restore the Java type. open must run before load or save,
 * because both use the database field it sets. save writes nothing unless the list or some
 * location is dirty; otherwise it rewrites all three tables in one transaction.
 */
package com.zalvira.beweather.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WeatherDb
{
    private WeatherDbHelper helper;
    private SQLiteDatabase database;

    public WeatherDb (Context context)
    {
        helper = new WeatherDbHelper (this, context, "beweather");
    }

    /**
     * Falls back to a read-only handle when a writable one cannot be opened.
     */
    public final void open()
    {
        try
        {
            database = helper.getWritableDatabase();
        }
        catch (SQLiteException e)
        {
            database = helper.getReadableDatabase();
        }
    }

    /**
     * Clears the current list first, which broadcasts a removal. It then reads stations in stored
     * position order and runs one media query and one property query per station, so the cost
     * grows with the number of stations.
     */
    public final void load (Locations locations)
    {
        System.currentTimeMillis();
        locations.clearLocations();
        Cursor cursor = database.query ("location",
            new String[]{"name", "location"},
            null, null, null, null, "position ASC");
        // An empty location table skips the loop and leaves the list empty. markRefreshed still
        // runs, so that empty state does not count as needing a save.
        if (cursor != null && cursor.moveToFirst())
        {
            Vector locs = new Vector();
            
            do
            {
                String name = cursor.getString (0);
                String location = cursor.getString (1);
                
                // fetch media list
                Vector mediaList = new Vector();
                // Media rows are matched to the station by the id in their location column. The
                // viewer column becomes the media type.
                Cursor mcursor = database.query ("location_media",
                    new String[]{"name", "url", "viewer"},
                    "location=?", new String[]{location}, null, null, null);
                if (mcursor != null && mcursor.moveToFirst())
                {
                    do
                    {
                        String mname = mcursor.getString (0);
                        String murl = mcursor.getString (1);
                        int mtype = mcursor.getInt (2);
                        Location.Media media = new Location.Media (mname, murl);
                        media.setType (mtype);
                        mediaList.add (media);
                    } while (mcursor.moveToNext());
                }

                if (mcursor != null)
                    mcursor.close();

                // fetch properties
                Hashtable props = new Hashtable();
                Cursor pcursor = database.query ("location_properties",
                    new String[]{"name", "type", "value"},
                    "location=?", new String[]{location}, null, null, null);
                if (pcursor != null && pcursor.moveToFirst())
                {
                    do
                    {
                        // The stored type string chooses the cursor getter. For example, a row
                        // with type BOOLEAN and value 1 becomes Boolean.TRUE, while 0 or any other
                        // number becomes Boolean.FALSE.
                        String key = pcursor.getString(0);
                        String type = pcursor.getString(1);
                        Object o = null;
                        if (type.equals ("INTEGER"))
                            o = new Integer (pcursor.getInt(2));
                        else if (type.equals ("LONG"))
                            o = new Long (pcursor.getLong(2));
                        else if (type.equals ("BOOLEAN"))
                            o = pcursor.getInt(2) == 1 ? Boolean.TRUE : Boolean.FALSE;
                        else if (type.equals ("STRING"))
                            o = pcursor.getString(2);
                        else if (type.equals ("DOUBLE"))
                            o = new Double (pcursor.getDouble(2));
                        else if (type.equals ("BLOB"))
                            o = pcursor.getBlob(2);
                        props.put (key, o);
                    } while (pcursor.moveToNext());
                }
                if (pcursor != null)
                    pcursor.close();
                
                // construct location
                Location l = new Location (name, location, mediaList, props);

                // freshly loaded, so clear the dirty flag
                l.clearDirty();
                
                // add to list of locations
                locs.add (l);
            } while (cursor.moveToNext());
            // Added as one batch, so listeners get a single changeAdded broadcast for the whole
            // load.
            locations.addLocations (locs);
        }

        // mark locations as refreshed
        locations.markRefreshed();

        if (cursor != null)
            cursor.close();
    }

    /**
     * Two things force a write: the list-level flag set by add, remove, clear and move, and any
     * single location reporting itself dirty. The scan stops at the first dirty location.
     */
    public final void save (Locations locations)
    {
        System.currentTimeMillis();

        // if group has not been refreshed nor dirty, then we don't need to do anything
        boolean needsRefresh = locations.isRefreshNeeded();
        for (int i = 0; i < locations.getLocationCount(); i++)
        {
            if (locations.getLocation(i).isDirty())
            {
                needsRefresh = true;
                break;
            }
        }
        if (!needsRefresh)
            return;

        // fully refresh locations in database
        database.beginTransaction();
        try
        {
            // delete all records in the database
            database.execSQL ("DELETE FROM location");
            database.execSQL ("DELETE FROM location_media");
            database.execSQL ("DELETE FROM location_properties");

            // position of each location in the list
            int order = 0;

            // scan through all locations and write them to database
            for (int i = 0; i < locations.getLocationCount(); i++)
            {
                Location location = locations.getLocation(i);

                // write station
                ContentValues values = new ContentValues();
                // Positions run 0, 1, 2 in list order, matching the position ASC sort in load, so
                // the order survives a reload.
                values.put ("position", order++);
                values.put ("name", location.getName());
                values.put ("location", location.getStationId());
                // The second argument is the nullColumnHack column, which SQLite uses only when
                // values is empty.
                database.insert ("location", "name", values);

                // write media records
                DatabaseUtils.InsertHelper media = new DatabaseUtils.InsertHelper (database, "location_media");
                
                // Get the column index of each value
                int locMed = media.getColumnIndex("location");
                int nameMed = media.getColumnIndex("name");
                int urlMed = media.getColumnIndex("url");
                int viewerMed = media.getColumnIndex("viewer");
                Vector mediaList = location.getMediaList();
                for (int m = 0; m < mediaList.size(); m++)
                {
                    Location.Media mediaObj = (Location.Media)mediaList.elementAt(m);
                    media.prepareForInsert();
                    media.bind (locMed, location.getStationId());
                    media.bind (nameMed, mediaObj.getName());
                    media.bind (urlMed, mediaObj.getUrl());
                    // The media type goes into the viewer column, which load reads back with
                    // getInt and passes to setType.
                    media.bind (viewerMed, mediaObj.getType());
                    media.execute();
                }
                media.close();

                // write properties
                DatabaseUtils.InsertHelper props = new DatabaseUtils.InsertHelper (database, "location_properties");
                
                // Get the column index of each value
                int locProp = props.getColumnIndex("location");
                int nameProp = props.getColumnIndex("name");
                int valueProp = props.getColumnIndex("value");
                int typeProp = props.getColumnIndex("type");
                Hashtable cache = location.getCache();
                for (Enumeration en = cache.keys(); en.hasMoreElements();)
                {
                    String key = (String)en.nextElement();
                    props.prepareForInsert();
                    props.bind (locProp, location.getStationId());
                    props.bind (nameProp, key);
                    
                    // The value's Java type decides both how it is bound and which type name load
                    // switches on. A Boolean is stored as 1 or 0, so TRUE becomes value 1 with
                    // type BOOLEAN.
                    Object v = cache.get (key);
                    if (v instanceof Integer)
                    {
                        props.bind (valueProp, ((Integer)v).intValue());
                        props.bind (typeProp, "INTEGER");
                    }
                    else if (v instanceof Long)
                    {
                        props.bind (valueProp, ((Long)v).longValue());
                        props.bind (typeProp, "LONG");
                    }
                    else if (v instanceof Boolean)
                    {
                        props.bind (valueProp, ((Boolean)v).booleanValue() ? 1 : 0);
                        props.bind (typeProp, "BOOLEAN");
                    }
                    else if (v instanceof String)
                    {
                        props.bind (valueProp, (String)v);
                        props.bind (typeProp, "STRING");
                    }
                    else if (v instanceof Double)
                    {
                        props.bind (valueProp, ((Double)v).doubleValue());
                        props.bind (typeProp, "DOUBLE");
                    }
                    else if (v instanceof byte[])
                    {
                        props.bind (valueProp, (byte[])v);
                        props.bind (typeProp, "BLOB");
                    }
                    // For a value of any other type, neither the value nor the type column is
                    // bound on this row.
                    props.execute();
                }
                props.close();
                
                // mark location as clean
                location.clearDirty();
            }
            // This runs inside the try, so if an exception is thrown earlier the list stays
            // flagged for the next save.
            locations.markRefreshed();

            // mark transaction as successful
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }
}
