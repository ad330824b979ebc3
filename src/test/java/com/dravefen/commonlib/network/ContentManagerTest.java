/*
 * Runs ContentManager against local HTTP servers and checks what its load callback receives. An
 * unreachable port gives no content, and a feed array comes through as the body. An HTML page
 * gives nothing, a 403 or a session-timeout status is retried once, and a POST answer carries
 * Last-Modified parsed as GMT. load blocks on a latch until the callback fires. serve counts
 * requests per path in a static map that the retry test reads.
 */
package com.dravefen.commonlib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dravefen.commonlib.Config;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    /** Loads url through ContentManager (by POST when post is not null) and returns what its callback got. */
    private static ContentManager.LoadResult load(String url, String post) throws Exception {
        // The callback can arrive on another thread, so a latch and an atomic reference carry its
        // result back to the test thread.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> result = new AtomicReference<Object>();
        ContentManager.LoadCallback callback = new ContentManager.LoadCallback() {
            @Override
            public void onComplete(long id, String url, Object loadResult) {
                result.set(loadResult);
                done.countDown();
            }
        };
        if (post == null) {
            ContentManager.getInstance(RuntimeEnvironment.getApplication()).getJsonByGet(0, url, callback);
        } else {
            ContentManager.getInstance(RuntimeEnvironment.getApplication()).getJsonByPost(0, url, callback, post);
        }
        // Fails after 30 seconds with no callback instead of hanging the run.
        assertTrue("no callback", done.await(30, TimeUnit.SECONDS));
        return (ContentManager.LoadResult) result.get();
    }

    /** Requests per path seen by the server that serve() starts. */
    private static final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

    /**
     * Starts a server answering /list with a feed array, /page with an HTML page, /forbidden with
     * 403, /timeout with a session timeout and /post with a Last-Modified of 10 s past the epoch.
     */
    private static String serve() throws Exception {
        // Port 0 lets the system choose a free port, which the last line reads back to build the
        // base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each request is counted before it is answered: the first hit on a path stores 1, and
            // later hits add 1.
            hits.merge(path, 1, Integer::sum);
            byte[] body = (path.equals("/list") ? "[{\"id\":1,\"title\":\"a\"}]"
                    : path.equals("/page") ? "<html><body>Server error</body></html>"
                    : path.equals("/timeout") ? "{\"responseHeader\":{\"status\":\"403\"}}"
                    : path.equals("/post") ? "{\"response\":{}}" : "").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Last-Modified", "Thu, 01 Jan 1970 00:00:10 GMT");
            // A length of -1 tells HttpServer that no body follows, which applies when the body is
            // empty, as it is for /forbidden.
            exchange.sendResponseHeaders(path.equals("/forbidden") ? 403 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void getJsonByGetCallsBackWithNoContentWhenTheServerIsUnreachable() throws Exception {
        // Binds a free port and closes it at once, so the URL points at a port with nothing
        // listening.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        ContentManager.LoadResult result = load("http://127.0.0.1:" + port + "/list?cid=3", null);
        assertNull(result.result);
    }

    @Test
    public void theCacheUriNamesTheAppAfterStartup() {
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), Config.CACHED_URI.getAuthority());
    }

    @Test
    public void aFeedArrayIsDeliveredButAnAnswerWithoutAStatusIsNot() throws Exception {
        String base = serve();
        assertEquals("[{\"id\":1,\"title\":\"a\"}]", load(base + "/list", null).result);
        // The HTML body has no status field, so nothing is delivered although the HTTP status is
        // 200.
        assertNull(load(base + "/page", null).result);
    }

    @Test
    public void aForbiddenAnswerOrASessionTimeoutIsRetriedOnce() throws Exception {
        String base = serve();
        assertNull(load(base + "/forbidden", null).result);
        // Two hits means the first request plus exactly one retry; three would mean it retried
        // again.
        assertEquals(2, (int) hits.get("/forbidden"));
        assertNull(load(base + "/timeout", null).result);
        assertEquals(2, (int) hits.get("/timeout"));
    }

    @Test
    public void aPostAnswersLastModifiedIsReadAsGmt() throws Exception {
        String base = serve();
        // The default zone is moved away from GMT so that a parse in local time would give a
        // different number; the finally block restores the zone for later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            String json = (String) load(base + "/post", "a=1").result;
            // 10000 ms is the header's 00:00:10 past the epoch, as found under
            // responseHeader.lastModified in the delivered JSON.
            assertEquals(10000L, new JSONObject(json).getJSONObject("responseHeader").getLong("lastModified"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
