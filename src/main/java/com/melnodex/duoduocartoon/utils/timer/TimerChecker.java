/*
 * Decides whether to open TimerEndActivity, checking the sleep window first (code 2) and then the
 * used-up play limit (code 1); returns true when it opened one.
 */
package com.melnodex.duoduocartoon.utils.timer;

import android.app.Activity;

import com.melnodex.duoduocartoon.business.TimerEndActivity;

public class TimerChecker {

    public static boolean checkAndShowTimerEnd(Activity activity) {
        // Also reschedules SleepTimer's sleep-time message.
        boolean sleepTimeLimit = SleepTimer.getInstance().checkSleepTime();
        if (sleepTimeLimit) {
            // 2: 处于休眠时段
            TimerEndActivity.start(activity, 2);
            return true;
        }

        boolean playTimeLimit = PlayTimer.getInstance().isLimitReached();
        if (playTimeLimit) {
            // 1: 播放时长已用完
            TimerEndActivity.start(activity, 1);
            return true;
        }
        return false;
    }

}
