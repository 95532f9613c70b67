package com.melnodex.video.player;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public interface VideoPlayer extends LifecycleObserver {
    View getVideoView();
    int getVideoWidth();
    int getVideoHeight();

    void prepare();

    int getDuration();

    int getCurrentPosition2();

    boolean isPrepared();

    boolean isPlaying();

    boolean isCompleted();

    void pause();

    /**
     * These run on lifecycle events only after the player has been added as an observer to a
     * Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onPageResume();
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPagePause();

    void start3();
    boolean seekTo(int position);

    void stop();

}
