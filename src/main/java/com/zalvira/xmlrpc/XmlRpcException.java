package com.zalvira.xmlrpc;

/**
 * Exception that carries the XML parser it relates to.
 * <p>
 */
public final class XmlRpcException extends java.lang.Exception {

    /**
     * The parser the failure relates to; may be null, since the constructor stores whatever it is
     * given.
     */
    final XmlParser parser;

    public XmlRpcException( XmlParser parser ) {
        super();
        this.parser = parser;
    }
}
