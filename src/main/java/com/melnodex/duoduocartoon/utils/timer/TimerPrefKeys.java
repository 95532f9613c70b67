/*
 * Preference keys read by SleepTimer.loadSettings and written by its setters; renaming one leaves
 * values saved under the old key unread.
 */
package com.melnodex.duoduocartoon.utils.timer;

public class TimerPrefKeys {
    public static final String KEY_SP_GLOBAL_TIME_WAKE_LIMIT = "global_time_wake_limit";
    public static final String KEY_SP_GLOBAL_TIME_SLEEP_LIMIT = "global_time_sleep_limit";
    public static final String KEY_SP_GLOBAL_TIME_PLAY_LIMIT = "global_time_play_limit";
    public static final String KEY_SP_GLOBAL_TIME_OPEN_SLEEP = "global_time_open_sleep";
}
