/*
 * Builds Java values from XML-RPC response events as the XmlParser, created with this handler,
 * calls startElement, characters and endElement. Each finished scalar or container goes into the
 * innermost open container, or into result when none is open. containers and containerTypes are
 * parallel stacks, pushed when a data or struct element starts and popped when it ends. names is a
 * stack of member names, pushed when a name element ends and popped when a member ends. The client
 * passes input to parser.parse and then reads result.
 */
package com.zalvira.xmlrpc;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects the values of an XML-RPC response into a Vector as the parser reports its elements.
 * <p>
 */
public final class XmlRpcResponseParser implements XmlHandler {

    /**
     * Holds the most recent start tag until the next end tag, so endElement can tell an empty
     * value element from one that wraps a typed element.
     */
    String lastStartTag;
    String text;
    Object value;
    XmlParser parser = new XmlParser( this );
    InputStream input;
    Vector result = new Vector();
    Vector containers = new Vector();
    Vector containerTypes = new Vector();
    Vector names = new Vector();

    public XmlRpcResponseParser( InputStream input ) {
        this.input = input;
    }

    @Override
    public final void startElement( String tagname ) {
        lastStartTag = tagname;
        // Text is collected per element, so an empty one does not take the text around it.
        text = "";

        if ( lastStartTag.equals( "data" ) ) {
            containerTypes.addElement( "array" );
            containers.addElement( new Vector() );
        }
        else if ( lastStartTag.equals( "struct" ) ) {
            containerTypes.addElement( "struct" );
            containers.addElement( new Hashtable() );
        }
    }

    @Override
    public final void characters( String data ) {
        // Replaces text rather than appending to it, so text holds only the most recent chunk
        // reported for the element.
        text = data;
    }

    @Override
    public final void endElement( String tagname ) {
        boolean addToContainer = false;

        if ( tagname.equals( "int" ) || tagname.equals( "i4" ) ) {
            // Integer.valueOf rejects whitespace, so "42" parses but " 42" throws
            // NumberFormatException.
            value = Integer.valueOf( text );
            text = "";
            addToContainer = true;
        }
        else if ( tagname.equals( "double" ) ) {
            value = Double.valueOf( text );
            text = "";
            addToContainer = true;
        }
        // A value with no element inside, its start being the last tag seen, is a string.
        else if ( tagname.equals( "string" ) || ( tagname.equals( "value" ) && tagname.equals( lastStartTag ) ) ) {
            // Turns the &deg; sequence into a degree sign; all other text passes through
            // unchanged.
            value = text.replace( "&deg;", "\u00B0" );
            text = "";
            addToContainer = true;
        }
        else if ( tagname.equals( "base64" ) ) {
            // base64 text is decoded with Android's default flags into a byte array.
            value = android.util.Base64.decode( text, android.util.Base64.DEFAULT );
            text = "";
            addToContainer = true;
        }
        else if ( tagname.equals( "boolean" ) ) {
            // Only the exact text "1" is true; "0", "true" and empty text all give false.
            if ( text.equals( "1" ) ) {
                value = Boolean.TRUE;
            }
            else {
                value = Boolean.FALSE;
            }

            text = "";
            addToContainer = true;
        }
        else if ( tagname.equals( "data" ) || tagname.equals( "struct" ) ) {
            // The finished container is popped from both stacks together and then added as a
            // value, so a struct inside an array becomes an element of that array.
            value = containers.lastElement();

            containers.removeElementAt( containers.size() - 1 );
            containerTypes.removeElementAt( containerTypes.size() - 1 );
            addToContainer = true;
        }
        else if ( tagname.equals( "member" ) ) {
            // Popped when the member ends, so the next member, or an outer struct, finds its own
            // name on top.
            names.removeElementAt( names.size() - 1 );
        }
        else if ( tagname.equals( "name" ) ) {
            names.addElement( text );
            text = "";
        }

        if ( addToContainer ) {
            if ( containers.size() > 0 ) {
                // The type stack decides the cast: struct values go in under the name on top of
                // names, and array items are appended in order.
                if ( containerTypes.lastElement().equals( "struct" ) ) {
                    Hashtable lastContainer = (Hashtable) containers.lastElement();
                    lastContainer.put( names.lastElement(), value );
                }
                else {
                    Vector lastContainer = (Vector) containers.lastElement();
                    lastContainer.addElement( value );
                }
            }
            else {
                // With no container open the value is top level; the client takes element 0 as the
                // response.
                result.addElement( value );
            }
        }
        // Cleared, so an enclosing value's end does not take this element's start for its own.
        lastStartTag = null;
    }
}
