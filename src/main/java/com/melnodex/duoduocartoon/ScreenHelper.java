/*
 * Puts an activity's window into notch mode and then full screen through WindowUtils; with() wraps
 * the activity and apply() makes both calls, in that order.
 */
package com.melnodex.duoduocartoon;

import android.app.Activity;

import com.melnodex.duoduocartoon.utils.WindowUtils;

/** Full-screen window drawing into the display cutout. */
public class ScreenHelper {
    private final Activity activity;

    private ScreenHelper(Activity activity) {
        this.activity = activity;
    }

    public static ScreenHelper with(Activity activity) {
        return new ScreenHelper(activity);
    }

    public void apply() {
        WindowUtils.setActivityNotchMode(activity);
        WindowUtils.setActivityFullScreen(activity);
    }
}
