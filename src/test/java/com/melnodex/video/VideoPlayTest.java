/*
 * Runs the video player screen end to end under Robolectric. The content server on port 80
 * supplies albums and config, ShadowMediaPlayer answers as the device player, and Wi-Fi is the
 * active network unless a test changes it. Tests open VideoPlayActivity through the two open
 * helpers and then read state back through PlaybackManager's current bean, the player fragment in
 * layout_melnodex_player, and the views on screen. The static broken and played fields are shared
 * with the media info provider: broken makes every source fail, and played keeps the last source
 * the player asked about. tearDown resets broken, the download cache and the server config, so
 * each test starts from the same state.
 */
package com.melnodex.video;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.storage.CacheDirs;
import com.melnodex.video.player.VideoPlayer;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayTest {
    /**
     * Checked by the media info provider on every source; a test sets it to make playback fail.
     */
    private static volatile boolean broken;
    /**
     * Last data source passed to the provider; the local-mode test compares it with the downloaded
     * file's path.
     */
    private static volatile DataSource played;
    private ContentServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
        // The device's player: every source plays 10 s, except while "broken".
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played = ds;
            // MediaInfo(10000, 0) gives each source a 10 000 ms duration and no preparation delay.
            return broken ? null : new ShadowMediaPlayer.MediaInfo(10000, 0);
        });
        ConnectivityManager cm = AppDriver.app().getSystemService(ConnectivityManager.class);
        // Wi-Fi is the default, so the mobile-data prompt only appears in tests that switch to
        // TYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
        // broken is static, so it must be reset here; otherwise one failing test would leave every
        // later test's sources broken.
        broken = false;
        DownloadCache.getInstance().clear();
        ContentServer.setConfig(null);
    }

    /**
     * Opens an online album: local false, plus the id, the name and the restype value.
     */
    private VideoPlayActivity open(int id, String name) {
        Intent intent = new Intent(AppDriver.app(), VideoPlayActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("local", false);
        intent.putExtra("name", name);
        intent.putExtra("restype", "melnodex");
        return open(intent);
    }

    private VideoPlayActivity open(Intent intent) {
        VideoPlayActivity a = (VideoPlayActivity) driver.start(intent);
        // Waits 4000 ms before returning, so callers see the screen after its list has loaded and
        // playback has started.
        driver.run(4000);
        return a;
    }

    private static int current() {
        // Reads the playing episode from PlaybackManager rather than from the screen; it throws
        // NullPointerException if no bean is current.
        return PlaybackManager.getInstance().getCurrentBean().id;
    }

    private static VideoPlayer player(VideoPlayActivity a) {
        // Each player fragment the config can pick is cast to VideoPlayer here.
        return (VideoPlayer) a.getSupportFragmentManager().findFragmentById(R.id.layout_melnodex_player);
    }

    private static boolean playing(VideoPlayActivity a) {
        return player(a).isPlaying();
    }

    /** Drags the seek bar to the middle; the player goes there. */
    private void seekToMiddle(VideoPlayActivity a) {
        SeekBar bar = a.findViewById(R.id.mv_progress);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // Calls the listener in the order a drag does: start tracking, move, then stop.
        l.onStartTrackingTouch(bar);
        bar.setProgress(500);
        l.onStopTrackingTouch(bar);
        driver.run(500);
        int pos = player(a).getPlayPosition(), half = player(a).getDuration() / 2;
        // With the 10 000 ms duration, half is 5000, so pos must fall in 5000 to 6999; the margin
        // allows for playback moving on during the 500 ms run.
        assertTrue("at " + pos, pos >= half && pos < half + 2000);
    }

    @Test
    public void eachPlayerFragmentPlaysAndSeeksWhenTheConfigPicksIt() throws Exception {
        // Each case pairs a config reply with the player fragment expected for it: a nested
        // playertype 1, an empty object, and a top-level playertype 0 with usevideocache 0.
        String[][] cases = {
                {"{\"videoplay\":{\"playertype\":1}}", "VideoCacheFrg"},
                {"{}", "AliVideoCacheFrg"},
                {"{\"playertype\":0,\"usevideocache\":0}", "DuoMvFrg"}};
        for (String[] c : cases) {
            ContentServer.setConfig(c[0]);
            // The config is fetched and given 1 s before each open, so the new activity picks its
            // player from that case's config.
            AppConfig.getInstance().fetchConfig();
            driver.run(1000);
            VideoPlayActivity a = open(102, "Moon Rabbit");
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.layout_melnodex_player);
            assertEquals(c[1], f.getClass().getSimpleName());
            assertTrue(c[1], ((VideoPlayer) f).isPlaying());
            seekToMiddle(a);
            // Backs out before the next case, so every case opens a fresh activity.
            driver.tap("back");
            driver.run(500);
        }
    }

    @Test
    public void openingAnAlbumPlaysItsFirstEpisodeAndShowsItsList() throws Exception {
        VideoPlayActivity a = open(101, "Little Bear");
        ListView list = a.findViewById(R.id.mv_playlist);
        assertEquals(3 + 1, list.getAdapter().getCount()); // the episodes and the list's footer
        // 10101 is the first episode of album 101 as the server lists it.
        assertEquals(10101, current());
        assertTrue(playing(a));
    }

    @Test
    public void nextAndTheEndOfAnEpisodeMoveOnAndReopeningResumes() {
        VideoPlayActivity a = open(101, "Little Bear");
        driver.tap("mv_btnnext");
        driver.run(1000);
        assertEquals(10102, current());
        assertTrue(playing(a));
        driver.run(12000); // the episode ends
        assertEquals(10103, current());
        assertTrue(playing(a));
        driver.tap("back");
        driver.run(500);
        // Reopening the album resumes at 10103, the episode last played, rather than at its first
        // episode.
        a = open(101, "Little Bear");
        assertEquals(10103, current());
        assertTrue(playing(a));
    }

    @Test
    public void anErrorShowsTheRetryPageWithAnAutoNextCountdownAndRetryPlaysAgain() {
        // Set before opening, so the first episode's source fails from the start.
        broken = true;
        VideoPlayActivity a = open(101, "Little Bear");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_endpage).getVisibility());
        driver.run(10000); // the 10 s countdown moves on to the next episode
        assertEquals(10102, current());
        // Cleared before the retry tap, so the retried source plays.
        broken = false;
        driver.tap("btn_retryplay");
        driver.run(1000);
        assertEquals(View.GONE, a.findViewById(R.id.layout_endpage).getVisibility());
        assertTrue(playing(a));
    }

    @Test
    public void onMobileDataThePageAsksFirstAndWithoutANetworkItOffersOnlyExit() {
        ConnectivityManager cm = AppDriver.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On mobile data the screen opens paused and only plays once the 继续播放 prompt is accepted.
        VideoPlayActivity a = open(101, "Little Bear");
        assertFalse(playing(a));
        assertTrue(driver.tap("继续播放"));
        driver.run(2000);
        assertTrue(playing(a));
        driver.tap("back");
        // With no active network, reopening shows 当前网络不可用, and confirming it finishes the
        // activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        a = open(101, "Little Bear");
        assertTrue(driver.describe().contains("当前网络不可用"));
        driver.tap("确定");
        driver.run(500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void collectAddsTheAlbumToTheFavourites() {
        open(102, "Moon Rabbit");
        driver.tap("mv_collection");
        driver.run(1000);
        assertTrue(BeanListManager.getInstance().isFavorite(102));
        // The server log must show the favourite call with episode 10201 as rid and album 102 as
        // pid.
        assertTrue(server.logs().toString().contains("act=favorite&rid=10201&pid=102"));
        driver.tap("mv_collection");
        // No run comes before this check, so turning the favourite off must take effect at once.
        assertFalse(BeanListManager.getInstance().isFavorite(102));
    }

    @Test
    public void localModePlaysTheDownloadedEpisodesWithoutTheNetwork() throws Exception {
        // The file name is the episode id, then -0.mp4, inside cache dir 2, where local mode is
        // expected to look.
        File file = new File(CacheDirs.getDir(2) + "10102-0.mp4");
        file.getParentFile().mkdirs();
        // The content does not matter, since the shadow player answers from the media info
        // provider.
        Files.write(file.toPath(), new byte[1024]);
        CommonBean bean = new CommonBean();
        bean.id = 10102;
        bean.parentId = 101;
        bean.name = "Rainy Walk";
        bean.setUrl("http://server.example/media/10102.mp4");
        DownloadCache.getInstance().addDownloaded(bean);
        // With no network, playback can only come from the downloaded file.
        shadowOf(AppDriver.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent intent = new Intent(AppDriver.app(), VideoPlayActivity.class);
        intent.putExtra("id", 101);
        intent.putExtra("local", true);
        intent.putExtra("name", "Little Bear");
        VideoPlayActivity a = open(intent);
        assertEquals(10102, current());
        assertTrue(playing(a));
        // played must be the local file path, not the bean's http URL.
        assertEquals(DataSource.toDataSource(file.getPath()), played);
    }
}
