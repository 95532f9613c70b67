/*
 * Receives events from the bound AudioService, updates MainPlayController's shared fields, and
 * relays each event to the controller's listeners through a visitor. Playing position and buffer
 * progress first run the controller's buffering checks, then reach listeners on the main thread
 * through ProgressDispatch and SeekDispatch. onPrepared goes through updatePlayState, which also
 * posts to the main thread.
 */
package com.melnodex.duoduocartoon;

import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.player.playlist.PlayerCallbacks;

class PlayerCallback implements PlayerCallbacks.PlayerListener {
  final MainPlayController controller;

  PlayerCallback(MainPlayController controller) {
    this.controller = controller;
  }

  /**
   * While PlaybackState's request type equals 19, every handler except onItemPrepared does
   * nothing.
   */
  private boolean isRequestTypeExcluded() {
    return PlaybackState.mRequestType == 19;
  }

  @Override
  public void onError(final boolean local, final int cbid, final int type, final int finalCount) {}

  @Override
  public void onItemSwitch(final boolean local, final CommonBean bean) {
    if (isRequestTypeExcluded()) {
      return;
    }

    // A new item clears reachedThreshold, so the time check in onPlayingPosition can fire again
    // for it.
    controller.reachedThreshold = false;
    controller.currentBean = bean;
    controller.forEachListener(new MediaChangedVisitor(this, local, bean));
  }

  @Override
  public void onPrepared(final boolean playstate) {
    if (isRequestTypeExcluded()) {
      return;
    }

    controller.updatePlayState(playstate);
  }

  @Override
  public void onCompletion() {
    if (isRequestTypeExcluded()) {
      return;
    }

    controller.forEachListener(new StopVisitor(this));
  }

  @Override
  public void onDuration(final boolean local, final long duration) {
    if (isRequestTypeExcluded()) {
      return;
    }

    // Stores the total in controller.duration, the field that onBufferUpdate and onPositionUpdate
    // treat as the buffer total.
    controller.duration = duration;
    controller.forEachListener(new PositionVisitor(this, local, duration));
  }

  @Override
  public void onPlayingPosition(final boolean local, final long position) {
    if (isRequestTypeExcluded()) {
      return;
    }

    controller.position = position;

    // Threshold in milliseconds: 20000 by default, or 5000 when the current item has extra. It
    // sets reachedThreshold once per item, for example at position 20001 on a plain item.
    int threshold = 20 * 1000;
    CommonBean bean = controller.currentBean;
    if (null != bean && null != bean.extra) {
      threshold = 5 * 1000;
    }
    if (!controller.reachedThreshold && position > threshold && null != controller.currentBean) {
      controller.reachedThreshold = true;
    }

    // Runs the buffer-stall check first, then posts the listener update to the main thread.
    controller.onBufferUpdate(controller.mediaDuration, position);
    controller.post(new ProgressDispatch(this, local, position));
  }

  @Override
  public void onSeek(final boolean local, final long position) {
    if (isRequestTypeExcluded()) {
      return;
    }

    // Length comes from the chapter's duration in seconds, so 90 becomes 90000. Without a positive
    // chapter duration, the position argument itself is used.
    CommonBean chapter = PlaybackState.getCurrentChapter();
    if (null != chapter) {
      int tmpSize = chapter.duration;
      if (tmpSize > 0) {
        controller.mediaDuration = tmpSize * 1000; // 原来是秒级
      } else {
        controller.mediaDuration = position;
      }
    } else {
      controller.mediaDuration = position;
    }

    controller.forEachListener(new PlayStartVisitor(this, local));
  }

  @Override
  public void onInfo(final CommonBean bean, final long currentTemp,
      final long durationTemp, final long mediaDurationTemp,
      final long bufferedPositionTemp, final boolean isPlaying,
      final boolean isBuffering) {
    if (isRequestTypeExcluded()) {
      return;
    }

    controller.forEachListener(new StateVisitor(this, bean, currentTemp, durationTemp, mediaDurationTemp, bufferedPositionTemp, isPlaying, isBuffering));
  }

  @Override
  public void onBuffering(final boolean buffering) {
    if (isRequestTypeExcluded()) {
      return;
    }

    controller.forEachListener(new PauseVisitor(this, buffering));
  }

  @Override
  public void onBufferProgress(final boolean local, final long position) {
    if (isRequestTypeExcluded()) {
      return;
    }

    // Pairs the stored total with the new buffered amount, so onPositionUpdate can decide whether
    // to resume.
    controller.onPositionUpdate(controller.duration, position);
    controller.post(new SeekDispatch(this, local, position));
  }

  @Override
  public void onItemPrepared(final boolean local, final CommonBean bean) {
    controller.forEachListener(new InfoVisitor(this, local, bean));
  }
}
