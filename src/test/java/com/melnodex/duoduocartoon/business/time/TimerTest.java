/*
 * Checks the play-time limit and the sleep window through the time settings screen, the video
 * player and the end screen, moving the main looper's clock ahead by whole minutes instead of
 * waiting. SleepTimer holds the configured limit and PlayTimer the running countdown. Both are
 * singletons shared across tests, so tearDown zeroes the limit and resets the countdown. Every
 * media file reports a length of 3600000 ms, one hour, so a video never ends by itself within the
 * ten minutes idled here.
 */
package com.melnodex.duoduocartoon.business.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.business.TimerEndActivity;
import com.melnodex.duoduocartoon.utils.timer.PlayTimer;
import com.melnodex.duoduocartoon.utils.timer.SleepTimer;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerTest {
    private ContentServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void tearDown() {
        SleepTimer.getInstance().setPlayLimit(0);
        PlayTimer.getInstance().reset();
        server.stop();
    }

    /**
     * Moves the main looper's clock forward by d, firing the timers due in that span, then runs
     * the driver briefly so that a screen those timers open reaches the top.
     */
    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        driver.run(100);
    }

    @Test
    public void tenMinuteLimitEndsTheVideoAndBackClosesThePlayer() {
        driver.start(new Intent(AppDriver.app(), MenuVideoTimeActivity.class));
        assertTrue(driver.tap("v_each_time"));
        driver.run(100);
        assertTrue(driver.tap("10分钟"));
        // Picking the ten-minute option stores 10 in SleepTimer at once, before the screen is
        // left.
        assertEquals(10, SleepTimer.getInstance().getPlayLimit());
        driver.tap("back");
        // After returning, the row shows the same label that was tapped.
        assertEquals("10分钟", ((TextView) driver.top().findViewById(R.id.tv_each_time)).getText().toString());

        driver.start(new Intent(AppDriver.app(), VideoPlayActivity.class).putExtra("id", 101)
                .putExtra("name", "Little Bear").putExtra("restype", "melnodex"));
        driver.run(1000);
        // The result of this tap is not checked, so the test goes on whether or not the player
        // showed that prompt.
        driver.tap("继续播放");
        driver.run(2000);
        // Nine minutes leave the player up and the tenth brings the end screen, so the limit fires
        // neither a minute early nor a minute late.
        idle(Duration.ofMinutes(9));
        assertTrue(driver.top() instanceof VideoPlayActivity);
        idle(Duration.ofMinutes(1));
        assertTrue(driver.describe(), driver.top() instanceof TimerEndActivity);

        driver.tap("iv_back");
        driver.run(500);
        // Back from the end screen also closes the player, leaving the settings screen on top.
        assertTrue(driver.describe(), driver.top() instanceof MenuVideoTimeActivity);
    }

    /** A pause while no run is going on, as after a limit is set, keeps the whole budget. */
    @Test
    public void pauseBeforeTheRunStartsKeepsTheLimit() {
        SleepTimer.getInstance().setPlayLimit(10);
        PlayTimer.getInstance().setupLimit();
        PlayTimer.getInstance().pauseCountdown();
        PlayTimer.getInstance().startCountdown();
        idle(Duration.ofMinutes(10));
        assertTrue(PlayTimer.getInstance().isLimitReached());
    }

    /** Sleep window from 20:00: a video started inside it ends at once, one started at 19:59 when bedtime comes. */
    @Test
    public void sleepWindowEndsVideosStartedInsideItAndAtBedtime() {
        driver.start(new Intent(AppDriver.app(), MenuVideoTimeActivity.class));
        assertTrue(driver.tap("bt_open_sleep"));
        assertTrue(driver.tap("v_sleep_time"));
        driver.run(100);
        assertTrue(driver.tap("20:00"));
        driver.tap("back");
        // clockAt changes the default zone, so the zone is saved here and restored in finally;
        // otherwise later tests would read a shifted time of day.
        TimeZone zone = TimeZone.getDefault();
        try {
            // 21:00 lies inside the window that opens at 20:00, so playback ends as soon as it
            // starts. 19:59 is a minute before the window, so the player stays up until one idled
            // minute crosses bedtime.
            for (int[] at : new int[][]{{21, 0}, {19, 59}}) {
                clockAt(at[0], at[1]);
                driver.start(new Intent(AppDriver.app(), VideoPlayActivity.class).putExtra("id", 101)
                        .putExtra("name", "Little Bear").putExtra("restype", "melnodex"));
                driver.run(1000);
                driver.tap("继续播放");
                driver.run(1000);
                if (at[0] == 19) {
                    assertTrue(driver.top() instanceof VideoPlayActivity);
                    idle(Duration.ofMinutes(1));
                }
                assertTrue(driver.describe(), driver.top() instanceof TimerEndActivity);
                // Both ways of reaching the end screen must show the sleep hint text.
                assertEquals(AppDriver.app().getString(R.string.timer_end_hint_sleep),
                        ((TextView) driver.top().findViewById(R.id.tv_hint)).getText().toString());
                driver.tap("iv_back");
                driver.run(500);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The sleep window reads the time of day from the wall clock: the device's zone is set so that it shows hour:minute now. */
    private static void clockAt(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        // The offset is the target minute of day in ms minus the current UTC time of day, wrapped
        // into [0, day) by floorMod. Example: at 22:00 UTC with a target of 19:59, 71,940,000 −
        // 79,200,000 = −7,260,000, which wraps to 79,140,000 (21 h 59 min); 22:00 plus that reads
        // 19:59. The offset stays below 86,400,000, so the int cast cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day, day), "local"));
    }

    @Test
    public void parentCheckLetsPlayingGoOnOnlyWithTheRightAnswer() {
        SleepTimer.getInstance().setPlayLimit(10);
        PlayTimer.getInstance().startLimit();
        // Ten idled minutes use up the ten-minute limit, which the end screen opened next is
        // expected to lift.
        idle(Duration.ofMinutes(10));
        assertTrue(PlayTimer.getInstance().isLimitReached());
        driver.start(new Intent(AppDriver.app(), TimerEndActivity.class).putExtra(TimerEndActivity.PARAM_TYPE, 1));

        Activity end = driver.top();
        driver.tap("v_play");
        // A sum one below the right answer must leave the end screen open and the limit in force.
        answer(-1);
        assertFalse(end.isFinishing());
        assertTrue(PlayTimer.getInstance().isLimitReached());

        driver.tap("v_play");
        // The exact sum finishes the end screen and clears the reached limit, so playing can go
        // on.
        answer(0);
        assertTrue(end.isFinishing());
        assertFalse(PlayTimer.getInstance().isLimitReached());
    }

    /** Answers the shown sum, off by the given amount. */
    private void answer(int off) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question is read from the dialog title as two numbers joined by " + "; find() must
        // match, or the latest dialog is not the sum check.
        Matcher m = Pattern.compile("(\\d+) \\+ (\\d+)").matcher(shadowOf(dialog).getTitle());
        assertTrue(m.find());
        int sum = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) + off;
        ((EditText) shadowOf(dialog).getView()).setText(String.valueOf(sum));
        // The answer goes into the dialog's custom view, which is taken to be the EditText, and
        // the positive button submits it; the short run lets the outcome settle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(100);
    }
}
