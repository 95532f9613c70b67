/*
 * Adds an explicit stopPlayback call to the player contract and redeclares the page pause and
 * resume hooks.
 */
package com.melnodex.video.player;

public interface IDuoVideoPlayer extends IVideoPlayer {

	void stopPlayback();

	/**
	 * 页面调用此方法，触发执行本播放器的页面申明周期事件
	 * 如果当前视频不是暂停状态，需要执行暂停（如videoview）
	 */
	@Override
    void onPagePause();

	/**
	 * 页面调用此方法，触发执行本播放器的页面申明周期事件
	 * 当前视频优先执行Pause(如果是暂停态)，然后执行Play
	 */
	@Override
    void onPageResume();
}
