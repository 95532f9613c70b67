/*
 * Forwards an item-prepared event to one listener. PlayerCallback.onItemPrepared builds it, and
 * MainPlayController.forEachListener applies it to each registered listener.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlayerCallbacks;

class InfoVisitor implements MainPlayController.ListenerVisitor {
  final PlayerCallback callback;
  final boolean flag;
  final CommonBean bean;

  InfoVisitor(PlayerCallback callback, boolean flag, CommonBean bean) {
    this.callback = callback;
    this.flag = flag;
    this.bean = bean;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    // Null list entries are skipped rather than called.
    if (listener != null) {
      listener.onItemPrepared(flag, bean);
    }
  }
}
