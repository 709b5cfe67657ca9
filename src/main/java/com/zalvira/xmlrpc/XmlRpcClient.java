package com.zalvira.xmlrpc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.Vector;

/**
 * XML-RPC method invocation client.
 * <p>
 * <b>Using the Client</b>
 * <p>
 * Methods can be invoked simply by creating an XmlRpcClient object, specifying the target url and
 * invoking the call method.
 * <p>
 * An alternative to the object returned by the call is to deal with the byte[] response by calling
 * <code>post</code>. The byte[] can be passed to <code>decodeResponse</code> to transform it to Java
 * objects.
 * <p>
 */
public final class XmlRpcClient {

    /**
     * Shared by all instances and guarded by its own monitor; holds clients whose post is in
     * flight so abortAll can reach them.
     */
    private static final Vector activeConnections = new Vector();

    private static Timer timer = new Timer( true );

    private byte[] responseBytes;
    private String contentType;

    private String url = "";
    private org.apache.http.client.methods.HttpPost connection = null;
    private boolean aborted;
    private boolean ready = false;

    /**
     * Creates a new instance with an empty target url.
     */
    public XmlRpcClient() {
        this.url = "";
    }

    public XmlRpcClient( String url ) {
        this.url = url;
    }

    public static boolean hasActiveConnections() {
        boolean result = false;

        synchronized ( activeConnections ) {
            if ( activeConnections.size() > 0 ) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Marks each in-flight client aborted before disconnecting, so its post reports an
     * InterruptedIOException instead of the raw I/O error; all failures here are swallowed.
     */
    public static void abortAll() {
        try {
            synchronized ( activeConnections ) {
                for ( int i = 0; i < activeConnections.size(); i++ ) {
                    XmlRpcClient client = (XmlRpcClient) activeConnections.elementAt( i );

                    try {
                        // The field is null until post has made its request.
                        if ( client.connection != null ) {
                            client.aborted = true;
                            client.connection.abort();
                        }
                    }
                    catch ( Exception ex ) {
                    }
                }
            }
        }
        catch ( Exception ex ) {
        }
    }

    private static void unregister( XmlRpcClient client ) {
        synchronized ( activeConnections ) {
            activeConnections.removeElement( client );
        }
    }

    /**
     * Requests execution of the specified method from the remote server with the method parameters
     * provided. Sends the request synchronously and returns the raw response body, prefixed with
     * 'B' for a binary response or 'T' otherwise, followed by "GZIP" when the body is gzip encoded.
     *
     * @param method - the requested method name
     * @param params - Vector containing XML-RPC compatible parameters, i.e. parameters must be of
     *               type String, Double, Integer, or contain only these data types in the case of
     *               Hashtables and arrays
     */
    public final byte[] post( String method, Vector params ) throws Exception {
        // Response format: one marker byte ('B' binary, 'T' other), optional "GZIP", then the
        // body, e.g. "TGZIP" plus gzip bytes.
        byte[] result = null;
        String responseType = null;
        InputStream input = null;

        XmlWriter writer = new XmlWriter();
        XmlRpcRequestWriter rpcWriter = new XmlRpcRequestWriter( writer );

        rpcWriter.write( method, params );

        byte[] data = writer.toXml().getBytes();

        // Cleared first so a failed call leaves getResponseBytes and getContentType returning
        // null rather than a previous response.
        responseBytes = null;
        contentType = null;

        try {
            try {
                /* Save connection to allow it to be aborted */
                synchronized ( activeConnections ) {
                    if ( !activeConnections.contains( this ) ) {
                        activeConnections.addElement( this );
                    }
                }
                org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
                org.apache.http.client.methods.HttpPost req = new org.apache.http.client.methods.HttpPost( url );
                connection = req;
                req.setEntity( new org.apache.http.entity.ByteArrayEntity( data ) );
                req.setHeader( "Content-Type", "text/xml" );
                req.setHeader( "Accept-Encoding", "gzip" );
                req.setHeader( "Accept",
                        "application/zalvira-xmlrpc-binary, application/xml;q=0.9" );

                org.apache.http.HttpResponse response = client.execute( req );

                input = response.getEntity().getContent();

                ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();

                responseType = response.getEntity().getContentType().getValue();

                // An exact match is required; a content type with parameters appended falls
                // through to 'T'.
                if ( "application/zalvira-xmlrpc-binary".equals( response.getEntity().getContentType().getValue() ) ) {
                    bOutputStream.write( new byte[]{ 'B' } );
                }
                else {
                    bOutputStream.write( new byte[]{ 'T' } );
                }

                if ( (response.getEntity().getContentEncoding() != null)
                        && "gzip".equals( response.getEntity().getContentEncoding().getValue() ) ) {
                    bOutputStream.write( new byte[]{ 'G', 'Z', 'I', 'P' } );
                }

                byte[] buffer = new byte[ 32 * 1024 ];

                int bytesRead = 0;

                while ( (bytesRead = input.read( buffer, 0, buffer.length )) != -1 ) {
                    bOutputStream.write( buffer, 0, bytesRead );
                }

                result = bOutputStream.toByteArray();

                bOutputStream.close();
            }
            catch ( UnknownHostException e ) {
                throw new UnknownHostException( "No internet connection" );
            }
            catch ( Exception e ) {
                if ( aborted ) {
                    throw new InterruptedIOException();
                }
                else {
                    throw e;
                }
            }
        }
        finally {
            if ( input != null ) {
                try {
                    input.close();
                }
                catch ( Exception ignore ) {
                }
            }

            // Always unregistered, on success or failure, so hasActiveConnections drops back to
            // false.
            unregister( this );
        }

        // Set only after a full read; on exception these stay null.
        contentType = responseType;
        responseBytes = result;

        return result;
    }

    /**
     * Reverses the framing written by post. Null input returns null. Data starting with neither
     * marker is treated as binary with no marker byte.
     */
    public static Object decodeResponse( byte[] data ) throws Exception {
        Object result = null;
        boolean binaryResponse = true;
        boolean gzipResponse = false;
        /* Length of the leading marker byte, absent when the data starts with neither 'B' nor 'T' */
        int offset = 1;

        if ( data != null ) {
            if ( data[0] == 'B' ) {
                binaryResponse = true;
            }
            else if ( data[0] == 'T' ) {
                binaryResponse = false;
            }
            else {
                offset = 0;
            }

            // Needs at least offset + 4 bytes; shorter data throws ArrayIndexOutOfBoundsException,
            // as does an empty array at data[0].
            if ( (data[offset] == 'G') && (data[offset + 1] == 'Z') && (data[offset + 2] == 'I') && (data[offset + 3] == 'P') ) {
                gzipResponse = true;
            }

            byte[] newData = null;

            if ( gzipResponse ) {

                // Skips the four "GZIP" bytes so decompression starts at the gzip header.
                offset += 4;

                java.io.ByteArrayInputStream bInput = new java.io.ByteArrayInputStream( data, offset, data.length - offset );

                java.util.zip.GZIPInputStream gzipInput = new java.util.zip.GZIPInputStream( bInput );
                java.io.ByteArrayOutputStream bOutputStream = new java.io.ByteArrayOutputStream();
                byte[] bufferMessage = new byte[ 32 * 1024 ];

                int bytesRead = 0;

                while ( (bytesRead = gzipInput.read( bufferMessage, 0,
                        bufferMessage.length )) != -1 ) {
                    bOutputStream.write( bufferMessage, 0, bytesRead );
                }
                gzipInput.close();

                newData = bOutputStream.toByteArray();
            }
            else {
                newData = new byte[ data.length - offset ];
                for ( int i = offset; i < data.length; i++ ) {
                    newData[i - offset] = data[i];
                }
            }

            data = newData;

            InputStream input = new java.io.ByteArrayInputStream( data );

            if ( binaryResponse ) {
                result = new BinaryXmlRpcReader( input ).decode();
            }
            else {
                XmlRpcResponseParser parser = new XmlRpcResponseParser( input );

                parser.parser.parse( parser.input );

                System.out.println( parser.result.toString() );

                // Only the first top-level value is returned; an empty response yields null.
                if ( parser.result.size() > 0 ) {
                    result = parser.result.elementAt( 0 );
                }
            }
        }

        return result;
    }

    public final byte[] getResponseBytes() {
        return responseBytes;
    }

    public final String getContentType() {
        return contentType;
    }

    public final Object call( String method, Vector params ) throws Exception {
        Object result = null;
        byte[] data = post( method, params );

        result = decodeResponse( data );

        return result;
    }
}
