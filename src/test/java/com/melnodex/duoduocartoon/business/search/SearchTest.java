/*
 * Drives the search screen against a ContentServer on port 80: each test launches the activity,
 * types or taps a word, and reads the result names straight from the list's adapter. setUp runs
 * the driver for 2000 after launching, so the hot keys are already on screen when a test first
 * looks; tearDown stops the server that setUp started.
 */
package com.melnodex.duoduocartoon.business.search;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.data.gson.SearchItem;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    private ContentServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
        driver.start(new Intent(AppDriver.app(), SearchActivity.class));
        driver.run(2000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Names come from the adapter's data rather than from bound views, so rows off screen still
     * count. Every item is cast to SearchItem, and names keep adapter order.
     */
    private List<String> results() {
        RecyclerView list = driver.top().findViewById(R.id.search_recycler_view);
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((SearchItem) item).getName());
        }
        return names;
    }

    private void search(String word) {
        ((EditText) driver.top().findViewById(R.id.search_edit)).setText(word);
        driver.tap("search_btn");
        // The 2000 run lets the reply fill the list before results() reads it.
        driver.run(2000);
    }

    @Test
    public void hotKeysComeFromTheStandInAndATapSearchesIt() {
        LinearLayout keys = driver.top().findViewById(R.id.search_hotkeys);
        // Three key views are expected, and the second one must read Moon; tapping it must search
        // that word just as typing it would.
        assertEquals(3, keys.getChildCount());
        assertEquals("Moon", ((TextView) keys.getChildAt(1)).getText().toString());
        assertTrue(driver.tap("Moon"));
        driver.run(2000);
        assertEquals("[Moon Rabbit]", results().toString());
    }

    @Test
    public void keywordFindsMatchingNamesAndATapPlaysOne() {
        search("bear");
        assertEquals("[Little Bear]", results().toString());
        assertTrue(driver.tap("Little Bear"));
        // The play intent is read from the application's record of started activities, which
        // Robolectric keeps instead of launching them.
        Intent play = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("id", 0));
    }

    @Test
    public void keywordWithNoMatchShowsNoResults() {
        search("zebra");
        assertTrue(results().isEmpty());
        // The no-result text is searched for anywhere on screen; describe() is the failure
        // message, so a miss shows what was on screen instead.
        assertTrue(driver.describe(), driver.find(driver.screen(), AppDriver.app().getString(R.string.search_no_result)) != null);
    }
}
