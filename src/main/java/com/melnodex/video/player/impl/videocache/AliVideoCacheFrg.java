/*
 * Plays the current bean's video URL through an AliPlayer with disk caching, inside a
 * BaseVideoCacheFrg subclass. getOrCreatePlayer builds the player lazily and wires listeners that
 * keep playerState, the two positions and the view's status up to date. It returns null while no
 * activity is attached. requestMvUrl tags the URL and hands off to the superclass. Once a surface
 * exists, prepareAndStart sets the source and prepares, but start waits for the view's ad
 * callback. Errors retry until sameIdCount exceeds three, and page pause and resume pause and
 * restart the player without reloading.
 */
package com.melnodex.video.player.impl.videocache;

import android.text.TextUtils;
import android.view.SurfaceHolder;

import base.core.app.log.Logger;
import lib.core.base.util.ToastUtils;
import base.core.common.callback.AdCallback;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.utils.SplashAdHelper;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.player.playlist.PlayerStatus;
import lib.common.core.util.StorageUtils;
import com.melnodex.video.storage.CacheDirs;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AliVideoCacheFrg extends BaseVideoCacheFrg {

	private AliPlayer aliPlayer;
	private SurfaceHolder surfaceHolder;

	/**
	 * Last state from onStateChanged. State 3 counts as playing, and 2 drives the buffering or
	 * preparing status.
	 */
	private int playerState; // 播放器的状态
	/**
	 * Set by onPagePause and cleared by the next surface creation, which then skips
	 * prepareAndStart so the paused source is kept.
	 */
	private boolean pausedByPage = false;// 页面暂停后返回的标志

	/**
	 * Fed by CurrentPosition info events and notifySeek, and reset to 0 by requestMvUrl.
	 * getPlayPosition and onPagePause read it.
	 */
	private long currentPosition; // 当前播放位置
	/**
	 * Fed by BufferedPosition info events and returned by getDefaultBufferPercent.
	 */
	private long bufferedPosition; // 缓冲位置

	@Override
	protected int getVideoWidth2() {
		// Goes through getOrCreatePlayer, so this call may create the player; it returns 0 when no
		// activity is attached.
		if (getOrCreatePlayer() != null) {
			return getOrCreatePlayer().getVideoWidth();
		}

		return 0;
	}

	@Override
	protected int getVideoHeight2() {
		if (getOrCreatePlayer() != null) {
			return getOrCreatePlayer().getVideoHeight();
		}
		return 0;
	}

	/**
	 * Surface 创建后绑定播放器，页面暂停返回时不重新加载
	 */
	@Override
	protected void onSurfaceCreated(SurfaceHolder holder) {

		IPlayer player = getOrCreatePlayer();

		// On this early return the holder is not stored, so surfaceHolder stays null and retryPlay
		// goes through the superclass.
		if (player == null || videoUri == null) {
			return;
		}
		player.setDisplay(holder);
		surfaceHolder = holder;
		if (playerView != null) {
			playerView.hideControls();
		}

		// Reset to 0 for each new surface; the state-3 branch later sets it to -2.
		bufferWaitTicks = 0;
		if (pausedByPage) {
			pausedByPage = false;
		} else {
			prepareAndStart();
		}
	}

	private void startPlayback(final AliPlayer player) {
		// Playback does not start here: start() runs only when the view calls onResult on this
		// callback. Until then the prepared player stays idle.
		playerView.setAdCallback(new AdCallback<Object>() {
			@Override
			public Object onResult(Object result, Object result2) {
				if (player != null) {
					MobclickAgent.onEvent(MyApplication.AppContext,
							"ali_player", "start()");
					player.start();
				}
				return null;
			}
		});

	}

	private void prepareAndStart() {

		AliPlayer player = getOrCreatePlayer();
		if (player == null) {
			return;
		}
		// Each call sets the source again from the current videoUri and prepares, which retryPlay
		// relies on to reload.
		UrlSource urlSource = new UrlSource();
		urlSource.setUri(videoUri.toString());
		player.setDataSource(urlSource);
		player.prepare();

		startPlayback(player);
	}

	private AliPlayer getOrCreatePlayer() {

		// Cached until onDestroyView clears it, after which a fresh player with new listeners is
		// built.
		if (aliPlayer != null) {
			return aliPlayer;
		}

		if (getActivity() == null) {
			return null;
		}

		aliPlayer = AliPlayerFactory.createAliPlayer(getActivity());
		aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
			@Override
			public void onCompletion() {
				MobclickAgent.onEvent(MyApplication.AppContext, "ali_player",
						"onCompletion");
			}
		});
		aliPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete() {
				playerView.onSeekComplete();
			}
		});
		aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {

				// The numeric error code is what canPlay receives once retries run out.
				int errorCode = errorInfo.getCode().getValue();
				String msg = errorInfo.getExtra();

				// After the fragment is destroyed, errors are only logged, with no retry or status
				// change.
				if (destroyed) {
					Logger.error(BaseVideoCacheFrg.Tag, "onError, " + errorCode
							+ "--->" + msg);
					Logger.error(BaseVideoCacheFrg.Tag,
							"onError, mvFrag 已经退出，不在处理错误");
					return;
				}

				Logger.error(BaseVideoCacheFrg.Tag, "onError, code:" + errorCode
						+ " extra:" + msg + " msg:" + errorInfo.getMsg());
				// Below the threshold the current video is started again with retryPlay. Only after more than three errors
				// is the failure reported to the view. Before that, the view shows buffering if
				// playback has already begun, and preparing if it has not.
				updateCurrentId();
				if (sameIdCount > 3) {
					playerView.canPlay(errorCode, -1, SourceType.Melnodex);
				} else {
					if (savedPosition > 0) {
						playerView.setStatus(PlayerStatus.BUFFERING);
					} else {
						playerView.setStatus(PlayerStatus.PREPAREING);
					}
					MobclickAgent.onEvent(MyApplication.AppContext,
							"ali_player", "onError code: " + errorCode + " msg:"
									+ errorInfo.getMsg());
					retryPlay();
				}
			}
		});
		aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
			@Override
			public void onPrepared() {
				Logger.error(BaseVideoCacheFrg.Tag, "onPrepared");
				// Activity退出后可能触发此方法
				if (getOrCreatePlayer() == null) {
					return;
				}
				// Caches the duration and clears preparing for the base class.
				getPlayerState();
				duration = (int) getDuration();
				preparing = false;
				MobclickAgent.onEvent(MyApplication.AppContext, "ali_player",
						"onPrepared");
			}
		});
		aliPlayer
				.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(int width, int height) {
						Logger.debug("DuoMvFrg", "onVideoSizeChanged" + " width: "
								+ width + " height: " + height);
						// Recomputes the layout from the new video size and the stored screen
						// size.
						adjustVideoLayout(width, height, screenWidth, screenHeight);
					}
				});
		aliPlayer
				.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
					@Override
					public void onRenderingStart() {
					}
				});
		aliPlayer
				.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
					@Override
					public void onStateChanged(int state) {
						// The state is stored before the destroyed check, so isPlaying and
						// togglePlay still see the latest state after exit.
						playerState = state;
						Logger.debug(BaseVideoCacheFrg.Tag, "onStateChanged state: "
								+ state);
						if (destroyed) {
							Logger.error(BaseVideoCacheFrg.Tag,
									"onStateChanged, mvFrag 已经退出，不在处理消息通知");
							return;
						}
						updatePlayerProgress();
						// State 3 is treated as playing. Clearing sameIdCount here means the
						// threshold of three counts only errors since the last successful start.
						if (state == 3) {
							bufferWaitTicks = -2;
							sameIdCount = 0;
							playerView.setStatus(PlayerStatus.PLAYING);
						} else if (state == 2) {
							if (savedPosition > 0) {
								playerView.setStatus(PlayerStatus.BUFFERING);
							} else {
								playerView.setStatus(PlayerStatus.PREPAREING);
							}
						}
						// A separate check from the 3/2 chain, so the completed status is set
						// after the progress update.
						if (state == 6) {
							Logger.debug(BaseVideoCacheFrg.Tag, "mv complete");
							playerView.setStatus(PlayerStatus.COMPLETED);
						}
					}
				});
		aliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
			@Override
			public void onInfo(InfoBean infoBean) {
				// Position events update fields silently; every other code is also logged by the
				// check below.
				if (infoBean.getCode() == InfoCode.BufferedPosition) {
					bufferedPosition = infoBean.getExtraValue();
				} else if (infoBean.getCode() == InfoCode.CurrentPosition) {
					currentPosition = infoBean.getExtraValue();
				} else if (infoBean.getCode() == InfoCode.CacheSuccess) {
					Logger.debug(BaseVideoCacheFrg.Tag, "onInfo: CacheSuccess");
				} else if (infoBean.getCode() == InfoCode.CacheError) {
					Logger.debug(BaseVideoCacheFrg.Tag, "onInfo: CacheError: "
							+ infoBean.getExtraMsg());
				} else if (infoBean.getCode() == InfoCode.SwitchToSoftwareVideoDecoder) {
					MobclickAgent.onEvent(MyApplication.AppContext,
							"ali_player", "SwitchToSoftwareVideoDecoder");
				}
				if (infoBean.getCode() != InfoCode.BufferedPosition
						&& infoBean.getCode() != InfoCode.CurrentPosition) {
					Logger.debug(BaseVideoCacheFrg.Tag,
							"onInfo code:" + infoBean.getCode() + "   value:"
									+ infoBean.getExtraValue());
				}
			}
		});

		// The config is read, changed and written back, so its other settings keep their current
		// values.
		PlayerConfig playerConfig = aliPlayer.getConfig();
		playerConfig.mMaxDelayTime = 5000;
		aliPlayer.setConfig(playerConfig);

		CacheConfig cacheConfig = new CacheConfig();
		cacheConfig.mEnable = true;
		// The duration and size limits are both set to the largest int value.
		cacheConfig.mMaxDurationS = 2147483647L;
		String cacheDir = CacheDirs.getDir(23);
		cacheConfig.mDir = cacheDir;
		cacheConfig.mMaxSizeMB = Integer.MAX_VALUE;
		// 设置缓存配置
		aliPlayer.setCacheConfig(cacheConfig);

		return aliPlayer;
	}

	private int getPlayerState() {
		// 使用状态回调中保存的playerState
		return playerState;
	}

	@Override
	protected boolean shouldClearView() {
		return false;
	}

	@Override
	public boolean isPlaying() {
		if (getOrCreatePlayer() != null
				&& getPlayerState() == 3) {
			return true;
		}
		return false;
	}

	@Override
	public int getPlayPosition() {
		return (int) currentPosition;
	}

	@Override
	public int getDuration() {
		if (getOrCreatePlayer() != null) {
			return (int) getOrCreatePlayer().getDuration();
		}
		return 0;
	}

	@Override
	public void pause() {
		IPlayer player = getOrCreatePlayer();
		if (player == null) {
			return;
		}

		// Acts as a toggle: state 3 pauses, and any other state, including one before preparation
		// ends, calls start.
		if (getPlayerState() == 3) {
			player.pause();
		} else {
			player.start();
		}
	}

	@Override
	protected int getDefaultBufferPercent() {
		if (getOrCreatePlayer() != null) {
			return (int) bufferedPosition;
		}
		return 0;
	}

	@Override
	protected void doSeek(int msec) {
		IPlayer player = getOrCreatePlayer();
		if (player == null) {
			return;
		}
		player.seekTo(msec);
		// start follows every seek, so seeking while paused resumes playback.
		player.start();
	}

	@Override
	protected boolean isPlaybackStopped() {
		// Only the absence of a player counts as stopped; playerState is not checked.
		if (getOrCreatePlayer() == null) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean stopPlayback() {
		IPlayer player = getOrCreatePlayer();
		if (player == null) {
			return false;
		}
		// stop without release keeps the player for a later prepareAndStart.
		player.stop();
		return true;
	}

	@Override
	protected void onSurfaceChanged() {
		// Redraws only an existing player and never creates one.
		if (aliPlayer != null) {
			aliPlayer.redraw();
		}
	}

	@Override
	protected void requestMvUrl() {
		// When storage is low, an analytics event with device model, version code, SDK level and
		// the minimum size is sent, a toast is shown, and no request is made.
		if (!StorageUtils.hasEnoughSpace()) {
			HashMap map = new HashMap();
			map.put("mobile", android.os.Build.MODEL);
			map.put("vers", DuoVideoLib.VERSION_CODE);
			map.put("androidVers", android.os.Build.VERSION.SDK_INT + "");
			map.put("minsize", StorageUtils.MIN_REMAIN_SIZE + "M");
			MobclickAgent.onEvent(MyApplication.AppContext, "clear_cache_user",
					map);
			ToastUtils.show("手机剩余空间不足，无法正常播放，请前往设置清理空间后继续播放");
			return;
		}
		CommonBean bean = PlaybackManager.getInstance().getCurrentBean();
		if (bean == null) {
			return;
		}

		String url = bean.getUrl();
		if (!TextUtils.isEmpty(url)) {
			// The "?ver=" check means the parameters are added once: a URL u becomes u + "?ver=" +
			// VERSION_CODE + "&player=2&dhw=1", and a URL already holding "?ver=" is left as is.
			if (!url.contains("?ver=")) {
				String param = "?ver=" + DuoVideoLib.VERSION_CODE
						+ "&player=2&dhw=1";
				bean.setUrl(url + param);
			}
		}
		// A new video reports position 0 until its first CurrentPosition event.
		currentPosition = 0L;
		MobclickAgent.onEvent(MyApplication.AppContext, "ali_player",
				"requestMvUrl() 播放");

		super.requestMvUrl();
	}

	@Override
	protected void notifySeek(int i) {
		// Stores the seek target so getPlayPosition reflects it before the next position event.
		currentPosition = i;
	}

	@Override
	protected void onSurfaceDestroyed() {
		// With the holder cleared, retryPlay falls back to the superclass until a new surface is
		// created.
		surfaceHolder = null;
		if (aliPlayer != null) {
			aliPlayer.setDisplay(null);
		}
	}

	@Override
	public void retryPlay() {
		// With no surface yet, the superclass handles the restart. Otherwise the current videoUri
		// is prepared again directly.
		if (surfaceHolder == null) {
			super.retryPlay();
		} else {
			prepareAndStart();
		}
	}

	@Override
	public void onDestroyView() {
		IPlayer player = getOrCreatePlayer();
		if (player != null) {
			player.stop();
			player.release();
			// Dropping the released player makes the next getOrCreatePlayer build a new one.
			aliPlayer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPagePause() {
		super.onPagePause();

		// Set on every page pause, so the next surface creation resumes the existing player rather
		// than preparing again.
		pausedByPage = true;
		IPlayer player = getOrCreatePlayer();
		// The resume position is saved only outside state 2, and takeSplashPending is called only
		// in that case; when it returns true the position is not saved.
		if (getPlayerState() != 2) {
			if (!SplashAdHelper.takeSplashPending()) {
				resumePosition = (int) currentPosition;
			}
		}
		if (player != null) {
			// Pauses only in state 3 or 2, so a paused or completed player is left alone.
			if (getPlayerState() == 3
					|| getPlayerState() == 2) {
				player.pause();
			}
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		// Restarts the player on resume only when it is in state 4 or 2.
		if (getPlayerState() == 4
				|| getPlayerState() == 2) {
			aliPlayer.start();
		}
	}

}
