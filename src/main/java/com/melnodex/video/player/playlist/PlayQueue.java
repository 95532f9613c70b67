/*
 * Keeps an ordered list of items with a cursor index that next() and previous() move according to
 * the play mode. index is -1 until a valid position is set, and getCurrent() reads the list at
 * that index. The public current field is a separate item, used only by getCurrentId() and
 * isSameQueue().
 */
package com.melnodex.video.player.playlist;

import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import base.core.app.log.Logger;

import java.util.Iterator;
import java.util.List;

public class PlayQueue  extends DuoList<CommonBean> {
	private static final long serialVersionUID = 1L;

    /**
     * -1 means no position; setIndex() stores either an in-range value or 0, and -1 only for an
     * empty list.
     */
    private int index = -1;
    private PlayMode playMode = PlayMode.ORDER;
	public CommonBean current;

	public PlayQueue(CommonBean bean) {
		current = bean;
	}

	public PlayQueue(CommonBean bean, List<CommonBean> list, int index) {
		clear();
		current = bean;
		this.addAll(list);
		setIndex(index);
	}
	
	private boolean isValidIndex(int ix) {
		return ix >= 0 && ix < size();
	}

	public void delete(int id) {
		if (size() == 0){
			return;
		}
		Iterator<CommonBean> it = this.iterator();
		int ix = 0;
		while (it.hasNext()) {
			CommonBean b = it.next();
			// Only the first item with a matching id is removed, and the method returns at once so
			// the iterator is never advanced after the list changes.
			if (b.id == id) {
				this.remove(b);
				// an item at or before the current position was removed, so move back by one
				if (ix <= index) {
					// Example: with index 2, removing the item at 1 gives index 1; removing the
					// item at 0 while index is 0 keeps 0.
					index = Math.max(0, index - 1);
				}
				return;
			}
			ix++;
		}
	}

	/**
	 * Equal when the current ids match or both are null, and both lists hold the same ids in the
	 * same order; any null element makes the queues unequal.
	 */
	public boolean isSameQueue(PlayQueue queue) {
		if (queue == null)
			return false;

		if (queue.current != null && current != null) {
			if (queue.current.id != current.id) {
				return false;
			}
		} else if (queue.current != null || current != null) {
			return false;
		}

		if (size() != queue.size()) {
			return false;
		}

		for (int i = 0; i < size(); ++i) {
			if( this.get(i) == null || queue.get(i) == null){
				return false;
			}
			if (this.get(i).id != queue.get(i).id) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isEmpty() {
		return this.size() == 0;
	}

	public int getCurrentId() {
		return current == null ? 0 : current.id;
	}

	public CommonBean getCurrent() {
		if (isValidIndex(index)) {
			return get(index);
		}
		else {
			return null;
		}

	}

	public int getIndex() {
		return index;
	}

	public String getCurrentTitle(){
		CommonBean item = getCurrent();
		return item == null ? "" : item.name;
	}

	public CommonBean next(){
		if (size() == 0) {
			return null;
		}

		switch (playMode){
			case ORDER:
				// ORDER and CIRCLE both wrap: in a list of 3, index 2 goes to 0, and -1 goes to 0.
				// SINGLE leaves the index unchanged.
				index=(++index)%size();
				break;
			case CIRCLE:
				index=(++index)%size();
				break;
			default:
				break;
		}
		return getCurrent();
	}

	public PlayMode getPlayMode(PlayMode mode) {
		return playMode;
	}

	public int getCurrentItemId() {
		CommonBean localmusic = getCurrent();

		if (localmusic == null) {
			return -1;
		}

		return localmusic.id;
	}

	public CommonBean previous() {
		// Unlike next(), stepping back from the first item does not wrap and returns null.
		if (index == 0 || size() == 0) {
			return null;
		}
		// Adding size keeps the operand non-negative; index 2 in a list of 3 gives 1.
		index=(index+size()-1)%size();
		return get(index);
	}

	public boolean hasCurrent() {
		return isValidIndex(index);
	}

	public boolean isFirst() {
		return index == 0;
	}

	public boolean isLast() {
		return size() == 0 || index == size() - 1;
	}

	public void setIndex(int ix) {
		if (isValidIndex(ix)) {
			index = ix;
		} else {
			if (this.size() == 0) {
				index = -1;
			} else {
				index = 0;
			}
		}
		// Logs the requested value, not the one stored.
		Logger.d("HistoryDataMgr", "setIndex::" + ix);

	}

	public void setPlayMode(PlayMode mode) {
		this.playMode = mode;
	}

}
