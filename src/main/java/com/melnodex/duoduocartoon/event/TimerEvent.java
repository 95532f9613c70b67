package com.melnodex.duoduocartoon.event;

/** Posted by the time dialogs when a play-time setting changes. */
public class TimerEvent {
    public static class MinutesChange {
    }

    public static class SleepChange {
    }

    public static class WakeChange {
    }
}
