/*
 * Checks that an entry added through RecentListManager is stored and read back by a new instance.
 * The singleton is cleared by reflection, as a restart would clear it, and then reloaded.
 */
package com.melnodex.duoduocartoon.store;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.video.data.CommonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentListManagerTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void recentListSurvivesRestart() throws Exception {
        CommonBean episode = new CommonBean();
        episode.id = 10101;
        episode.name = "Honey Day";
        episode.parentId = 101;
        RecentListManager.getInstance().addRecent(episode);
        // The 500 ms run gives the stored list time to be written before the instance is dropped.
        driver.run(500);
        Field instance = RecentListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The list starts with the episode's parentId 101, not its own id 10101, followed by 2.
        assertTrue(RecentListManager.getInstance().reload().buildIdList().startsWith("101,2,"));
    }
}
