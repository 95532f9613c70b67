/*
 * Calls onPlayingPosition on one listener with the flag and position held by its ProgressDispatch,
 * so every listener in one pass sees the same values.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.player.playlist.PlayerCallbacks;

class ProgressVisitor implements MainPlayController.ListenerVisitor {
  final ProgressDispatch progressDispatch;

  ProgressVisitor(ProgressDispatch progressDispatch) {
    this.progressDispatch = progressDispatch;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    listener.onPlayingPosition(progressDispatch.flag, progressDispatch.position);
  }
}
