package com.melnodex.video.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import base.core.common.callback.AdCallback;

import com.melnodex.video.data.CommonBean;

/**
 * Loading cover of the player page, and the hook where a pre-roll ad would hold the start. No
 * ad is shown, so the start goes ahead at once.
 */
public class VideoSplashAdView extends FrameLayout {

    public VideoSplashAdView(Context context) {
        super(context);
    }

    public VideoSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(String title, int id, int type, boolean isError, CommonBean bean) {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void onControlsShown() {
    }

    public void onControlsHidden() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void showFeedAd(AdCallback<Object> callback) {
        callback.onResult(null, null);
    }

    public boolean isAdShowing() {
        return false;
    }
}
