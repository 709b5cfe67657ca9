package com.zalvira.xmlrpc;

/**
 * Tag handler, processes document events indicating the start of a new tag, characters within a tag
 * or at the end of a tag.
 * <p>
 */
public interface XmlHandler {

    /**
     * Called when the parser encounters the start of a new tag.
     */
    void startElement(String tagName);

    /**
     * Called when the parser encounters character data within a tag.
     */
    void characters(String text);

    /**
     * Called when the parser encounters the end of a tag.
     */
    void endElement(String tagName);
}
