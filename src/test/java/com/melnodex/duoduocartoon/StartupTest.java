/*
 * Drives the app under Robolectric through its start: the consent screen on a first start, the
 * splash on later starts, the main screen's bottom tabs, the exit dialog on back, and the update
 * offer with its download. Every test works through one AppDriver, which launches activities, runs
 * the main looper for a given number of milliseconds, finds views by name and taps them. Consent
 * is the SpHelper flag "key_pricavy". startMain sets it and calls initSdks when it is unset, then
 * starts MainActivity directly. The update test changes static fields in DuoVideoLib and
 * AppConfig.UPDATE and puts them back in a finally block.
 */
package com.melnodex.duoduocartoon;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.business.splash.SplashMultiAdActivity;
import com.melnodex.video.DuoVideoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;

import base.core.common.prefs.SpHelper;
import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: consent, splash, the main screen's tabs, back, and the update offer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest {
    /**
     * JUnit builds a new StartupTest for each test method, so each test gets a fresh driver.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 1000 ms duration with no preparation delay, so media the
        // start-up screens play has info in Robolectric's MediaPlayer shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Sets a private static field by reflection. Used to switch DuoVideoLib's channel for each
     * update case and to clear it afterwards. An unknown name throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A start with consent given: the app's SDK init, then the main screen. */
    private MainActivity startMain() {
        // Runs only while the flag is unset, so the second startMain in the tab test does not
        // start the SDKs again.
        if (!SpHelper.getBoolean("key_pricavy", false)) {
            SpHelper.putBoolean("key_pricavy", true);
            MyApplication.AppContext.initSdks();
        }
        // Skips the consent and splash screens; the cast fails if the driver returns another
        // activity.
        return (MainActivity) driver.start(new Intent(AppDriver.app(), MainActivity.class));
    }

    @Test
    public void firstStartAsksConsentAndAgreeReachesMain() {
        // With no consent stored, the launched screen shows the privacy policy. Agreeing must
        // reach MainActivity within 2 s and store the flag.
        driver.launch();
        driver.run(500);
        assertNotNull(driver.find(driver.screen(), "privacy_policy"));
        assertTrue(driver.tap("privacy_agree"));
        driver.run(2000);
        assertTrue(driver.top() instanceof MainActivity);
        assertTrue(SpHelper.getBoolean("key_pricavy", false));
    }

    @Test
    public void laterStartGoesStraightToSplash() {
        // Consent is stored first, so the launch shows no dialog and the splash's top image is
        // visible at once. After 2 s the main screen is on top and the start counter reads 1.
        SpHelper.putBoolean("key_pricavy", true);
        Activity splash = driver.launch();
        assertTrue(splash instanceof SplashMultiAdActivity);
        assertNull(driver.dialog());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.image_top).getVisibility());
        driver.run(2000);
        assertTrue(driver.top() instanceof MainActivity);
        assertEquals(1, SpHelper.getInt("key_start_app_times", 0));
    }

    @Test
    public void eachTabShowsItsPageAndTheChoiceSurvivesRestart() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // Taps each bottom tab by its indexed container name, and the pager must follow each tap;
        // the loop ends on index TAB_COUNTS - 1.
        for (int i = 0; i < MainActivity.TAB_COUNTS; i++) {
            assertTrue(driver.tap("bottom_navigation_bar_item_container:" + i));
            driver.run(100);
            assertEquals(i, pager.getCurrentItem());
        }
        // After finishing and restarting, MainActivity must reopen on the last tab chosen, which
        // the assertion expects to be POS_MINE.
        main.finish();
        driver.run(100);
        main = startMain();
        assertEquals(MainActivity.POS_MINE, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void backOpensExitDialogAndKeepPlayingClosesIt() {
        MainActivity main = startMain();
        // Back opens the exit dialog. "Keep playing" must dismiss it and leave the same
        // MainActivity on top, not finishing.
        driver.tap("back");
        driver.run(100);
        assertNotNull(driver.find(driver.screen(), "exit_dialog_exit"));
        assertTrue(driver.tap("exit_dialog_play"));
        assertNull(driver.dialog());
        assertTrue(driver.top() == main && !main.isFinishing());
    }

    /**
     * Offered on the hot channel for a newer version only; "更新" downloads the apk from the stand-in with its
     * progress shown and asks the installer to open it; a download that fails closes the progress and installs nothing.
     */
    @Test
    public void updateOfferedOnlyForNewerVersionOnHotChannel() throws Exception {
        String apk = "http://server.example/apk/kids3061.apk";
        // ContentServer offers onlinever 3061 for every case.
        ContentServer.setConfig("{\"update\":{\"onlinever\":3061,\"apkurl\":\"" + apk + "\"}}");
        ContentServer server = ContentServer.start(80);
        // Each row is the channel, the version code written to AppConfig.UPDATE, and whether the
        // offer must appear. Only hot with 3061 shows it: the official channel gets no offer, and
        // on hot, 3060 is not newer than the installed build.
        Object[][] cases = {{"official", 3061, false}, {"hot", 3060, false}, {"hot", 3061, true}};
        try {
            for (Object[] c : cases) {
                setStatic(DuoVideoLib.class, "sChannel", c[0]);
                AppConfig.UPDATE.versionCode = (Integer) c[1];
                AppConfig.UPDATE.apkUrl = apk;
                startMain();
                // Gives each new MainActivity 2.5 s to check for an update before the dialog is
                // read.
                driver.run(2500);
                Dialog d = driver.dialog();
                assertEquals(c[2], d != null);
            }
            // Once the download finishes, the progress message ends in 100%. The next started
            // intent is an ACTION_VIEW of an apk whose content, read back through the content
            // resolver, is 512 KB.
            assertTrue(shadowOf(tapUpdate()).getMessage().toString().endsWith("100%"));
            Intent install = shadowOf(AppDriver.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            try (InputStream in = AppDriver.app().getContentResolver().openInputStream(install.getData())) {
                assertEquals(512 * 1024, in.readAllBytes().length);
            }
            // A newer version at a URL the stand-in does not serve.
            AppConfig.UPDATE.versionCode = 3062;
            // 3062 keeps the offer newer, so the dialog shows again; this URL's download fails,
            // and no install intent is started.
            AppConfig.UPDATE.apkUrl = "http://server.example/apk/none.apk";
            startMain();
            driver.run(2500);
            tapUpdate();
            assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        } finally {
            // Static fields can outlive this test, so the channel and update values are put back
            // even when an assertion fails.
            server.stop();
            ContentServer.setConfig(null);
            setStatic(DuoVideoLib.class, "sChannel", null);
            AppConfig.UPDATE.versionCode = 0;
            AppConfig.UPDATE.apkUrl = "";
        }
    }

    /** Taps "更新" in the offer and waits while the download's progress shows; gives the progress dialog. */
    private ProgressDialog tapUpdate() throws InterruptedException {
        // Taps the button labelled R.string.update_ok. It then polls at most 100 times, 20 ms
        // apart, idling the main looper, until the offer is gone and the latest dialog is a
        // ProgressDialog. The sleep lets the download thread move on between idles.
        assertTrue(driver.tap(AppDriver.app().getString(R.string.update_ok)));
        for (int i = 0; i < 100 && (driver.dialog() != null || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(driver.dialog());
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }
}
