/*
 * Drives the Mine screen under Robolectric and checks that its history, collection and download
 * tabs reflect actions taken elsewhere. Those actions are a play started through PlaybackManager,
 * a favourite set in the player, and a download finished and then deleted through DownloadCache
 * and EventBus events. Each test builds the screen through openMine. It then uses page to take the
 * view of one child tab fragment, so text lookups stay inside that tab. HistoryManager is
 * initialised before each test, and the database behind it is closed after each test by reading
 * DaoHelper's private dao field.
 */
package com.melnodex.duoduocartoon.mine.collection;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.adconfig.DownloadItem;
import com.melnodex.duoduocartoon.dao.DaoHelper;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.home.mine.adapter.UserDownAdapter;
import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;

import standin.ContentServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabsTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void startHistory() {
        // Runs before any test body, so the history store is ready by the time openMine builds the
        // Mine screen and its history tab.
        HistoryManager.getInstance().init(AppDriver.app());
    }

    @After
    public void closeHistory() throws Exception {
        // DaoHelper keeps its DAO in a private field, so reflection reaches it here to close the
        // database it holds once the test ends.
        Field dao = DaoHelper.class.getDeclaredField("dao");
        dao.setAccessible(true);
        ((AbstractDao<?, ?>) dao.get(HistoryManager.getInstance().getHisDataHelper())).getDatabase().close();
    }

    private MineFragment openMine() {
        // Hosts the fragment in a bare FragmentActivity, so nothing but the Mine screen is on the
        // page.
        FragmentActivity host = (FragmentActivity) driver.start(new Intent(AppDriver.app(), FragmentActivity.class));
        MineFragment mine = new MineFragment();
        // commitNow attaches the fragment before the next line, so the visibility hint is set on
        // an added fragment.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        // The fragment is added directly rather than through a pager, so the user-visible hint is
        // set here by hand.
        mine.setUserVisibleHint(true);
        // Gives the Mine screen and its child tabs 300 ms to build before callers look inside
        // them.
        driver.run(300);
        return mine;
    }

    /**
     * Returns the root view of the first child fragment of the given class, or null when no such
     * child is attached.
     */
    private static <T extends Fragment> View page(MineFragment mine, Class<T> cls) {
        for (Fragment f : mine.getChildFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        return null;
    }

    private static CommonBean bean(int id, String name) {
        // Builds a bean whose picture URL ends in the id plus .png; for example, id 701 gives
        // .../701.png.
        CommonBean b = new CommonBean();
        b.id = id;
        b.name = name;
        b.pic = "http://img.example/" + id + ".png";
        return b;
    }

    @Test
    public void recordedPlayAppearsInHistory() {
        MineFragment mine = openMine();
        DuoList<CommonBean> episodes = new DuoList<>();
        episodes.add(bean(7001, "Episode 1"));
        // Plays index 0 of a one-episode list under album 701, and the history tab is then
        // searched for the album's name rather than the episode's.
        PlaybackManager.getInstance().play(bean(701, "Album Seven"), episodes, 0);
        driver.run(300);
        assertNotNull(driver.find(page(mine, HistoryFragment.class), "Album Seven"));
    }

    @Test
    public void favouriteFromPlayerShowsInCollectionsAfterRestart() throws Exception {
        // The player fetches album 101 from the content server on port 80, and the finally block
        // stops the server even if a tap fails.
        ContentServer server = ContentServer.start(80);
        try {
            FragmentActivity host = (FragmentActivity) driver.start(new Intent(AppDriver.app(), FragmentActivity.class));
            VideoPlayActivity.start(host, 101, false, "Little Bear", "melnodex", "http://img.example/101.png", null);
            driver.run(2000);
            driver.tap("继续播放");
            driver.run(2000);
            // mv_collection is the player's favourite toggle, the same one the collect test in
            // VideoPlayTest taps.
            driver.tap("mv_collection");
            driver.run(500);
        } finally {
            server.stop();
        }
        // Clearing BeanListManager's private static instance and loading a new one acts as a
        // restart, so the favourite must come back from storage and not from the old instance's
        // memory.
        Field instance = BeanListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BeanListManager.getInstance().load();
        MineFragment mine = openMine();
        // Switches to the collections tab by its label before looking inside CollectionFragment's
        // view.
        driver.tap("我的收藏");
        driver.run(300);
        assertNotNull(driver.find(page(mine, CollectionFragment.class), "Little Bear"));
    }

    @Test
    public void finishedDownloadAddsAlbumAndDeleteRemovesIt() {
        MineFragment mine = openMine();
        driver.tap("我的缓存");
        driver.run(300);
        CommonBean ep = bean(8001, "Episode 1");
        ep.parentId = 801;
        ep.parentName = "Album Eight";
        ep.parentPic = "http://img.example/801.png";
        // The album is recorded first, the episode is marked downloaded next, and only then is the
        // finish event posted for that album and episode id.
        DownloadCache.getInstance().recordPlay(ep.parentId, ep.parentPic, ep.parentName);
        DownloadCache.getInstance().addDownloaded(ep);
        EventBus.getDefault().post(DownloadEvent.newFinishEvent(new DownloadItem(ep.parentId, ep.parentPic, ep.parentName), ep.id, null));
        driver.run(300);
        View tab = page(mine, DownloadTabFragment.class);
        assertNotNull(driver.find(tab, "Album Eight"));
        // The expected count text joins the downloaded prefix string, the number 1 for the single
        // episode, and the set suffix string.
        assertNotNull(driver.find(tab, AppDriver.app().getString(R.string.addition_downloaded) + 1 + AppDriver.app().getString(R.string.text_set)));
        // edit mode shows the row's delete control in place of its count
        ((UserDownAdapter) ((RecyclerView) tab.findViewById(R.id.rv)).getAdapter()).toggleEditMode();
        driver.run(300);
        assertNotNull(driver.find(tab, "mine_item_delete"));

        // Album 801 is removed from the cache, and its delete event is posted with count 0; the
        // row must then leave the same tab view.
        DownloadCache.getInstance().removeDownloadedByCategory(801, new ArrayList<>());
        EventBus.getDefault().post(DownloadEvent.newDeleteEvent(801, 0));
        driver.run(300);
        assertNull(driver.find(tab, "Album Eight"));
    }
}
