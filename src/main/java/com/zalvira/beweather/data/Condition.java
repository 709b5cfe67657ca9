/*
 * Holds a keyed map of observed values and reads them back as raw objects, text or integers.
 * Through Externalizable it serialises the whole map as a single object.
 */
package com.zalvira.beweather.data;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;

public class Condition implements Externalizable
{
    private Hashtable values;
    
    public Condition()
    {
        values = new Hashtable();
    }

    public Condition (Hashtable values)
    {
        this.values = values;
    }

    public final void setValues (Hashtable values)
    {
        this.values = values;
    }

    public final boolean hasValue (String key)
    {
        return values.containsKey (key);
    }

    public final Object getObject (String key)
    {
        return values.get (key);
    }

    public final String getText (String key)
    {
        Object o = values.get (key);
        return o == null ? "n/a" : o.toString();
    }

    /**
     * Returns 0 both for a missing key and for a value that is not an Integer, so a stored Long or
     * the String "12" also yields 0.
     */
    public final int getInt (String key)
    {
        Object o = values.get (key);
        return o == null || !(o instanceof Integer) ? 0 : ((Integer)o).intValue();
    }
    
    /**
     * Externalizable deserialisation calls the public no-argument constructor first. A failed read
     * is swallowed, so in that case the map stays empty rather than null.
     */
    public void readExternal  (ObjectInput in)
    {
        try
        {
            values = (Hashtable)in.readObject();
        }
        catch (Exception e) {}
    }
    
    public void writeExternal  (ObjectOutput out)
    {
        try
        {
            out.writeObject (values);
        }
        catch (Exception e) {}
    }
}
