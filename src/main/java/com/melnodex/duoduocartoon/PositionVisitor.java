/*
 * Relays a total-length event to one listener through onDuration. The field named position holds
 * the duration that PlayerCallback.onDuration received.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.player.playlist.PlayerCallbacks;

class PositionVisitor implements MainPlayController.ListenerVisitor {
  final PlayerCallback callback;

  final boolean flag;

  final long position;

  PositionVisitor(PlayerCallback callback, boolean flag, long position) {
    this.callback = callback;
    this.flag = flag;
    this.position = position;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    listener.onDuration(flag, position);
  }
}
