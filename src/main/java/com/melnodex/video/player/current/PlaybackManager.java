/*
 * Tracks playback through one shared instance whose current PlayQueue is replaced on each play()
 * call. play() builds the queue from a bean, list and selected position and applies the static
 * play mode. It then saves the playlist and records watch history, ignoring any exception, so it
 * always returns true. The playing bean and position are read from that queue. The separately
 * stored bean list and index are changed only by their own setters.
 */
package com.melnodex.video.player.current;

import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.duoduocartoon.dao.HisDataHelper;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlayMode;
import com.melnodex.video.player.playlist.PlayQueue;
import com.melnodex.video.storage.PlaylistHistory;

public class PlaybackManager {

	
	/**
	 * Set only by setBeanList and setIndex; play() never updates them, so they can differ from the
	 * queue's list and index.
	 */
	private DuoList<CommonBean> beans;
	private int index;
	
	
	
    /**
     * Static, so a mode chosen before any queue exists is applied by play() to each new queue.
     */
    public static PlayMode mPlayMode = PlayMode.CIRCLE;
    
    private static PlaybackManager instance=new PlaybackManager();
    public static PlaybackManager getInstance(){
        return instance;
    }
    
	/**
	 * Null until the first play(); every reader checks for null before using it.
	 */
	protected PlayQueue currentItem = null;

	public boolean play(CommonBean bean, DuoList<CommonBean> beans,
			int selPos) {

		PlayQueue item = new PlayQueue(bean, beans, selPos);


		currentItem = item;
		currentItem.setPlayMode(mPlayMode);

		// 保存播放列表并记录观看历史，失败时忽略
		try {
			PlaylistHistory.Ins.savePlaylist(currentItem);
			// History is recorded only when both the queue's current field and getCurrent() are
			// non-null.
			if (currentItem.current != null && currentItem.getCurrent() != null) {
				HisDataHelper hdh = HistoryManager.getInstance().getHisDataHelper();
				hdh.recordHistory(currentItem.current,
								currentItem.getCurrent());
			}
		} catch (Exception e) {
		}

		return true;
	}

	private boolean isAvailable() {
		return true;
	}

	public boolean hasBeans (){
		return (beans!=null && beans.size()>0);
	}
	
	
	/**
	 * Returns null for a null list or an out-of-range position; for example, position 3 in a
	 * three-item list gives null.
	 */
	public CommonBean getBeanAt (int pos){
		if(beans!=null&&pos>=0&&pos<beans.size()){
			return beans.get(pos);
		}
		return null;
	}
	
	public DuoList<CommonBean> getBeanList(){
		return beans;
	}
	
	public int getIndex(){
		return index;
	}
	
	public CommonBean getPlayingBean() {
		PlayQueue q = getCurrentItem();
		if (q != null) {
			return q.getCurrent();
		}
		return null;
	}
	
	/**
	 * Gives the same result as getPlayingBean.
	 */
	public CommonBean getCurrentBean(){
		PlayQueue q = getCurrentItem();
		if (q != null) {
			return q.getCurrent();
		}
		return null;
	}
	
	public int getCurrentPosition() {
		PlayQueue q = getCurrentItem();
		if (q != null) {
			return q.getIndex();
		}
		// Returns -1 when nothing has been played yet.
		return -1;
	}
	
	public PlayMode getPlayMode() {
		return mPlayMode;
	}

	public PlayQueue getCurrentItem() {
		return currentItem;
	}


	public void setBeanList(DuoList<CommonBean> beanList) {
		this.beans=beanList;
	}
	
	
	public void setIndex(int index){
		this.index=index;
	}
	
	
	/**
	 * Changes only the queue's index and does nothing before the first play().
	 */
	public void seekTo(int index) {
		if (currentItem != null) {
			currentItem.setIndex(index);
		}
	}
	
	public void setPlayMode(PlayMode mode) {
		mPlayMode = mode;
		if (currentItem != null) {
			currentItem.setPlayMode(mode);
		}
	}
	
	
}
