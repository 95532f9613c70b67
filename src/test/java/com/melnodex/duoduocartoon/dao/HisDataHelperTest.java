/*
 * Exercises the history helper behind HistoryManager on the app's database: plays are recorded as
 * CommonBean rows and read back through the helper's list queries. open is both the per-test setup
 * and, when called again after the database is closed, a restart that shows the rows persist. The
 * ActionLog cartoon root set when a play is recorded is what the root query later filters on.
 */
package com.melnodex.duoduocartoon.dao;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.db.entity.CartoonInfo;
import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.stats.ActionLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HisDataHelperTest {
    private HisDataHelper helper;

    @Before
    public void open() {
        AppDriver.reset();
        HistoryManager.getInstance().init(AppDriver.app());
        helper = HistoryManager.getInstance().getHisDataHelper();
    }

    @After
    public void close() {
        helper.dao.getDatabase().close();
    }

    private void play(int id, String starPic, SourceType source) throws InterruptedException {
        CommonBean b = new CommonBean();
        b.id = id;
        b.name = "Item " + id;
        b.starPic = starPic;
        b.sourceType = source;
        helper.recordHistory(b, null);
        // The short sleep keeps successive plays apart in time, which the newest-first order
        // checked below relies on.
        Thread.sleep(5);
    }

    private static List<Integer> ids(List<CartoonInfo> rows) {
        List<Integer> ids = new ArrayList<>();
        for (CartoonInfo r : rows) ids.add(r.getId());
        return ids;
    }

    @Test
    public void keepsRowsAcrossRestartNewestFirst() throws Exception {
        play(1, null, SourceType.Melnodex);
        play(2, null, SourceType.Melnodex);
        play(1, null, SourceType.Melnodex);
        helper.dao.getDatabase().close();
        open();
        // Playing 1 a second time moves it ahead of 2 rather than adding a second row, and that
        // order survives closing and reopening the database.
        assertEquals(List.of(1, 2), ids(helper.listRecentYouku()));
    }

    @Test
    public void tabQueriesPickTheirRows() throws Exception {
        ActionLog.setCartoonRoot(ActionLog.ROOT_STAR);
        play(11, "http://img.example/s11.png", SourceType.Melnodex);
        play(12, null, SourceType.Melnodex);
        ActionLog.setCartoonRoot(ActionLog.ROOT_CARTOON);
        play(13, null, SourceType.Melnodex);
        play(14, null, SourceType.Youku);
        // Of the two plays recorded under the star root, only 11 has a star picture, and only 11
        // comes back. 14 is kept out of the cartoon-root query by its other source type.
        assertEquals(List.of(11), ids(helper.listRecent(2)));
        assertEquals(List.of(13), ids(helper.listByRootId(ActionLog.ROOT_CARTOON, 3)));
    }
}
