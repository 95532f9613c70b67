package com.melnodex.video.player;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.view.View;

/**
 * 播放器接口
 */
public interface IVideoPlayer extends LifecycleObserver {

	/**
	 * @return 判断播放器是否已经初始化并能够提供服务
	 */
	boolean isPrepared();

	/**
	 * @return 当前视频是否播放态（播放、准备中、seek中都认为是播放态）
	 *         通过此方法与{@link #play()}方法配合可以达到控制视频播放|、暂停的目的
	 */
	boolean isPlaying2();

	/**
	 * @return 返回播放器对应的video view
	 */
	View getVideoView();

	/**
	 * Tells whether a seek to the given position is allowed, so callers can check before seeking.
	 */
	boolean canSeekTo(int position);

	int getDuration();

	/**
	 * @return 当前播放进度
	 */
	int getPlayProgress();

	boolean isFullScreen();

	/**
	 * 执行播放操作，包括
	 * 1. 未初始化、则初始化并默认从0开始播
	 * 2. 暂停状态，重新播
	 */
    void play();

	/**
	 * 暂停操作
	 * 暂停{@link #play()}操作,
	 * {@link #play()}操作将从这个位置重新开始播放
	 */
	void pause();

	/**
	 * 停止操作
	 * 停止掉当前播放状态，相当于什么都没有播，因此重新
	 * {@link #play()}将从头开始播放
	 */
    void stop();

	/**
	 * 释放操作
	 * 与{@link #stop()}相比，释放了系统资源，如移除handler等其它
	 * 释放掉所有的与播放有关的操作，可认为之后此实例不再可用
	 * 后面如有播放需求，请使用新的实例
	 */
	void release();

	int getOriLeftMargin();

	int getOriTopMargin();

	/**
	 * 页面调用此方法，触发执行本播放器的页面申明周期事件
	 * 如果当前视频不是暂停状态，需要执行暂停（如videoview）
	 */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
	void onPagePause();

	/**
	 * 页面调用此方法，触发执行本播放器的页面申明周期事件
	 * 当前视频优先执行Pause(如果是暂停态)，然后执行Play
	 */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
	void onPageResume();

}
