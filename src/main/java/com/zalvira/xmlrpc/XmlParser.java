/*
 * Reads a UTF-8 XML stream one character at a time and turns it into start-element, text and
 * end-element calls on an XmlHandler. parse drives the main loop. It shares a one-character
 * lookahead, held in peeked, with the helpers through read and peek. A stack of open element names
 * lets it check that each end tag matches and that the document has exactly one root. Helpers
 * consume specific constructs: skipPast handles declarations and comments, readCData handles CDATA
 * sections, readEntity handles references, and skipAttributes handles the rest of a start tag.
 * Text is buffered until the next '<' and reaches the handler only while an element is open.
 */
package com.zalvira.xmlrpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;

/**
 * Small event parser: reports start tags, character data and end tags to an XmlHandler.
 * Declarations, comments and attributes are skipped; the five predefined entities and character
 * references are decoded, any other entity is passed on as written.
 * <p>
 */
public final class XmlParser {

    private final XmlHandler handler;
    private Reader reader;
    /**
     * Lookahead slot, where -2 means empty. It cannot be -1 because Reader.read returns -1 at end
     * of stream; peek fills the slot and read drains it first.
     */
    private int peeked = -2;

    public XmlParser( XmlHandler handler ) {
        this.handler = handler;
    }

    /**
     * Parses the whole document; a document that is not well formed ends in XmlRpcException.
     */
    public final void parse( InputStream input ) throws XmlRpcException, IOException {
        // The lookahead is cleared here so that a character left over from an earlier parse is not
        // read into this one.
        reader = new InputStreamReader( input, "UTF-8" );
        peeked = -2;

        // Names of started but unclosed elements, innermost on top.
        Stack open = new Stack();
        boolean seenRoot = false;
        // Collects character data between tags, including decoded entities and CDATA contents.
        CharBuilder text = new CharBuilder();
        int c;

        while ( (c = read()) != -1 ) {
            if ( c != '<' ) {
                // Outside any element only whitespace is allowed, so text before the root or after
                // it fails; for example, 'x<a/>' throws at the x. An '&' at that level throws too.
                if ( open.isEmpty() && !Character.isWhitespace( (char) c ) ) {
                    throw new XmlRpcException( this );
                }
                // An ampersand starts a reference, which readEntity consumes up to and including
                // its ';' and then decodes.
                text.append( c == '&' ? readEntity() : String.valueOf( (char) c ) );
                continue;
            }

            // Text is flushed at every '<', so a comment inside 'a<!--x-->b' yields two characters
            // calls, "a" and "b". Text gathered while no element is open can only be whitespace,
            // and it is dropped.
            if ( text.length > 0 ) {
                if ( !open.isEmpty() ) {
                    handler.characters( text.toString() );
                }
                text = new CharBuilder();
            }

            c = read();

            if ( c == '?' ) {
                skipPast( "?>" );
            }
            else if ( c == '!' ) {
                // Only peeked, not consumed: '-' selects a comment, '[' a CDATA section, and
                // anything else a declaration skipped up to its first '>'.
                if ( peek() == '-' ) {
                    skipPast( "-->" );
                }
                else if ( peek() == '[' ) {
                    readCData( text );
                }
                else {
                    skipPast( ">" );
                }
            }
            else if ( c == '/' ) {
                // readName stops before whitespace, '>' or '/' without consuming it, so the check
                // below still sees the closing bracket.
                String name = readName( read() );

                skipSpaces();

                // The end tag must close with '>' after optional spaces and must name the
                // innermost open element; for example, '<a><b></a>' pops b and then fails the
                // comparison.
                if ( (read() != '>') || open.isEmpty() || !open.pop().equals( name ) ) {
                    throw new XmlRpcException( this );
                }

                handler.endElement( name );
            }
            else {
                // A second top-level element after the root has closed is rejected.
                if ( open.isEmpty() && seenRoot ) {
                    throw new XmlRpcException( this );
                }

                String name = readName( c );
                // The attributes are skipped before startElement is called, so a malformed tag
                // throws before the handler hears of it.
                boolean empty = skipAttributes();

                seenRoot = true;
                handler.startElement( name );

                if ( empty ) {
                    handler.endElement( name );
                }
                else {
                    open.push( name );
                }
            }
        }

        // Ending with elements still open, or with no element at all (an empty stream included),
        // is an error.
        if ( !open.isEmpty() || !seenRoot ) {
            throw new XmlRpcException( this );
        }
    }

    /**
     * Hands out the peeked character first, if one is waiting, so a peek followed by a read
     * returns the same character.
     */
    private int read() throws IOException {
        if ( peeked != -2 ) {
            int c = peeked;
            peeked = -2;
            return c;
        }

        return reader.read();
    }

    private int peek() throws IOException {
        if ( peeked == -2 ) {
            peeked = reader.read();
        }

        return peeked;
    }

    /**
     * Any construct that hits end of input before its terminator fails here instead of looping on
     * -1.
     */
    private int readRequired() throws IOException, XmlRpcException {
        int c = read();

        if ( c == -1 ) {
            throw new XmlRpcException( this );
        }

        return c;
    }

    /**
     * Further characters are consumed only after peek confirms they belong to the name, which
     * leaves the terminator for the caller. An empty name, as in '</>' or '< a>', throws.
     */
    private String readName( int first ) throws IOException, XmlRpcException {
        CharBuilder name = new CharBuilder();
        int c = first;

        while ( (c != -1) && isNameChar( c ) ) {
            name.append( (char) c );
            c = isNameChar( peek() ) ? read() : -1;
        }

        if ( name.length == 0 ) {
            throw new XmlRpcException( this );
        }

        return name.toString();
    }

    private static boolean isNameChar( int c ) {
        return (c != -1) && !Character.isWhitespace( (char) c ) && (c != '>') && (c != '/') && (c != '<') && (c != '=');
    }

    private void skipSpaces() throws IOException {
        while ( (peek() != -1) && Character.isWhitespace( (char) peek() ) ) {
            read();
        }
    }

    /**
     * Skips the attributes of a start tag and its closing bracket; true for an empty element.
     */
    private boolean skipAttributes() throws IOException, XmlRpcException {
        // Holds the quote character of an open attribute value, or 0 outside one, so a '>' or '/'
        // inside quotes does not end the tag.
        int quote = 0;

        while ( true ) {
            int c = readRequired();

            if ( quote != 0 ) {
                if ( c == quote ) {
                    quote = 0;
                }
            }
            else if ( (c == '"') || (c == '\'') ) {
                quote = c;
            }
            else if ( c == '<' ) {
                throw new XmlRpcException( this );
            }
            else if ( c == '>' ) {
                return false;
            }
            else if ( c == '/' ) {
                // A '/' outside quotes must be followed directly by '>', so '<a/ >' fails.
                if ( readRequired() != '>' ) {
                    throw new XmlRpcException( this );
                }
                return true;
            }
        }
    }

    /**
     * Consumes input up to and including the first occurrence of end.
     */
    private void skipPast( String end ) throws IOException, XmlRpcException {
        int matched = 0;

        while ( matched < end.length() ) {
            int c = readRequired();
            // matched counts how many leading characters of end were just seen. On a mismatch it
            // restarts at 1 if the character equals end's first character, otherwise at 0. For
            // "?>" the input "??>" goes 1, 1, 2.
            matched = (c == end.charAt( matched )) ? matched + 1 : ((c == end.charAt( 0 )) ? 1 : 0);
        }
    }

    /**
     * The '[' that parse only peeked is read here as the first character of "[CDATA[". The data
     * then grows until it ends with "]]>", that marker is cut off, and the contents join the
     * pending text without entity decoding.
     */
    private void readCData( CharBuilder text ) throws IOException, XmlRpcException {
        String start = "[CDATA[";

        for ( int i = 0; i < start.length(); i++ ) {
            if ( readRequired() != start.charAt( i ) ) {
                throw new XmlRpcException( this );
            }
        }

        CharBuilder data = new CharBuilder();

        while ( (data.length < 3) || !data.toString().endsWith( "]]>" ) ) {
            data.append( (char) readRequired() );
        }

        text.append( data.toString().substring( 0, data.length - 3 ) );
    }

    /**
     * A '<', or a name that has already grown past 10 characters when a further character that is
     * not ';' arrives, throws; so at most 11 characters are accepted.
     */
    private String readEntity() throws IOException, XmlRpcException {
        CharBuilder name = new CharBuilder();
        int c;

        while ( (c = readRequired()) != ';' ) {
            if ( (c == '<') || (name.length > 10) ) {
                throw new XmlRpcException( this );
            }
            name.append( (char) c );
        }

        String entity = name.toString();

        if ( entity.equals( "lt" ) ) {
            return "<";
        }
        else if ( entity.equals( "gt" ) ) {
            return ">";
        }
        else if ( entity.equals( "amp" ) ) {
            return "&";
        }
        else if ( entity.equals( "quot" ) ) {
            return "\"";
        }
        else if ( entity.equals( "apos" ) ) {
            return "'";
        }
        else if ( entity.startsWith( "#" ) ) {
            try {
                // "#x" introduces hexadecimal and a plain "#" decimal, so "&#65;" and "&#x41;"
                // both give "A". A malformed number or an out-of-range code point raises an
                // IllegalArgumentException subtype, and it is rethrown as XmlRpcException.
                int code = entity.startsWith( "#x" ) ? Integer.parseInt( entity.substring( 2 ), 16 ) : Integer.parseInt( entity.substring( 1 ) );
                return new String( Character.toChars( code ) );
            }
            catch ( IllegalArgumentException ex ) {
                throw new XmlRpcException( this );
            }
        }

        return "&" + entity + ";";
    }
}
