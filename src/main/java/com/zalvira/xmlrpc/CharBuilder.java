/*
 * Accumulates chars in an array that starts with 1024 slots and doubles when full; toString copies
 * out only the used prefix.
 */
package com.zalvira.xmlrpc;

/**
 * Growable character buffer.
 * <p>
 */
public final class CharBuilder {

    char[] buffer = null;
    int length = 0;

    public CharBuilder() {
        this.buffer = new char[1024];
        this.length = 0;
    }

    public final void append( char c ) {
        if ( (length >= buffer.length) && (length >= buffer.length) ) {
            // Doubling keeps appends cheap on average: the 1025th char grows the array from 1024
            // to 2048 slots.
            char[] newBuffer = new char[2 * buffer.length];

            System.arraycopy( buffer, 0, newBuffer, 0, buffer.length );

            buffer = newBuffer;
        }

        buffer[length] = c;
        length++;
    }

    public final void append( String s ) {
        for ( int i = 0; i < s.length(); i++ ) {
            append( s.charAt( i ) );
        }
    }

    @Override
    public final String toString() {
        return new String( buffer, 0, length );
    }
}
