/*
 * Contract for the underlying video surface: preparation, position and duration queries, seeking,
 * pausing and stopping. Its resume and pause hooks are annotated, so an observed Lifecycle drives
 * them. seekTo reports whether the seek was accepted.
 */
package com.melnodex.video.player;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public interface VideoPlayer extends LifecycleObserver {
    View getVideoView();
    int getHorizontalMargin();
    int getPlayPosition();

    void prepare();

    int getDuration();

    int getVerticalMargin();

    boolean isPrepared();

    boolean isPlaying();

    boolean isCompleted();

    void pause();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onPageResume();
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPagePause();

    void retryPlay();
    boolean seekTo(int position);

    void stop();

}
