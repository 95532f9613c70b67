/*
 * Sends JSON requests through RequestFactory to the content server on port 80 and checks the order
 * in which cache, start, fresh and error callbacks arrive. The send helper is shared by all tests:
 * it clears events and fresh, issues the request with callbacks that append to events, and pumps
 * the main looper until a fresh reply or an error shows up. Tests then compare events as an
 * ordered trace, so callback order is part of what is checked. The server's config reply is set
 * per test and reset in tearDown.
 */
package com.melnodex.video.request;

import android.os.Looper;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.melnodex.video.cache.CacheManager;
import com.melnodex.video.cache.DiskCache2;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.parser.CommonBeanParser;
import com.melnodex.video.data.parser.JsonListParser;
import com.melnodex.video.http.HttpResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request layer's cache, error and paging rules against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataRequestTest {
    private ContentServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Last fresh reply, or null until one arrives; send's wait loop stops when it is set.
     */
    private JSONObject fresh;

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        server = ContentServer.start(80);
    }

    @After
    public void tearDown() {
        ContentServer.setConfig(null);
        server.stop();
    }

    /** Sends as the screens do and records "cache x", "start", "fresh x", "error status" (x = the reply's key) until it ends. */
    private void send(RequestParams params, boolean stopAfterCache, final String key) throws Exception {
        events.clear();
        fresh = null;
        RequestFactory.newJsonRequest().executeOnNetwork(params,
                json -> events.add("cache " + json.opt(key)), stopAfterCache,
                new ResponseCallbacks.ResultCallback<JSONObject>() {
                    @Override
                    public void onStart() {
                        events.add("start");
                    }

                    @Override
                    public void onResult(JSONObject json) {
                        fresh = json;
                        events.add("fresh " + json.opt(key));
                    }
                },
                (HttpResponse error) -> events.add("error " + error.statusCode), false);
        // Polls at most 500 times with 20 ms sleeps, about 10 s, and idles the main looper each
        // round so callbacks posted there run.
        for (int t = 0; t < 500 && !(fresh != null || events.toString().contains("error")); t++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // With stopAfterCache, if start has not appeared after 26 rounds (about half a
            // second), no network call is coming, so the wait ends.
            if (stopAfterCache && t > 25 && !events.contains("start")) break; // served from cache only
        }
        // One last idle runs callbacks posted after the loop's final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachedReplyComesFirstAndTheFreshOneReplacesIt() throws Exception {
        ContentServer.setConfig("{\"probe\":1}");
        // The first send only fills the cache with probe 1; events is cleared again, so only the
        // second send's trace is asserted.
        send(ApiUrls.newConfigRequest(), false, "probe");
        ContentServer.setConfig("{\"probe\":2}");
        send(ApiUrls.newConfigRequest(), false, "probe");
        // The cached probe 1 arrives before start, then fresh probe 2 follows, and the stored
        // entry is replaced with probe 2.
        assertEquals("[cache 1, start, fresh 2]", events.toString());
        String key = ApiUrls.newConfigRequest().getCacheKey();
        assertTrue(CacheManager.getInstance().getString("HTTP_CACHE", key).contains("\"probe\":2"));
    }

    @Test
    public void validEntryEndsAtTheCacheAndAnExpiredOneIsFetchedAgain() throws Exception {
        RequestParams params = ApiUrls.newQuitAdRequest();
        // The first send fetches and stores the reply; the second, with stopAfterCache, must end
        // at the cache with no start.
        send(params, true, "sig");
        send(params, true, "sig");
        assertEquals("[cache q1]", events.toString());

        params.setCacheSeconds(-1); // the reply is stored already expired
        send(params, false, "sig");
        // A new params object with stopAfterCache still shows start and a fresh reply, because the
        // stored entry has expired.
        send(ApiUrls.newQuitAdRequest(), true, "sig");
        assertEquals("[start, fresh q1]", events.toString());

        // The expiry index is on disk: a cache opened afresh (as after a restart) still finds the entry valid.
        DiskCache2 reopened = new DiskCache2();
        reopened.loadIndex();
        assertFalse(reopened.isExpired("HTTP_CACHE", params.getCacheKey()));
    }

    @Test
    public void errorStatusReachesTheErrorCallback() throws Exception {
        RequestParams params = new RequestParams();
        // An unknown act gets status 400 from the server, which arrives after start with no fresh
        // reply.
        params.setUrl(ApiConstants.BASE_URL + "?act=nosuch");
        send(params, false, "list");
        assertEquals("[start, error 400]", events.toString());

        Map<String, String> query = new HashMap<>();
        query.put("act", "nosuch");
        // The plain GET path sends the same query through DefaultRequestFactory and returns null
        // instead of a body.
        assertNull(new DefaultRequestFactory().newGetRequest().setUrl(ApiConstants.BASE_URL).setParams(query).executeForString());
    }

    @Test
    public void pagePastTheLastSaysThereIsNoMore() throws Exception {
        String seen = "";
        for (int pg = 0; pg < 3; pg++) { // cartoon 101 has 3 episodes: pages of 2, 1, 0
            send(ApiUrls.newGameListRequest(101, pg, 2, true), false, "name");
            // Parses the fresh reply's list array; the page number, size and HasMore of each page
            // make up one entry of seen, for example 0:2 more.
            DuoList<CommonBean> page = new JsonListParser<CommonBean>().parse(fresh, "list", CommonBeanParser.getInstance(), null, null);
            seen += page.getCurPage() + ":" + page.size() + (page.HasMore() ? " more " : " end ");
        }
        // Page 1 holds the last episode but already reports end, and the empty page 2 reports end
        // too.
        assertEquals("0:2 more 1:1 end 2:0 end ", seen);
    }
}
