/*
 * Relays a full state snapshot to one listener through onInfo and skips null entries.
 * PlayerCallback.onInfo builds it.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlayerCallbacks;

class StateVisitor implements MainPlayController.ListenerVisitor {
  final PlayerCallback callback;
  final CommonBean bean;
  final long position;
  final long duration;
  final long bufferedPosition;
  final long bufferedDuration;
  final boolean playing;
  final boolean buffering;

  /**
   * Arguments pass through in order. PlayerCallback's currentTemp, durationTemp, mediaDurationTemp
   * and bufferedPositionTemp land in position, duration, bufferedPosition and bufferedDuration,
   * and go back to onInfo in the same slots.
   */
  StateVisitor(PlayerCallback callback, CommonBean bean, long position, long duration,
               long bufferedPosition, long bufferedDuration, boolean playing, boolean buffering) {
    this.callback = callback;
    this.bean = bean;
    this.position = position;
    this.duration = duration;
    this.bufferedPosition = bufferedPosition;
    this.bufferedDuration = bufferedDuration;
    this.playing = playing;
    this.buffering = buffering;
  }

  @Override
  public void visit(final PlayerCallbacks.PlayerListener listener) {
    if (listener != null) {
      listener.onInfo(bean, position, duration, bufferedPosition, bufferedDuration, playing, buffering);
    }
  }
}
