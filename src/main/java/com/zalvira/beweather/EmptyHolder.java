/*
 * Final class with no fields and only an empty public constructor.
 */
package com.zalvira.beweather;

public final class EmptyHolder
{

    public EmptyHolder()
    {
    }
}
