/*
 * Runs the application object: it publishes itself through the static AppContext and sets up
 * process-wide helpers. onCreate records the package name and gives CoreLib a main-thread id and
 * Handler that were captured when the class loaded. It then runs the full SDK setup in initSdks
 * only when the stored "key_pricavy" flag is true, and PreConsentInitializer otherwise. Splash and
 * play setup in initSdks happens only in the main process, while bean list loading and the
 * .nomedia file run on a background task.
 */
package com.melnodex.duoduocartoon;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

import androidx.multidex.MultiDex;

import lib.core.base.CoreLib;
import lib.core.base.MainThreadProvider;
import base.common.android.io.FileUtils;
import base.lib.app.file.PathUtils;
import base.core.common.prefs.SpHelper;
import lib.common.core.text.StringUtils;
import lib.common.utils.process.ProcessUtils;
import lib.common.core.task.TaskExecutor;

import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.event.EventPoster;
import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.duoduocartoon.utils.SplashAdHelper;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.cache.CacheManager;
import com.melnodex.video.init.GdtSdkInitializer;
import com.melnodex.video.init.PreConsentInitializer;
import com.melnodex.video.storage.CacheDirs;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {
    /**
     * Null until onCreate assigns it.
     */
    public static MyApplication AppContext;
    public static boolean DEBUG = BuildConfig.DEBUG;
    public static String PACKAGE_NAME;
    public static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";
    /**
     * Static fields initialise on the thread that loads the class, which is the main thread when
     * the application starts, so this Handler and mainThreadId belong to the main thread.
     */
    private static Handler mainHandler = new Handler();
    private static long mainThreadId = Thread.currentThread().getId();

    /**
     * Weak, so the application does not keep a destroyed MainActivity alive.
     */
    private WeakReference<MainActivity> activityRef;



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //只需要添加下面MultiDex代码
        MultiDex.install(this);
    }

    public void exitProcess() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        // Lets Umeng save its data before the process is killed.
        MobclickAgent.onKillProcess(this);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public void initSdks() {
        DuoVideoLib.init(this);
        CacheManager.getInstance().load();
        startBackgroundInit();
        AppConfig.getInstance().fetchConfig();
        HistoryManager.getInstance().init(this);
        GdtSdkInitializer.init();
        // The default process has the package name, so a null, empty or different name skips
        // splash and play setup.
        String currentProcessName = ProcessUtils.getProcessName(this);
        // only in the main process
        if (!StringUtils.isEmpty(currentProcessName) && currentProcessName.equals(getPackageName())) {
            SplashAdHelper.start();
            EventPoster.postShowPlayEvent();
        }
    }

    public void setMainActivity(MainActivity ac) {
        activityRef = new WeakReference<MainActivity>(ac);
    }

    /**
     * Loads the bean list and creates the .nomedia file on a TaskExecutor thread, keeping file
     * work off startup.
     */
    private void startBackgroundInit() {
        TaskExecutor.execute(TaskExecutor.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                BeanListManager.getInstance().load();
                createNoMediaFile();
            }
        });
    }

    private void createNoMediaFile() {
        // Android's media scanner skips a directory that contains a .nomedia file.
        String fname = PathUtils.join(CacheDirs.getDir(1), ".nomedia");
        if (!FileUtils.exists(fname)) {
            FileUtils.createFile(fname, 0L);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before anything else can touch AsyncTask.
        preloadAsyncTask();
        AppContext = this;
        PACKAGE_NAME = getPackageName();
        initThreadHelper();
        DuoVideoLib.initLog(this);

        // If the flag is false, only PreConsentInitializer runs and initSdks is skipped.
        if (SpHelper.getBoolean("key_pricavy", false)) {
            initSdks();
        } else {
            PreConsentInitializer.init();
        }
    }

    private void initThreadHelper() {
        CoreLib.init(this, new MainThreadProvider() {
            @Override
            public long getMainThreadId() {
                return mainThreadId;
            }

            @Override
            public Handler getMainHandler() {
                return mainHandler;
            }
        });
    }


    // loads AsyncTask early so its static state is set up on the main thread
    private void preloadAsyncTask() {
        try {
            // Any failure is ignored, since the preload is optional.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();

    }
}
