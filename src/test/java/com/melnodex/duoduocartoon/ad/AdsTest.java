/*
 * Checks the ad paths while ContentServer serves ad responses: the splash ad, and a static image
 * when no position fills; the splash again on return after the session time; the video page's
 * native ad after enough plays; AdSourceManager falling back from an unfilled racing source; and
 * the exit dialog's ad. setUp starts the server on port 80, and tearDown stops it and clears its
 * ad and config switches. adsOn stores the config and consent and starts the SDKs, then runs the
 * looper for a second before any screen opens.
 */
package com.melnodex.duoduocartoon.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duoduocartoon.AppDriver;
import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.AdItemListener;
import com.melnodex.duoduocartoon.business.splash.SplashMultiAdActivity;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Collections;

import base.core.common.prefs.SpHelper;
import standin.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * A splash config in which every position gets no fill, as the test using it expects: the
     * primary gdt_nofill and one ext source, tt_nofill, with priority 2.
     */
    private static final String SPLASH_NOFILL = "{\"splash\":{\"enable\":1,\"skip\":0,\"posid\":\"gdt_nofill\",\"srctype\":1,"
            + "\"ext\":[{\"posid\":\"tt_nofill\",\"srctype\":2,\"p\":2,\"fail\":1}]}}";
    private ContentServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(80);
        // A 60 s length outlasts the 9 s openVideo waits, so the video keeps playing while the ad
        // is checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
        ContentServer.setAds(false);
        ContentServer.setConfig(null);
    }

    /** Consent given, ads on with the given config keys, SDKs started and the config fetched. */
    private void adsOn(String config) {
        // Both switches are set before initSdks, so the start and the config fetch it sets off see
        // ads on.
        ContentServer.setAds(true);
        ContentServer.setConfig(config);
        SpHelper.putBoolean("key_pricavy", true);
        MyApplication.AppContext.initSdks();
        driver.run(1000);
    }

    private View view(String name) {
        return driver.find(driver.screen(), name);
    }

    @Test
    public void splashShowsStandInAdAndGoesToMainAtItsEnd() {
        // ContentServer's default ads fill the splash: one ad view goes in ad_layout with a hint.
        // Tapping the hint leads to MainActivity.
        adsOn(null);
        driver.launch();
        driver.run(500);
        ViewGroup adLayout = (ViewGroup) view("ad_layout");
        assertEquals(1, adLayout.getChildCount());
        assertNotNull(view("tv_hint_ad"));
        assertTrue(driver.tap("tv_hint_ad"));
        driver.run(300);
        assertEquals(MainActivity.class, driver.top().getClass());
    }

    @Test
    public void splashWithEveryPositionUnfilledShowsStaticImage() {
        // With nothing filled, neither the ad layout nor the hint exists, and the top image has a
        // drawable. 2.1 s after launch the splash has moved on to MainActivity.
        adsOn(SPLASH_NOFILL);
        driver.launch();
        driver.run(500);
        assertNull(view("ad_layout"));
        assertNull(view("tv_hint_ad"));
        assertNotNull(((android.widget.ImageView) view("image_top")).getDrawable());
        driver.run(1600);
        assertEquals(MainActivity.class, driver.top().getClass());
    }

    @Test
    public void returnAfterSessionTimeShowsSplashOnce() throws Exception {
        // The session time is 1000 ms, so the 1100 ms sleep below makes the gap between stop and
        // restart exceed it.
        adsOn("{\"splash\":{\"enable\":1,\"skip\":0,\"posid\":\"gdt_splash_1\",\"srctype\":1,\"sessiontime\":1000}}");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears the intents started while MainActivity set up, so the next one read is the one
        // the return starts.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                AppDriver.app().getPackageName(), Process.myPid(), null);
        // Reports this process as cached in ActivityManager, the background state the return check
        // needs.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        main.pause().stop();
        Thread.sleep(1100);
        main.restart().resume();
        Intent splash = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(SplashMultiAdActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is started with PARAM_FORE true. A second stop and restart right away, well
        // under the session time, starts nothing.
        assertEquals(true, splash.getBooleanExtra("PARAM_FORE", false));
        main.pause().stop();
        main.restart().resume();
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void videoPageShowsAdsOnlyAfterConfiguredPlays() {
        // A vbanner config with a native ad, gdt_native_1. The ad view, found by the name "广告
        // gdt_native_1", must be missing after the first open and present after the second.
        adsOn("{\"vbanner\":{\"enable\":1,\"skip\":1,\"banner\":{\"small\":2},\"native\":{\"enable\":1,\"adsrc\":1,"
                + "\"gdtappid\":\"gdt_app_1\",\"gdtposid\":\"gdt_native_1\",\"gdttype\":1,\"showtype\":2}}}");
        // The main screen measures the display the player's zoom is computed from.
        driver.start(new Intent(AppDriver.app(), MainActivity.class));
        driver.run(500);
        // Id 101 with restype "melnodex" picks the video ContentServer serves.
        Intent intent = new Intent(AppDriver.app(), VideoPlayActivity.class);
        intent.putExtra("id", 101);
        intent.putExtra("restype", "melnodex");
        openVideo(intent);
        assertNull(view("广告 gdt_native_1"));
        openVideo(intent);
        assertNotNull(view("广告 gdt_native_1"));
    }

    /** Opens the page, plays on past the mobile-network tip, and waits until the controls hide. */
    private void openVideo(Intent intent) {
        // Waits 1 s for the page, taps past the mobile-network tip, then waits 8 s for the
        // controls to hide. The tap's result is ignored, so a page without the tip still goes on.
        driver.start(intent);
        driver.run(1000);
        driver.tap(AppDriver.app().getString(R.string.tip_continue_play));
        driver.run(8000);
    }

    @Test
    public void unfilledRacingSourceFallsBackToPriorityOne() {
        // A bare Activity is enough, since AdSourceManager is called directly with two sources.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ContentServer leaves tt_nofill_race unfilled, so the priority-1 source gdt_fallback must
        // be the one selected.
        PosIdBean racing = new PosIdBean("tt_app_1", "tt_nofill_race", 2);
        racing.setPriority(2);
        racing.setFail(1);
        final AdItem[] shown = new AdItem[1];
        AdSourceManager.getInstance(activity, Arrays.asList(racing, new PosIdBean("gdt_app_1", "gdt_fallback", 1)))
                .loadAds(new AdItemListener() {
                    @Override
                    public void onItemSelected(AdItem item) {
                        shown[0] = item;
                    }

                    @Override
                    public void onLoadFailed(int errorCode) {
                    }
                });
        // Idling delivers the load callbacks. If no item is selected, shown[0] stays null and the
        // assertion throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gdt_fallback", shown[0].getPosId());
    }

    @Test
    public void exitDialogShowsQuitAd() {
        // With ads on, back on the main screen opens the exit dialog with its cover image.
        adsOn(null);
        driver.start(new Intent(AppDriver.app(), MainActivity.class));
        driver.run(500);
        driver.tap("back");
        driver.run(100);
        assertNotNull(driver.dialog());
        assertNotNull(view("exit_cover_img"));
    }
}
