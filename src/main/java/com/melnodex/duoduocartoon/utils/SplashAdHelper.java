/*
 * Shows a splash ad again when the user returns after the app has been in the background longer
 * than the session time. start registers lifecycle callbacks on the application. onActivityStopped
 * records whether an app process is still in the foreground and when the stop happened. The next
 * onActivityStarted after a background period checks the activity type, the ad switches and the
 * elapsed time before launching SplashMultiAdActivity. Static fields carry state between those
 * callbacks, and splashPending is set at launch so other code can consume it once through
 * takeSplashPending.
 */
package com.melnodex.duoduocartoon.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.business.book.BookActivity;
import com.melnodex.duoduocartoon.business.game.CocosLoadingActivity;
import com.melnodex.duoduocartoon.business.game.GameServerActivity;
import com.melnodex.duoduocartoon.business.splash.SplashMultiAdActivity;
import com.melnodex.video.ui.activity.VideoPlayActivity;
import base.core.app.log.Logger;
import base.core.common.prefs.SpHelper;

import java.util.Iterator;
import java.util.List;

public class SplashAdHelper
{
  public static final long DEFAULT_TIME = 300000L;
  private static final String logTag = "j";
  /**
   * Starts true, so activity starts during the first launch never show the ad. It also means
   * onActivityStopped always sets lastStopTime before lastStopTime is read.
   */
  private static boolean inForeground = true;
  private static long lastStopTime;
  private static boolean splashPending;

  /**
   * SESSION_TIME is compared against a difference of currentTimeMillis values, so it is in
   * milliseconds; 0 falls back to 300000 ms, which is five minutes.
   */
  private static long getSessionTime()
  {
    Logger.d("TAG", "sessiontime 是： " + AppConfig.SESSION_TIME);
    if (AppConfig.SESSION_TIME == 0L)
      return 300000L;
    return AppConfig.SESSION_TIME;
  }

  public static boolean isAppInForeground()
  {
    ActivityManager activityManager = (ActivityManager)MyApplication.AppContext.getSystemService("activity");
    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    // An empty or missing process list counts as foreground, so that stop never arms the splash.
    if ((processes == null) || (processes.size() == 0))
      return true;
    Logger.d("TAG", "isRunningForeground=============");
    Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
    ActivityManager.RunningAppProcessInfo processInfo;
    // The loop runs until it finds a process with importance 100 (IMPORTANCE_FOREGROUND) whose
    // name starts with this app's process name, and false is returned if none matches. startsWith
    // also matches the app's own sub-processes, such as "name:suffix".
    do
    {
        if (!iterator.hasNext())
        {
          Logger.d(logTag, "isRunningBackGround");
          return false;
        }
      processInfo = iterator.next();
      Logger.d("TAG", "进程名称是：" + processInfo.processName + " importance: " + processInfo.importance);
      Logger.d("TAG", "当前进程名称是：" + MyApplication.AppContext.getApplicationInfo().processName + " importance: ");
    }
    while ((processInfo.importance != 100) || (TextUtils.isEmpty(processInfo.processName)) || (!processInfo.processName.startsWith(MyApplication.AppContext.getApplicationInfo().processName)));
    Logger.d(logTag, "isRunningForeGround");
    return true;
  }

  private static boolean isSplashTargetActivity(Activity activity)
  {
    return (activity instanceof MainActivity) || (activity instanceof VideoPlayActivity)
        || (activity instanceof BookActivity) || (activity instanceof CocosLoadingActivity)
        || (activity instanceof GameServerActivity);
  }

  public static boolean isSplashAdEnabled()
  {
    // All four must hold: the stored key_pricavy flag (false when absent), the splash config's
    // enabled state, the global ad switch and the splash config's own display check.
    return (SpHelper.getBoolean("key_pricavy", false)) && (AppConfig.SPLASH_AD_CONF.isEnabled()) && (AppConfig.AD_ENABLE) && (AppConfig.SPLASH_AD_CONF.shouldShowSplash());
  }

  /**
   * Returns true at most once for each armed splash; it clears the flag, so a second caller sees
   * false.
   */
  public static boolean takeSplashPending()
  {
    if (splashPending)
    {
      splashPending = false;
      return true;
    }
    return false;
  }

  public static void start()
  {
    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks()
    {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle)
      {
      }

      @Override
      public void onActivityDestroyed(Activity activity)
      {
      }

      @Override
      public void onActivityPaused(Activity activity)
      {
      }

      @Override
      public void onActivityResumed(Activity activity)
      {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
      {
      }

      // Shows the splash ad again when the app comes back from the background after the session time.
      @Override
      public void onActivityStarted(Activity activity)
      {
        if (SplashAdHelper.inForeground)
          return;
        // The flag is reset before the checks, so only the first activity started after returning
        // decides. If that activity is not one of the listed ones, or ads are off, no splash is
        // shown for this return.
        SplashAdHelper.inForeground = true;
        if ((!SplashAdHelper.isSplashTargetActivity(activity)) || (!SplashAdHelper.isSplashAdEnabled()))
          return;
        // Example: with the default session time, a start 400000 ms after the stop shows the
        // splash, while one 200000 ms after does not.
        if (System.currentTimeMillis() - SplashAdHelper.lastStopTime > SplashAdHelper.getSessionTime())
        {
          SplashAdHelper.splashPending = true;
          SplashMultiAdActivity.start(activity);
        }
      }

      @Override
      public void onActivityStopped(Activity activity)
      {
        // Every activity stop re-evaluates the foreground state. Moving between the app's own
        // activities therefore leaves inForeground true, and the next start is ignored.
        SplashAdHelper.inForeground = SplashAdHelper.isAppInForeground();
        SplashAdHelper.lastStopTime = System.currentTimeMillis();
      }
    };
    MyApplication.AppContext.registerActivityLifecycleCallbacks(callbacks);
  }
}
