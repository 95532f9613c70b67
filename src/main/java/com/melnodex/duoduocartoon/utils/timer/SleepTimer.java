/*
 * Keeps the wake and sleep limits, the sleep-window switch and the play-limit minutes, read from
 * preferences when the singleton is built and written back by the setters. checkSleepTime reports
 * whether the current time falls outside the allowed window; when it is inside, it schedules a
 * handler message for the sleep time that posts an IndexedTypedItem(2) event. The play limit is
 * handed to PlayTimer on load.
 */
package com.melnodex.duoduocartoon.utils.timer;

import android.os.Handler;
import android.os.Message;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.event.TypedItems;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

import base.core.common.prefs.SpHelper;

/**
 * description: APP对于使用时间的控制管理类
 */
public class SleepTimer {

  private static final ClockTime defaultWakeLimit = ClockTime.Video5;
  private static final ClockTime defaultSleepLimit = ClockTime.Video23;

  private static SleepTimer instance = null;
  private boolean sleepEnabled = false;
  private ClockTime wakeLimit;
  private ClockTime sleepLimit;
  private int playLimitMinutes;// 播放时长限制 0不限制
  private boolean limitSuspended;

  private SleepTimer() {
    loadSettings();
  }

  public static SleepTimer getInstance() {
    if (instance == null) {
      instance = new SleepTimer();
    }
    return instance;
  }

  /**
   * 挂起休眠时段检测 挂起时取消计时
   */
  public void setLimitSuspended(boolean limitSuspended) {
    this.limitSuspended = limitSuspended;
    if (limitSuspended) {
      // Only cancels the pending message; lifting the suspension schedules nothing until
      // checkSleepTime is called again.
      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * 获取播放时间限制
   */
  public int getPlayLimit() {
    return playLimitMinutes;
  }

  public String getPlayLimitText() {
    if (playLimitMinutes == 0) {
      return MyApplication.AppContext
          .getString(R.string.limit_minutes_0);
    } else {
      return String.format(
          MyApplication.AppContext.getString(
              R.string.limit_minutes_normal),
          this.playLimitMinutes);
    }
  }

  public ClockTime getSleepLimit() {
    if(sleepLimit==null){
      return defaultSleepLimit;
    }
    return sleepLimit;
  }

  public ClockTime getWakeLimit() {
    if(wakeLimit==null){
      return defaultWakeLimit;
    }
    return wakeLimit;
  }

  /**
   * 读取保存的设置 *
   */
  public void loadSettings() {
    String settings;

    settings = SpHelper.getString(TimerPrefKeys.KEY_SP_GLOBAL_TIME_SLEEP_LIMIT);
    sleepLimit = ClockTime.parse(settings);

    settings = SpHelper.getString(TimerPrefKeys.KEY_SP_GLOBAL_TIME_WAKE_LIMIT);
    wakeLimit = ClockTime.parse(settings);

    playLimitMinutes = SpHelper
        .getInt(TimerPrefKeys.KEY_SP_GLOBAL_TIME_PLAY_LIMIT, 0);

    sleepEnabled = SpHelper
        .getBoolean(TimerPrefKeys.KEY_SP_GLOBAL_TIME_OPEN_SLEEP, false);
    // Missing or unparsable saved values fall back to 05:00 and 23:00, so checkSleepTime can read
    // both fields without null checks.
    if(sleepLimit==null){
      sleepLimit = defaultSleepLimit;
    }
    if(wakeLimit==null){
      wakeLimit = defaultWakeLimit;
    }

    if (playLimitMinutes > 0) {
      // setLimitMinutes does not call back into SleepTimer, so this runs while instance is still
      // null without re-entering getInstance.
      PlayTimer.getInstance().setLimitMinutes(playLimitMinutes);
    }
  }

  /**
   * 检测当前时间是否处于非使用时段
   */
  public boolean checkSleepTime() {
    // Each call drops the previous message so only one sleep-time message is pending.
    handler.removeCallbacksAndMessages(null);

    // 未启用休眠时间
    if (!sleepEnabled) {
      return false;
    }
    if (limitSuspended) {
      return false;
    }

    // 当前未到使用时间
    final Calendar cal = Calendar.getInstance();
    int curHour = cal.get(Calendar.HOUR_OF_DAY);
    int curMin = cal.get(Calendar.MINUTE);
    // The wake check uses the raw hour before midnight becomes 24, so 00:10 with a 05:00 wake
    // limit returns true here.
    if ((wakeLimit.getHour() > curHour)
        || ((wakeLimit.getHour() == curHour) && (wakeLimit.getMinute() > curMin))) {
      // 当前时间小于wakeLimit
      return true;
    }

    // 当前已超过使用时间
    int limitHour, curTime;
    // Counting hour 0 as 24 lets a 00:00 sleep limit sort after 23:30: 24*60 - (23*60+30) leaves
    // 30 minutes.
    if (sleepLimit.getHour() == 0) {// 0点时 计作24点
      limitHour = 24;
    } else {
      limitHour = sleepLimit.getHour();
    }

    if (curHour == 0) {// 0点时 计作24点
      curHour = 24;
    }
    if ((limitHour < curHour)
        || ((limitHour == curHour) && (sleepLimit.getMinute() <= curMin))) {
      // 当前时间大于sleepLimit
      return true;
    }

    // 未到需限制的时间
    limitHour *= 60;
    limitHour += sleepLimit.getMinute();
    curHour *= 60;
    curHour += curMin;

    // 计算距休眠时间的剩余分钟数
    curTime = limitHour - curHour;
    // E.g. sleep at 23:00 and now 21:45 gives 1380 - 1305 = 75 minutes, so the message fires after
    // 4,500,000 ms.
    final long diff = curTime * 60 * 1000;
    handler.sendEmptyMessageDelayed(1, diff);
    return false;
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      handler.removeCallbacksAndMessages(null);
      // 2: 已到休眠时段
      EventBus.getDefault().post(new TypedItems.IndexedTypedItem(2));
    }
  };

  public boolean isSleepEnabled() {
    return sleepEnabled;
  }

  public void setSleepEnabled(boolean enable) {
    sleepEnabled = enable;
    SpHelper.putBoolean(TimerPrefKeys.KEY_SP_GLOBAL_TIME_OPEN_SLEEP, enable);
  }

  public void setPlayLimit(int minutes) {
    // Only stores and persists the minutes; PlayTimer is not updated here.
    playLimitMinutes = minutes;

    SpHelper.putInt(TimerPrefKeys.KEY_SP_GLOBAL_TIME_PLAY_LIMIT, minutes);
  }

  /**
   * clockTime must be non-null, since its toString is what gets saved.
   */
  public void setLimit(ClockTime clockTime, boolean isWake) {
    if (isWake) {
      wakeLimit = clockTime;
      SpHelper.putString(TimerPrefKeys.KEY_SP_GLOBAL_TIME_WAKE_LIMIT, clockTime.toString());
    } else {
      sleepLimit = clockTime;
      SpHelper.putString(TimerPrefKeys.KEY_SP_GLOBAL_TIME_SLEEP_LIMIT, clockTime.toString());
    }
  }
}
