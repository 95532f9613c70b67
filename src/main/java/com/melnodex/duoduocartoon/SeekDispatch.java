/*
 * Runnable posted by PlayerCallback.onBufferProgress. On the main thread it sends the buffered
 * amount to every listener through SeekVisitor.
 */
package com.melnodex.duoduocartoon;

class SeekDispatch implements Runnable {
  final PlayerCallback callback;

  final boolean flag;

  final long position;

  SeekDispatch(PlayerCallback callback, boolean flag, long position) {
    this.callback = callback;
    this.flag = flag;
    this.position = position;
  }

  @Override
  public void run() {
    callback.controller.forEachListener(new SeekVisitor(this));
  }
}
