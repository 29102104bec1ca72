/*
 * Runs the networking classes against real sockets on the loopback address, without the
 * Robolectric runner. GDHttpClient fetches a plain reply from the JDK's HttpServer. GDSocket and
 * GDHttpClient both fail with SocketException on a TLS server whose certificate is self-signed. A
 * GDSocket with peer verification disabled completes the handshake and exchanges data with that
 * server. Both servers bind port 0, so the system picks a free port and each test reads it back.
 */
package com.solmetro.gd.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.util.EntityUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GDNetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void httpClientGetsTheLocalServersReply() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gd/version/", exchange -> {
            final byte[] body = "1.2".getBytes(StandardCharsets.UTF_8);
            // The declared length, three bytes for 1.2, lets the client read the body to its end.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            final GDHttpClient client = new GDHttpClient();
            final HttpResponse response = client.execute(
                    new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/gd/version/"));
            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("1.2", EntityUtils.toString(response.getEntity()));
            client.getConnectionManager().shutdown();
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    /** A TLS server with a self-signed certificate that answers one line per connection. */
    private ServerSocket selfSignedServer() throws Exception {
        final File store = new File(folder.getRoot(), "server.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "secret".toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its certificate; the nulls leave
        // trust and randomness to the defaults.
        context.init(factory.getKeyManagers(), null, null);
        final ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Each accepted connection is read for one byte and answered with got followed by that
        // byte as a character, then closed. The loop ends once the server socket is closed.
        final Thread answering = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket peer = server.accept()) {
                    final int first = peer.getInputStream().read();
                    peer.getOutputStream().write(("got " + (char) first).getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // a refused handshake, or the server closing
                }
            }
        });
        // A daemon thread does not keep the JVM alive if accept is still blocked when the tests
        // end.
        answering.setDaemon(true);
        answering.start();
        return server;
    }

    @Test
    public void untrustedCertificateIsASocketExceptionUntilPeerVerificationIsOff() throws Exception {
        try (ServerSocket server = selfSignedServer()) {
            final GDSocket trusting = new GDSocket(true);
            try {
                trusting.connect("127.0.0.1", server.getLocalPort(), 5000);
                fail("self-signed certificate accepted");
            } catch (SocketException expected) {
                // A failed connect leaves the GDSocket closed.
                assertTrue(trusting.isClosed());
            }

            try {
                new GDHttpClient().execute(new HttpGet("https://127.0.0.1:" + server.getLocalPort() + "/"));
                fail("self-signed certificate accepted");
            } catch (SocketException expected) {
            }

            final GDSocket socket = new GDSocket(true);
            // Disabled before connect, so the handshake accepts the self-signed certificate.
            socket.disablePeerVerification();
            socket.connect("127.0.0.1", server.getLocalPort(), 5000);
            assertTrue(GDSocketUtils.isReady(socket));
            assertTrue(GDSocketUtils.write(socket, "x"));
            // Five bytes are read: the four of got and its space, plus the x that was sent.
            assertEquals("got x", new String(socket.getInputStream().readNBytes(5), StandardCharsets.UTF_8));
            socket.close();
            assertTrue(socket.isClosed());
        }
    }
}
