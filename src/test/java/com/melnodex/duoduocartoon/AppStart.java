package com.melnodex.duoduocartoon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import standin.ContentServer;

/**
 * The start: runs the stand-in content server on 127.0.0.1:80, starts the app from its launcher under
 * Robolectric, performs the taps given in -Dtaps (id names or shown texts, comma separated, "back" for back)
 * and prints and draws the screen after each step (target/screens/step-N.png). Run by build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(80);
        try {
            // The MediaPlayer shadow plays only sources it has media info for: the startup sound and the stand-in's media.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            AppDriver driver = new AppDriver();
            driver.launch();
            driver.run(2000);
            show(driver, 0, "start");
            String taps = System.getProperty("taps", "");
            int step = 1;
            for (String tap : taps.split(",")) {
                if (tap.isEmpty()) continue;
                boolean done = driver.tap(tap.trim());
                driver.run(3000);
                show(driver, step++, "tap " + tap + (done ? "" : " (not found on screen)"));
            }
        } finally {
            server.stop();
        }
    }

    private static void show(AppDriver driver, int step, String what) throws Exception {
        File png = new File("target/screens/step-" + step + ".png");
        driver.picture(png);
        System.out.println("=== step " + step + ": " + what + " -> " + png);
        System.out.print(driver.describe());
    }
}
