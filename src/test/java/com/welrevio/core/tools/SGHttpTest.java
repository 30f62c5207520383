/*
 * Runs SGHttp.post_promise against a local HttpServer that always answers 401 and against a port
 * with nothing listening. It checks the SGException code each failure is rejected with. Both tests
 * wait by polling the promise state, not by running the looper.
 */
package com.welrevio.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welrevio.core.SGCode;
import com.welrevio.core.SGException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SGHttpTest {

    /**
     * Polls every 10 ms for up to 10 seconds. If the promise is still Pending, or was fulfilled,
     * when the loop ends, the Rejected assertion fails the test.
     */
    private static SGException failureOf(SGPromise<?> promise) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (promise.getState() == SGPromise.State.Pending && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(SGPromise.State.Rejected, promise.getState());
        return promise.getException();
    }

    /**
     * Every call posts the body "{}" to /iap/user/query on the given base URL and expects a Map
     * response.
     */
    private static SGPromise<Map> post(String url) {
        return SGHttp.post_promise(new SGHttpRequest.Builder<Map>()
                .url(url + "/iap/user/query")
                .body("{}", true)
                .response(Map.class)
                .build());
    }

    @Test
    public void nonSuccessAnswerRejectsWithStatusAndErrorBody() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = "{\"code\":401,\"msg\":\"bad signature\"}".getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front, so the client receives both the 401 status and the
            // JSON error text that the message is checked for.
            ex.sendResponseHeaders(401, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        try {
            SGException err = failureOf(post("http://127.0.0.1:" + server.getAddress().getPort()));
            assertEquals(SGCode.NetWork_Response_Err, err.code);
            assertTrue(err.getMessage(), err.getMessage().contains("401"));
            assertTrue(err.getMessage(), err.getMessage().contains("bad signature"));
        } finally {
            // A delay of 0 stops the server at once, and it runs even when an assertion has
            // failed.
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionRejectsWithNetworkError() throws Exception {
        int port;
        // Binding to port 0 and closing the socket at once gives a port that was just free, so the
        // connection is expected to be refused rather than answered.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        SGException err = failureOf(post("http://127.0.0.1:" + port));
        assertEquals(SGCode.NetWork_Normal_Err, err.code);
    }
}
