package com.melnodex.duoduocartoon;



import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Properties;

import standin.ContentServer;


/**
 * The start: runs the stand-in content server on 127.0.0.1:80, starts the app from its launcher under
 * Robolectric, performs the steps given in -Dtaps, one a line (see AppDriver.tap; "wait:N", "home", "launch",
 * "restart" to start the app again, "-" to read further steps from standard input)
 * and prints and draws the screen after each step (target/screens/step-N.png), with a toast shown since the last
 * one. Run by build/start.sh, where the app's ending its process (System.exit) ends the run.
 * -Dchannel=... is the channel the app is installed under.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app's timers measure their spans with System.currentTimeMillis; instrumented, these classes read the clock the
// main looper runs on (as a phone's wall clock moves with its uptime), so "wait:N" moves them too.
@Config(instrumentedPackages = {"com.melnodex.duoduocartoon.utils.timer.", "com.melnodex.duoduocartoon.utils.SplashAdHelper"})
public class AppStart {
    private static int toasts;

    /**
     * The channel the app is installed under (-Dchannel=...), written before the app starts into its installed apk
     * (Robolectric's, the build's resources.ap_) as a channel tool writes it: an APK Signing Block just before the
     * central directory, holding {"channel":...} under id 0x71777777.
     */
    @BeforeClass
    public static void installChannel() throws Exception {
        String channel = System.getProperty("channel");
        if (channel == null) return;
        Properties config = new Properties();
        config.load(AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        Path apk = Paths.get(config.getProperty("android_resource_apk"));
        ByteBuffer zip = ByteBuffer.wrap(Files.readAllBytes(apk)).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = zip.limit() - 22;
        while (zip.getInt(eocd) != 0x06054b50) eocd--;
        int cd = zip.getInt(eocd + 16);
        byte[] value = new JSONObject().put("channel", channel).toString().getBytes("UTF-8");
        ByteBuffer block = ByteBuffer.allocate(44 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(36 + value.length).putLong(4 + value.length).putInt(0x71777777).put(value)
                .putLong(36 + value.length).put("APK Sig Block 42".getBytes("US-ASCII"));
        zip.putInt(eocd + 16, cd + block.capacity());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(zip.array(), 0, cd);
        out.write(block.array());
        out.write(zip.array(), cd, zip.limit() - cd);
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        Files.write(tmp, out.toByteArray());
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(80);
        Thread exit = new Thread(() -> System.out.println("=== the app ended its process; the start ends"));
        Runtime.getRuntime().addShutdownHook(exit);
        try {
            // The MediaPlayer shadow plays only sources it has media info for: the startup sound and the stand-in's media.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            AppDriver driver = new AppDriver();
            driver.launch();
            driver.run(2000);
            show(driver, 0, "start");
            Deque<String> taps = new ArrayDeque<>(Arrays.asList(System.getProperty("taps", "").split("\n")));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            int step = 1;
            while (!taps.isEmpty()) {
                String tap = taps.poll().trim();
                if (tap.equals("-")) {
                    String line = in.readLine();
                    if (line != null) {
                        taps.addFirst("-");
                        taps.addFirst(line);
                    }
                    continue;
                }
                if (tap.isEmpty()) continue;
                String screen = driver.describe().split("\n")[0];
                boolean done = true;
                if (tap.matches("wait:\\d+")) {
                    driver.pass(Long.parseLong(tap.substring(5)));
                } else if ("home".equals(tap)) {
                    done = driver.home();
                } else if ("launch".equals(tap)) {
                    driver.launch();
                } else if ("restart".equals(tap)) {
                    // The app started again: the old process's screens are gone, its statics are fresh, its files kept.
                    driver = new AppDriver();
                    AppDriver.app().onCreate();
                    driver.launch();
                } else {
                    done = driver.tap(tap);
                }
                step = settle(driver, step, screen, "tap " + tap + (done ? "" : " (not found on screen)"));
            }
        } finally {
            Runtime.getRuntime().removeShutdownHook(exit);
            server.stop();
        }
    }

    /** Lets the app run 3 s after a tap; a screen it passes on the way (e.g. the splash) is shown as a step of its own. */
    private static int settle(AppDriver driver, int step, String screen, String what) throws Exception {
        String passed = null;
        for (int t = 0; t < 3000; t += 250) {
            driver.run(250);
            String now = driver.describe().split("\n")[0];
            if (!now.equals(screen)) {
                if (passed != null) {
                    print(passed);
                    step++;
                }
                screen = now;
                passed = capture(driver, step, what + ", on the way");
            }
        }
        show(driver, step, what);
        return step + 1;
    }

    private static String capture(AppDriver driver, int step, String what) throws Exception {
        File png = new File("target/screens/step-" + step + ".png");
        png.delete();
        driver.picture(png);
        return "=== step " + step + ": " + what + (png.exists() ? " -> " + png : "") + "\n" + driver.describe();
    }

    private static void show(AppDriver driver, int step, String what) throws Exception {
        print(capture(driver, step, what));
    }

    /** Prints a screen, with the toast shown since the last screen printed. */
    private static void print(String screen) {
        System.out.print(screen);
        if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        toasts = ShadowToast.shownToastCount();
    }
}
