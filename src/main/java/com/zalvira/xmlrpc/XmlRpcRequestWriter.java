/*
 * Serialises an XML-RPC method call. write emits the prolog, methodCall, methodName and params,
 * and writeValue maps each Java value to an XML-RPC type by its runtime class, recursing into
 * Hashtable and Vector. All output goes through the shared XmlWriter, whose endTag takes no name,
 * so every startTag here is paired with an endTag in strict nesting order.
 */
package com.zalvira.xmlrpc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an XML-RPC methodCall document with an XmlWriter.
 * <p>
 */
public final class XmlRpcRequestWriter {

    private final XmlWriter writer;

    public XmlRpcRequestWriter( XmlWriter writer ) {
        this.writer = writer;
    }

    /**
     * Writes the call of the named method with each element of params as one param.
     */
    public final void write( String method, Vector params ) {
        writer.appendRaw( "<?xml version=\"1.0\"?>" );
        writer.startTag( "methodCall" );
        writer.startTag( "methodName" );
        writer.appendEscaped( method );
        writer.endTag();
        writer.startTag( "params" );

        // A null params vector still produces an empty params element.
        if ( params != null ) {
            for ( int i = 0; i < params.size(); i++ ) {
                writer.startTag( "param" );
                writeValue( params.elementAt( i ) );
                writer.endTag();
            }
        }

        writer.endTag();
        writer.endTag();
    }

    private void writeValue( Object value ) {
        writer.startTag( "value" );

        // Types are tried in this order. Integer, Double, Boolean, byte[], Hashtable and Vector
        // get their own XML-RPC types; anything else, such as Long, Float or null, is written as a
        // string through String.valueOf, so null becomes "null".
        if ( value instanceof Integer ) {
            writeScalar( "int", value.toString() );
        }
        else if ( value instanceof Double ) {
            writeScalar( "double", value.toString() );
        }
        else if ( value instanceof Boolean ) {
            // XML-RPC booleans are written as 1 or 0, not true or false.
            writeScalar( "boolean", ((Boolean) value).booleanValue() ? "1" : "0" );
        }
        else if ( value instanceof byte[] ) {
            // NO_WRAP keeps the base64 text on one line without inserted line breaks.
            writeScalar( "base64", android.util.Base64.encodeToString( (byte[]) value, android.util.Base64.NO_WRAP ) );
        }
        else if ( value instanceof Hashtable ) {
            Hashtable table = (Hashtable) value;

            writer.startTag( "struct" );

            // Members come out in the Hashtable's enumeration order, which need not be insertion
            // order; each key is written through its toString.
            for ( Enumeration keys = table.keys(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();

                writer.startTag( "member" );
                writer.startTag( "name" );
                writer.appendEscaped( key.toString() );
                writer.endTag();
                writeValue( table.get( key ) );
                writer.endTag();
            }

            writer.endTag();
        }
        else if ( value instanceof Vector ) {
            Vector array = (Vector) value;

            writer.startTag( "array" );
            writer.startTag( "data" );

            for ( int i = 0; i < array.size(); i++ ) {
                writeValue( array.elementAt( i ) );
            }

            writer.endTag();
            writer.endTag();
        }
        else {
            writeScalar( "string", String.valueOf( value ) );
        }

        writer.endTag();
    }

    private void writeScalar( String type, String text ) {
        writer.startTag( type );
        writer.appendEscaped( text );
        writer.endTag();
    }
}
