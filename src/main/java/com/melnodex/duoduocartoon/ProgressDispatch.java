/*
 * Runnable posted by PlayerCallback.onPlayingPosition. On the main thread it sends the flag and
 * position to every listener through ProgressVisitor.
 */
package com.melnodex.duoduocartoon;

class ProgressDispatch implements Runnable {
  final PlayerCallback callback;
  final boolean flag;
  final long position;

  ProgressDispatch(PlayerCallback callback, boolean flag, long position) {
    this.callback = callback;
    this.flag = flag;
    this.position = position;
  }

  @Override
  public void run() {
    callback.controller.forEachListener(new ProgressVisitor(this));
  }
}
