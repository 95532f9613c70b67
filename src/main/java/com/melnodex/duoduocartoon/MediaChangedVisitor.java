/*
 * Forwards an item switch to one listener through onItemSwitch. PlayerCallback.onItemSwitch first
 * records the new item and clears reachedThreshold on the controller.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlayerCallbacks;

class MediaChangedVisitor implements MainPlayController.ListenerVisitor {
  final PlayerCallback callback;
  final boolean flag;
  final CommonBean bean;

  MediaChangedVisitor(PlayerCallback callback, boolean flag, CommonBean bean) {
    this.callback = callback;
    this.flag = flag;
    this.bean = bean;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    // Null entries are skipped.
    if (listener != null) {
      listener.onItemSwitch(flag, bean);
    }
  }
}
