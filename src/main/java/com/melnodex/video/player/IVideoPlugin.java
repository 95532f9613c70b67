/*
 * Declares a control layer over a player. Callers hand it an IVideoPlayer, playlist, play state
 * and listener. It drives playback through prepare, start, seekTo and halt, and manages controller
 * visibility, locking, mute, volume and speed. As a LifecycleObserver, it gets its page hooks from
 * the owner's pause, resume and destroy events.
 */
package com.melnodex.video.player;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.view.View;

import base.core.common.callback.AdCallback;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.player.playlist.PlayerStatus;

public interface IVideoPlugin extends LifecycleObserver {

	void setPlayer(IVideoPlayer player);

	void setMargins(int funcLeftMargin, int funcTopMargin);

	void setListener(AdCallback<Object> listener);

	void playItem(CommonBean bean, int history);

	void setPlaylist(DuoList<CommonBean> list);

	void setPlayState(PlayerStatus playState);

	void setTitle(String title);

	void setControllerShown(boolean controlVisible);

	/**
	 * Reports through its boolean whether switching to the given source succeeded, with playPos as
	 * the position to continue from.
	 */
	boolean selectSource(int sourceIdx, int playPos, SourceType stype);

	void setLocked(boolean b);

	void seekTo(int msec);

	void setMuted(boolean b);

	boolean isControllerShown();

	void setProgress(int progress);

	void setFullScreen(boolean b);

	boolean isPlaying();

	void setVolume(int gestureH);

	void setSpeed(int gestureH);

	void showControls();

	boolean isLoading();

	void hideControls();

	View getPluginView();

	void prepare();

	void start();

	void halt();

	@OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
	void onPagePause();

	@OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
	void onPageResume();

	/**
	 * Bound to ON_DESTROY, so a registered lifecycle owner calls this without page code doing it.
	 */
	@OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
	void onDestroy();

}
