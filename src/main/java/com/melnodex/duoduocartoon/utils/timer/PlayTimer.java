/*
 * Singleton countdown for the play-time limit: startLimit takes the limit minutes from SleepTimer
 * and schedules a handler message, pauseCountdown banks the elapsed time, and startCountdown
 * resumes with what is left. When the message fires, the countdown is cleared, finished is set and
 * an IndexedTypedItem(1) event is posted; isLimitReached reports finished only while a positive
 * limit is set.
 */
package com.melnodex.duoduocartoon.utils.timer;

import android.os.Handler;
import android.os.Message;

import com.melnodex.duoduocartoon.event.TypedItems;

import org.greenrobot.eventbus.EventBus;

public class PlayTimer {
    private static PlayTimer instance = null;
    private long remainingMillis = 0;
    private long startTime = 0;
    private boolean finished;

    private PlayTimer() {

    }

    public static PlayTimer getInstance() {
        if (instance == null) {
            instance = new PlayTimer();
        }
        return instance;
    }

    private boolean hasRemainingLimit() {
        return SleepTimer.getInstance().getPlayLimit() > 0 && remainingMillis > 0;
    }

    public void startCountdown() {
        handler.removeCallbacksAndMessages(null);

        if (isPaused()) {
            return;
        }

        if (hasRemainingLimit()) {
            startTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(1, remainingMillis);
        }
    }

    public void pauseCountdown() {
        handler.removeCallbacksAndMessages(null);

        if (isPaused()) {
            return;
        }

        if (hasRemainingLimit() && startTime > 0) {
            // E.g. with 1,800,000 ms left and a pause 600,000 ms after start, 1,200,000 remain;
            // zeroing startTime keeps a second pause from subtracting again.
            remainingMillis -= (System.currentTimeMillis() - startTime);
            startTime = 0;
        }
    }

    public void reset() {
        clearCountdown();
        finished = false;
    }

    public boolean isLimitReached() {
        if (SleepTimer.getInstance().getPlayLimit() <= 0) {
            return false;
        }

        return finished;
    }

    public void clearCountdown() {
        remainingMillis = 0;
        startTime = 0;
        handler.removeCallbacksAndMessages(null);
    }

    public void startLimit() {
        clearCountdown();
        finished = false;
        if (SleepTimer.getInstance().getPlayLimit() <= 0) {
            // 不限制播放时间不做计时
            return;
        }
        // Long arithmetic: 30 minutes gives 1,800,000 ms.
        remainingMillis = SleepTimer.getInstance().getPlayLimit() * 1000L * 60;
        startTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(1, remainingMillis);
    }

    public void setupLimit() {
        remainingMillis = SleepTimer.getInstance().getPlayLimit() * 1000L * 60;
        startTime = 0;
        finished = false;
    }

    /**
     * Loads the remaining time without scheduling anything; a later startCountdown starts it.
     */
    public void setLimitMinutes(int minutes) {
        remainingMillis = minutes * 1000L * 60;
        startTime = 0;
        finished = false;
    }

    private boolean isPaused() {
        return false;
    }

    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that call must
     * come from a thread with a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clearCountdown();
            finished = true;
            // 1: 播放时长已用完
            EventBus.getDefault().post(new TypedItems.IndexedTypedItem(1));
        }
    };
}
