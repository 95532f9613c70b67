/*
 * Covers episode downloads end to end: choosing episodes in the player's download dialog, fetching
 * them from a ContentServer on port 80, showing progress, deleting them and playing them offline.
 * DownloadCache is the shared in-memory record of episodes being downloaded and already
 * downloaded, and of their album records in its history list. It is saved to list files, which
 * forget() removes along with the media files. The cache, PlaybackManager and the history database
 * all outlive a test, so tearDown clears and closes them in a fixed order. A media-info provider
 * records the last source the player opened, which lets the offline test tell a local file from
 * the network.
 */
package com.melnodex.duoduocartoon.download;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.download.ui.DownloadDialog;
import com.melnodex.duoduocartoon.download.ui.DownloadManageActivity;
import com.melnodex.duoduocartoon.download.ui.DownloadingActivity;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.duoduocartoon.dao.DaoHelper;
import com.melnodex.duoduocartoon.service.AudioService;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.storage.CacheDirs;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.AbstractDao;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ContentServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads: choose in the player, download from the stand-in, follow, delete, play offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
    /**
     * The last DataSource a MediaPlayer was given, as recorded by the provider installed in setUp.
     */
    private static volatile DataSource played;
    private final AppDriver driver = new AppDriver();
    private ContentServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
        // Files left by an earlier test are removed before the app starts and reads them.
        forget();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played = ds;
            return new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        // Tests start on a connected Wi-Fi network; network(-1) later takes it away.
        network(ConnectivityManager.TYPE_WIFI);
        HistoryManager.getInstance().init(AppDriver.app());
        // The app binds AudioService, and registering the binder of a really created instance lets
        // those bindService calls connect to it.
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), AudioService.class), audio.onBind(null));
        main = (MainActivity) driver.start(new Intent(AppDriver.app(), MainActivity.class));
        // Runs 1500 so the main screen's first loads finish before a test acts.
        driver.run(1500);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        DownloadCache.getInstance().clear();
        driver.run(300); // the lists' last saves
        // forget() comes after the run; otherwise those last saves would write the list files
        // back.
        forget();
        // The player's queue outlives the screen; the next test class starts without the offline one.
        Field queue = PlaybackManager.class.getDeclaredField("currentItem");
        queue.setAccessible(true);
        queue.set(PlaybackManager.getInstance(), null);
        // DaoHelper's private dao field is reached by reflection so that the history database
        // opened in setUp gets closed.
        Field dao = DaoHelper.class.getDeclaredField("dao");
        dao.setAccessible(true);
        ((AbstractDao<?, ?>) dao.get(HistoryManager.getInstance().getHisDataHelper())).getDatabase().close();
    }

    /** Drops the saved lists and files, so each test starts with none. */
    private static void forget() {
        // delete() only returns false for a file that is not there, so forget() can run when
        // nothing was saved.
        for (String name : new String[]{"download.xml", "downloading.xml", "down_album.xml"}) new File(CacheDirs.getDir(13) + name).delete();
        for (int id : new int[]{10201, 10202, 10301, 10302, 10303}) file(id).delete();
    }

    private static void network(int type) {
        ConnectivityManager cm = AppDriver.app().getSystemService(ConnectivityManager.class);
        // A negative type leaves no active network at all; any other type is reported as
        // connected.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static File file(int id) {
        // A downloaded episode's file is named by its id plus "-0.mp4", e.g. 10301-0.mp4.
        return new File(CacheDirs.getDir(2) + id + "-0.mp4");
    }

    private static CommonBean episode(int id, String media) {
        CommonBean b = new CommonBean();
        b.id = id;
        b.name = "Episode " + id;
        // Ids are chosen so that id / 100 is the album: 10201 and 10202 belong to album 102, and
        // 10301 to 10303 to album 103.
        b.parentId = id / 100;
        b.parentName = "Album " + id / 100;
        b.setUrl("http://server.example/media/" + media + ".mp4");
        return b;
    }

    private static CommonBean album(int id) {
        // Returns the album record with this id from the cache's history, or null when there is
        // none; that null is how tests see an album vanish.
        for (CommonBean b : DownloadCache.getInstance().history) if (b.id == id) return b;
        return null;
    }

    @Test
    public void chosenEpisodesDownloadAndAreRestoredAtTheNextStart() {
        VideoPlayActivity.start(main, 103, false, "Busy Trains", "melnodex", "http://server.example/img/103.png", null);
        driver.run(3000);
        assertTrue(driver.tap("mv_download"));
        driver.run(300);
        assertTrue(driver.dialog() instanceof DownloadDialog);
        assertTrue(driver.tap("Morning Run"));
        assertTrue(driver.tap("The Bridge"));
        driver.run(3000);
        for (int id : new int[]{10301, 10302}) {
            // Each finished file must be the full 262,144 bytes, and its episode must have moved
            // from downloading to downloaded.
            assertEquals(256 * 1024, file(id).length());
            assertTrue(DownloadCache.getInstance().isDownloadedById(id));
            assertFalse(DownloadCache.getInstance().isDownloadingById(id));
        }
        assertEquals("Busy Trains", album(103).name);
        // Two episodes of one album yield a single album record with a count of two.
        assertEquals(2, album(103).downloadCount);
        // the dialog marks the two episodes as downloaded
        RecyclerView rv = driver.dialog().findViewById(R.id.rv);
        assertTrue(rv.getChildAt(1).findViewById(R.id.iv_state).isShown());
        assertFalse(rv.getChildAt(2).findViewById(R.id.iv_state).isShown());
        driver.tap("iv_close");

        // the next start restores the lists
        driver.run(500);
        // Emptying the cache and then reloading, as a start does, proves the lists were saved to
        // disk and not just kept in memory.
        DownloadCache.getInstance().clear();
        main.loadCartoonData();
        assertTrue(DownloadCache.getInstance().isDownloadedById(10302));
        assertEquals(2, album(103).downloadCount);
    }

    @Test
    public void aMissingFileFailsUnrecordedAndAFileAlreadyThereIsRecorded() throws Exception {
        // The media name 99999 belongs to an episode whose fetch is meant to fail. It is queued
        // first, so the test can check that it also leaves the downloading list.
        CommonBean missing = episode(10303, "99999");
        DownloadCache.getInstance().addDownloading(missing);
        // startDownload reports true when it accepts the request; the failure only shows later.
        assertTrue(DownloadManager.getInstance().startDownload(missing, main));
        file(10201).getParentFile().mkdirs();
        // Sixteen bytes are put at 10201's path before its download starts, and the episode is not
        // queued; that existing file is still recorded as downloaded.
        Files.write(file(10201).toPath(), new byte[16]);
        DownloadManager.getInstance().startDownload(episode(10201, "10201"), main);
        driver.run(1000);
        assertFalse(DownloadCache.getInstance().isDownloadedById(10303));
        assertFalse(DownloadCache.getInstance().isDownloadingById(10303));
        assertFalse(file(10303).exists());
        // A failed episode leaves no file, no list entry and no album record for 103.
        assertNull(album(103));
        assertTrue(DownloadCache.getInstance().isDownloadedById(10201));
        assertEquals(1, album(102).downloadCount);
    }

    @Test
    public void downloadingShowsEachProgressOnItsRowAndDeletes() {
        // Two episodes are queued but progress is posted for the second only, which checks that an
        // event updates just the row with its own id.
        DownloadCache.getInstance().addAllDownloading(Arrays.asList(episode(10301, "10301"), episode(10302, "10302")));
        DownloadingActivity a = (DownloadingActivity) driver.start(new Intent(main, DownloadingActivity.class));
        EventBus.getDefault().post(DownloadEvent.newProgressEvent(10302, 40, null));
        driver.run(300);
        RecyclerView rv = a.findViewById(R.id.rv_items);
        // Row 0 never got an event, so its progress label stays hidden.
        assertFalse(rv.getChildAt(0).findViewById(R.id.tv_prog).isShown());
        assertEquals("40%", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_prog)).getText().toString());
        driver.tap("iv_delete");
        driver.run(100);
        rv.getChildAt(0).findViewById(R.id.mine_item_delete).performClick();
        driver.run(300);
        // Deleting row 0 removes 10301 both from the screen's list and from the cache.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertFalse(DownloadCache.getInstance().isDownloadingById(10301));
    }

    @Test
    public void deletingAnEpisodeRemovesItsFileAndRow() throws Exception {
        for (int id : new int[]{10201, 10202}) {
            CommonBean b = episode(id, "" + id);
            DownloadCache.getInstance().addDownloading(b);
            DownloadManager.getInstance().startDownload(b, main);
        }
        driver.run(2000);
        DownloadManageActivity.start(main);
        driver.run(300);
        assertTrue(driver.tap("Album 102"));
        driver.run(300);
        View dialog = driver.screen(); // stays the screen under the ProgressDialogs shown later
        click(dialog, "Episode 10202"); // keep this one
        click(dialog, "tv_delete");
        driver.run(1000);
        // After the first delete only 10201 is gone: its file, its row in the dialog and its cache
        // entry. The album record's count drops to one.
        assertFalse(file(10201).exists());
        assertTrue(file(10202).exists());
        assertEquals(Arrays.asList(10202), ids(DownloadCache.getInstance().getDownloadedByCategory(102)));
        assertEquals(1, album(102).downloadCount);
        assertNull(driver.find(dialog, "Episode 10201"));

        // Deleting the last episode removes the album record, closes the dialog and drops the
        // album from the screen beneath it.
        click(dialog, "Episode 10202");
        click(dialog, "tv_delete");
        driver.run(1000);
        assertFalse(file(10202).exists());
        assertNull(album(102));
        assertFalse(dialog.isShown());
        assertNull(driver.find(driver.top().getWindow().getDecorView(), "Album 102"));
    }

    private void click(View root, String what) {
        // A text or id lookup may land on an inner view, so the loop climbs to the nearest
        // clickable ancestor. If there is none, the climb reaches a parent that is not a View and
        // the cast fails, which stops the test.
        View v = driver.find(root, what);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Maps beans to their ids in list order, for comparison with Arrays.asList.
     */
    private static List<Integer> ids(List<CommonBean> beans) {
        List<Integer> r = new ArrayList<>();
        for (CommonBean b : beans) r.add(b.id);
        return r;
    }

    @Test
    public void downloadedEpisodesPlayFromMineWithTheNetworkOff() {
        CommonBean b = episode(10202, "10202");
        DownloadCache.getInstance().addDownloading(b);
        DownloadManager.getInstance().startDownload(b, main);
        driver.run(2000);
        // With no active network, the video can only play from the file on disk.
        network(-1);
        // The bottom-bar item is found by its container id joined with the Mine tab's position.
        assertTrue(driver.tap("bottom_navigation_bar_item_container:" + MainActivity.POS_MINE));
        driver.run(500);
        assertTrue(driver.tap("我的缓存"));
        driver.run(500);
        assertTrue(driver.tap("Album 102"));
        driver.run(3000);
        assertTrue(driver.top() instanceof VideoPlayActivity);
        assertEquals(10202, PlaybackManager.getInstance().getCurrentBean().id);
        // The player must have been given the local file's path as its data source, not the
        // episode's URL.
        assertEquals(DataSource.toDataSource(file(10202).getPath()), played);
    }

    @Test
    public void playDownloadResumesAPartialFile() throws Exception {
        byte[] whole;
        // The whole served file is fetched directly, as the reference that the resumed file must
        // match byte for byte.
        try (InputStream in = new URL("http://server.example/media/10301.mp4").openStream()) {
            whole = in.readAllBytes();
        }
        File part = new File(CacheDirs.getDir(13) + "play-10301");
        // Exactly half on disk must not be taken for the whole file.
        for (int onDisk : new int[] {100000, whole.length / 2}) {
            // Each pass rewrites the partial file from the first onDisk bytes, so the second pass
            // does not start from the first pass's finished copy. If the file is 262,144 bytes
            // like the episodes downloaded above, the second pass starts from 131,072.
            Files.write(part.toPath(), Arrays.copyOf(whole, onDisk));
            // The downloader works asynchronously; the 1000 run gives it time to append the rest
            // before the bytes are compared.
            new PlayDownloader(part.getPath(), new Handler(Looper.getMainLooper()), episode(10301, "10301"), false).startDownloadAsync();
            driver.run(1000);
            assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
        }
        // The partial file is not in forget()'s list, so it is deleted here.
        part.delete();
    }
}
