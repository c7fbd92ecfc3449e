/*
 * Robolectric tests of J8Util's helpers: its reversible string encoding, its MD5 hex digest and
 * its form POST. The POST test runs a JDK HttpServer on a loopback port and checks the answer for
 * each outcome. A 200 gives the response body, another status gives "-1", and a connection failure
 * gives "err: " plus a message.
 */
package com.selnelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J8UtilTest {

    @Test
    public void decodeUndoesEncode() {
        for (String text : new String[] {"ab", "{\"roleId\":\"7\",\"name\":\"Ann\"}"}) {
            String encoded = J8Util.encodeString(text);
            // The encoding must actually change the text, not pass it through, and must round-trip
            // both plain text and JSON.
            assertNotEquals(text, encoded);
            assertEquals(text, J8Util.decodeString(encoded));
        }
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The known MD5 of "abc", as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", J8Util.stringMD5("abc"));
    }

    @Test
    public void postSendsFormBodyAndReadsAnswer() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system choose a free port, read back below through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "done".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/fail", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("user", "Ann Lee");
            params.put("sign", "a&b=c");

            assertEquals("done", J8Util.submitPostData(base + "/ok", params, "UTF-8"));
            // The body sent is exactly getRequestData's output, with pairs in the LinkedHashMap's
            // insertion order.
            assertEquals(J8Util.getRequestData(params, "UTF-8").toString(), received.get());
            // Form encoding: a space becomes "+", "&" becomes %26 and "=" becomes %3D, so values
            // cannot split the pairs.
            assertEquals("user=Ann+Lee&sign=a%26b%3Dc", received.get());

            // A non-200 status yields "-1" instead of the body.
            assertEquals("-1", J8Util.submitPostData(base + "/fail", params, "UTF-8"));
        } finally {
            server.stop(0);
        }

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // Closing the socket frees the port with nothing listening on it, so the POST below
            // has its connection refused.
            closedPort = socket.getLocalPort();
        }
        String err = J8Util.submitPostData("http://127.0.0.1:" + closedPort + "/", Map.of("a", "1"), "UTF-8");
        // The connection failure comes back as "err: " plus a non-empty message instead of being
        // thrown.
        assertTrue(err, err.startsWith("err: ") && err.length() > 5);
    }
}
