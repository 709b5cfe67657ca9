/*
 * Tests XmlRpcClient against a local HTTP server whose one handler records the request body and
 * the Accept and Accept-Encoding headers. It replies with whatever body, Content-Type and optional
 * Content-Encoding the test stored in the fields beforehand. Most tests set those fields, run
 * call() to send a getForecast request with one struct argument, then check the decoded result and
 * the captured request. One test adds its own blocking context to check that abortAll ends a post
 * that is still waiting. JUnit builds a fresh instance per test, so these fields start out null
 * each time.
 */
package com.zalvira.xmlrpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XmlRpcClientTest {

    private HttpServer server;
    private String request;
    private byte[] body;
    private String contentType;
    private String encoding;
    private String accept;
    private String acceptEncoding;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and call() reads it back from getAddress().
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", exchange -> {
            // The request is captured before replying, so it is set by the time call() returns and
            // the test reads it.
            request = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
            accept = exchange.getRequestHeaders().getFirst( "Accept" );
            acceptEncoding = exchange.getRequestHeaders().getFirst( "Accept-Encoding" );
            exchange.getResponseHeaders().set( "Content-Type", contentType );
            if ( encoding != null ) {
                exchange.getResponseHeaders().set( "Content-Encoding", encoding );
            }
            // The length is fixed from body, so every test that reaches this handler must set body
            // before calling.
            exchange.sendResponseHeaders( 200, body.length );
            try ( OutputStream out = exchange.getResponseBody() ) {
                out.write( body );
            }
        } );
        server.start();
    }

    @After
    public void stop() {
        // A delay of zero stops the server without waiting for open exchanges.
        server.stop( 0 );
    }

    private Object call() throws Exception {
        Hashtable args = new Hashtable();
        // The '<' checks that the client escapes strings; textResponseWithNestedValues expects
        // a&lt;b in the request.
        args.put( "location", "a<b" );
        args.put( "count", Integer.valueOf( 3 ) );
        args.put( "lat", Double.valueOf( 1.5 ) );
        args.put( "cached", Boolean.TRUE );
        Vector params = new Vector();
        params.addElement( args );
        return new XmlRpcClient( "http://127.0.0.1:" + server.getAddress().getPort() + "/api" ).call( "getForecast", params );
    }

    /**
     * Covers an entity reference, the HTML-only entity &deg;, base64, a value with no type
     * element, and an array holding an int and a nested struct.
     */
    private static final String NESTED = "<?xml version=\"1.0\"?>\n<methodResponse><params><param><value><struct>"
            + "<member><name>name</name><value><string>Fish &amp; Chips &deg;F</string></value></member>"
            + "<member><name>blob</name><value><base64>SGk=</base64></value></member>"
            + "<member><name>plain</name><value>Boston</value></member>"
            + "<member><name>days</name><value><array><data><value><int>7</int></value>"
            + "<value><struct><member><name>ok</name><value><boolean>1</boolean></value></member>"
            + "<member><name>temp</name><value><double>-3.5</double></value></member>"
            + "<member><name>note</name><value>mild</value></member></struct></value>"
            + "</data></array></value></member></struct></value></param></params></methodResponse>";

    private static void assertNested( Object result ) {
        Hashtable struct = (Hashtable) result;
        // The &amp; and &deg; references must both be decoded, the latter to U+00B0.
        assertEquals( "Fish & Chips \u00B0F", struct.get( "name" ) );
        assertArrayEquals( "Hi".getBytes( StandardCharsets.UTF_8 ), (byte[]) struct.get( "blob" ) );
        // A value with no type element must decode as a plain String.
        assertEquals( "Boston", struct.get( "plain" ) );
        Vector days = (Vector) struct.get( "days" );
        // Comparing with the boxed literal 7 requires the int to decode as an Integer, not a Long
        // or a String.
        assertEquals( 7, days.elementAt( 0 ) );
        Hashtable inner = (Hashtable) days.elementAt( 1 );
        assertEquals( Boolean.TRUE, inner.get( "ok" ) );
        assertEquals( -3.5, inner.get( "temp" ) );
        assertEquals( "mild", inner.get( "note" ) );
        // Exactly two elements proves nothing extra was added to the array.
        assertEquals( 2, days.size() );
    }

    @Test
    public void textResponseWithNestedValues() throws Exception {
        contentType = "text/xml";
        body = NESTED.getBytes( StandardCharsets.UTF_8 );

        assertNested( call() );
        assertTrue( request, request.contains( "<methodName>getForecast</methodName>" ) );
        assertTrue( request, request.contains( "<member><name>location</name><value><string>a&lt;b</string></value></member>" ) );
        assertTrue( request, request.contains( "<value><int>3</int></value>" ) );
        assertTrue( request, request.contains( "<value><double>1.5</double></value>" ) );
        assertTrue( request, request.contains( "<value><boolean>1</boolean></value>" ) );
        // The client must advertise gzip and list the binary type first in Accept.
        assertEquals( "gzip", acceptEncoding );
        assertTrue( accept, accept.startsWith( "application/zalvira-xmlrpc-binary" ) );
    }

    @Test
    public void abortAllEndsAPostInFlight() throws Exception {
        CountDownLatch arrived = new CountDownLatch( 1 );
        CountDownLatch release = new CountDownLatch( 1 );
        // The handler blocks until release opens, so the post is in flight when abortAll runs;
        // arrived shows the request reached the server.
        server.createContext( "/slow", exchange -> {
            arrived.countDown();
            try {
                release.await();
            }
            catch ( InterruptedException e ) {
            }
            exchange.close();
        } );
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            // post() returns the raw response bytes, and here it runs on another thread so this
            // one can abort it.
            Future<byte[]> post = caller.submit( () -> new XmlRpcClient( "http://127.0.0.1:" + server.getAddress().getPort() + "/slow" ).post( "getForecast", new Vector() ) );
            assertTrue( arrived.await( 10, TimeUnit.SECONDS ) );
            // abortAll is static, so it reaches a client instance this thread never sees.
            XmlRpcClient.abortAll();
            post.get( 10, TimeUnit.SECONDS );
            fail( "not aborted" );
        }
        catch ( ExecutionException expected ) {
            // Any other cause, or no exception, fails the test.
            assertTrue( expected.getCause().toString(), expected.getCause() instanceof InterruptedIOException );
        }
        finally {
            // Opening the latch lets the blocked handler finish so the executor thread can end.
            release.countDown();
            caller.shutdown();
        }
    }

    @Test
    public void gzipResponse() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer before toByteArray reads the bytes.
        try ( GZIPOutputStream gzip = new GZIPOutputStream( zipped ) ) {
            gzip.write( NESTED.getBytes( StandardCharsets.UTF_8 ) );
        }
        contentType = "text/xml";
        encoding = "gzip";
        body = zipped.toByteArray();

        assertNested( call() );
    }

    @Test
    public void binaryResponse() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bytes );
        // Written big-endian with DataOutputStream; the assertions below expect a struct with
        // station "KBOS" and temps [41, 12.25].
        out.writeInt( 5 );
        out.writeInt( 2 );
        out.writeUTF( "station" );
        out.writeInt( 3 );
        out.writeUTF( "KBOS" );
        out.writeUTF( "temps" );
        out.writeInt( 4 );
        out.writeInt( 2 );
        out.writeInt( 1 );
        out.writeInt( 41 );
        out.writeInt( 2 );
        out.writeUTF( "12.25" );
        // This content type makes the client decode the body as binary instead of XML.
        contentType = "application/zalvira-xmlrpc-binary";
        body = bytes.toByteArray();

        Hashtable result = (Hashtable) call();
        assertEquals( "KBOS", result.get( "station" ) );
        Vector temps = (Vector) result.get( "temps" );
        assertEquals( 41, temps.elementAt( 0 ) );
        // 12.25 is sent as a UTF string but must come back as a Double.
        assertEquals( 12.25, temps.elementAt( 1 ) );
    }

    @Test
    public void malformedBodyThrows() throws Exception {
        contentType = "text/xml";
        // The string element is never closed, so the tags mismatch; only an XmlRpcException
        // passes.
        body = "<methodResponse><params><param><value><string>x</value></param></params></methodResponse>".getBytes( StandardCharsets.UTF_8 );

        try {
            call();
            fail( "no exception" );
        }
        catch ( XmlRpcException expected ) {
        }
    }
}
