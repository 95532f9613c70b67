/*
 * Wraps a YoukuPlayer inside this FrameLayout, exposes it as an IVideoPlayer and turns the
 * player's callbacks into plugin state. attach must be called first: it casts the Activity to
 * VideoPlayerHost, gets the plugin, creates the player, makes this view its display container,
 * registers the listener and adds an empty inner container. Lifecycle calls are forwarded only
 * while player is non-null, and onDestroy nulls it, so every later call does nothing. The listener
 * is the only code that writes playing, and isPlaying2 reads it to decide whether play pauses or
 * starts.
 */
package com.melnodex.video.player.impl;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import base.core.app.log.Logger;
import lib.core.base.util.ToastUtils;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.player.IVideoPlayer;
import com.melnodex.video.player.IVideoPlugin;
import com.melnodex.video.player.VideoPlayerHost;
import com.melnodex.video.player.data.PlayState;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.YoukuPlayer;

public class DuoYoukuPlayer extends FrameLayout implements IVideoPlayer {

	private static final String TAG = "DuoYoukuPlayer";
	private VideoPlayerHost host;
	private IVideoPlugin plugin;
	private Activity activity;
	private YoukuPlayer player;
	/**
	 * Empty inner FrameLayout that restoreDisplayContainer can hand to the player in place of this
	 * view.
	 */
	private FrameLayout container;
	private boolean playing;
	/**
	 * Lets onPageResume tell the first resume apart from later ones.
	 */
	private boolean firstResume = true;

	public DuoYoukuPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DuoYoukuPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DuoYoukuPlayer(Context context) {
		super(context);
	}

	@Override
	public View getVideoView() {
		return this;
	}

	public void attach(Activity activity) {
		this.activity = activity;
		this.host = (VideoPlayerHost) activity;
		this.plugin = host.getVideoPlugin(this, SourceType.Youku);

		// The player must exist before createPlayer, because createPlayer does nothing while
		// player is null.
		this.player = new YoukuPlayer(activity);
		createPlayer();
		player.setDisplayContainer(this);
		registerPlayerListener();
		container = new FrameLayout(activity);
		addView(container);
	}

	private void registerPlayerListener() {
		if(player==null)
			return;
		player.addPlayerListener(new PlayerListener() {

			public void onAdVideoStart() {

				// An ad starting is reported as ADSHOW, and playing is left as it was.
				plugin.setPlayState(PlayState.ADSHOW);

			}

			public void onRealVideoStart() {
				Logger.log(TAG, "onRealVideoStart");
				plugin.setPlayState(PlayState.PLAYING);
				// playing becomes true only here and in onPlayerStart.
				playing = true;
				player.setControlVisible(false);
			}

			public void onCurrentPositionChanged(int position) {
				Logger.log(TAG, "OnCurrentPositionChanged");
				// The current position is passed to the plugin through setSpeed.
				plugin.setSpeed(position);
			}

			public void onComplete() {
				Logger.log(TAG, "onComplete");
				plugin.setPlayState(PlayState.COMPLETED);
				playing = false;
			}

			public void onError(int code, String msg) {
				Logger.log(TAG, "onError::" + code);
				playing = false;
				// The error code is forwarded to plugin.selectSource together with 0 and the Youku
				// source type.
				plugin.selectSource(code, 0, SourceType.Youku);
			}

			/**
			 *
			 * 视频加载缓冲开始通知
			 */
			public void onLoadingStart() {
				Logger.log(TAG, "onLoaded");
				// The start of buffering and onPlayerPrepared both map to PREPARED.
				plugin.setPlayState(PlayState.PREPARED);
			}

			public void onPlayerPrepared() {
				Logger.log(TAG, "onPrepared");
				plugin.setPlayState(PlayState.PREPARED);
			}

			public void onSeekComplete() {
				Logger.log(TAG, "onSeekComplete");
				plugin.hideControls();
			}

			public void onVideoInfoGot(VideoInfo videoInfo) {
				Logger.log(TAG, "onVideoInfoGetted");
				// The SDK's duration is narrowed to int before it is passed to setProgress.
				plugin.setProgress((int) videoInfo.duration);
			}

			@Override
			public void onVideoNeedPassword(int type) {
				super.onVideoNeedPassword(type);
			}

			public void onVideoSizeChanged(int width, int height) {
				Logger.log(TAG, "onVideoSizeChanged");
				super.onVideoSizeChanged(width, height);
			}

			@Override
			public void onPlayerPause() {
				super.onPlayerPause();
				playing = false;
			}

			@Override
			public void onPlayerStart() {
				super.onPlayerStart();
				playing = true;
			}
		});
	}

	public void createPlayer() {
		if(player!=null) {
			player.onCreate();
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		if(player!=null) {
			player.onStart();
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onStop() {
		if(player!=null) {
			player.onStop();
		}
	}

	@Override
	public void onPagePause() {
		if(player!=null) {
			player.onPause();
		}
	}

	public void pause2() {
		if(player==null)
			return;

		// Nothing is sent to the player unless isPlaying2 is true. Exceptions from the player are
		// logged and swallowed.
		if (isPlaying2()) {
			try {
				Logger.log(TAG, "doPause");
				player.pause();
			} catch (Exception e) {
				Logger.log(TAG, "pause error:" + (e == null ? "unknown" : e.getMessage()));
			}
		}
	}

	public void restoreDisplayContainer() {
		if(player!=null && container!=null) {
			// The player is pointed at the inner container only when both it and the player exist,
			// that is, after attach and before onDestroy.
			player.setDisplayContainer(container);
		}
	}

	@Override
	public void onPageResume() {
		if(player!=null) {
			player.onResume();
			// the first resume only resumes the player; later ones also report the playing state
			if (firstResume) {
				firstResume = false;
			} else {
				if(plugin!=null) {
					plugin.setPlayState(PlayState.PLAYING);
				}
			}
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy() {
		if(player!=null) {
			// Nulling player afterwards turns every other method into a no-op and makes isPlaying2
			// return false until attach runs again.
			player.onDestroy();
			player = null;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if(player!=null) {
			player.onConfigurationChanged(newConfig);
		}
	}

	public boolean isFullScreen2() {
		// Asks the player for its real state, while isFullScreen below reports true whatever that
		// state is.
		return player!=null && player.isFullScreen();
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	public void enterFullScreen() {
		if(player!=null) {
			player.setFullScreen(true);
		}
	}

	public void playVideo(String url) {
		if(player!=null) {
			// The player is always asked for HD quality, with null passed as the second argument.
			int key = VideoQuality.VIDEO_HD.toInt();
			player.playVideo(url, null, key);
		}
	}

	public void playLocalVideo(String path) {
		if(player!=null) {
			try {
				player.playLocalVideo(path, null);
			} catch (Exception e) {
				// A local file that fails to play shows a toast and prints the stack trace instead
				// of throwing to the caller.
				ToastUtils.show("文件已损坏");
				e.printStackTrace();
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if(player!=null) {
			player.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void play() {
		if(player==null)
			return;

		// Acts as a toggle: it pauses when playing is true and starts otherwise, so two calls in a
		// row start playback and then pause it.
		if (isPlaying2()) {
			try {
				player.pause();
			} catch (Exception e) {
				Logger.log(TAG, "pause error:" + (e == null ? "unknown" : e.getMessage()));
			}
		} else {
			try {
				player.start();
			} catch (Exception e) {
				Logger.log(TAG, "start error:" + (e == null ? "unknown" : e.getMessage()));
			}
		}
	}

	@Override
	public boolean isPlaying2() {
		return player != null && playing;
	}

	public YoukuPlayer getPlayer() {
		return player;
	}

	@Override
	public void pause() {
		if(player!=null) {
			try {
				player.pause();
			} catch (Exception e) {
				Logger.log(TAG, "pause error:" + (e == null ? "unknown" : e.getMessage()));
			}
		}
	}

	@Override
	public void stop() {
		if(player!=null) {
			try {
				player.stop();
			} catch (Exception e) {
				Logger.log(TAG, "stop error:" + (e == null ? "unknown" : e.getMessage()));
			}
		}
	}

	@Override
	public void release() {
		if(player!=null) {
			try {
				player.release();
			} catch (Exception e) {
				Logger.log(TAG, "release error:" + (e == null ? "unknown" : e.getMessage()));
			}
		}
	}

	@Override
	public boolean isPrepared() {
		return true;
	}

	@Override
	public boolean canSeekTo(int position) {
		if(player==null)
			return false;

		try {
			player.seekTo(position);
		} catch (Exception e) {
			Logger.log(TAG, "seekTo position:" + position + " error:" + (e == null ? "unknown" : e.getMessage()));
		}
		// Returns true whenever player exists, even if seekTo threw. It returns false only when
		// player is null.
		return true;
	}

	@Override
	public int getDuration() {
		return 0;
	}

	@Override
	public int getPlayProgress() {
		if(player!=null) {
			try {
				// Returns the player's position, or 0 when player is null or the call throws.
				return player.getCurrentPosition();
			} catch (Exception e) {
				Logger.log(TAG, "getPlayProgress error:" + (e == null ? "unknown" : e.getMessage()));
			}
		}
		return 0;
	}

	@Override
	public int getOriLeftMargin() {
		return 0;
	}

	@Override
	public int getOriTopMargin() {
		return 0;
	}

	public void releasePlayer() {
		if(player!=null) {
			try {
				// Releases the player in the same way as release, but player keeps its reference,
				// unlike in onDestroy.
				player.release();
			} catch (Exception e) {
				Logger.log(TAG, "release error:" + (e == null ? "unknown" : e.getMessage()));
			}
		}
	}

	public String getTitle() {
		return "";
	}
}
