/*
 * Holds the list of items the player steps through, the collection item they belong to, and a
 * cursor mIndex at the current entry. Index setting, getNext, getPrev and delete move the cursor.
 * The current-item getters read it and fall back to null, "", -1 or 0 when it is out of range.
 */
package com.melnodex.video.player.data;

import base.core.app.log.Logger;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.player.playlist.PlayMode;

import java.util.List;

/**
 * 播放器使用的播放列表
 */
public class CurPlaylist extends DuoList<CommonBean> {

	private static final long serialVersionUID = 1L;

	// 当前结果对应的书
	public CommonBean mParentBook;

	// 当前节点
	private int mIndex = -1;

	private PlayMode mPlayMode;

	/**
	 * The list starts in ORDER mode, and setCurIndex corrects an out-of-range playIdx once the
	 * data is added.
	 */
	public CurPlaylist(CommonBean book, List<CommonBean> data, int playIdx) {

		clear();
		mPlayMode = PlayMode.ORDER;

		mParentBook = book;
		addAll(data);
		setCurIndex(playIdx);
	}

	public void setPlayMode(PlayMode playMode){
		mPlayMode = playMode;
	}

	public PlayMode getPlayMode(PlayMode playMode){
		return mPlayMode;
	}

	public CurPlaylist(CommonBean book) {
		mPlayMode = PlayMode.ORDER;
		mParentBook = book;
	}

	public String getCurTitle() {
		CommonBean bean = getCurBean();
		if (bean == null) {
			return "";
		}
		return bean.name;
	}

	public int getCollectionId() {
		int collectionId = 0;
		if (mParentBook != null) {
			collectionId = mParentBook.id;
		}

		return collectionId;
	}

	public int getCurIndex() {
		return mIndex;
	}

	/**
	 * An out-of-range idx falls back to 0, or to -1 when the list is empty; with five items, 7
	 * gives 0.
	 */
	public void setCurIndex(int idx) {
		if (isValide(idx)) {
			mIndex = idx;
		} else if (size() == 0) {
			mIndex = -1;
		} else {
			mIndex = 0;
		}
		Logger.d("HistoryDataMgr", "setIndex::" + idx);
	}

	private boolean isValide(int idx) {
		return idx >= 0 && idx < size();
	}

	public int getPlayingRid() {
		CommonBean b = getCurBean();
		if (b == null) {
			return -1;
		}
		return b.id;
	}

	public boolean isDataAvaliable() {
		return isValide(mIndex);
	}

	public CommonBean getCurBean() {
		if (isValide(mIndex)) {
			return get(mIndex);
		} else {
			return null;
		}
	}

	/**
	 * 判断mParentBook及列表是否相等，mParentBook可能为空
	 */
	public boolean equal(CurPlaylist o) {

		// Two lists are equal when their parents share an id or are both null, and every position
		// holds non-null beans with matching ids in the same order.
		if (o == null) {
			return false;
		}

		// 逐级判定
		if (o.mParentBook != null && mParentBook != null) {
			if (o.mParentBook.id != mParentBook.id) {
				return false;
			}
		} else if (!(o.mParentBook == null && mParentBook == null)) {
			return false;
		}

		if (size() != o.size()) {
			return false;
		}

		for (int i = 0; i < size(); ++i) {
			if (get(i) == null || o.get(i) == null) {
				return false;
			}
			if (get(i).id != o.get(i).id) {
				return false;
			}

		}

		return true;
	}

	public CommonBean getNext() {
		if (size() == 0) {
			return null;
		}
		// ORDER and CIRCLE both wrap: with three items, index 2 moves to 0. Any other mode leaves
		// the index alone and returns the current bean.
		switch (mPlayMode){
			case ORDER:
				mIndex = ++mIndex % size();
				break;
			case CIRCLE:
				mIndex = ++mIndex % size();
				break;
			default:
		}
		return getCurBean();
	}

	public CommonBean getPrev() {
		// Unlike getNext, this does not wrap past the first item; from index 1 of three, (1+3-1)%3
		// gives 0.
		if (mIndex == 0 || size() == 0) {
			return null;
		} else {
			mIndex = (mIndex + size() - 1) % size();
			return get(mIndex);
		}
	}

	@Override
	public boolean isEmpty(){
		return size() == 0;
	}
	
	public boolean isFirst() {
		return (mIndex == 0);
	}

	public boolean isLast() {
		return size() == 0 || mIndex == (size() - 1);
	}

	public void delete(int rid) {
		if (size() == 0) {
			return;
		}

		int idx = 0;
		for (CommonBean bean : this) {
			if (bean.id == rid) {
				remove(bean);
				// A removal at or before the cursor shifts it down, clamped at 0. Returning at
				// once keeps the loop from using its iterator after the list has changed.
				if (idx <= mIndex) {
					mIndex--;
					mIndex = Math.max(0, mIndex);
				}
				return;
			}
			idx++;
		}
	}
}
