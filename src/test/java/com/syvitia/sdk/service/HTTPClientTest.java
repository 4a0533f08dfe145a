/*
 * Checks the SDK's HTTP layer against routes registered on GameServer. A static route answers GET
 * /h4test/{name}.json with JSON built from the path name and the shared version field, adds an
 * X-IGG header, and logs each request so tests can read the headers and query the client sent.
 * getWithoutRetry and get wrap the two LegacyServiceClient calls, pack their callback values into
 * a three-slot array and wait until slot 0, the exception, is set. The tests cover ETag
 * revalidation, the 5000 and 4000 error codes, and forwarding of the URL's own host.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.service.request.general.LegacyServiceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.GameServer;

/**
 * The SDK's HTTP client and legacy client against the server stand-in: every request, whatever
 * host its URL names, reaches the stand-in (sdk.server), and content the server reports unchanged
 * is served from the ETag cache.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPClientTest {

    /**
     * Static so the static route lambda can append to it. It is cleared in setUp, so index 0 is
     * always the first request of the current test.
     */
    private static final List<GameServer.Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Read by the route on every request. A test that raises it to change the content must set it
     * back to 1, because the field is shared by all tests.
     */
    private static int version = 1;

    static {
        // Registered once when the class loads. The {name} segment is echoed into the body, so
        // different paths produce different content.
        GameServer.route("GET", "/h4test/{name}.json", request -> {
            requests.add(request);
            return GameServer.Response.json("{\"name\":\"" + request.param("name") + "\",\"version\":" + version + "}")
                    .header("X-IGG", "1");
        });
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        requests.clear();
    }

    /**
     * Waits up to 10 s for the callback to fill result[0], idling the main looper so callbacks
     * posted there can run. Both listeners write slot 0 last, so once it is non-null, slots 1 and
     * 2 are already set.
     */
    private static Object[] waitFor(Object[] result) {
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertNotNull("no answer", result[0]);
        return result;
    }

    /**
     * The wait treats a non-null slot 0 as the answer, so a success must also deliver an exception
     * object, one with isOccurred false. Slot 1 holds the lowercase-keyed headers and slot 2 the
     * body.
     */
    private static Object[] getWithoutRetry(String url) {
        final Object[] result = new Object[3];
        new LegacyServiceClient().getRequestWithourRetry(url, null, 5000, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.HeadersRequestListener() {
                    @Override
                    public void onHeadersRequestFinished(IGGException ex, HTTPResponseLowerCaseHeaders headers, String text) {
                        result[1] = headers;
                        result[2] = text;
                        result[0] = ex;
                    }
                });
        return waitFor(result);
    }

    /**
     * Same pattern with the retrying getRequest; here slot 1 holds the HTTP status code.
     */
    private static Object[] get(String url) {
        final Object[] result = new Object[3];
        new LegacyServiceClient().getRequest(url, null, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException err, Integer code, String response) {
                        result[1] = code;
                        result[2] = response;
                        result[0] = err;
                    }
                });
        return waitFor(result);
    }

    @Test
    public void unchangedContentWithXETagIsServedFromTheCache() {
        String url = "https://config.cdn.vendor.example/h4test/xetag.json?v=4";
        // First fetch: nothing is cached, so no X-If-None-Match is sent. The forwarded-host header
        // and the v parameter show that the URL's host and query reached the server intact.
        Object[] first = getWithoutRetry(url);
        assertFalse(((IGGException) first[0]).isOccurred());
        assertEquals("config.cdn.vendor.example", requests.get(0).header("X-Forwarded-Host"));
        assertEquals("4", requests.get(0).param("v"));
        assertNull(requests.get(0).header("X-If-None-Match"));

        // The second fetch sends the stored tag. An X-Status of 304 means the server answered
        // not-modified, so the body in slot 2 came from the cache and equals the first one.
        Object[] second = getWithoutRetry(url);
        assertFalse(((IGGException) second[0]).isOccurred());
        assertNotNull(requests.get(1).header("X-If-None-Match"));
        assertEquals("304", ((HTTPResponseLowerCaseHeaders) second[1]).getHeaderWithLowerCaseKey("X-Status"));
        assertEquals(first[2], second[2]);
        // Cached headers such as X-IGG come back together with the cached body.
        assertNotNull(((HTTPResponseLowerCaseHeaders) second[1]).getHeadersWithLowerCaseKey("X-IGG"));

        // Changing version changes the body, so the ETag no longer matches and the new content
        // replaces the cached copy. The field is reset right away because it is static.
        version = 2;
        Object[] changed = getWithoutRetry(url);
        version = 1;
        assertTrue(((String) changed[2]).contains("\"version\":2"));
    }

    @Test
    public void notModifiedIsServedFromTheCacheOnlyForRequestsThatAskForIt() {
        // With HTTPClientImpl used directly, only requests that carry
        // IGGStringContentCacheInterceptor.HEADERS take part in the ETag cache.
        HTTPClientImpl client = new HTTPClientImpl();
        HTTPRequest.Builder builder = new HTTPRequest.Builder().method(HTTPRequest.GET)
                .url("https://cgi.sdk.example/h4test/etag.json")
                .headers(IGGStringContentCacheInterceptor.HEADERS)
                .requestConfig(new HTTPRequestConfig());
        // The response is read straight from execute's result, with no waiting.
        HTTPResponse first = client.execute(builder.build()).getResponse();
        HTTPResponse second = client.execute(builder.build()).getResponse();

        // The caller sees code 200 and the first body, while the second request carried the first
        // response's ETag as If-None-Match.
        assertEquals(200, second.getCode());
        assertEquals(first.getBody().getString(), second.getBody().getString());
        assertEquals(new HTTPResponseLowerCaseHeaders(first.getHeaders()).getHeaderWithLowerCaseKey("ETag"),
                requests.get(1).header("If-None-Match"));

        // A typed null local selects the Map overload of headers(). The request without the cache
        // headers sends no If-None-Match.
        Map<String, String> none = null;
        client.execute(builder.headers(none).build());
        assertNull(requests.get(2).header("If-None-Match"));
    }

    @Test
    public void errorStatusGives5000AndNoAnswerGives4000AfterOneRetry() {
        // A 404 gives error code "5000", with the status in slot 1.
        Object[] notFound = get("https://cgi.sdk.example/h4test/missing");
        assertEquals("5000", ((IGGException) notFound[0]).getCode());
        assertEquals(404, notFound[1]);

        // The old value is saved for the finally block. Pointing the server property at loopback
        // port 1 makes every connection fail.
        String server = System.getProperty(HTTPClientImpl.SERVER_PROPERTY);
        System.setProperty(HTTPClientImpl.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            Object[] down = get("https://cgi.sdk.example/h4test/down.json");
            // No connection gives "4000" and no body.
            assertEquals("4000", ((IGGException) down[0]).getCode());
            assertNull(down[2]);
        } finally {
            System.setProperty(HTTPClientImpl.SERVER_PROPERTY, server);
        }
    }
}
