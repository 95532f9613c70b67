/*
 * Sends onSeek to one listener with the controller's mediaDuration, which PlayerCallback.onSeek
 * sets just before. Listeners must be non-null here.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.player.playlist.PlayerCallbacks;

class PlayStartVisitor implements MainPlayController.ListenerVisitor {
  final PlayerCallback callback;

  final boolean flag;

  PlayStartVisitor(PlayerCallback callback, boolean flag) {
    this.callback = callback;
    this.flag = flag;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    listener.onSeek(flag, callback.controller.mediaDuration);
  }
}
