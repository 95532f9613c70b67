/*
 * Tells one listener that playback completed. PlayerCallback.onCompletion applies it to the
 * controller's listeners, and null entries are skipped.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.player.playlist.PlayerCallbacks;

class StopVisitor implements MainPlayController.ListenerVisitor {
  final PlayerCallback callback;

  StopVisitor(PlayerCallback callback) {
    this.callback = callback;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    if (listener != null) {
      listener.onCompletion();
    }
  }
}
