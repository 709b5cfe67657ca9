/*
 * Decodes a tagged binary stream into Java values: decode wraps the stream in a DataInputStream,
 * calls readValue once, and closes the stream whatever the outcome. readValue reads a four-byte
 * type code and then that type's payload. It recurses for array elements and struct values, so
 * nested containers come out as nested Vectors and Hashtables. Byte payloads go through readBytes
 * with their length prefix. Only one top-level value is read, and any bytes after it are left
 * unread when the stream is closed.
 */
package com.zalvira.xmlrpc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes binary encoded XmlRpc data into Java objects.
 * <p>
 */
public final class BinaryXmlRpcReader {

    /**
     * Type codes, read as the four-byte int that starts each value; any other code makes readValue
     * throw.
     */
    private final int typeBoolean = 0;
    private final int typeInt = 1;
    private final int typeDouble = 2;
    private final int typeString = 3;
    private final int typeArray = 4;
    private final int typeStruct = 5;
    private final int typeBytes = 6;
    private InputStream input;

    public BinaryXmlRpcReader( InputStream input ) {
        this.input = input;
    }

    public final Object decode() throws Exception {
        Object result = null;
        DataInputStream dataInput = null;

        try {
            dataInput = new DataInputStream( this.input );

            result = readValue( dataInput );
        }
        finally {
            if ( dataInput != null ) {
                try {
                    dataInput.close();
                }
                catch ( Exception ignore ) {
                }
            }
        }

        return result;
    }

    private Object readValue( DataInputStream dataInput ) throws Exception {
        Object result = null;

        int type = dataInput.readInt();
        int elementCount = 0;

        if ( type == typeBoolean ) {
            // Any positive int is true and zero or negative is false, e.g. 1 gives TRUE and 0
            // gives FALSE.
            result = (dataInput.readInt() > 0) ? Boolean.TRUE : Boolean.FALSE;
        }
        else if ( type == typeInt ) {
            result = new Integer( dataInput.readInt() );
        }
        else if ( type == typeDouble ) {
            // Doubles travel as modified-UTF text and are parsed, so "2.5" gives 2.5; unparsable
            // text throws NumberFormatException.
            result = Double.valueOf( dataInput.readUTF() );
        }
        else if ( type == typeString ) {
            // Placeholder kept if readUTF fails; the failure is printed and swallowed, and
            // decoding goes on from wherever the stream stopped.
            result = "NA";
            try {
                result = dataInput.readUTF();
            }
            catch ( Exception ex ) {
                System.out.println(
                        "Zalvira: XML-RPC UTF decoding failure " + ex.getMessage() + " " + ex.getClass() );
            }
        }
        else if ( type == typeBytes ) {
            result = readBytes( dataInput, dataInput.readInt() );
        }
        else if ( type == typeArray ) {
            Vector v = new Vector();
            result = v;

            // The count comes before the elements; a zero or negative count yields an empty
            // Vector.
            elementCount = dataInput.readInt();

            for ( int i = 0; i < elementCount; i++ ) {
                v.addElement( readValue( dataInput ) );
            }
        }
        else if ( type == typeStruct ) {
            Hashtable h = new Hashtable();
            result = h;

            elementCount = dataInput.readInt();

            for ( int i = 0; i < elementCount; i++ ) {
                // Each member is a UTF key followed by a recursively read value; a repeated key
                // overwrites the earlier entry.
                h.put( dataInput.readUTF(), readValue( dataInput ) );
            }
        }
        else {
            throw new Exception( "Encountered invalid data type in binary XmlRpc response" );
        }

        return result;
    }

    private byte[] readBytes( DataInputStream dataInput, int length ) throws Exception {
        if ( length < 0 ) {
            throw new Exception( "Encountered invalid byte array length in binary XmlRpc response" );
        }

        // Buffers are capped at 8 KiB so a large declared length is not allocated up front, and
        // bytes are pulled in chunks: a length of 20000 reads 8192, 8192, then 3616. A length of 0
        // returns an empty array.
        ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream( Math.min( length, 8 * 1024 ) );
        byte[] chunk = new byte[ Math.min( length, 8 * 1024 ) ];
        int remaining = length;

        while ( remaining > 0 ) {
            int count = Math.min( remaining, chunk.length );
            // readFully throws EOFException if the stream ends before count bytes arrive.
            dataInput.readFully( chunk, 0, count );
            bOutputStream.write( chunk, 0, count );
            remaining -= count;
        }

        return bOutputStream.toByteArray();
    }
}
