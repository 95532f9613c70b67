/*
 * Contract for the control layer drawn over a video: title, chapter list, progress, brightness,
 * volume, lock state and ad callback. Because it is a LifecycleObserver, registering it with a
 * Lifecycle makes the androidx lifecycle library call its annotated methods on resume, pause and
 * destroy. A PlayerController hands it a VideoPlayer through attachPlayer.
 */
package com.melnodex.video.player;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import base.core.common.callback.AdCallback;

import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlayerStatus;

public interface PlayerView extends LifecycleObserver {
    View getPlugin();
    void setPlayMode(int playMode);
    void setTitle(String title);
    void setChapters(DuoList<CommonBean> chapters);
    void attachPlayer(VideoPlayer player);

    void setSeekPosition(int position);


    void setBrightness(int progress);
    void setVisible(boolean show);
    void dismissDialog();

    void updateProgress(int progress, int max);
    void setCurrent(CommonBean currentBook, int position);
    void hideControls();
    void setControlsEnabled(boolean enabled);
    void onSeekComplete();


    /**
     * These three annotated methods are invoked from lifecycle events once the view is added as an
     * observer; callers need not forward them by hand.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onPageResume();
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPagePause();
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();

    boolean isLocked();

    void reset();
    void release();

    void setStatus(PlayerStatus status);
    void setAdCallback(AdCallback<Object> adCallback);

    boolean isFinished();

    void setVolume(int volume);

    /**
     * Takes the current position, the duration and the source type, so the view can decide whether
     * playback may go on.
     */
    boolean canPlay(int currentPosition, int duration, SourceType currentBook);

    boolean isReady();

    void setAutoPlay(boolean autoPlay);
}
