/*
 * Drives the story player: ListenActivity opened with a story bean, MainPlayController and its
 * playback service, the list rows, the notification, seeking within a partial download, caching,
 * and skipping a story that cannot be downloaded. setUp starts ContentServer and the controller
 * before any screen opens. tearDown broadcasts a stop, finishes the activity and disconnects.
 * Every test must call open, or tearDown fails on a null activity. open(int) builds a story of
 * album 401; open(CommonBean) passes it as the cur_bean bundle and waits 5 s. playing asserts that
 * playback is on and returns the current chapter's id.
 */
package com.melnodex.duoduocartoon.business.listen;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.MainPlayController;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.duoduocartoon.store.StoryHistoryManager;
import com.melnodex.video.cache.CacheFiles;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.util.PlayConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenTest {
    private ContentServer server;
    private final AppDriver driver = new AppDriver();
    private ListenActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
        // the stand-in's mp3s, as the player gets them (as files); longer than any story, so seeks stay inside
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        MainPlayController.getInstance().start(); // as MainActivity does
        // Lets the controller's start settle before a screen opens.
        driver.run(100);
    }

    @After
    public void tearDown() {
        server.stop();
        // Stops playback through the app's stop action first, then closes the screen and
        // disconnects the controller.
        AppDriver.app().sendBroadcast(new Intent("melnodex.child.cartoon.stop"));
        activity.finish();
        driver.run(100);
        MainPlayController.getInstance().disconnect(false);
    }

    /** Opens the screen as the Listen tab does for a story of album 401 ("Bedtime Stories"). */
    private void open(int id) {
        open(story(id, 401));
    }

    /**
     * The file size, 128 × 1024 = 131072 bytes, appears in the cache file names, as in
     * 40201-131072 below.
     */
    private static CommonBean story(int id, int album) {
        CommonBean bean = new CommonBean();
        bean.id = id;
        bean.parentId = album;
        bean.parentName = "Bedtime Stories";
        bean.url = "http://server.example/media/" + id + ".mp3";
        bean.fileSize = 128 * 1024;
        return bean;
    }

    private void open(CommonBean bean) {
        Intent intent = new Intent(AppDriver.app(), ListenActivity.class);
        intent.putExtra("cur_bean", bean.toBundle());
        activity = (ListenActivity) driver.start(intent);
        driver.run(5000);
    }

    /**
     * Fails the test when nothing plays; otherwise reads the chapter id from PlaybackState.
     */
    private int playing() {
        assertTrue(MainPlayController.getInstance().isPlaying());
        return PlaybackState.getCurrentChapter().id;
    }

    private TextView row(String name) {
        // Looks for a row by its text inside the list only, not the whole screen.
        return (TextView) driver.find(activity.findViewById(R.id.listen_recycler_view), name);
    }

    private View notificationView() {
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the content view of notification 67329 into a new FrameLayout, so its views can
        // be read and clicked.
        return shadowOf(nm).getNotification(67329).contentView.apply(AppDriver.app(), new FrameLayout(AppDriver.app()));
    }

    @Test
    public void openingAStoryPlaysItAndTheRowAndNotificationShowIt() {
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // the started service runs in the foreground under the playback notification
        assertTrue((shadowOf(nm).getNotification(67329).flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        open(40102);
        assertEquals(40102, playing());
        // The playing row is drawn in #ff9f38, other rows in #444444.
        assertEquals(Color.parseColor("#ff9f38"), row("The Sleepy Fox").getCurrentTextColor());
        assertEquals(Color.parseColor("#444444"), row("The Moon Boat").getCurrentTextColor());
        assertTrue(((TextView) notificationView().findViewById(R.id.notify_artist)).getText().toString().startsWith("The Sleepy Fox"));
        assertEquals(40102, StoryHistoryManager.getInstance().getCurrent().id);
        SeekBar seek = activity.findViewById(R.id.listen_seek);
        // Another 5 s of playback must move the seek bar forward.
        int before = seek.getProgress();
        driver.run(5000);
        assertTrue(seek.getProgress() > before);
    }

    @Test
    public void nextAndPrevMoveThroughTheList() {
        open(40102);
        // The list runs from 40101 to 40103, so two nexts from 40102 reach the last story and then
        // the first.
        driver.tap("listen_play_next");
        driver.run(2000);
        assertEquals(40103, playing());
        driver.tap("listen_play_next");
        driver.run(2000);
        assertEquals(40101, playing()); // wraps to the first
        driver.tap("listen_play_pre");
        driver.run(2000);
        assertEquals(PlayConfig.TIP_PLAYING_FIRST, ShadowToast.getTextOfLatestToast());
        assertEquals(40101, playing()); // nothing before the first
    }

    @Test
    public void seekStaysInTheBufferedPart() throws Exception {
        // offline, with an interrupted download of a story: 96 of its 128 KB are on disk
        Files.write(new File(CacheFiles.getTempPath("40201-131072", "mp3")).toPath(), new byte[96 * 1024]);
        // No active network, so only the partial file on disk can be played.
        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CommonBean story = story(40201, 0);
        PlaybackState.mChapterList = new ArrayList<>(Collections.singletonList(story)); // hot list
        open(story);
        assertEquals(40201, playing());
        SeekBar seek = activity.findViewById(R.id.listen_seek);
        // 96 of 128 KB is three quarters, and three quarters of the 200 s length is 150.
        assertEquals(150, seek.getSecondaryProgress()); // the part on disk
        // 180 lies past the 150 on disk, so this drag sends no seek; the next drag, to 60, sends
        // one.
        drag(seek, 180);
        Thread.sleep(1100); // releases closer than 1 s apart are dropped
        drag(seek, 60); // 200 s long (the player's length): 60 s
        // Collects the pos of each seek broadcast sent; only the drag to 60 should be there, as
        // 60000 ms.
        List<Integer> seeks = new ArrayList<>();
        for (Intent i : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            if ("melnodex.child.cartoon.seek".equals(i.getAction())) seeks.add(i.getIntExtra("pos", -1));
        }
        assertEquals(Collections.singletonList(60000), seeks); // none past the buffered part
        assertTrue(seek.getProgress() >= 60);
    }

    private void drag(SeekBar seek, int to) {
        // Calls the activity's SeekBar listener methods around setProgress, as a touch drag would,
        // then waits 3 s for the seek to act.
        activity.onStartTrackingTouch(seek);
        seek.setProgress(to);
        activity.onStopTrackingTouch(seek);
        driver.run(3000);
    }

    @Test
    public void aStoryPlayedTwiceComesFromTheCacheTheSecondTime() {
        open(40101);
        assertEquals(40101, playing());
        // After the first play, all 131072 bytes are in the cache file.
        assertEquals(128 * 1024, new File(CacheFiles.getCachePath("40101-131072", "mp3")).length());
        server.stop(); // no network from here on
        // The row "The Moon Boat" is story 40101, going by the assertion below, so it must play
        // again from the cache with the server down.
        driver.tap("The Moon Boat");
        driver.run(2000);
        assertEquals(40101, playing());
    }

    @Test
    public void aStoryThatCannotBeDownloadedIsSkippedAfterItsRetries() {
        CommonBean missing = story(40199, 0); // not on the server
        PlaybackState.mChapterList = new ArrayList<>(Arrays.asList(missing, story(40101, 0), story(40102, 0), story(40103, 0))); // hot list
        // The missing story is first in the list, so after its retries playback lands on the
        // second entry, 40101.
        open(missing);
        assertEquals(40101, playing());
        driver.run(3000);
        assertEquals(40101, playing()); // skipped once, not again
    }

    @Test
    public void collectAddsTheStoryToTheStoryCollection() {
        open(40102);
        // Removes 40102 first, so the tap on listen_collection is what adds it.
        BeanListManager.getInstance().removeWatched(40102);
        driver.tap("listen_collection");
        assertTrue(BeanListManager.getInstance().isWatched(40102));
    }

    @Test
    public void notificationPlayPausePausesAndResumes() {
        open(40102);
        // Each click goes through a freshly inflated notification view: the first pauses, the
        // second resumes.
        notificationView().findViewById(R.id.paly_pause_music).performClick();
        driver.run(1000);
        assertFalse(MainPlayController.getInstance().isPlaying());
        notificationView().findViewById(R.id.paly_pause_music).performClick();
        driver.run(1000);
        assertTrue(MainPlayController.getInstance().isPlaying());
    }
}
