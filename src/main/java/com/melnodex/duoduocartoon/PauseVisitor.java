/*
 * Forwards the service's buffering flag to one listener as onBuffering. PlayerCallback.onBuffering
 * applies it to each registered listener, and null entries are skipped.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.player.playlist.PlayerCallbacks;

class PauseVisitor implements MainPlayController.ListenerVisitor {
  final PlayerCallback callback;
  final boolean flag;

  PauseVisitor(PlayerCallback callback, boolean flag) {
    this.callback = callback;
    this.flag = flag;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    if (listener != null) {
      listener.onBuffering(flag);
    }
  }
}
