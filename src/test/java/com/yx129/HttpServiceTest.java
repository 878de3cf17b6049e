/*
 * Runs YxHttpService against a throwaway local HTTP server on a free port. The server answers POST
 * with 200 and a body of "ok", answers every other method with 404, and records each method and
 * path it sees. With the app pointed at that base URL, a doPost with default parameters must
 * return the body and hit the base path exactly. A doGet of a missing page must return null, both
 * while the server runs and after it stops.
 */
package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.yx129.bean.RequestParams;
import com.yx129.net.YxHttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    @Test
    public void postsGoToTheSetHostAndFailedGetsAnswerNothing() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // base URL.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            byte[] body = "ok".getBytes();
            // Only POST succeeds, so any GET sees a 404 while the server is up.
            ex.sendResponseHeaders("POST".equals(ex.getRequestMethod()) ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        host.start();
        // The base URL ends in '/', so a page name appended by doGet lands under the same path.
        TestSupport.pointAt("http://127.0.0.1:" + host.getAddress().getPort() + "/api/minisite/");
        try {
            assertEquals("ok", new YxHttpService().doPost(new RequestParams()).getContent());
            // This checks that the post went to the configured base path itself, with no page name
            // added.
            assertEquals("POST /api/minisite/", seen.get(0));
            assertNull(new YxHttpService().doGet("missing.php"));
        } finally {
            host.stop(0);
        }
        // Once the server has stopped, the GET fails to connect, and that failure must also come
        // back as null.
        assertNull(new YxHttpService().doGet("missing.php"));
    }
}
