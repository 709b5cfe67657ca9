/*
 * Builds XML text in a StringBuffer and keeps a stack of open tag names so endTag knows which
 * element to close. tagOpen marks a start tag whose '>' is still pending. The next startTag,
 * appendEscaped or toXml writes that '>', while an endTag that finds it still pending closes the
 * element as empty with "/>".
 */
package com.zalvira.xmlrpc;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Generates XML documents for transmission.
 * <p>
 */
public final class XmlWriter {

    private StringBuffer buffer = new StringBuffer( 1024 );
    private Stack openTags = new Stack();
    private boolean tagOpen = false;

    private void appendChar( int c ) {
        buffer.append( (char) c );
    }

    /**
     * Writes text unescaped and leaves tagOpen unchanged, so text added right after startTag lands
     * inside the tag itself.
     */
    public final void appendRaw( String s ) {
        buffer.append( s );
    }

    /**
     * Closes a pending start tag but not any open elements, and can be called more than once.
     */
    public final String toXml() {
        if ( tagOpen ) {
            appendChar( '>' );
            tagOpen = false;
        }

        return buffer.toString();
    }

    public final void startTag( String name ) {
        // The parent's pending start tag is closed before the child begins, e.g. startTag("a")
        // then startTag("b") gives "<a><b".
        if ( tagOpen ) {
            appendChar( '>' );
        }

        appendChar( '<' );
        appendRaw( name );
        openTags.push( name );
        tagOpen = true;
    }

    public final void endTag() {
        try {
            // With no open tag, pop throws EmptyStackException, which is caught, so an extra
            // endTag writes nothing.
            String name = (String) openTags.pop();

            if ( tagOpen ) {
                // An element with no content collapses, so startTag("x") then endTag() gives
                // "<x/>".
                appendRaw( "/>" );
                tagOpen = false;
            }
            else {
                appendRaw( "</" );
                appendRaw( name );
                appendChar( '>' );
            }
        }
        catch ( EmptyStackException ignore ) {
        }
    }

    /**
     * Escapes the five XML special characters, e.g. a<b becomes a&lt;b; all other chars are
     * written unchanged.
     */
    public final void appendEscaped( String value ) {
        if ( tagOpen ) {
            appendChar( '>' );
            tagOpen = false;
        }

        for ( int i = 0; i < value.length(); i++ ) {
            char c = value.charAt( i );

            switch ( c ) {
            case '<':
                appendRaw( "&lt;" );
                break;

            case '>':
                appendRaw( "&gt;" );
                break;

            case '"':
                appendRaw( "&quot;" );
                break;

            case '&':
                appendRaw( "&amp;" );
                break;

            case '\'':
                appendRaw( "&apos;" );
                break;

            default:
                appendChar( c );
            }
        }
    }
}
