/*
 * Base dialog shared by the time pickers: it applies the DialogRight style, inflates the common
 * layout that holds tv_title and rv, and sizes the window to a fixed width and full height, pinned
 * to the right edge. It also hides the navigation bar and reapplies full-screen flags whenever the
 * system UI visibility changes. Subclasses call super.onCreate and then fill the title and list
 * from this layout.
 */
package com.melnodex.duoduocartoon.business.time;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.melnodex.duoduocartoon.R;

public class VideoSleepTimeDialog extends Dialog {

    public VideoSleepTimeDialog(@NonNull Context context) {
        super(context, R.style.DialogRight);
        setCanceledOnTouchOutside(true);
        // The content is set in the constructor, so the views can be found as soon as a subclass's
        // onCreate runs.
        setContentView(LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_video_sleep_time, null));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.RIGHT;
        // getDimension returns pixels as a float, and the cast truncates the fraction.
        lp.width = (int) (context.getResources().getDimension(R.dimen.download_dialog_width));
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // At first only the navigation bar is hidden; the listener below applies the fuller flag
        // set when visibility changes.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Hide the system bars again whenever they become visible
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int uiOptions;
                        // From KitKat on, immersive-sticky mode is used; below that, LOW_PROFILE
                        // is used instead.
                        uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }
                });
    }

}
