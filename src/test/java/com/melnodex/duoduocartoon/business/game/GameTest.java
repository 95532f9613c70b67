/*
 * Tests the mini-game flow with zip packages from ContentServer: the category list;
 * CocosLoadingActivity downloading and unpacking a game; reuse of the unpacked files while
 * .cfg.dat still matches; the local HTTP server a gameType 1 game is loaded from, with byte
 * ranges; and the retry offer after a failed download. game builds a version-1 bean whose zip URL
 * ends in the id. load starts the loader and waits up to 15 s for it to hand over to a game
 * screen.
 */
package com.melnodex.duoduocartoon.business.game;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.business.gamelist.GameActivity;
import com.melnodex.duoduocartoon.store.PlayRecordManager;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.storage.CacheDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    private ContentServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The version goes into the unpacked directory's name, so id 703 unpacks to 703_v1.
     */
    private static CommonBean game(int id, int gameType) {
        CommonBean bean = new CommonBean();
        bean.id = id;
        bean.version = 1;
        bean.gameType = gameType;
        bean.url = "http://server.example/game/" + id + ".zip";
        return bean;
    }

    private void load(CommonBean bean) {
        driver.start(new Intent(AppDriver.app(), CocosLoadingActivity.class).putExtras(bean.toBundle()));
        // Polls in 500 ms steps, at most 30 times, until the loader is no longer on top.
        for (int i = 0; i < 30 && driver.top() instanceof CocosLoadingActivity; i++) driver.run(500);
    }

    @Test
    public void gameListShowsCategoryAndTapOpensLoader() {
        // Category 601 lists two games. Tapping "Word Train" opens the loader with bean id 703.
        driver.start(new Intent(AppDriver.app(), GameActivity.class).putExtra("id", 601).putExtra("name", "Words"));
        driver.run(3000);
        RecyclerView list = driver.top().findViewById(R.id.game_recycler_view);
        assertEquals(2, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
        assertTrue(driver.tap("Word Train"));
        driver.run(100);
        assertTrue(driver.top() instanceof CocosLoadingActivity);
        assertEquals(703, CommonBean.fromBundle(driver.top().getIntent().getExtras()).id);
    }

    @Test
    public void loaderUnpacksOpensGameAndReusesFilesWhileCfgMatches() throws Exception {
        load(game(703, 0));
        assertTrue(driver.describe(), driver.top() instanceof CocosGameActivity);
        File dir = new File(driver.top().getIntent().getStringExtra("game_dir"));
        // gameType 0 unpacks into the directory CacheDirs gives for 12, named id_v plus the
        // version.
        assertEquals(new File(CacheDirs.getDir(12), "703_v1"), dir);
        File index = new File(dir, "index.html");
        String original = new String(Files.readAllBytes(index.toPath()));
        // Opening the game also makes it the current play record.
        assertEquals(703, PlayRecordManager.getInstance().getCurrent().id);

        // Same size: .cfg.dat still matches, the files on disk are kept.
        String same = original.replace('<', '(');
        // Each '<' becomes '(', one byte for one, so only the content changes; the reload must
        // leave the edited file as it is.
        Files.write(index.toPath(), same.getBytes());
        load(game(703, 0));
        assertEquals(same, new String(Files.readAllBytes(index.toPath())));

        // Other size: unpacked again.
        Files.write(index.toPath(), "x".getBytes());
        // A one-byte index.html no longer matches, so load unpacks the zip again and the original
        // content returns.
        load(game(703, 0));
        assertEquals(original, new String(Files.readAllBytes(index.toPath())));
    }

    @Test
    public void serverGameIsServedLocallyWithRanges() throws Exception {
        // gameType 1 opens GameServerActivity, whose web view loads the game from port 10126 on
        // localhost. The files sit in the directory CacheDirs gives for 21.
        load(game(704, 1));
        assertTrue(driver.describe(), driver.top() instanceof GameServerActivity);
        WebView web = driver.top().findViewById(R.id.web_view);
        assertEquals("http://localhost:10126/704_v1/", shadowOf(web).getLastLoadedUrl());
        byte[] js = Files.readAllBytes(new File(CacheDirs.getDir(21), "704_v1/main.js").toPath());

        // A plain GET returns 200, the whole file, and text/javascript as the type.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:10126/704_v1/main.js").openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("text/javascript", c.getContentType());
        assertEquals(new String(js), read(c.getInputStream()));

        c = (HttpURLConnection) new URL("http://localhost:10126/704_v1/main.js").openConnection();
        // The range 4-8 includes both ends: the answer is 206, "bytes 4-8/" plus the file length,
        // and the 5 bytes starting at offset 4.
        c.setRequestProperty("Range", "bytes=4-8");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 4-8/" + js.length, c.getHeaderField("Content-Range"));
        assertEquals(new String(js, 4, 5), read(c.getInputStream()));
        driver.top().finish();
        driver.run(100);
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        // With the server down, the download fails and the loader asks whether to retry. The
        // server is started again before "重试" is tapped, so the second attempt opens
        // CocosGameActivity.
        server.stop();
        driver.start(new Intent(AppDriver.app(), CocosLoadingActivity.class).putExtras(game(701, 0).toBundle()));
        driver.run(3000);
        assertTrue(driver.describe().contains("游戏资源下载失败，是否重试"));
        server = ContentServer.start(80);
        assertTrue(driver.tap("重试"));
        for (int i = 0; i < 30 && driver.top() instanceof CocosLoadingActivity; i++) driver.run(500);
        assertTrue(driver.describe(), driver.top() instanceof CocosGameActivity);
    }

    private static String read(InputStream in) throws Exception {
        // Reads the stream to the end and closes it. The bytes are decoded with the default
        // charset, as the expected strings are.
        try (InputStream i = in) {
            return new String(i.readAllBytes());
        }
    }
}
