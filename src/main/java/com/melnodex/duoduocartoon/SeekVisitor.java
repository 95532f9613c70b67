/*
 * Calls onBufferProgress on one listener with the flag and buffered amount read from its
 * SeekDispatch.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.player.playlist.PlayerCallbacks;

class SeekVisitor implements MainPlayController.ListenerVisitor {
  final SeekDispatch dispatch;

  SeekVisitor(SeekDispatch dispatch) {
    this.dispatch = dispatch;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    listener.onBufferProgress(dispatch.flag, dispatch.position);
  }
}
